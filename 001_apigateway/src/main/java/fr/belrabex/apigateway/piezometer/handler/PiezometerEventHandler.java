/*
 * Builds Vert.x route handlers that turn authenticated piezometer event, diagnostic, solution and
 * action requests into RabbitMQ RPC messages and relay the reply to the HTTP client. Each factory
 * method returns a lambda that first resolves the caller with Authorized.getUser from the request
 * headers and ends the response with 403 when that yields null. Otherwise it builds a JSON payload
 * from path parameters, the request body and sometimes the user name. It sends that payload with
 * RabbitmqUtil.sendRPC on a PiezometryRouting key and completes the response only inside the reply
 * callback, either through getStatusResponse or by ending it with the raw reply body. The only
 * field is the lazily created instance handed out by getInstance.
 */
package fr.belrabex.apigateway.piezometer.handler;

import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.PiezometryRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import static fr.belrabex.apigateway.ResponseUtil.getResponse;
import static fr.belrabex.apigateway.ResponseUtil.getStatusResponse;

public class PiezometerEventHandler {

    /**
     * Stays null until the first getInstance call and then keeps that one object.
     */
    private static PiezometerEventHandler instance;

    /**
     * Payload carries only the path id as an integer under "id", with no user name, for example
     * {"id":7}.
     */
    public Handler<RoutingContext> getEvents(Vertx vertx) {
        return r -> {
            // A null user means the headers did not authenticate the caller, and the else branch
            // then answers without sending any message.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException when id is absent or not a whole
                // number such as "7.5", so the exception leaves the lambda before sendRPC runs.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The response is completed only when this callback runs, so the client waits for
                // the RPC reply.
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_EVENT_ALL_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                // Ends the response at once with status 403 and no body.
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The path id goes out under "piezometerId" rather than "id", and date is parsed as a Double,
     * so a parameter of 1500 is encoded as 1500.0.
     */
    public Handler<RoutingContext> getEventLastReplacementActions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("piezometerId", Integer.valueOf(r.request().getParam("id")));
                object.put("date", Double.valueOf(r.request().getParam("date")));
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_EVENT_REPLACEMENT_ACTIONS_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Unlike getEvents, the id is parsed as a Double, so "12" is encoded as 12.0, and the caller's
     * user name is added beside it.
     */
    public Handler<RoutingContext> getEventsByCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Double.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_EVENT_BY_CAMPAIGN_ALL_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * No path parameters are read, so the payload is just the user name and parsing cannot fail.
     */
    public Handler<RoutingContext> getEventsToClose(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_EVENT_TO_CLOSE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The add flag picks the operation: true sends to the create key, and false also reads eventId
     * and sends to the update key. For example, add=false, id=3 and eventId=5 turn the body into
     * one with code 3 and number 5 on the update key.
     */
    public Handler<RoutingContext> addOrUpdateEvent(Vertx vertx, boolean add) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The client's body is changed in place, and put overwrites any code or number
                // field the client already supplied.
                JsonObject eventObject = r.getBodyAsJson();
                JsonObject object = new JsonObject();
                eventObject.put("code", Integer.valueOf(r.request().getParam("id")));
                // Starts as the create key; only the branch for add=false replaces it.
                String rabbitmqKey = PiezometryRouting.PIEZOMETER_EVENT_CREATE();
                if (!add) {
                    eventObject.put("number", Integer.valueOf(r.request().getParam("eventId")));
                    rabbitmqKey = PiezometryRouting.PIEZOMETER_EVENT_UPDATE();
                }
                object.put("user", user);
                // The event goes under "piezometerEvent" beside the user name, not at the top
                // level.
                object.put("piezometerEvent", eventObject);
                RabbitmqUtil.sendRPC(rabbitmqKey, object.encode(),
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends only the user name, like getEventsToClose, but on the all-events read key.
     */
    public Handler<RoutingContext> getAllEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_EVENTS_ALL_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Both ids are parsed as Double, so a missing parameter makes Double.valueOf throw
     * NullPointerException rather than NumberFormatException.
     */
    public Handler<RoutingContext> getEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = new JsonObject();
                json.put("piezometerId", Double.valueOf(r.request().getParam("id")));
                json.put("eventId", Double.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_EVENT_READ(), json.encode(),
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Payload has the same shape as getEvent and differs only in the routing key, so both stay in
     * step if the id keys change.
     */
    public Handler<RoutingContext> deleteEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = new JsonObject();
                json.put("piezometerId", Double.valueOf(r.request().getParam("id")));
                json.put("eventId", Double.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_EVENT_DELETE(), json.encode(),
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The same two path values travel under "code" and "number" here, not "piezometerId" and
     * "eventId", together with the user name.
     */
    public Handler<RoutingContext> facebookPublish(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = new JsonObject();
                json.put("user", user);
                json.put("code", Double.valueOf(r.request().getParam("id")));
                json.put("number", Double.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_EVENT_FACEBOOK_PUBLISH(), json.encode(),
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an empty string as the message body, and with no parameters to parse, only the
     * authentication check can stop it.
     */
    public Handler<RoutingContext> getAllDiagnostic(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_DIAGNOSTIC_ALL_READ(), "",
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same empty-payload pattern as getAllDiagnostic, on the diagnostic-to-material link key.
     */
    public Handler<RoutingContext> getAllDiagnosticLinkMaterial(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_DIAGNOSTIC_LINK_MATERIAL_ALL_READ(), "",
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same empty-payload pattern, on the diagnostic-to-event-type link key.
     */
    public Handler<RoutingContext> getAllDiagnosticLinkEventType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_DIAGNOSTIC_LINK_EVENT_TYPE_ALL_READ(), "",
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same empty-payload pattern, on the solution read key.
     */
    public Handler<RoutingContext> getAllSolution(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_SOLUTION_ALL_READ(), "",
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same empty-payload pattern, on the problem-to-solution read key.
     */
    public Handler<RoutingContext> getAllLinkProblemSolution(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_PROBLEM_SOLUTION_ALL_READ(), "",
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the station from a path parameter named "piezoId", not "id", so the route must declare
     * that name or Integer.valueOf fails on null.
     */
    public Handler<RoutingContext> getActions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Both values are sent as integers, so "4" is encoded as 4, unlike the
                // Double-parsed ids of getEvent.
                object.put("piezometerId", Integer.valueOf(r.request().getParam("piezoId")));
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_SOLUTION_READ(), object.encode(),
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The integer id is the only field; no user name is included.
     */
    public Handler<RoutingContext> getAllActions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_ACTION_ALL_READ(), object.encode(),
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Payload holds only the user name; the reply goes through getStatusResponse like the other
     * station-level reads.
     */
    public Handler<RoutingContext> getStationDataWithCampaignsAndEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_STATION_DATA_CAMPAIGNS_EVENTS_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The request body is nested unchanged under "event", and nothing from the path is added to
     * it.
     */
    public Handler<RoutingContext> createEventWithDiagnostic(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("event", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_EVENT_DIAGNOSTIC_CREATE(), object.encode(),
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The eventId is placed at the top level beside "event", not inside the nested body, and is
     * parsed as a Double, so "9" becomes 9.0.
     */
    public Handler<RoutingContext> updateWithDiagnostic(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("event", r.getBodyAsJson());
                object.put("eventId", Double.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_EVENT_DIAGNOSTIC_UPDATE(), object.encode(),
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The request body is forwarded verbatim as the whole payload, and the user name is checked
     * but not added to it.
     */
    public Handler<RoutingContext> getChartLandmarks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_CHART_LANDMARKS_READ(), object.encode(),
                        (routingKey, body) -> getResponse(r.response()).end(body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Expects the request body to be a JSON array of recipients, which is placed under "email".
     * Event and station ids from the path are sent as integers.
     */
    public Handler<RoutingContext> sendEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                object.put("email", r.getBodyAsJsonArray());
                // Uses the PIEZOMETRY-prefixed constant rather than a PIEZOMETER one, and the
                // reply goes through getStatusResponse.
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETRY_EVENT_SEND_BY_MAIL(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the handler on the first call and returns that same object on every later call.
     */
    public static PiezometerEventHandler getInstance() {
        if (instance == null) {
            instance = new PiezometerEventHandler();
        }
        return instance;
    }
}
