/*
 * Maps authenticated scenario requests to RabbitMQ RPC calls on TerritoryRouting keys, then relays
 * each reply to the HTTP client. A null user from Authorized.getUser ends the response with 403
 * before anything is sent. Otherwise the payload is a JSON object holding the user, plus the
 * numeric "id" path parameter and a body nested under "scenario" where needed. In every callback,
 * ResponseUtil.getStatusResponse receives the reply body and this request's response.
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

/**
 * Route handler factory with no state besides the shared instance returned by getInstance.
 */
public class ScenariosHandler {

    private static ScenariosHandler instance;

    public Handler<RoutingContext> getByMatriceId(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The path id is sent under the plain key "id" even though this route reads by
                // matrice; the payload matches get, and only the routing key differs.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.SCENARIOS_MATRICE_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Integer.valueOf throws NumberFormatException on a missing or non-numeric id, so
                // no RPC is sent then.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.SCENARIOS_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Read-all sends only the user, as {"user":u}.
                object.put("user", user);
                RabbitmqUtil.sendRPC(TerritoryRouting.SCENARIOS_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> start(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Start sends just user and id; its result comes back through the same reply
                // callback as the reads.
                RabbitmqUtil.sendRPC(TerritoryRouting.SCENARIOS_START(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                r.response().setStatusCode(403).end();
            }
        };
    }


    public Handler<RoutingContext> create(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The body must be a JSON object; creation has no path id.
                object.put("scenario", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(TerritoryRouting.SCENARIOS_CREATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> update(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // A request on id 9 sends {"user":u,"id":9,"scenario":{...}}.
                object.put("scenario", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(TerritoryRouting.SCENARIOS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Same payload as deleteByMatriceId; the routing key decides whether id names a
                // scenario or a matrice.
                RabbitmqUtil.sendRPC(TerritoryRouting.SCENARIOS_DELETE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteByMatriceId(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.SCENARIOS_MATRICE_DELETE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ScenariosHandler getInstance() {
        if (instance == null) instance = new ScenariosHandler();
        return instance;
    }
}
