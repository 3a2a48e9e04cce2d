/*
 * Turns authenticated HTTP requests about SIM situations, SIM types and last situations into
 * RabbitMQ RPC calls on the MaterielRouting keys, through Vert.x route handler factories. Every
 * returned handler takes the same path. It reads the user from the request headers with
 * Authorized.getUser and answers 403 with an empty body when that user is null. Otherwise it
 * builds a payload from request parameters or the body and sends it with RabbitmqUtil.sendRPC. In
 * that branch nothing is written to the HTTP response until the RPC callback passes the reply
 * body, with the pending response, to ResponseUtil.getStatusResponse.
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
 * The suppression silences the duplicate-code inspection for the repeated check-user,
 * build-payload, send-RPC blocks below, so a change to the authorization rule has to be made in
 * every handler.
 */
@SuppressWarnings("Duplicates")
public class SimSituationHandler {

    /**
     * Shared instance, assigned only by getInstance on its first call.
     */
    private static SimSituationHandler instance;

    /**
     * Lists the situations of one SIM by sending the id parameter as idSim. If id is absent or not
     * a decimal integer, Integer.valueOf throws NumberFormatException and no RPC is sent; the same
     * holds for every Integer.valueOf on a parameter in this class.
     */
    public Handler<RoutingContext> getAll(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            // A null user sends the handler to the else branch, which ends the response with
            // status 403 and makes no RPC call.
            if(user != null){
                JsonObject object = new JsonObject();

                object.put("idSim",Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_SITUATION_ALL_READ(),object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(),body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Reads one situation. The same id parameter goes out as idSimSituation here, whereas getAll
     * sends it as idSim.
     */
    public Handler<RoutingContext> get(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                object.put("idSimSituation",Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_SITUATION_READ(),object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(),body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Last situation of a site, keyed by the siteId parameter. This method and the next four share
     * MATERIEL_SIM_LAST_SITUATION_READ and differ only in the fixed typeSite each one adds.
     */
    public Handler<RoutingContext> getLastSituationPiezometer(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                object.put("siteId",Integer.valueOf(r.request().getParam("siteId")));
                // This route sends typeSite 1 and the following variants send 3, 7, 4 and 2, so
                // editing one number changes only what the remote side receives for that single
                // route.
                object.put("typeSite",1);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_LAST_SITUATION_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Same payload shape as getLastSituationPiezometer, with typeSite 3.
     */
    public Handler<RoutingContext> getLastSituationQualitometer(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                object.put("siteId",Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite",3);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_LAST_SITUATION_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Same payload shape, with typeSite 7.
     */
    public Handler<RoutingContext> getLastSituationInstallation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                object.put("siteId",Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite",7);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_LAST_SITUATION_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Same payload shape, with typeSite 4.
     */
    public Handler<RoutingContext> getLastSituationHydrometer(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                object.put("siteId",Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite",4);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_LAST_SITUATION_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Same payload shape, with typeSite 2.
     */
    public Handler<RoutingContext> getLastSituationPluviometer(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                object.put("siteId",Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite",2);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_LAST_SITUATION_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Looks up the last situation by SIM rather than by site. It sends the id parameter as id on
     * the separate BY_SIM key and adds no typeSite.
     */
    public Handler<RoutingContext> getLastSituation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                object.put("id",Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_LAST_SITUATION_BY_SIM_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    public Handler<RoutingContext> getTypes(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                // The withEquipmentType flag is optional. When the parameter is missing, the
                // payload stays an empty object. When it is present, Boolean.valueOf gives true
                // only for "true" in any letter case, so "1" or "yes" send false.
                String param = r.request().getParam("withEquipmentType");
                if(param != null){
                    object.put("withEquipmentType", Boolean.valueOf(param));
                }
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_TYPE_ALL_READ(),object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(),body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    public Handler<RoutingContext> getType(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                // Single type read: the id parameter is sent under the key id.
                object.put("id",Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_TYPE_READ(),object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(),body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Deletes a type. Unlike the read handlers, it also sends the authenticated user alongside the
     * id.
     */
    public Handler<RoutingContext> deleteType(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_TYPE_DELETE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(),body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    public Handler<RoutingContext> createType(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                // The whole parsed request body is nested under input and the user is added beside
                // it, giving the shape {"input": body, "user": user}.
                object.put("input",r.getBodyAsJson());
                object.put("user",user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_TYPE_CREATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Builds the same input/user payload as createType. No path parameter is read, so the id of
     * the type to update can only travel inside the body.
     */
    public Handler<RoutingContext> updateType(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                object.put("input",r.getBodyAsJson());
                object.put("user",user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_TYPE_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Forwards the raw request body string unchanged to MATERIEL_SIM_SITUATION_CREATE. No user is
     * added, unlike createType.
     */
    public Handler<RoutingContext> createSimSituation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_SITUATION_CREATE(), r.getBodyAsString(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    public Handler<RoutingContext> updateSimSituation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                // The payload starts as the parsed body itself, so all body fields sit at the top
                // level.
                JsonObject object = r.getBodyAsJson();

                // These two puts overwrite any body fields with the same names. idSimSituation
                // comes from the path, and simSituation holds the result of a second getBodyAsJson
                // call, so the remote side sees the body both flat and nested.
                object.put("idSimSituation",Integer.valueOf(r.request().getParam("id")));
                object.put("simSituation", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_SITUATION_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(),body));
            }else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Deletes by the id parameter, sent as idSimSituation. No user is attached, unlike deleteType.
     */
    public Handler<RoutingContext> deleteSimSituation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                object.put("idSimSituation", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_SITUATION_DELETE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(),body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }


    /**
     * Reads the last situation of all SIMs; the payload carries only the user and no identifiers.
     */
    public Handler<RoutingContext> getAllLastSituation(Vertx vertx){

        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                object.put("user", user);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_LAST_SITUATION_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    public Handler<RoutingContext> getByEvent(Vertx vertx){

        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                // All three parameters are required. eventId and stationId must be integers, while
                // stationType is converted by HandlerUtil.getStationType before it is sent.
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                object.put("stationType", HandlerUtil.getStationType(r.request().getParam("stationType")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_SITUATION_EVENT_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Sends an empty string payload, so no parameters or user reach the remote side.
     */
    public Handler<RoutingContext> getAllSubscriptionLastSituation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_SUBSCRIPTION_LAST_SITUATION_ALL_READ(),"" ,(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Creates the handler on the first call and returns that same object afterwards. The handlers
     * keep no instance state, so every route can share it.
     */
    public static SimSituationHandler getInstance() {
        if(instance == null)
            instance = new SimSituationHandler();
        return instance;
    }

}
