/*
 * Maps HTTP requests for methods onto RPCs. Each handler returns 403 unless a user is found in the
 * request headers. It then builds a payload from the path code parameter or the JSON body, sends
 * it on a METHOD_* routing key via RabbitmqUtil, and answers from the reply. Reads, count and
 * replace end the response with the reply body as received. Delete, count-delete and purge pass
 * the reply to ResponseUtil.getStatusResponse. Create and update parse the reply so that an
 * "error" field becomes the status. The user is checked but is never put into any payload here.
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

public class MethodHandler {
  private static MethodHandler instance;

  public Handler<RoutingContext> getAll(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // The read-all payload is an empty string, while getCount sends an encoded empty object,
        // "{}".
        RabbitmqUtil.sendRPC(ReferencialRouting.METHOD_ALL_READ(), "", (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> getCount(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        RabbitmqUtil.sendRPC(ReferencialRouting.METHOD_COUNT(),  new JsonObject().encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> get(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        // The path code goes in as text, e.g. code ABC gives {"code":"ABC"}.
        object.put("code", context.request().getParam("code"));
        RabbitmqUtil.sendRPC(ReferencialRouting.METHOD_READ(), object.encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> updateMethod(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if ( user != null) {
        JsonObject object = new JsonObject();
        // The payload wraps the path code and the request body: code ABC with body {"x":1} gives
        // {"code":"ABC","method":{"x":1}}.
        object.put("code", context.request().getParam("code"));
        object.put("method", context.getBodyAsJson());
        RabbitmqUtil.sendRPC(ReferencialRouting.METHOD_UPDATE(), object.encode(), (routingKey, body) -> {
          try {
            JsonObject bodyResponse = new JsonObject(body);
            // Only a top-level "error" key takes this branch. The status then comes from that
            // "error" integer, and the body is dropped.
            if (bodyResponse.containsKey("error")) {
              context.response().setStatusCode(bodyResponse.getInteger("error"));
              ResponseUtil.getResponse(context.response()).end();
            } else {
              ResponseUtil.getResponse(context.response()).end(body);
            }
          } catch (Exception e) {
            // A reply that is not a JSON object, or an "error" value that is not a number, lands
            // here and is answered 400 with no body.
            ResponseUtil.getResponse(context.response(), 400).end();
          }
        });
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> createMethod(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // The request body is re-encoded and sent as the whole payload, with no code wrapper.
        RabbitmqUtil.sendRPC(ReferencialRouting.METHOD_CREATE(), context.getBodyAsJson().encode(),
                (routingKey, body) -> {
          try {
            JsonObject bodyResponse = new JsonObject(body);
            // Same reading as in updateMethod. A reply of {"error":404} ends the response with
            // status 404 and no body, while any other JSON object is written back unchanged.
            if (bodyResponse.containsKey("error")) {
              context.response().setStatusCode(bodyResponse.getInteger("error"));
              ResponseUtil.getResponse(context.response()).end();
            } else {
              ResponseUtil.getResponse(context.response()).end(body);
            }
          } catch (Exception e) {
            ResponseUtil.getResponse(context.response(), 400).end();
          }
        });
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> deleteMethod(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if ( user != null) {
        JsonObject object = new JsonObject();
        // String.valueOf turns a missing code into the text "null", so the payload is then
        // {"code":"null"} rather than a JSON null.
        object.put("code", String.valueOf(context.request().getParam("code")));
        RabbitmqUtil.sendRPC(ReferencialRouting.METHOD_DELETE(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> getCountDeleteMethod(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if ( user != null) {
        JsonObject object = new JsonObject();
        object.put("code", String.valueOf(context.request().getParam("code")));
        // Same payload as deleteMethod, sent on the count-delete route instead.
        RabbitmqUtil.sendRPC(ReferencialRouting.METHOD_COUNT_DELETE(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> purgeMethod(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if ( user != null) {
        // Purge carries an empty object, encoded as "{}".
        JsonObject object = new JsonObject();
        RabbitmqUtil.sendRPC(ReferencialRouting.METHOD_PURGE(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> replaceMethod(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // The body is forwarded as received, and the reply body is written back without
        // inspection.
        JsonObject object = context.getBodyAsJson();
        RabbitmqUtil.sendRPC(ReferencialRouting.METHOD_REPLACE(), object.encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Creates the shared instance on the first call and returns that same one afterwards.
   */
  public static MethodHandler getInstance() {
    if (instance == null) {
      instance = new MethodHandler();
    }
    return instance;
  }
}
