/*
 * Turns HTTP requests about equipment, equipment types, site assignments, pictures and files into
 * RabbitMQ RPC messages, and writes each reply back as the HTTP response. Each handler factory
 * returns a Vert.x route handler. The handler first asks Authorized.getUser for the caller from
 * the request headers; a null result ends the response with 403 and sends nothing. Otherwise it
 * builds a payload from request parameters, the body and often the user name, then sends it with
 * RabbitmqUtil.sendRPC on a MaterielRouting key and answers from inside the reply callback.
 * Equipment and type operations pass the reply to ResponseUtil.getStatusResponse, while
 * assignment, picture and file reads write the reply body verbatim.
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
 * Keeps no per-request state; its only field is the shared instance, so one returned handler can
 * serve many requests at once without them seeing each other's data.
 */
public class EquipmentHandler {
    /**
     * Set lazily by getInstance and stays null until the first call.
     */
    private static EquipmentHandler instance;

    /**
     * Builds a payload holding only the caller, for example {"user":"u1"}, and sends it on the
     * all-equipment read key. The HTTP response is written from the RPC callback, so it completes
     * after this lambda has already returned.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r ->
        {
            // A null user means the headers did not identify a caller; that branch answers 403
            // without touching the broker, and every handler below repeats this same check.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                // The callback receives the reply's routing key and body; only the body is used to
                // build the HTTP response.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ALL_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one equipment item by the numeric id request parameter, forwarding the caller with it.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Integer.valueOf throws NumberFormatException when id is missing or not a decimal
                // integer, so a bad id leaves the handler before any RPC is sent; a value of "42"
                // becomes the JSON number 42, giving {"user":"u1","id":42}.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Looks equipment up by serial number rather than by numeric id.
     */
    public Handler<RoutingContext> getBySerialNumber(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The serial number is forwarded as a string with no number parsing, so unlike the
                // id-based handlers a non-numeric value cannot throw here.
                object.put("noserie", r.request().getParam("noserie"));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_SERIAL_NUMBER_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates equipment from the JSON request body.
     */
    public Handler<RoutingContext> create(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The whole request body goes under "materiels" next to the user; a body that is
                // not valid JSON makes getBodyAsJson throw before the RPC is sent.
                object.put("materiels", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_CREATE(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Asks for copies of the equipment given by id, with an optional count.
     */
    public Handler<RoutingContext> duplicate(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // nbEquipment is optional. When the parameter is absent, the key is left out of
                // the payload entirely and the receiver sees only user and id. With id 12 and
                // nbEquipment=3 the payload is {"user":"u1","id":12,"nbEquipment":3}. A present
                // but non-numeric value still throws.
                String nbEquipment = r.request().getParam("nbEquipment");
                if(nbEquipment!=null)
                    object.put("nbEquipment", Integer.valueOf(nbEquipment));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_DUPLICATE(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Updates the equipment given by id with the JSON body.
     */
    public Handler<RoutingContext> update(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Uses the same "materiels" wrapping as create, plus the target id; the body and
                // the id are both parsed before sending, so a failure in either one stops the
                // request.
                object.put("materiels", r.getBodyAsJson());
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_UPDATE(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes the equipment given by id.
     */
    public Handler<RoutingContext> delete(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // This payload carries only the id; the user is used for the 403 check but is not
                // put in the message.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_DELETE(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    //ASSIGNMENT***************

    public Handler<RoutingContext> getAssignmentHydrometries(Vertx vertx) {
        // Sends an empty string instead of a JSON object because this read takes no parameter. The
        // user is checked but not forwarded, and the reply body is written as the response without
        // going through getStatusResponse.
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ASSIGNMENT_HYDROMETRY_ALL_READ(),
                        "", (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends {"id":n} on the ID_…_ALL_READ key. getAssignmentHydrometryEquipments below sends the
     * same payload shape on a different key, so the routing key alone selects what the receiver
     * answers.
     */
    public Handler<RoutingContext> getAssignmentHydrometry(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Only the id goes into the message; as in the other assignment reads, the user is
                // not included.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ID_ASSIGNMENT_HYDROMETRY_ALL_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Uses the same single-id payload as the handler above, but on the ASSIGNMENT_…_ID_READ key.
     */
    public Handler<RoutingContext> getAssignmentHydrometryEquipments(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ASSIGNMENT_HYDROMETRY_ID_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Needs two numeric parameters and sends them together on the ID_…_READ key.
     */
    public Handler<RoutingContext> getAssignmentHydrometryEquipment(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // id and siteId must both parse as integers, and either one missing or malformed
                // throws before sending; id 5 and siteId 7 give {"id":5,"siteId":7}.
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ID_ASSIGNMENT_HYDROMETRY_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    ///PIEZO
    public Handler<RoutingContext> getAssignmentPiezometers(Vertx vertx) {
        // Piezometer counterpart of getAssignmentHydrometries: an empty payload with the reply
        // body written verbatim.
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ASSIGNMENT_PIEZOMETER_ALL_READ(),
                        "", (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Piezometer counterpart of getAssignmentHydrometry: a single integer id on the ID_…_ALL_READ
     * key.
     */
    public Handler<RoutingContext> getAssignmentPiezometer(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ID_ASSIGNMENT_PIEZOMETER_ALL_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Uses the same {"id":n} payload as getAssignmentPiezometer, but the ASSIGNMENT_…_ID_READ key
     * selects a different reply.
     */
    public Handler<RoutingContext> getAssignmentPiezometerEquipments(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ASSIGNMENT_PIEZOMETER_ID_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Like the hydrometry version, it requires both id and siteId as integers.
     */
    public Handler<RoutingContext> getAssignmentPiezometerEquipment(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ID_ASSIGNMENT_PIEZOMETER_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

//PLUVIO

    public Handler<RoutingContext> getAssignmentPluviometers(Vertx vertx) {
        // Pluviometer counterpart of the empty-payload assignment reads.
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ASSIGNMENT_PLUVIOMETER_ALL_READ(),
                        "", (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends a single integer id on the pluviometer ID_…_ALL_READ key.
     */
    public Handler<RoutingContext> getAssignmentPluviometer(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ID_ASSIGNMENT_PLUVIOMETER_ALL_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as getAssignmentPluviometer, sent on the ASSIGNMENT_…_ID_READ key.
     */
    public Handler<RoutingContext> getAssignmentPluviometerEquipments(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ASSIGNMENT_PLUVIOMETER_ID_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Parses id and siteId; the reply goes back unchanged through getResponse.
     */
    public Handler<RoutingContext> getAssignmentPluviometerEquipment(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ID_ASSIGNMENT_PLUVIOMETER_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    //QUALITO
    public Handler<RoutingContext> getAssignmentQualitometers(Vertx vertx) {
        // Qualitometer counterpart of the empty-payload assignment reads.
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ASSIGNMENT_QUALITOMETER_ALL_READ(),
                        "", (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends a single integer id on the qualitometer ID_…_ALL_READ key.
     */
    public Handler<RoutingContext> getAssignmentQualitometer(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ID_ASSIGNMENT_QUALITOMETER_ALL_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as getAssignmentQualitometer, sent on the ASSIGNMENT_…_ID_READ key.
     */
    public Handler<RoutingContext> getAssignmentQualitometerEquipments(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ASSIGNMENT_QUALITOMETER_ID_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Requires integer id and siteId, as the other site-specific assignment reads do.
     */
    public Handler<RoutingContext> getAssignmentQualitometerEquipment(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ID_ASSIGNMENT_QUALITOMETER_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    //INSTALLATION
    public Handler<RoutingContext> getAssignmentInstallations(Vertx vertx) {
        // Installation counterpart of the empty-payload assignment reads.
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ASSIGNMENT_INSTALLATION_ALL_READ(),
                        "", (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends a single integer id on the installation ID_…_ALL_READ key.
     */
    public Handler<RoutingContext> getAssignmentInstallation(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ID_ASSIGNMENT_INSTALLATION_ALL_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as getAssignmentInstallation, sent on the ASSIGNMENT_…_ID_READ key.
     */
    public Handler<RoutingContext> getAssignmentInstallationEquipments(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ASSIGNMENT_INSTALLATION_ID_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Last of the site-specific reads; both id and siteId must parse before anything is sent.
     */
    public Handler<RoutingContext> getAssignmentInstallationEquipment(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_ID_ASSIGNMENT_INSTALLATION_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads equipment pictures by code.
     */
    public Handler<RoutingContext> getPictureEquipment(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The code parameter is forwarded as a plain string with no parsing, and the reply
                // body becomes the response unchanged.
                object.put("code", r.request().getParam("code"));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_PICTURE_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Adds a picture from the request body.
     */
    public Handler<RoutingContext> createPicture(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Forwards the raw body string as it is, without wrapping it in a JSON object or
                // adding the user. No JSON parsing happens here, so a malformed body cannot fail
                // in this handler; whatever the client sent is exactly what the receiver gets.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_PICTURE_ADD(),
                        r.getBodyAsString(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Uses the same {"code":…} payload shape as getPictureEquipment, but on the files read key.
     */
    public Handler<RoutingContext> getFilesEquipment(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_FILES_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getResponse(r.response()).end(body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    //EQUIPMENT TYPE********************************************************************************
    public Handler<RoutingContext> getTypes(Vertx vertx) {
        // Like the assignment lists, it sends an empty payload, but this reply goes through
        // getStatusResponse instead of being written verbatim.
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_TYPE_ALL_READ(), "",
                        (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one equipment type by its integer id.
     */
    public Handler<RoutingContext> getType(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // A missing or non-numeric id throws here, so no message reaches the broker.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_TYPE_READ(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Deletes the equipment type given by id.
     */
    public Handler<RoutingContext> deleteType(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Unlike delete for equipment, this payload carries the user next to the id.
                object.put("user", user);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_TYPE_DELETE(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates an equipment type from the JSON body.
     */
    public Handler<RoutingContext> createType(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The body goes under "type" rather than "materiels", so the receiver for type
                // operations reads a different key than the one used for equipment.
                object.put("type", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_TYPE_CREATE(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Updates the equipment type given by id with the JSON body.
     */
    public Handler<RoutingContext> updateType(Vertx vertx) {
        return r ->
        {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("type", r.getBodyAsJson());
                object.put("user", user);
                // The id is parsed after the body has been read, so a bad body fails first; both
                // failures stop the request before it is sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_EQUIPMENT_TYPE_UPDATE(),
                        object.encode(), (routingKey2, body2) -> ResponseUtil.getStatusResponse(r.response(), body2));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static EquipmentHandler getInstance(){
        if(instance == null)
            instance = new EquipmentHandler();
        return instance;
    }
}
