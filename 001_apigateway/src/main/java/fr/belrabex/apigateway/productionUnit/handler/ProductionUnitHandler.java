/*
 * Turns each production-unit HTTP request into an RPC message sent over RabbitMQ and writes the
 * reply back to the client. Each factory method returns a Vert.x handler. Most of them read the
 * caller from the request headers with Authorized.getUser and answer 403 when there is none.
 * Otherwise they build a JSON payload from path parameters and/or the body and send it with
 * RabbitmqUtil.sendRPC under a ProductionUnitRouting key; the reply callback then completes the
 * HTTP response. The only state is the lazily created singleton, which the routers share.
 */
package fr.belrabex.apigateway.productionUnit.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ProductionUnitRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class ProductionUnitHandler {

    /**
     * Lazily created by getInstance; the handler factories keep no other state.
     */
    private static ProductionUnitHandler instance;

    /**
     * Reads one production unit: GET /productionUnit/12 sends {"user": <caller>, "id": 12}, and
     * the RPC reply body goes to ResponseUtil.getStatusResponse. A non-numeric id makes
     * Integer.valueOf throw before anything is sent.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the client body with "updateLogin" set to the caller. JsonObject.put replaces any
     * updateLogin the client supplied, so the recorded author always comes from the headers.
     */
    public Handler<RoutingContext> create(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    /**
     * Same flow as create, only with the update routing key; the whole unit travels in the body,
     * so the route has no :id.
     */
    public Handler<RoutingContext> update(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    /**
     * Wraps the request body under "links" next to "user"; the body itself is not changed. For
     * example, [{...}] becomes {"links": [{...}], "user": <caller>}.
     */
    public Handler<RoutingContext> updateLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_LINKS_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    /**
     * The caller is checked but not added to the message; the request body is sent unchanged, so
     * it must carry whatever identifies the unit to delete.
     */
    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    /**
     * Same payload shape as get, {"user", "id"}, sent under the associated-site routing key.
     */
    public Handler<RoutingContext> getAssociated(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_ASSOCIATED_SITE_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same payload shape as get, sent under the sector routing key.
     */
    public Handler<RoutingContext> getSector(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_SECTOR_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Here the path id is sent under the key "code", not "id". GET /productionUnit/7/event gives
     * {"user": <caller>, "code": 7}.
     */
    public Handler<RoutingContext> getEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("code", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_EVENT_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Both path parameters are parsed as integers: /productionUnit/7/event/3 sends {"user",
     * "productionUnitId": 7, "eventId": 3}.
     */
    public Handler<RoutingContext> getEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("productionUnitId", Integer.valueOf(r.request().getParam("id")));
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_EVENT_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Builds the same payload as getEvent; only the routing key differs.
     */
    public Handler<RoutingContext> deleteEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("productionUnitId", Integer.valueOf(r.request().getParam("id")));
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_EVENT_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Delegates to GenericHandler.sendWithBody with the key "event" instead of building the
     * message here.
     */
    public Handler<RoutingContext> updateEvent(Vertx vertx) {
        return r -> GenericHandler.sendWithBody(vertx, r, ProductionUnitRouting.PRODUCTION_UNIT_EVENT_UPDATE(), "event");
    }

    /**
     * Shares the GenericHandler.sendWithBody path with updateEvent; only the routing key differs.
     */
    public Handler<RoutingContext> createEvent(Vertx vertx) {
        return r -> GenericHandler.sendWithBody(vertx, r, ProductionUnitRouting.PRODUCTION_UNIT_EVENT_CREATE(), "event");
    }

    /**
     * The body must be a JSON array of addresses, placed under "email". The station id comes from
     * the :stationId path segment, and the caller is checked but not included in the payload.
     */
    public Handler<RoutingContext> sendEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                object.put("email", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(ProductionUnitRouting.PRODUCTION_UNIT_EVENT_SEND_BY_MAIL(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Creates the instance on first call and returns the same one afterwards, so every route
     * shares one handler object.
     */
    public static ProductionUnitHandler getInstance() {
        if (instance == null)
            instance = new ProductionUnitHandler();
        return instance;
    }
}
