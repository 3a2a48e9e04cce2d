/*
 * Builds a handler that checks the request headers for a user. When one is found, it re-encodes
 * the request's JSON body and sends it as an RPC on the LOCATION_CREATE route, then passes the
 * reply body to ResponseUtil.getStatusResponse. Without a user, the status is set to 403 directly
 * on the raw response, not through ResponseUtil. getInstance lazily creates one instance and
 * reuses it.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class LocationHandler {
  private static LocationHandler instance;

  public Handler<RoutingContext> get(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject object = context.getBodyAsJson();
        RabbitmqUtil.sendRPC(ReferencialRouting.LOCATION_CREATE(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        context.response().setStatusCode(403).end();
      }
    };
  }

  public static LocationHandler getInstance() {
    if (instance == null) {
      instance = new LocationHandler();
    }
    return instance;
  }
}
