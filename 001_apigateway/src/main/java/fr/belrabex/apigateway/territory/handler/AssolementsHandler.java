/*
 * Turns authenticated HTTP requests about assolements and zones surfaces into RabbitMQ RPC calls
 * on TerritoryRouting keys, then relays each reply to the HTTP client. Each handler first resolves
 * a user from the request headers with Authorized.getUser. A null user ends the response with
 * status 403 and sends nothing. Otherwise the handler builds one of three JSON payloads: an empty
 * object, the request body, or an object holding the numeric "id" path parameter. It encodes that
 * payload to a string and sends it, and the reply callback passes the reply body and this
 * request's response to ResponseUtil.getStatusResponse. Unlike the matrices and scenarios
 * handlers, no payload here carries the user.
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
 * Factory of Vert.x route handlers reached through getInstance; each method returns a new lambda
 * to be registered on a route, and the handlers share no state.
 */
public class AssolementsHandler {

    /**
     * Shared instance, created by the first getInstance call and reused after that.
     */
    private static AssolementsHandler instance;

    /**
     * Sends an empty JSON object, encoded as "{}", so the read carries no filter, id or user.
     */
    public Handler<RoutingContext> getAllAssolements(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The response is not ended on this path; it is left to the RPC reply callback,
                // which hands the reply body and this request's response to
                // ResponseUtil.getStatusResponse.
                RabbitmqUtil.sendRPC(TerritoryRouting.ASSOLEMENTS_ALL_READ(), new JsonObject().encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                // Rejects a request without a resolved user before any message is built or sent.
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllZonesSurfaces(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(TerritoryRouting.ZONES_SURFACES_ALL_READ(), new JsonObject().encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> getAssolementsByTerritoryId(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException when the "id" parameter is missing
                // or not a decimal integer, so no RPC is sent in that case; a valid "12" gives the
                // payload {"id":12}.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.ASSOLEMENTS_TERRITORY_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> getZonesSurfacesByTerritoryId(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.ZONES_SURFACES_TERRITORY_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> createAssolements(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Forwards the whole request body, which must parse as a JSON array, re-encoded as
                // the RPC payload with no id or user wrapper.
                RabbitmqUtil.sendRPC(TerritoryRouting.ASSOLEMENTS_CREATE(), r.getBodyAsJsonArray().encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> createZonesSurfaces(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(TerritoryRouting.ZONES_SURFACES_CREATE(), r.getBodyAsJsonArray().encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> updateAssolements(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The body array is nested under "assolements" next to the path id, so a request
                // on id 7 with body [a,b] sends {"id":7,"assolements":[a,b]}.
                object.put("assolements", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(TerritoryRouting.ASSOLEMENTS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> updateZonesSurfaces(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Same wrapping as updateAssolements, but the array goes under the key
                // "zonesSurfaces".
                object.put("zonesSurfaces", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(TerritoryRouting.ZONES_SURFACES_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> deleteAssolements(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The items to delete come from the body array, not from a path parameter as in
                // deleteAssolementsByTerritoryId.
                RabbitmqUtil.sendRPC(TerritoryRouting.ASSOLEMENTS_DELETE(), r.getBodyAsJsonArray().encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> deleteZonesSurfaces(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(TerritoryRouting.ZONES_SURFACES_DELETE(), r.getBodyAsJsonArray().encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Deletes by territory using only the path id; the request body is not read.
     */
    public Handler<RoutingContext> deleteAssolementsByTerritoryId(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.ASSOLEMENTS_TERRITORY_DELETE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else r.response().setStatusCode(403).end();
        };
    }

    public Handler<RoutingContext> deleteZonesSurfacesByTerritoryId(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(TerritoryRouting.ZONES_SURFACES_TERRITORY_DELETE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else r.response().setStatusCode(403).end();
        };
    }

    public Handler<RoutingContext> uploadAssolementExcel(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Unlike the create and delete handlers here, this one needs a body that is a JSON
                // object rather than an array, and forwards it unchanged.
                RabbitmqUtil.sendRPC(TerritoryRouting.ASSOLEMENTS_IMPORT_EXCEL(), r.getBodyAsJson().encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> exportAssolementExcel (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Only the id is sent, and the export reply goes back through the same
                // ResponseUtil.getStatusResponse path as every other call.
                RabbitmqUtil.sendRPC(TerritoryRouting.ASSOLEMENTS_EXPORT_EXCEL(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AssolementsHandler getInstance() {
        if (instance == null) instance = new AssolementsHandler();
        return instance;
    }
}
