/*
 * Turns authenticated HTTP requests about "various" materiel records into RabbitMQ RPC calls and
 * passes each reply back as the HTTP response. Each public method builds a Vert.x route handler
 * that reads the user from the request headers through Authorized. If there is no user, the
 * handler answers 403 with an empty body; otherwise it packs request parameters or the body into a
 * JSON string and sends it under one routing key from MaterielRouting. Record create, read, update
 * and delete replies go through ResponseUtil.getStatusResponse, while assignment, picture and
 * files replies are written unchanged as the body. The class keeps no per-request state, and one
 * shared instance comes from getInstance.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.*;

/**
 * Holds only factory methods that return lambdas. On the authorized path a lambda does not end the
 * response itself; ending it is left to the sendRPC callback, so the response is written whenever
 * that callback runs. Only the 403 branch ends the response directly inside the lambda.
 */
public class VariousHandler {

    /**
     * Filled lazily by getInstance and null until its first call; no other code in this class
     * reads or writes it.
     */
    private static VariousHandler instance = null;

    /**
     * Lists all records. The payload always carries the user and carries withEquipment only when
     * that parameter is present, so an absent parameter adds no key at all rather than a false
     * value.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            // Identity comes only from the request headers. A null user is the one case in which a
            // handler in this class writes a status itself, without calling RabbitMQ.
            String user = Authorized.getUser(routingContext.request().headers());
            // When no user is found, the else branch ends the response with status 403 and no
            // body, and no message is published.
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // getParam returns null when the parameter appears neither in the path nor in the
                // query string, and the check below relies on that.
                String withEquipment = routingContext.request().getParam("withEquipment");
                if (withEquipment != null) {
                    // Boolean.valueOf is true only for the text "true" in any letter case. For
                    // example, withEquipment=TRUE gives {"user":"u1","withEquipment":true}, while
                    // withEquipment=yes or withEquipment=1 gives false instead of an error.
                    object.put("withEquipment", Boolean.valueOf(withEquipment));
                }
                // The first callback argument is ignored. The reply and the HTTP response go to
                // ResponseUtil.getStatusResponse, which takes over writing the response, so the
                // status depends on how that helper reads the reply.
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ALL_READ(), object.encode(), (s, resObject) ->
                        ResponseUtil.getStatusResponse(routingContext.response(), resObject)
                );
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Reads one record by its numeric id and forwards the caller's user with it.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException when id is missing or is not a
                // decimal int. Examples are "abc" and "3000000000", which is past int range; such
                // a request fails before anything is published. The value "42" becomes the JSON
                // number 42.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("user", user);
                // The routing key picks the remote operation, and the encoded object is the whole
                // request body of the RPC.
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_READ(), object.encode(), (s, resObject) ->
                        ResponseUtil.getStatusResponse(routingContext.response(), resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Creates a record from the request body. The parsed body is nested under "various" beside
     * "user", so a body field that is itself named user cannot overwrite the header identity.
     */
    public Handler<RoutingContext> createVarious(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // getBodyAsJson parses the whole body as a JSON object. It needs the body to have
                // been collected into the routing context beforehand, as a Vert.x Web BodyHandler
                // on the route does.
                object.put("various", routingContext.getBodyAsJson());
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_CREATE(), object.encode(), (s, resObject) ->
                        ResponseUtil.getStatusResponse(routingContext.response(), resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Update combines both shapes: the id from the request parameter, the user, and the new
     * content under "various". For example, body {"name":"x"} sent for id 7 gives
     * {"id":7,"user":"u1","various":{"name":"x"}}.
     */
    public Handler<RoutingContext> updateVarious(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // As in get, a missing or non-numeric id stops the request here, before the body
                // is read or anything is sent.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("user", user);
                object.put("various", routingContext.getBodyAsJson());
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_UPDATE(), object.encode(), (s, resObject) ->
                        ResponseUtil.getStatusResponse(routingContext.response(), resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Deletion sends a payload holding only the id. The header user decides whether the call is
     * made but is not forwarded.
     */
    public Handler<RoutingContext> deleteVarious(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_DELETE(), object.encode(), (s, resObject) ->
                        ResponseUtil.getStatusResponse(routingContext.response(), resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Lists hydrometry assignments with no parameters, so the RPC body is the empty string instead
     * of an encoded JSON object.
     */
    public Handler<RoutingContext> getAssignmentHydrometries(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // From here on, a reply is ended as the response body through the one-argument
                // ResponseUtil.getResponse. Unlike the record handlers above, it does not pass
                // through getStatusResponse.
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ASSIGNMENT_HYDROMETRY_ALL_READ(), "", (s, resObject) ->
                        ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Scoped by one id and sent under the ID_ASSIGNMENT_HYDROMETRY_ALL_READ key. Its {"id":n}
     * payload is the same as in getAssignmentHydrometryVariouses, so only the routing key tells
     * the two requests apart.
     */
    public Handler<RoutingContext> getAssignmentHydrometry(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Only the id is sent here; the user is checked but not included.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ID_ASSIGNMENT_HYDROMETRY_ALL_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Counterpart of getAssignmentHydrometry: the same {"id":n} payload, sent instead under the
     * ASSIGNMENT_HYDROMETRY_ID_READ key.
     */
    public Handler<RoutingContext> getAssignmentHydrometryVariouses(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ASSIGNMENT_HYDROMETRY_ID_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Narrows the lookup to one id and one siteId. Both go through Integer.valueOf, so a missing
     * or non-numeric value in either stops the request before publishing.
     */
    public Handler<RoutingContext> getAssignmentHydrometryVarious(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                // For id=3 and siteId=15 the payload is {"id":3,"siteId":15}.
                object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ID_ASSIGNMENT_HYDROMETRY_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Piezometer version of getAssignmentHydrometries: the body is an empty string, sent under the
     * PIEZOMETER_ALL_READ key.
     */
    public Handler<RoutingContext> getAssignmentPiezometers(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ASSIGNMENT_PIEZOMETER_ALL_READ(), "", (s, resObject) ->
                        ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Sends {"id":n} under ID_ASSIGNMENT_PIEZOMETER_ALL_READ and writes the reply unchanged.
     */
    public Handler<RoutingContext> getAssignmentPiezometer(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ID_ASSIGNMENT_PIEZOMETER_ALL_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Same {"id":n} payload as getAssignmentPiezometer, with only the routing key,
     * ASSIGNMENT_PIEZOMETER_ID_READ, setting it apart.
     */
    public Handler<RoutingContext> getAssignmentPiezometerVariouses(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ASSIGNMENT_PIEZOMETER_ID_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Needs both id and siteId as integers, for example {"id":3,"siteId":15}, sent under
     * ID_ASSIGNMENT_PIEZOMETER_READ.
     */
    public Handler<RoutingContext> getAssignmentPiezometerVarious(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ID_ASSIGNMENT_PIEZOMETER_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Pluviometer version of the parameterless list: an empty-string body under
     * PLUVIOMETER_ALL_READ.
     */
    public Handler<RoutingContext> getAssignmentPluviometers(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ASSIGNMENT_PLUVIOMETER_ALL_READ(), "", (s, resObject) ->
                        ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Sends {"id":n} under ID_ASSIGNMENT_PLUVIOMETER_ALL_READ.
     */
    public Handler<RoutingContext> getAssignmentPluviometer(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ID_ASSIGNMENT_PLUVIOMETER_ALL_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Same payload as getAssignmentPluviometer, sent under ASSIGNMENT_PLUVIOMETER_ID_READ instead.
     */
    public Handler<RoutingContext> getAssignmentPluviometerVariouses(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ASSIGNMENT_PLUVIOMETER_ID_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Takes both id and siteId; a non-numeric value in either throws before the RPC.
     */
    public Handler<RoutingContext> getAssignmentPluviometerVarious(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ID_ASSIGNMENT_PLUVIOMETER_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Qualitometer version of the parameterless list: an empty-string body under
     * QUALITOMETER_ALL_READ.
     */
    public Handler<RoutingContext> getAssignmentQualitometers(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ASSIGNMENT_QUALITOMETER_ALL_READ(), "", (s, resObject) ->
                        ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Sends {"id":n} under ID_ASSIGNMENT_QUALITOMETER_ALL_READ.
     */
    public Handler<RoutingContext> getAssignmentQualitometer(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ID_ASSIGNMENT_QUALITOMETER_ALL_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Same payload as getAssignmentQualitometer, told apart only by the
     * ASSIGNMENT_QUALITOMETER_ID_READ key.
     */
    public Handler<RoutingContext> getAssignmentQualitometerVariouses(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ASSIGNMENT_QUALITOMETER_ID_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Takes both id and siteId and sends them under ID_ASSIGNMENT_QUALITOMETER_READ.
     */
    public Handler<RoutingContext> getAssignmentQualitometerVarious(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ID_ASSIGNMENT_QUALITOMETER_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Installation version of the parameterless list: an empty-string body under
     * INSTALLATION_ALL_READ.
     */
    public Handler<RoutingContext> getAssignmentInstallations(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ASSIGNMENT_INSTALLATION_ALL_READ(), "", (s, resObject) ->
                        ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Sends {"id":n} under ID_ASSIGNMENT_INSTALLATION_ALL_READ.
     */
    public Handler<RoutingContext> getAssignmentInstallation(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ID_ASSIGNMENT_INSTALLATION_ALL_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Same payload as getAssignmentInstallation, sent under ASSIGNMENT_INSTALLATION_ID_READ.
     */
    public Handler<RoutingContext> getAssignmentInstallationVariouses(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ASSIGNMENT_INSTALLATION_ID_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Takes both id and siteId as integers and sends them under ID_ASSIGNMENT_INSTALLATION_READ.
     */
    public Handler<RoutingContext> getAssignmentInstallationVarious(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_ID_ASSIGNMENT_INSTALLATION_READ(), object.encode(),
                        (s, resObject) -> ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Looks up pictures by the code parameter. Unlike id, code is passed on as a string without
     * conversion, so any text is accepted.
     */
    public Handler<RoutingContext> getPictureVarious(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // If code is absent, getParam yields null and JsonObject stores a JSON null under
                // "code". The RPC is still sent as {"code":null} and does not fail.
                object.put("code", routingContext.request().getParam("code"));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_PICTURE_READ(), object.encode(), (s, resObject) ->
                        ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Same code-based lookup as getPictureVarious, with only the routing key changed to the files
     * read.
     */
    public Handler<RoutingContext> getFilesVarious(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", routingContext.request().getParam("code"));
                RabbitmqUtil.sendRPC(MATERIEL_VARIOUS_FILES_READ(), object.encode(), (s, resObject) ->
                        ResponseUtil.getResponse(routingContext.response()).end(resObject));
            }
        else ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Lazy singleton accessor. The first call creates the instance and stores it in the field, and
     * later calls return that same object.
     */
    public static VariousHandler getInstance(){
        if(instance == null)  instance = new VariousHandler();
        return instance;
    }

}
