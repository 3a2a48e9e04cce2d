/*
 * Relays modes-conduites HTTP requests as RPCs. Every handler looks up the user from the request
 * headers and replies 403 without one. It then builds a payload from the path id, the JSON body or
 * nothing, sends it on a MODE_CONDUITE_* routing key via RabbitmqUtil, and hands the reply body to
 * ResponseUtil.getStatusResponse. The read handlers set 403 directly on the response, while the
 * others go through ResponseUtil. Update and create first parse the reply so that a top-level
 * "error" number becomes the status. getInstance shares one lazily created instance.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class ModesConduitesHandler {
  private static ModesConduitesHandler instance;

  public Handler<RoutingContext> getParents(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // Parents and read-all both send an encoded empty object, "{}".
        RabbitmqUtil.sendRPC(ReferencialRouting.MODE_CONDUITE_PARENTS_READ(), new JsonObject().encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        context.response().setStatusCode(403).end();
      }
    };
  }

  public Handler<RoutingContext> getAll(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        RabbitmqUtil.sendRPC(ReferencialRouting.MODE_CONDUITE_ALL_READ(), new JsonObject().encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        context.response().setStatusCode(403).end();
      }
    };
  }

  public Handler<RoutingContext> getCount(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // The count request sends an empty string, not "{}".
        RabbitmqUtil.sendRPC(ReferencialRouting.MODE_CONDUITE_COUNT(), "", (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        context.response().setStatusCode(403).end();
      }
    };
  }

  public Handler<RoutingContext> get(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        // For path id 12 the payload is {"id":12}, and no user is added.
        object.put("id", Integer.valueOf(context.request().getParam("id")));
        RabbitmqUtil.sendRPC(ReferencialRouting.MODE_CONDUITE_READ(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        context.response().setStatusCode(403).end();
      }
    };
  }

  public Handler<RoutingContext> getModesConduitesByTerritory(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        // The territory read also carries the user: user u and id 3 give {"user":"u","id":3}.
        object.put("user", user);
        object.put("id", Integer.valueOf(context.request().getParam("id")));
        RabbitmqUtil.sendRPC(ReferencialRouting.MODE_CONDUITE_TERRITORY_READ(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        context.response().setStatusCode(403).end();
      }
    };
  }

  public Handler<RoutingContext> updateModeConduite(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // The parsed body is the base of the payload, so its fields stay at the top level next to
        // the entries added below.
        JsonObject object = context.getBodyAsJson();
        // A bad id is answered 400 here, so no message is sent.
        Integer id;
        try {
          id = Integer.valueOf(context.request().getParam("id"));
        } catch (NumberFormatException e) {
          ResponseUtil.getResponse(context.response(), 400).end();
          return;
        }
        // put replaces any "id" already in the body, so the path id wins over a body id.
        object.put("id", id);
        // A second getBodyAsJson result is nested under "modeConduite", alongside the top-level
        // body fields.
        object.put("modeConduite", context.getBodyAsJson());
        RabbitmqUtil.sendRPC(ReferencialRouting.MODE_CONDUITE_UPDATE(), object.encode(), (routingKey, body) -> {
          try {
            JsonObject bodyResponse = new JsonObject(body);
            // Only a top-level "error" key takes this branch. Both
            // branches hand the body to getStatusResponse. This one first sets the status from the
            // top-level "error" integer.
            if (bodyResponse.containsKey("error")) {
              context.response().setStatusCode(bodyResponse.getInteger("error"));
              ResponseUtil.getStatusResponse(context.response(), body);
            } else {
              ResponseUtil.getStatusResponse(context.response(), body);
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

  public Handler<RoutingContext> createModeConduite(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject object = context.getBodyAsJson();
        // Unlike update, create tags the payload with the user. A "user" field in the body is
        // replaced by the user from the headers.
        object.put("user", user);
        object.put("modeConduite", context.getBodyAsJson());
        RabbitmqUtil.sendRPC(ReferencialRouting.MODE_CONDUITE_CREATE(), object.encode(), (routingKey, body) -> {
          try {
            JsonObject bodyResponse = new JsonObject(body);
            // As in updateModeConduite, a top-level "error" number sets the status before the
            // reply body goes to getStatusResponse.
            if (bodyResponse.containsKey("error")) {
              context.response().setStatusCode(bodyResponse.getInteger("error"));
              ResponseUtil.getStatusResponse(context.response(), body);
            } else {
              ResponseUtil.getStatusResponse(context.response(), body);
            }
          } catch (Exception e) {
            // A reply that cannot be parsed as a JSON object is answered 400 here.
            ResponseUtil.getResponse(context.response(), 400).end();
          }
        });
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> deleteModeConduite(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // Delete takes a JSON array body and forwards it as is, e.g. [1,2].
        JsonArray object = context.getBodyAsJsonArray();
        RabbitmqUtil.sendRPC(ReferencialRouting.MODE_CONDUITE_DELETE(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> getCountDeleteModeConduite(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        // Same id payload as get, sent on the count-delete route, e.g. {"id":12}.
        object.put("id", Integer.valueOf(context.request().getParam("id")));
        RabbitmqUtil.sendRPC(ReferencialRouting.MODE_CONDUITE_COUNT_DELETE(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> purgeModeConduite(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // Purge sends an empty object, "{}".
        JsonObject object = new JsonObject();
        RabbitmqUtil.sendRPC(ReferencialRouting.MODE_CONDUITE_PURGE(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> replaceModeConduite(Vertx vertx) {
    return context -> {
      String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // The body is forwarded as received, with no user or id added.
        JsonObject object = context.getBodyAsJson();
        RabbitmqUtil.sendRPC(ReferencialRouting.MODE_CONDUITE_REPLACE(), object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Returns the shared instance, creating it on the first call.
   */
  public static ModesConduitesHandler getInstance() {
    if (instance == null) {
      instance = new ModesConduitesHandler();
    }
    return instance;
  }
}
