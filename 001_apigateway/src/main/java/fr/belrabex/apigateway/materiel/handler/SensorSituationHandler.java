/*
 * Builds Vert.x route handlers for sensor situations and sensor types that turn each authorised
 * HTTP request into a JSON message. Each message is sent as an RPC through RabbitmqUtil on a
 * MaterielRouting key, and the reply is written to the HTTP response by
 * ResponseUtil.getStatusResponse. Every handler first resolves the caller with Authorized.getUser
 * from the request headers; a null user ends the response with 403 and no message is sent. The
 * handler object is shared through getInstance, and each method returns a fresh lambda to register
 * on a route.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.apigateway.util.HandlerUtil;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class SensorSituationHandler {
    /**
     * Holds the shared handler object; it stays null until the first getInstance call creates it.
     */
    private static SensorSituationHandler instance = null;

    // ESSAYER DE DECOUPPER CES METHODS DANS DES MODULES
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            // A null result means no authenticated user, which selects the 403 branch below; every
            // later handler repeats this same check.
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject body = new JsonObject();
                // Integer.valueOf throws NumberFormatException for a missing or non-numeric id, so
                // the exception escapes the handler before any RPC is sent.
                body.put("idSensor", Integer.valueOf(r.request().getParam("id")));

                // The reply callback runs when the RPC answer arrives and ignores the routing key,
                // passing only the response to ResponseUtil, which writes the status and body.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_SITUATION_ALL_READ(), body.encode(), (routingKey, response) ->
                    ResponseUtil.getStatusResponse(r.response(), response)
                );
            } else {
                // Ends the response at once with status 403 and no body.
                ResponseUtil.getResponse(r.response(), 403).end();
            }

        };
    }

    /**
     * Reads a single situation: the same id path parameter as getAll, but sent under
     * idSensorSituation, so the receiver treats it as a situation id rather than a sensor id.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("idSensorSituation", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_SITUATION_READ(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The five getLastSituation handlers for site kinds share one routing key and build the same
     * message, differing only in the fixed typeSite value (1 here).
     */
    public Handler<RoutingContext> getLastSituationPiezometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();
                // Uses the siteId path parameter rather than id; a siteId of "5" yields
                // {"siteId":5,"typeSite":1}.
                body.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                body.put("typeSite", 1);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_LAST_SITUATION_READ(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same message as the piezometer handler, with typeSite 3.
     */
    public Handler<RoutingContext> getLastSituationQualitometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                body.put("typeSite", 3);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_LAST_SITUATION_READ(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same message as the piezometer handler, with typeSite 7.
     */
    public Handler<RoutingContext> getLastSituationInstallation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                body.put("typeSite", 7);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_LAST_SITUATION_READ(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same message as the piezometer handler, with typeSite 4.
     */
    public Handler<RoutingContext> getLastSituationHydrometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                body.put("typeSite", 4);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_LAST_SITUATION_READ(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same message as the piezometer handler, with typeSite 2.
     */
    public Handler<RoutingContext> getLastSituationPluviometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                body.put("typeSite", 2);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_LAST_SITUATION_READ(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the last situation by sensor on its own routing key, sending the id path parameter
     * under the plain key id with no typeSite.
     */
    public Handler<RoutingContext> getLastSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_LAST_SITUATION_BY_SENSOR_READ(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists sensor types, optionally asking the receiver to include equipment types.
     */
    public Handler<RoutingContext> getTypes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();

                // The parameter is optional; when it is absent the message is the empty object {},
                // so the flag is omitted rather than sent as false.
                String withEquipmentType = r.request().getParam("withEquipmentType");
                // Boolean.valueOf gives true only for "true" in any letter case, so values such as
                // "1" or "yes" are sent as false.
                if (withEquipmentType != null)
                    body.put("withEquipmentType", Boolean.valueOf(withEquipmentType));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_TYPE_ALL_READ(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one sensor type by the id path parameter, sent under the key id.
     */
    public Handler<RoutingContext> getType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_TYPE_READ(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes a sensor type; unlike the read handlers, the message carries the caller's user name
     * next to the id.
     */
    public Handler<RoutingContext> deleteType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("id", Integer.valueOf(r.request().getParam("id")));
                body.put("user", user);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_TYPE_DELETE(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates a sensor type: the parsed request body is nested under input and the user name is
     * added, so a body {"name":"x"} becomes {"input":{"name":"x"},"user":...}.
     */
    public Handler<RoutingContext> createType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("input", r.getBodyAsJson());
                body.put("user", user);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_TYPE_CREATE(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Updates a sensor type with the same input and user shape as createType; no path parameter is
     * read, so anything that identifies the type must travel inside the request body.
     */
    public Handler<RoutingContext> updateType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("input", r.getBodyAsJson());
                body.put("user", user);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_TYPE_UPDATE(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates a sensor situation by forwarding the raw request body string unchanged, without
     * parsing it and without adding the user name.
     */
    public Handler<RoutingContext> createSensorSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_SITUATION_CREATE(), r.getBodyAsString(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Updates a sensor situation, building the message from the parsed request body rather than
     * from a new object.
     */
    public Handler<RoutingContext> updateSensorSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The client's fields stay at the top level of the message, alongside the keys
                // added below.
                JsonObject body = r.getBodyAsJson();
                // The path id is written last, so a client field named idSensorSituation is
                // overwritten by the value from the URL.
                body.put("idSensorSituation", Integer.valueOf(r.request().getParam("id")));
                // The request body is added again under sensorSituation, so the receiver finds the
                // client data both at the top level and in this nested key.
                body.put("sensorSituation", r.getBodyAsJson());

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_SITUATION_UPDATE(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes a sensor situation, sending only the id path parameter under idSensorSituation; the
     * user name is not included.
     */
    public Handler<RoutingContext> deleteSensorSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("idSensorSituation", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_SITUATION_DELETE(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the last situations across sites; the only input sent is the caller's user name, and
     * no path parameter is read.
     */
    public Handler<RoutingContext> getAllLastSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject body = new JsonObject();
                body.put("user", user);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_LAST_SITUATION_ALL_READ(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }

        };
    }


    /**
     * Reads the situations linked to an event at one station, with all three values taken from
     * path parameters.
     */
    public Handler<RoutingContext> getByEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject body = new JsonObject();
                // Both eventId and stationId go through Integer.valueOf, so either one being
                // missing or non-numeric throws before the RPC is sent.
                body.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                body.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                // The stationType text is converted by HandlerUtil.getStationType before it is
                // sent, so the message carries that method's result rather than the raw parameter.
                body.put("stationType", HandlerUtil.getStationType(r.request().getParam("stationType")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_SITUATION_EVENT_READ(), body.encode(), (routingKey, response) ->
                        ResponseUtil.getStatusResponse(r.response(), response)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * Creates the handler on the first call and returns that same object on every later call.
     */
    public static SensorSituationHandler getInstance() {
        if (SensorSituationHandler.instance == null) {
            SensorSituationHandler.instance = new SensorSituationHandler();
        }
        return SensorSituationHandler.instance;
    }
}
