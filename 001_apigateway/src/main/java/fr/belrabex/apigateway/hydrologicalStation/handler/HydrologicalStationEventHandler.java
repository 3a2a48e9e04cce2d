/*
 * Gateway handlers for hydrological station events. Each one checks the caller with
 * Authorized.getUser, answers 403 when that gives null, and otherwise builds a JSON payload from
 * path parameters and/or the request body and sends it with RabbitmqUtil.sendRPC under a
 * HydrologicalRouting key. Most replies go through ResponseUtil.getStatusResponse.
 * addOrUpdateEvent instead parses the reply itself and turns an error field into the HTTP status.
 * The path parameter names read here (id, eventId, idCampaign, stationId) must match those
 * declared by the router.
 */
package fr.belrabex.apigateway.hydrologicalStation.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.HydrologicalRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class HydrologicalStationEventHandler {
    private static HydrologicalStationEventHandler instance;

    public Handler<RoutingContext> getEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException on a missing or non-numeric id, so
                // nothing is sent in that case. This payload holds only the station id, not the
                // user.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_ALL_READ(),
                    object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // No path parameter is read; the user is the only input to this query.
                object.put("user", user);

                RabbitmqUtil.sendRPC(HydrologicalRouting.HYDROLOGICAL_STATION_EVENTS_ALL_READ(),
                    object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getEventsByCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The campaign id from the path is sent under the key "id", not "idCampaign".
                object.put("id", Integer.valueOf(r.request().getParam("idCampaign")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_BY_CAMPAIGN_ALL_READ(),
                    object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getEventsToClose(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                RabbitmqUtil.sendRPC(HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_TO_CLOSE(),
                    object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * With add false, the event number comes from :eventId and the update key replaces the create
     * key. Example: PUT /12/event/3 with body {"x":1} sends
     * {"user":u,"hydrologicalEvent":{"x":1,"code":12,"number":3}} under
     * HYDROLOGICAL_STATION_EVENT_UPDATE.
     */
    public Handler<RoutingContext> addOrUpdateEvent(Vertx vertx, boolean add) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject eventObject = r.getBodyAsJson();
                JsonObject object = new JsonObject();
                // The parsed body is modified in place, so a "code" sent by the client is
                // overwritten by the station id from the path.
                eventObject.put("code", Integer.valueOf(r.request().getParam("id")));
                String rabbitmqKey = HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_CREATE();

                if(!add) {
                    eventObject.put("number", Integer.valueOf(r.request().getParam("eventId")));
                    rabbitmqKey = HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_UPDATE();
                }
                object.put("user", user);
                object.put("hydrologicalEvent", eventObject);
                // The reply is examined here, not handed to getStatusResponse, so that the status
                // can come from the reply's error field.
                RabbitmqUtil.sendRPC(rabbitmqKey, object.encode(), (routingKey, body) -> {
                    try {
                        // This throws if the reply is not a JSON object. getInteger also throws
                        // when "error" holds a non-numeric value. The catch below turns both cases
                        // into 400.
                        JsonObject bodyResponse = new JsonObject(body);
                        // A reply with a non-null "error" field is treated as a failure. The status
                        // code then comes from that integer "error" field.
                        if(bodyResponse.getInteger("error") != null) {
                            // Example: the reply {"error":404} ends the response with status 404
                            // and an empty body. The reply {"error":null} gives a null getInteger,
                            // so it counts as success and the raw reply is forwarded.
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(r.response()).end();
                        }else
                            ResponseUtil.getResponse(r.response()).end(body);
                    } catch (Exception e) {
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = new JsonObject();
                // Both ids are parsed as Double here, unlike the Integer parsing elsewhere, so a
                // path value "12" is encoded as 12.0 in the payload.
                json.put("hydrologicalStationId", Double.valueOf(r.request().getParam("id")));
                json.put("eventId", Double.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_READ(),
                    json.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = new JsonObject();
                // The payload has the same shape and key names as getEvent; only the routing key
                // differs.
                json.put("hydrologicalStationId", Double.valueOf(r.request().getParam("id")));
                json.put("eventId", Double.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_DELETE(),
                    json.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> sendEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Both ids come from the path and are parsed as Integer; the user is not part of
                // this payload.
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                // The request body must be a JSON array; it is placed under "email" as parsed.
                object.put("email", r.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(HydrologicalRouting.HYDROLOGICAL_STATION_EVENT_SEND_BY_MAIL(),
                    object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The instance is created on the first call and shared by every route that uses it; the
     * handlers keep no state between requests.
     */
    public static HydrologicalStationEventHandler getInstance() {
        if (instance == null)
            instance = new HydrologicalStationEventHandler();

        return instance;
    }
}
