/*
 * Exposes telecom equipment operations over HTTP by turning each Vert.x route handler into a
 * RabbitMQ request-reply call. Every handler factory returns a lambda that resolves the caller
 * from the request headers through Authorized.getUser and answers 403 with no body when none is
 * found. Otherwise it builds a JSON payload from request parameters or the body, sends it on a
 * MaterielRouting key via RabbitmqUtil.sendRPC, and writes the reply inside the callback, either
 * through ResponseUtil.getStatusResponse or by ending the response with the reply text. A single
 * shared instance is obtained through getInstance; the class holds no other state.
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
 * Holds no per-request fields, so every returned handler depends only on the RoutingContext it
 * receives and the shared instance can serve all routes at once.
 */
public class TelecomHandler {

    /**
     * Lazily filled by getInstance on its first call and null before that.
     */
    private static TelecomHandler instance;

    /**
     * Lists telecoms for the caller. The payload always carries user and carries withEquipment
     * only when that query parameter is present, so an absent flag produces no key at all rather
     * than false.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Boolean.valueOf yields true only for "true" in any letter case, so "1" or "yes"
                // become false. Example: ?withEquipment=TRUE with caller u1 encodes as
                // {"user":"u1","withEquipment":true}.
                String param = routingContext.request().getParam("withEquipment");
                if (param != null) {
                    object.put("withEquipment", Boolean.valueOf(param));
                }
                // sendRPC is asynchronous: the lambda returns at once and the HTTP response stays
                // open until this callback runs with the reply in msg.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ALL_READ(), object.encode(), (s, msg) -> {
                    // The raw reply goes to getStatusResponse with no end call after it, unlike
                    // the lookup handlers further down, which call getResponse(...).end(msg).
                    ResponseUtil.getStatusResponse(routingContext.response(), msg);
                });
            } else {
                // The 403 branch ends the response at once, and no message is sent on the broker.
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Reads one telecom, sending its numeric id together with the caller so the consumer receives
     * both.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException when id is missing or not a decimal
                // integer such as "12a", so nothing is sent; "12" becomes the JSON number 12, not
                // the string.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getStatusResponse(routingContext.response(), msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Fetches every telecom type. No filter applies, so the message body is an empty string and
     * the reply text is written unchanged as the response body.
     */
    public Handler<RoutingContext> getTypes(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_TYPE_ALL_READ(), "", (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Looks up a single type by numeric id; the caller only gates the request and is not put into
     * the payload.
     */
    public Handler<RoutingContext> getType(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Same parsing rule as in get: a missing or non-numeric id throws here before any
                // RPC.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_TYPE_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Creates a telecom by nesting the request body under telecom next to user, for example
     * {"user":"u1","telecom":{...}}, and relays the reply through getStatusResponse.
     */
    public Handler<RoutingContext> createTelecom(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // getBodyAsJson parses the request body, so a body that is not a JSON object
                // throws at this point and no message is sent.
                object.put("telecom", routingContext.getBodyAsJson());
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_CREATE(), object.encode(), (s, msg) -> {
                    ResponseUtil.getStatusResponse(routingContext.response(), msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Updates a telecom by combining the path id, the caller and the new body, for example id 7
     * gives {"id":7,"user":"u1","telecom":{...}}.
     */
    public Handler<RoutingContext> updateTelecom(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The id sent is the one from the request parameter; any id inside the body is
                // passed along untouched under telecom and not compared with it.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("user", user);
                object.put("telecom", routingContext.getBodyAsJson());
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_UPDATE(), object.encode(), (s, msg) -> {
                    ResponseUtil.getStatusResponse(routingContext.response(), msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Deletes by numeric id alone; the caller gates the request but is not forwarded. The reply
     * goes through getStatusResponse like the other write operations.
     */
    public Handler<RoutingContext> deleteTelecom(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_DELETE(), object.encode(), (s, msg) -> {
                    ResponseUtil.getStatusResponse(routingContext.response(), msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Assignment lookups come in four shapes for each of the five equipment families: the plural
     * form sends an empty body, the singular form sends id on an ID_ASSIGNMENT_..._ALL_READ key,
     * the ...Telecoms form sends id on an ASSIGNMENT_..._ID_READ key, and the ...Telecom form
     * sends id plus siteId on an ID_ASSIGNMENT_..._READ key. Each one ends the response with the
     * reply text.
     */
    public Handler<RoutingContext> getAssignmentHydrometries(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ASSIGNMENT_HYDROMETRY_ALL_READ(), "", (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Sends only the parsed id, with no user field, on the ID_ASSIGNMENT_HYDROMETRY_ALL_READ key.
     */
    public Handler<RoutingContext> getAssignmentHydrometry(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ID_ASSIGNMENT_HYDROMETRY_ALL_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Same id-only payload as getAssignmentHydrometry but on ASSIGNMENT_HYDROMETRY_ID_READ, so the
     * two keys decide which lookup the consumer performs and must stay paired with the right
     * routes.
     */
    public Handler<RoutingContext> getAssignmentHydrometryTelecoms(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ASSIGNMENT_HYDROMETRY_ID_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Needs two integer parameters; example id=3 and siteId=40 encode as {"id":3,"siteId":40}.
     */
    public Handler<RoutingContext> getAssignmentHydrometryTelecom(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                // siteId is parsed like id, so either one missing or non-numeric throws
                // NumberFormatException before the message is built.
                object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ID_ASSIGNMENT_HYDROMETRY_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Piezometer counterpart of getAssignmentHydrometries: empty-string body and the reply ended
     * as the response body.
     */
    public Handler<RoutingContext> getAssignmentPiezometers(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ASSIGNMENT_PIEZOMETER_ALL_READ(), "", (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Payload is {"id":n} on ID_ASSIGNMENT_PIEZOMETER_ALL_READ; the caller is not included.
     */
    public Handler<RoutingContext> getAssignmentPiezometer(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ID_ASSIGNMENT_PIEZOMETER_ALL_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Same id-only payload as getAssignmentPiezometer, told apart from it only by the
     * ASSIGNMENT_PIEZOMETER_ID_READ key.
     */
    public Handler<RoutingContext> getAssignmentPiezometerTelecoms(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ASSIGNMENT_PIEZOMETER_ID_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Pairs id with siteId for the piezometer family; both must parse as integers or the handler
     * throws before sending.
     */
    public Handler<RoutingContext> getAssignmentPiezometerTelecom(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ID_ASSIGNMENT_PIEZOMETER_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Pluviometer counterpart of the plural assignment lookups, sending an empty-string body.
     */
    public Handler<RoutingContext> getAssignmentPluviometers(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ASSIGNMENT_PLUVIOMETER_ALL_READ(), "", (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Sends {"id":n} on ID_ASSIGNMENT_PLUVIOMETER_ALL_READ and writes the reply without status
     * mapping.
     */
    public Handler<RoutingContext> getAssignmentPluviometer(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ID_ASSIGNMENT_PLUVIOMETER_ALL_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Uses ASSIGNMENT_PLUVIOMETER_ID_READ with the same id-only payload as the handler above.
     */
    public Handler<RoutingContext> getAssignmentPluviometerTelecoms(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ASSIGNMENT_PLUVIOMETER_ID_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Pluviometer variant taking both id and siteId; example id=5, siteId=9 yields
     * {"id":5,"siteId":9}.
     */
    public Handler<RoutingContext> getAssignmentPluviometerTelecom(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ID_ASSIGNMENT_PLUVIOMETER_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Qualitometer counterpart of the plural assignment lookups, with an empty-string body.
     */
    public Handler<RoutingContext> getAssignmentQualitometers(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ASSIGNMENT_QUALITOMETER_ALL_READ(), "", (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Sends {"id":n} on ID_ASSIGNMENT_QUALITOMETER_ALL_READ; a non-numeric id throws before
     * sending.
     */
    public Handler<RoutingContext> getAssignmentQualitometer(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ID_ASSIGNMENT_QUALITOMETER_ALL_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Same id-only payload as getAssignmentQualitometer, on the ASSIGNMENT_QUALITOMETER_ID_READ
     * key.
     */
    public Handler<RoutingContext> getAssignmentQualitometerTelecoms(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ASSIGNMENT_QUALITOMETER_ID_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Qualitometer variant that forwards id and siteId, both parsed as integers.
     */
    public Handler<RoutingContext> getAssignmentQualitometerTelecom(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ID_ASSIGNMENT_QUALITOMETER_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Installation counterpart of the plural assignment lookups, with an empty-string body.
     */
    public Handler<RoutingContext> getAssignmentInstallations(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ASSIGNMENT_INSTALLATION_ALL_READ(), "", (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Sends {"id":n} on ID_ASSIGNMENT_INSTALLATION_ALL_READ and writes the reply text unchanged.
     */
    public Handler<RoutingContext> getAssignmentInstallation(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ID_ASSIGNMENT_INSTALLATION_ALL_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Id-only payload on ASSIGNMENT_INSTALLATION_ID_READ, differing from the handler above only by
     * routing key.
     */
    public Handler<RoutingContext> getAssignmentInstallationTelecoms(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ASSIGNMENT_INSTALLATION_ID_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Installation variant forwarding id and siteId; a missing siteId throws just as a missing id
     * does.
     */
    public Handler<RoutingContext> getAssignmentInstallationTelecom(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_ID_ASSIGNMENT_INSTALLATION_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Asks for a telecom picture by code. The code is forwarded as the raw string without numeric
     * parsing, so unlike the id-based handlers a non-numeric value does not throw here.
     */
    public Handler<RoutingContext> getPictureTelecom(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", routingContext.request().getParam("code"));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_PICTURE_READ(), object.encode(), (s, msg) -> {
                    // The reply is written as text through end(msg); no content type or status is
                    // derived from it in this handler.
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Asks for the files of a telecom by the same raw code parameter as getPictureTelecom, on the
     * FILES_READ key, and writes the reply unchanged.
     */
    public Handler<RoutingContext> getFilesTelecom(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", routingContext.request().getParam("code"));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_FILES_READ(), object.encode(), (s, msg) -> {
                    ResponseUtil.getResponse(routingContext.response()).end(msg);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and hands back that same object on later calls, so
     * routes wired from several places share one handler object.
     */
    public static TelecomHandler getInstance() {
        if(instance == null) {
            instance = new TelecomHandler();
        }
        return instance;
    }

}
