/*
 * Forwards authenticated matrix requests from HTTP routes to RabbitMQ RPC calls on
 * TerritoryRouting keys, then relays each reply to the client. Each handler resolves the user from
 * the request headers with Authorized.getUser. A null user ends the response with 403, and nothing
 * is sent. Every payload is a JSON object that starts with the user under "user", then adds the
 * numeric "id" path parameter and the request body where the operation needs them. In each
 * callback, the RPC reply body and the HTTP response are handed to ResponseUtil.getStatusResponse.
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
 * Holds no state besides the shared instance; each method builds a fresh route handler lambda.
 */
public class MatricesHandler {

    private static MatricesHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The user string from Authorized.getUser is passed on as is and is the only field
                // in this payload, giving {"user":u}.
                object.put("user", user);
                RabbitmqUtil.sendRPC(TerritoryRouting.MATRICES_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> getByTerritoryId(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Integer.valueOf throws NumberFormatException on a missing or non-numeric id, so
                // the request fails before any RPC is sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.MATRICES_TERRITORY_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Sends the same payload shape as getByTerritoryId, {"user":u,"id":n}; only the routing key
     * tells a single-matrix read from a territory read.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.MATRICES_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> insertValues(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The body must be a JSON array and goes under "arrayValues", so id 3 gives
                // {"user":u,"id":3,"arrayValues":[...]}.
                object.put("arrayValues", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(TerritoryRouting.MATRICES_INSERT_VALUES(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> create(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Creation has no path id; the body must be a JSON object and is nested whole
                // under "matrice".
                object.put("matrice", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(TerritoryRouting.MATRICES_CREATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> uploadExcel(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The upload body must be a JSON object and is nested under "excel", next to the
                // path id.
                object.put("excel", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(TerritoryRouting.MATRICES_IMPORT_EXCEL(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> exportExcel(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Export sends only user and id; the reply is relayed like every other one here.
                RabbitmqUtil.sendRPC(TerritoryRouting.MATRICES_EXPORT_EXCEL(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> update(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Combines both inputs: a request on id 5 sends {"user":u,"id":5,"matrice":{...}}.
                object.put("matrice", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(TerritoryRouting.MATRICES_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same payload as deleteMatricesByTerritory; only the routing key decides whether the id names
     * one matrix or a territory.
     */
    public Handler<RoutingContext> deleteMatrice(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.MATRICES_DELETE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> deleteMatricesByTerritory(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.MATRICES_TERRITORY_DELETE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static MatricesHandler getInstance() {
        if (instance == null) instance = new MatricesHandler();
        return instance;
    }

}
