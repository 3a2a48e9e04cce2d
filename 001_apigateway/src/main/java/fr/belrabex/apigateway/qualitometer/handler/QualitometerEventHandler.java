/*
 * Builds Vert.x route handlers for qualitometer events. Each handler reads the user from the
 * request headers, builds a JSON message from path parameters, the body and the user, and sends it
 * by RabbitMQ RPC on a QualityRouting key. The reply body is passed with the response to
 * getStatusResponse, so the HTTP answer is written only once the reply comes back. A request with
 * no known user gets an empty 403, and no message is sent. The handlers are taken from the single
 * instance returned by getInstance.
 */
package fr.belrabex.apigateway.qualitometer.handler;

import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import static fr.belrabex.apigateway.ResponseUtil.getResponse;
import static fr.belrabex.apigateway.ResponseUtil.getStatusResponse;

/**
 * Vert.x route handlers that forward qualitometer event requests as RabbitMQ RPC messages, in the
 * shape of the piezometer and hydrometry event handlers. Without a user, they answer 403.
 */
public class QualitometerEventHandler {

    /**
     * The single instance, created on the first getInstance call.
     */
    private static QualitometerEventHandler instance;

    public Handler<RoutingContext> getAllEvents(Vertx vertx) {
        return r -> {
            // getUser gives null when there is no "Bearer " Authorization header or the token is
            // unknown for the Module header; that null leads to the 403 branch.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The routing key of the reply is ignored; only its body reaches the client.
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_EVENTS_ALL_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getEventsToClose(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_EVENT_TO_CLOSE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Only the station id goes into the message, without the user; a non-integer :id
                // makes Integer.valueOf throw NumberFormatException before anything is sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_EVENT_ALL_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = new JsonObject();
                // Both ids are parsed as Double, so a path id of "12" is encoded as 12.0 in the
                // JSON; a non-numeric value throws NumberFormatException.
                json.put("qualitometerId", Double.valueOf(r.request().getParam("id")));
                json.put("eventId", Double.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_EVENT_READ(), json.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = new JsonObject();
                // This builds the same message as getEvent, but sends it on the delete routing
                // key.
                json.put("qualitometerId", Double.valueOf(r.request().getParam("id")));
                json.put("eventId", Double.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_EVENT_DELETE(), json.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * With add = true it creates the event of the station :id. With add = false it updates the
     * event :eventId, whose number then replaces any "number" of the body.
     */
    public Handler<RoutingContext> addOrUpdateEvent(Vertx vertx, boolean add) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The decoded body object itself is changed in place, then nested under
                // "qualitometerEvent" next to the user.
                JsonObject eventObject = r.getBodyAsJson();
                JsonObject object = new JsonObject();
                // The path station id overwrites any "code" in the body in both modes; for
                // example, station 5 with a body of {"code": 9} sends code 5.
                eventObject.put("code", Integer.valueOf(r.request().getParam("id")));
                String rabbitmqKey = QualityRouting.QUALITOMETER_EVENT_CREATE();
                // Only an update switches the routing key and sets the number; a path :eventId of
                // 3 gives "number": 3.
                if (!add) {
                    eventObject.put("number", Integer.valueOf(r.request().getParam("eventId")));
                    rabbitmqKey = QualityRouting.QUALITOMETER_EVENT_UPDATE();
                }
                object.put("user", user);
                object.put("qualitometerEvent", eventObject);
                RabbitmqUtil.sendRPC(rabbitmqKey, object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> facebookPublish(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = new JsonObject();
                json.put("user", user);
                // Sends the ids as Doubles under "code" and "number", the names addOrUpdateEvent
                // uses, together with the user.
                json.put("code", Double.valueOf(r.request().getParam("id")));
                json.put("number", Double.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_EVENT_FACEBOOK_PUBLISH(), json.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The body must be a JSON array of recipients, sent under "email".
     */
    public Handler<RoutingContext> sendEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The station comes from the :stationId parameter, not :id as in the other
                // handlers, and no user is sent.
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                // The decoded recipient array is passed on as it is, without any check of its
                // entries.
                object.put("email", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_EVENT_SEND_BY_MAIL(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The handlers keep no state of their own, so this one instance serves every route that uses
     * them.
     */
    public static QualitometerEventHandler getInstance() {
        if (instance == null) {
            instance = new QualitometerEventHandler();
        }
        return instance;
    }
}
