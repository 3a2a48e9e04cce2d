/*
 * Turns HTTP requests about equipment situations into RPC messages for the materiel service and
 * passes each reply back to the HTTP response. Each factory method returns a Vert.x route handler.
 * The handler first gets the caller from the request headers through Authorized.getUser, and a
 * null caller ends the response with status 403 without sending anything. Otherwise it builds a
 * JSON payload from path parameters, the request body or the caller's name. It sends that payload
 * with RabbitmqUtil.sendRPC under a MaterielRouting key, and the callback hands the reply body to
 * ResponseUtil.getStatusResponse for the same response. The single shared instance comes from
 * getInstance.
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

/**
 * Holds no instance fields, so the handlers it returns share no state between requests; only the
 * static singleton reference is stored.
 */
public class EquipmentSituationHandler {

    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    private static EquipmentSituationHandler instance;


    /**
     * Lists the situations of one equipment: the "id" path parameter is parsed as an integer and
     * sent as "idEquipment". A missing or non-numeric id makes Integer.valueOf throw
     * NumberFormatException before any RPC is sent, so this lambda writes no reply of its own; the
     * same holds for every Integer.valueOf call below.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            // The 403 branch is the only one that ends the response directly; on the other branch
            // the response stays open until the RPC callback writes the reply body.
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("idEquipment", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_SITUATION_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads a single situation; the same "id" path parameter as in getAll is sent here under
     * "idEquipmentSituation", and a different routing key is used.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("idEquipmentSituation", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_SITUATION_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Asks for the latest situation at a site, with "siteId" taken from the path and "typeSite"
     * fixed to 1. The four methods that follow use the same routing key and payload shape and
     * differ only in that constant (3, 7, 4 and 2). For example, siteId=12 here sends
     * {"siteId":12,"typeSite":1}.
     */
    public Handler<RoutingContext> getLastSituationPiezometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite", 1);

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_LAST_SITUATION_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationQualitometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite", 3);

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_LAST_SITUATION_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationInstallation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite", 7);

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_LAST_SITUATION_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationHydrometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite", 4);

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_LAST_SITUATION_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationPluviometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite", 2);

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_LAST_SITUATION_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads no path parameter: the payload is only {"user": caller}, so the caller's name from the
     * headers is the only input the remote side receives.
     */
    public Handler<RoutingContext> getAllLastSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_LAST_SITUATION_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Latest situation for one equipment; the "id" path parameter is sent under the plain key "id"
     * to a routing key distinct from the site-based variants above.
     */
    public Handler<RoutingContext> getLastSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_LAST_SITUATION_BY_EQUIPMENT_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the raw request body string unchanged, without parsing it and without adding an id
     * or the caller's name, so malformed JSON is not rejected at this point.
     */
    public Handler<RoutingContext> createEquipmentSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_SITUATION_CREATE(),
                        r.getBodyAsString(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateEquipmentSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                // Starts from the parsed body, so the body's own fields travel at the top level of
                // the message. The path id is then put under "idEquipmentSituation", replacing any
                // value the body had for that key. Finally the body is parsed again and nested
                // under "equipmentSituation", so for body {"a":1} and id 5 the top level holds
                // "a":1, "idEquipmentSituation":5 and the nested body.
                JsonObject object = r.getBodyAsJson();
                object.put("idEquipmentSituation", Integer.valueOf(r.request().getParam("id")));
                object.put("equipmentSituation", r.getBodyAsJson());

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_SITUATION_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes by the "id" path parameter, sent as "idEquipmentSituation"; the request body is not
     * read.
     */
    public Handler<RoutingContext> deleteEquipmentSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();

                object.put("idEquipmentSituation", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_SITUATION_DELETE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Wraps the whole parsed body under "equipmentSituationDisconnectedInput" next to the caller's
     * name, so the payload has exactly these two top-level keys.
     */
    public Handler<RoutingContext> createEquipmentSituationDisconnected(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("equipmentSituationDisconnectedInput", r.getBodyAsJson());

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_SITUATION_DISCONNECTED_CREATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Needs three path parameters: eventId and stationId must parse as integers, while stationType
     * goes through HandlerUtil.getStationType and its result is stored as returned.
     */
    public Handler<RoutingContext> getByEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();

                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                object.put(
                        "stationType",
                        HandlerUtil.getStationType(r.request().getParam("stationType"))
                );

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_EQUIPMENT_SITUATION_EVENT_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static EquipmentSituationHandler getInstance(){
        if(instance == null){
            instance = new EquipmentSituationHandler();
        }
        return instance;
    }
}
