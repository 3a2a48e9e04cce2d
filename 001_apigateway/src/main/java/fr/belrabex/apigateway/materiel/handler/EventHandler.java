/*
 * Maps HTTP requests on events and event types to RPC calls for the materiel service, and each
 * reply is written back to the HTTP response. Every handler checks Authorized.getUser on the
 * request headers and answers 403 when it returns null. Otherwise it sends a payload through
 * RabbitmqUtil.sendRPC, and the callback relays the reply body through
 * ResponseUtil.getStatusResponse. Create and update payloads wrap the parsed body under "data" and
 * add the caller as "login". Reads and deletes send only an "id" or an empty object. getInstance
 * supplies one shared instance.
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

/**
 * Holds no instance fields; only the static singleton reference is kept.
 */
public class EventHandler {

    private static EventHandler instance;

    /**
     * Sends an empty JSON object, encoded as "{}", because listing all events takes no input.
     */
    public Handler<RoutingContext> getAllEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The "materielId" path parameter is renamed to "id" in the payload. A missing or non-numeric
     * value makes Integer.valueOf throw NumberFormatException before the RPC, so this handler
     * writes no reply at all in that case; the same applies to each Integer.valueOf below.
     */
    public Handler<RoutingContext> getEventsByMaterielId(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();

                object.put("id", Integer.valueOf(r.request().getParam("materielId")));
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same payload shape as getEventsByMaterielId, {"id": n}, but from
     * "exploitationId"; only the routing key tells the two requests apart.
     */
    public Handler<RoutingContext> getEventsByExploitationId(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();

                object.put("id", Integer.valueOf(r.request().getParam("exploitationId")));

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_EXPLOITATION_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creation carries no id: the payload is {"login": caller, "data": body}, with the body parsed
     * as a JSON object.
     */
    public Handler<RoutingContext> addEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();

                object.put("login", user);
                object.put("data", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_CREATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(),
                                body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Extends the create payload with the "id" path parameter, giving {"id": n, "login": caller,
     * "data": body}; the login always comes from the headers, never from the body.
     */
    public Handler<RoutingContext> updateEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("login", user);
                object.put("data", r.getBodyAsJson());

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes one event by sending only {"id": n}; the caller's name is checked but not included
     * in the payload.
     */
    public Handler<RoutingContext> deleteEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_DELETE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the path parameter named "id", not "materielId" as getEventsByMaterielId does, and
     * sends it under "id" with its own routing key.
     */
    public Handler<RoutingContext> deleteEventsByMaterielId(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_MATERIEL_DELETE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Like getAllEvents, sends "{}" since no parameter is needed.
     */
    public Handler<RoutingContext> getAllEventsType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_TYPE_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Mirrors the single-event read: {"id": n} from the "id" path parameter, sent under the
     * event-type routing key.
     */
    public Handler<RoutingContext> getEventsType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_TYPE_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as addEvent, {"login": caller, "data": body}; only the routing key differs.
     */
    public Handler<RoutingContext> addEventsType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();

                object.put("login", user);
                object.put("data", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_TYPE_CREATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as updateEvent, {"id": n, "login": caller, "data": body}, sent to the
     * event-type update key.
     */
    public Handler<RoutingContext> updateEventsType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("login", user);
                object.put("data", r.getBodyAsJson());

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_TYPE_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as deleteEvent, {"id": n}; only the routing key differs.
     */
    public Handler<RoutingContext> deleteEventsType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EVENTS_TYPE_DELETE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static EventHandler getInstance() {
        if (instance == null) {
            instance = new EventHandler();
        }
        return instance;
    }
}
