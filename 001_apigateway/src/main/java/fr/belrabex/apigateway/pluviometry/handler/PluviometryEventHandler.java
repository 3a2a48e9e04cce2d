/*
 * Builds the Vert.x request handlers for pluviometer events, and each one forwards its request as
 * a RabbitMQ RPC and relays the reply. Every handler first resolves the caller from the request
 * headers through Authorized.getUser. A null user gets a bare 403 and nothing is sent. Otherwise
 * the handler packs path parameters, sometimes the caller and the body, into a JsonObject and
 * sends it with RabbitmqUtil.sendRPC under a PluviometryRouting key. The HTTP response is only
 * written from the RPC callback, which passes the reply body to ResponseUtil.getStatusResponse.
 */
package fr.belrabex.apigateway.pluviometry.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.PluviometryRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class PluviometryEventHandler {
    /**
     * Single shared instance, created lazily by getInstance; the class holds no other state.
     */
    private static PluviometryEventHandler instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call,
     * including each route registration in the router.
     */
    public static PluviometryEventHandler getInstance() {
        if (instance == null) {
            instance = new PluviometryEventHandler();
        }

        return instance;
    }

    /**
     * Reads one event by parsing the `eventId` and `stationId` path parameters as integers. The
     * caller is checked but not included in the payload.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException on a non-numeric or missing
                // parameter, so a request such as `/abc/event/3` fails here before any RPC is
                // sent.
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETRY_EVENT_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                // Sends 403 with an empty body; every handler below ends its unauthenticated
                // branch the same way.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists one station's events. The path parameter is named `id` to match `/:id/event` and is
     * sent under that same key.
     */
    public Handler<RoutingContext> getByStation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETRY_EVENT_BY_STATION_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists all events, reading no parameters, so the payload is an empty string rather than
     * encoded JSON.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETRY_EVENT_ALL_READ(), "", (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates an event by wrapping the request body as `event` beside the caller's name, e.g.
     * {"user":"u","event":{...}}. The `:id` station parameter is not read.
     */
    public Handler<RoutingContext> insert(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // getBodyAsJson parses the whole body as a JSON object, so a body that is not
                // valid JSON fails at this step.
                object.put("event", r.getBodyAsJson());

                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETRY_EVENT_INSERT(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Updates an event with the same payload shape as insert plus `id`, taken from `eventId`.
     * `stationId` is not put into the payload.
     */
    public Handler<RoutingContext> update(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("event", r.getBodyAsJson());
                object.put("id", Integer.valueOf(r.request().getParam("eventId")));

                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETRY_EVENT_UPDATE(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes one event, identified by the same two integer parameters as get.
     */
    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETRY_EVENT_DELETE(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Mails an event by sending the request body as `email` next to the two ids.
     */
    public Handler<RoutingContext> sendEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                // The body is read as a JSON array here, unlike the object bodies of insert and
                // update, so an object body does not fit this route.
                object.put("email", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETRY_EVENT_SEND_BY_MAIL(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists one campaign's events, taking the campaign id from `id` in `/campaign/:id/event`.
     * Unlike the other read handlers, it also sends the caller's name.
     */
    public Handler<RoutingContext> getEventsByCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_EVENT_BY_CAMPAIGN_ALL_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
}
