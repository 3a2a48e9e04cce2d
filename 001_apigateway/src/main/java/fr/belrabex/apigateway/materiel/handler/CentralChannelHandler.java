/*
 * Turns authenticated HTTP requests about central channels into RPC messages over RabbitMQ and
 * relays each reply as the HTTP response. Every handler reads the user from the request headers,
 * answers 403 when there is none, and otherwise builds a JSON payload from the path and body,
 * sends it under a routing key from MaterielRouting, and writes the reply through
 * ResponseUtil.getStatusResponse once it arrives. A single lazily created instance supplies all
 * the handlers.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class CentralChannelHandler {

  /**
   * Created on the first getInstance call and returned by every later call.
   */
  private static CentralChannelHandler instance;

  public Handler<RoutingContext> getCentralChannel(Vertx vertx) {
    return r -> {
      String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        // The path id is converted to an integer before sending; a missing or non-numeric id makes
        // Integer.valueOf throw, so no message goes out for it.
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        // The reply comes back asynchronously and the response is completed only in this callback,
        // so the handler itself returns before the client gets an answer.
        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_CHANNEL_ALL_READ(), object.encode(), (routingKey, body) -> {
          ResponseUtil.getStatusResponse(r.response(), body);
        });
      } else {
        ResponseUtil.getResponse(r.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> updateCentralChannel(Vertx vertx) {
    return r -> {
      String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        // The body goes out as a JSON object under "channel", paired with the user name taken from
        // the headers.
        object.put("channel", r.getBodyAsJson());
        object.put("user", user);
        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_CHANNEL_UPDATE(), object.encode(), (routingKey, body) -> {
          ResponseUtil.getStatusResponse(r.response(), body);
        });
      } else {
        ResponseUtil.getResponse(r.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> createCentralChannel(Vertx vertx) {
    return r -> {
      String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        object.put("channel", r.getBodyAsJson());
        object.put("user", user);
        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_CHANNEL_CREATE(), object.encode(), (routingKey, body) -> {
          ResponseUtil.getStatusResponse(r.response(), body);
        });
      } else {
        ResponseUtil.getResponse(r.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> deleteCentralChannel(Vertx vertx) {
    return r -> {
      String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        // Deletion takes the channel from the request body rather than from a path id, using the
        // same payload shape as create and update.
        object.put("channel", r.getBodyAsJson());
        object.put("user", user);
        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_CHANNEL_DELETE(), object.encode(), (routingKey, body) -> {
          ResponseUtil.getStatusResponse(r.response(), body);
        });
      } else {
        ResponseUtil.getResponse(r.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> updateAllCentralChannel(Vertx vertx) {
    return r -> {
      String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        // Expects a JSON array body and sends it along with the path id; a path id of 5 and a
        // two-element body give {"channels":[a,b],"user":u,"id":5}.
        object.put("channels", r.getBodyAsJsonArray());
        object.put("user", user);
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_CHANNEL_ALL_UPDATE(), object.encode(), (routingKey, body) -> {
          ResponseUtil.getStatusResponse(r.response(), body);
        });
      } else {
        ResponseUtil.getResponse(r.response(), 403).end();
      }
    };
  }


  public static CentralChannelHandler getInstance() {
    if (instance == null) {
      instance = new CentralChannelHandler();
    }
    return instance;
  }
}
