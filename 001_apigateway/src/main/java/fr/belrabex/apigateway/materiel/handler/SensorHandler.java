/*
 * Turns authenticated HTTP requests about sensors into RPC messages and relays each reply back as
 * the HTTP response. Every handler factory returns a Vert.x route handler that reads the caller
 * from the request headers via Authorized.getUser and answers 403 with an empty body when that
 * yields null. Otherwise it encodes request parameters into a JsonObject and sends it with
 * RabbitmqUtil.sendRPC under a MaterielRouting key; create and update also include the JSON body.
 * The HTTP response stays open until the RPC callback writes the reply into it. One shared
 * instance is handed out by getInstance, and the class keeps no per-request state.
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
 * Each factory call builds a fresh lambda that captures only its own RoutingContext, so one
 * handler object can serve many requests at once without sharing data between them.
 */
public class SensorHandler {

    /**
     * Lazily created shared instance; stays null until the first getInstance call.
     */
    private static SensorHandler instance;

    /**
     * Builds the handler that lists sensors. Its reply goes through
     * ResponseUtil.getStatusResponse, the same path the single-sensor create, read, update and
     * delete handlers use, whereas the assignment, picture and file handlers end the response with
     * the raw reply body.
     */
    public Handler<RoutingContext> getAll(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            // A null user means the headers did not identify a caller; in that case nothing is
            // sent to the broker and the request is answered at once.
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Get the with equipment param
                String param = r.request().getParam("withEquipment");
                // The flag is optional: when absent the key is left out of the payload rather than
                // sent as false. Boolean.valueOf yields true only for "true" in any letter case,
                // so withEquipment=yes becomes false; for user u1 and withEquipment=TRUE the
                // message is {"user":"u1","withEquipment":true}.
                if(param != null) {
                    object.put("withEquipment", Boolean.valueOf(param));
                }

                // The callback runs when the reply arrives, possibly well after this lambda has
                // returned; it captures r so the reply is written to the response of the request
                // that asked for it.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ALL_READ() , object.encode(),
                        ((key, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                // The 403 response is ended with no body, so the client gets only the status.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the handler that reads one sensor by its numeric id parameter, taken from the path or
     * query by getParam.
     */
    public Handler<RoutingContext> get(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException when id is absent or not a decimal
                // integer, so such a request fails here before any message is sent; for id=42 and
                // user u1 the payload is {"id":42,"user":"u1"}.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the handler that creates a sensor: the parsed request body is wrapped under the
     * sensor key next to the caller.
     */
    public Handler<RoutingContext> createSensor(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // getBodyAsJson depends on the body having been buffered for this route (in Vert.x
                // Web, by a BodyHandler); the object is forwarded as parsed, with no field checks
                // in the gateway.
                object.put("sensor", r.getBodyAsJson());

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_CREATE(), object.encode(),
                        ((key, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the handler that updates sensor id with the JSON body. The id comes from the request
     * parameters, not from the body, and the two are not compared here.
     */
    public Handler<RoutingContext> updateSensor(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                // Parsed before the body is read, so a bad id fails without the body being
                // touched.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                object.put("sensor", r.getBodyAsJson());

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_UPDATE(), object.encode(),
                        ((key, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the handler that deletes the sensor with the given id; its payload has the same shape
     * as a single read, only the routing key differs.
     */
    public Handler<RoutingContext> deleteSensor(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_DELETE(), object.encode(),
                        ((key, body) -> ResponseUtil.getStatusResponse(r.response(), body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the handler that lists hydrometry assignments. It sends an empty string instead of a
     * JSON object, so the caller is checked here but its identity is not forwarded.
     */
    public Handler<RoutingContext> getAssignmentHydrometries(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ASSIGNMENT_HYDROMETRY_ALL_READ(), "",
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the handler for the hydrometry assignments of one id; unlike the sensor create, read,
     * update and delete handlers, the payload carries only id and no user.
     */
    public Handler<RoutingContext> getAssignmentHydrometry(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ID_ASSIGNMENT_HYDROMETRY_ALL_READ(),
                         object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the same {"id":n} payload as getAssignmentHydrometry but under the
     * ASSIGNMENT_HYDROMETRY_ID routing key, so the two differ only in which operation the receiver
     * runs.
     */
    public Handler<RoutingContext> getAssignmentHydrometrySensors(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ASSIGNMENT_HYDROMETRY_ID_READ(),
                        object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the handler keyed by both id and siteId; both must parse as decimal integers or the
     * handler throws before sending, while id=3 and siteId=7 give {"id":3,"siteId":7}.
     */
    public Handler<RoutingContext> getAssignmentHydrometrySensor(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ID_ASSIGNMENT_HYDROMETRY_READ(),
                        object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The piezometer handlers repeat the hydrometry pattern: list all with an empty payload, by
     * id, by id under the ID_READ key, and by id plus siteId.
     */
    public Handler<RoutingContext> getAssignmentPiezometers(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ASSIGNMENT_PIEZOMETER_ALL_READ(), "",
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards only the id; a missing or non-numeric id throws before the RPC, leaving the
     * response to the router's failure handling.
     */
    public Handler<RoutingContext> getAssignmentPiezometer(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ID_ASSIGNMENT_PIEZOMETER_ALL_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same id-only payload as the previous handler, sent under the ASSIGNMENT_PIEZOMETER_ID
     * routing key.
     */
    public Handler<RoutingContext> getAssignmentPiezometerSensors(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ASSIGNMENT_PIEZOMETER_ID_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Needs both id and siteId as integers; neither the user nor any other parameter is forwarded.
     */
    public Handler<RoutingContext> getAssignmentPiezometerSensor(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ID_ASSIGNMENT_PIEZOMETER_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Pluviometer list-all handler; the reply body is written unchanged through
     * ResponseUtil.getResponse(r.response()) with no explicit status argument.
     */
    public Handler<RoutingContext> getAssignmentPluviometers(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ASSIGNMENT_PLUVIOMETER_ALL_READ(), "",
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Pluviometer assignments for one id; the payload is just {"id":n}.
     */
    public Handler<RoutingContext> getAssignmentPluviometer(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ID_ASSIGNMENT_PLUVIOMETER_ALL_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same id-only payload as getAssignmentPluviometer, but under the ASSIGNMENT_PLUVIOMETER_ID
     * routing key.
     */
    public Handler<RoutingContext> getAssignmentPluviometerSensors(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ASSIGNMENT_PLUVIOMETER_ID_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Pluviometer lookup by id and siteId; either parameter failing to parse aborts before the
     * message is sent.
     */
    public Handler<RoutingContext> getAssignmentPluviometerSensor(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ID_ASSIGNMENT_PLUVIOMETER_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Qualitometer list-all handler; as with the other list-all handlers the payload is an empty
     * string.
     */
    public Handler<RoutingContext> getAssignmentQualitometers(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ASSIGNMENT_QUALITOMETER_ALL_READ(), "",
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Qualitometer assignments for one id; only the id is forwarded.
     */
    public Handler<RoutingContext> getAssignmentQualitometer(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object= new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ID_ASSIGNMENT_QUALITOMETER_ALL_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same id-only payload as getAssignmentQualitometer, sent under the ASSIGNMENT_QUALITOMETER_ID
     * routing key.
     */
    public Handler<RoutingContext> getAssignmentQualitometerSensors(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ASSIGNMENT_QUALITOMETER_ID_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Qualitometer lookup by id and siteId, both converted with Integer.valueOf before the RPC.
     */
    public Handler<RoutingContext> getAssignmentQualitometerSensor(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object= new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ID_ASSIGNMENT_QUALITOMETER_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Installation list-all handler, the last of the five assignment families, with the same
     * empty-string payload.
     */
    public Handler<RoutingContext> getAssignmentInstallations(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ASSIGNMENT_INSTALLATION_ALL_READ(), "",
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Installation assignments for one id; the reply body is passed through without inspection.
     */
    public Handler<RoutingContext> getAssignmentInstallation(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ID_ASSIGNMENT_INSTALLATION_ALL_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same id-only payload as getAssignmentInstallation, under the ASSIGNMENT_INSTALLATION_ID
     * routing key.
     */
    public Handler<RoutingContext> getAssignmentInstallationSensors(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ASSIGNMENT_INSTALLATION_ID_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Installation lookup by id and siteId; like every siteId handler it omits the user from the
     * payload.
     */
    public Handler<RoutingContext> getAssignmentInstallationSensor(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_ID_ASSIGNMENT_INSTALLATION_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the handler that fetches a sensor picture by its code parameter. The code is passed
     * as a string with no conversion, so unlike id it cannot fail to parse here.
     */
    public Handler<RoutingContext> getPictureSensor(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                // If code is absent, getParam returns null and the key is still put, so the
                // encoded payload carries "code":null instead of leaving the key out.
                object.put("code", r.request().getParam("code"));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_PICTURE_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same shape as getPictureSensor but sent under the files routing key; whatever the reply
     * holds is written to the response unchanged.
     */
    public Handler<RoutingContext> getFilesSensor(Vertx v) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SENSOR_FILES_READ(), object.encode(),
                        ((key, body) -> ResponseUtil.getResponse(r.response()).end(body)));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * class has no other fields, so every instance it could hold behaves the same.
     */
    public static SensorHandler getInstance() {
        if(instance == null) {
            instance = new SensorHandler();
        }

        return instance;
    }
}
