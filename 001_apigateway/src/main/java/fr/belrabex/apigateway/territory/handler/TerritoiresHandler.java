/*
 * Turns HTTP requests about territories into RabbitMQ RPC messages. Each factory method returns a
 * Vert.x route handler that reads the caller from the request headers with Authorized.getUser and
 * answers 403 when that yields null. Otherwise it builds a JSON message and sends it with
 * RabbitmqUtil.sendRPC on a TerritoryRouting key. The reply body is handed, together with this
 * request's response, to ResponseUtil.getStatusResponse inside the reply callback, so the HTTP
 * answer is written there and not in the handler body. Every message carries the caller under
 * "user". Handlers for one territory add the numeric "id" path parameter, and write handlers add
 * the request body.
 */
package fr.belrabex.apigateway.territory.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.TerritoryRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class TerritoiresHandler {
    /**
     * Set on the first getInstance call and reused after that, so every route built from it shares
     * one object; the handlers keep no per-request state in it.
     */
    private static TerritoiresHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx){
        return r -> {
            // The user lookup gates the whole handler: a null user means no message is sent at
            // all.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The caller is the only content of this request, e.g. {"user":"u1"}.
                RabbitmqUtil.sendRPC(TerritoryRouting.TERRITOIRES_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                // This 403 is written straight on the response, while the other handlers in this
                // class go through ResponseUtil.getResponse.
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The id path parameter is converted to an Integer so it travels as a JSON number,
                // e.g. path id "7" gives {"user":"u1","id":7}.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.TERRITOIRES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> update(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The request body is nested under "territoire" rather than merged into the
                // message, so it cannot collide with the user and id keys.
                object.put("territoire", r.getBodyAsJson());

                RabbitmqUtil.sendRPC(TerritoryRouting.TERRITOIRES_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateDescriptif(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("territoire", r.getBodyAsJson());
                // The message has the same shape as in update; only the routing key differs, so
                // the receiving side alone tells the two operations apart.
                RabbitmqUtil.sendRPC(TerritoryRouting.TERRITOIRES_UPDATE_DESCRIPTIF(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else { ResponseUtil.getResponse(r.response(), 403).end(); }
        };
    }

    public Handler<RoutingContext> addUsers(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Here the body is read as a JSON array, not an object, and sent under
                // "territoiresUsers".
                object.put("territoiresUsers", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(TerritoryRouting.TERRITOIRES_UPDATE_USERS(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else { ResponseUtil.getResponse(r.response(), 403).end(); }
        };
    }

    public Handler<RoutingContext> create(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Creation has no id: the message holds only the caller and the body under
                // "territoire".
                object.put("territoire", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(TerritoryRouting.TERRITOIRES_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else { ResponseUtil.getResponse(r.response(), 403).end(); }
        };
    }

    public Handler<RoutingContext> deleteTerritoire(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Delete sends no body, only {"user":...,"id":n}.
                RabbitmqUtil.sendRPC(TerritoryRouting.TERRITOIRES_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else { ResponseUtil.getResponse(r.response(), 403).end(); }
        };
    }

    /**
     * Creates the shared instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static TerritoiresHandler getInstance(){
        if(instance == null){
            instance = new TerritoiresHandler();
        }
        return instance;
    }
}
