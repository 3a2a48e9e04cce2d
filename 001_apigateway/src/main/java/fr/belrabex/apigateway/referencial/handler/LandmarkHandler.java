/*
 * Builds the route handler that lists all landmarks. It reads the user from the request headers
 * and answers 403 when there is none. Otherwise it sends an empty-string RPC on the landmark
 * read-all route and ends the response with the reply body as received. getInstance hands out one
 * shared instance, created on the first call.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

public class LandmarkHandler {
  private static LandmarkHandler instance;

  public Handler<RoutingContext> getAll(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        RabbitmqUtil.sendRPC(ReferencialRouting.LANDMARK_ALL_READ(), "", (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public static LandmarkHandler getInstance() {
    if (instance == null) {
      instance = new LandmarkHandler();
    }
    return instance;
  }
}
