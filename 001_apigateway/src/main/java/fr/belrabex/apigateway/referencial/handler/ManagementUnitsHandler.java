/*
 * Turns management-unit HTTP requests into RPCs. Each handler first resolves the user from the
 * request headers and answers 403 without one. It then builds a JSON payload from the path or the
 * body, sends it on its own routing key through RabbitmqUtil, and lets
 * ResponseUtil.getStatusResponse build the response from the reply body. The two read handlers add
 * the user to the payload, while update and create forward the body as sent. getInstance lazily
 * creates one shared instance.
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

public class ManagementUnitsHandler {
  private static ManagementUnitsHandler instance;

  public Handler<RoutingContext> getManagementUnit(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // For user "u" and path id 7, the payload becomes {"user":"u","id":7}.
        JsonObject object = new JsonObject();
        object.put("user", user);
        // A missing or non-numeric id is answered with 400 here, before any message is
        // sent.
        try {
          object.put("id", Integer.valueOf(context.request().getParam("id")));
        } catch (NumberFormatException e) {
          ResponseUtil.getResponse(context.response(), 400).end();
          return;
        }
        RabbitmqUtil.sendRPC(ReferencialRouting.MANAGEMENT_UNIT_READ(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> getAllManagementUnit(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // The read-all payload holds only the user, e.g. {"user":"u"}.
        JsonObject object = new JsonObject();
        object.put("user", user);
        RabbitmqUtil.sendRPC(ReferencialRouting.MANAGEMENT_UNIT_ALL_READ(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> updateManagementUnit(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject object = context.getBodyAsJson();
        // A request whose body yields no JSON object is answered 400 here, and no message is sent.
        if (object == null) {
          ResponseUtil.getResponse(context.response(), 400).end();
          return;
        }
        RabbitmqUtil.sendRPC(ReferencialRouting.MANAGEMENT_UNIT_UPDATE(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> createManagementUnit(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // The body is forwarded as received, without adding the user.
        JsonObject object = context.getBodyAsJson();
        RabbitmqUtil.sendRPC(ReferencialRouting.MANAGEMENT_UNIT_CREATE(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Creates the single shared instance on the first call and returns that same instance
   * afterwards.
   */
  public static ManagementUnitsHandler getInstance() {
    if (instance == null) {
      instance = new ManagementUnitsHandler();
    }
    return instance;
  }
}
