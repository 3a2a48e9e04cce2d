/*
 * Serves the gateway's HTTP routes for telecom situations and telecom types by relaying each
 * request to a backend service over RabbitMQ. Each public method builds a Vert.x RoutingContext
 * handler that first looks up the caller with Authorized.getUser from the request headers. If
 * there is no caller, the handler answers 403 at once. Otherwise it builds a JSON payload from
 * path or query parameters or the request body, sends it with RabbitmqUtil.sendRPC to a
 * MaterielRouting key, and writes the backend's reply to the HTTP response through
 * ResponseUtil.getStatusResponse. Routes get the one shared instance through getInstance.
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
 * Holds no per-request state, so one instance can produce handlers for every route; each returned
 * lambda captures only its own RoutingContext.
 */
public class TelecomSituationHandler {

    /**
     * Created lazily by getInstance on first use and returned on every later call.
     */
    private static TelecomSituationHandler instance;

    /**
     * Lists situations for one telecom: the "id" path parameter is forwarded as idTelecom.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            // A null user means the headers held no recognised caller, and no backend call is made
            // in that case.
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                // Integer.valueOf throws NumberFormatException when "id" is missing or not
                // numeric, so the handler stops here without sending an RPC or writing a response.
                jsonObject.put("idTelecom", Integer.valueOf(r.request().getParam("id")));
                // sendRPC returns before the reply arrives; the callback writes the HTTP response
                // later, using the reply body unchanged.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_SITUATION_ALL_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                // Ends the response with status 403 and no body.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads a single situation; the same "id" path parameter is sent under the key
     * idTelecomSituation instead of idTelecom.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("idTelecomSituation", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_SITUATION_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The five getLastSituation* site variants send the same routing key and differ only in the
     * fixed typeSite value that goes with siteId.
     */
    public Handler<RoutingContext> getLastSituationPiezometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                // This piezometer route always sends typeSite 1.
                jsonObject.put("typeSite", 1);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_LAST_SITUATION_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationQualitometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                // This qualitometer route always sends typeSite 3.
                jsonObject.put("typeSite", 3);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_LAST_SITUATION_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationInstallation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                // This installation route always sends typeSite 7.
                jsonObject.put("typeSite", 7);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_LAST_SITUATION_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationHydrometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                // This hydrometer route always sends typeSite 4.
                jsonObject.put("typeSite", 4);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_LAST_SITUATION_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationPluviometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                // This pluviometer route always sends typeSite 2.
                jsonObject.put("typeSite", 2);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_LAST_SITUATION_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Looks up the latest situation by telecom rather than by site, using a separate routing key
     * with a plain "id" field.
     */
    public Handler<RoutingContext> getLastSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_LAST_SITUATION_BY_TELECOM_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists telecom types. The withEquipmentType flag is optional, so the payload may be an empty
     * JSON object.
     */
    public Handler<RoutingContext> getTypes(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                final String withEquipmentTypeParam = r.request().getParam("withEquipmentType");

                // The key is added only when the query parameter is present, so the backend can
                // tell "not given" apart from false.
                if (withEquipmentTypeParam != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case; "1" or "yes"
                    // become false.
                    jsonObject.put("withEquipmentType", Boolean.valueOf(withEquipmentTypeParam));
                }
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_TYPE_ALL_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one telecom type by its "id" path parameter.
     */
    public Handler<RoutingContext> getType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_TYPE_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes a telecom type and includes the caller's name alongside the id.
     */
    public Handler<RoutingContext> deleteType(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("id", Integer.valueOf(r.request().getParam("id")));
                jsonObject.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_TYPE_DELETE(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Wraps the parsed request body under "input" and adds the caller under "user", so the backend
     * gets both in one message.
     */
    public Handler<RoutingContext> createType(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("input", r.getBodyAsJson());
                jsonObject.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_TYPE_CREATE(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same input/user payload as createType but sends it to the update routing key; any
     * id must come from the body, since no path parameter is read.
     */
    public Handler<RoutingContext>  updateType(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("input", r.getBodyAsJson());
                jsonObject.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_TYPE_UPDATE(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the raw body string unchanged: the payload is not parsed here, and no user field is
     * added.
     */
    public Handler<RoutingContext> createTelecomSituation(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_SITUATION_CREATE(), r.getBodyAsString(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the payload on top of the parsed body, so the body's own fields stay at the top level
     * next to the added keys.
     */
    public Handler<RoutingContext> updateTelecomSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = r.getBodyAsJson();
                // The path id overrides any idTelecomSituation field the body may already contain.
                jsonObject.put("idTelecomSituation", Integer.valueOf(r.request().getParam("id")));
                // Nests the body a second time under telecomSituation, so the backend can read the
                // situation fields from either place.
                jsonObject.put("telecomSituation", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_SITUATION_UPDATE(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes a situation by its "id" path parameter. Unlike deleteType, it does not send the
     * caller's name.
     */
    public Handler<RoutingContext> deleteTelecomSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.put("idTelecomSituation", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_SITUATION_DELETE(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Takes no request parameters. Only the caller's name is sent, so the backend decides which
     * latest situations to return.
     */
    public Handler<RoutingContext> getAllLastSituation(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                final JsonObject jsonObject = new JsonObject();
                jsonObject.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_LAST_SITUATION_ALL_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * All three query parameters are required. A missing or non-numeric eventId or stationId makes
     * Integer.valueOf throw before any RPC is sent.
     */
    public Handler<RoutingContext> getByEvent(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                final JsonObject jsonObject = new JsonObject();
                jsonObject.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                jsonObject.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                // The raw stationType text is not forwarded; HandlerUtil.getStationType converts
                // it first, and its result is what goes under stationType.
                jsonObject.put("stationType", HandlerUtil.getStationType(r.request().getParam("stationType")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_TELECOM_SITUATION_EVENT_READ(), jsonObject.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lazily builds the shared handler on first call and returns the same object on every later
     * call.
     */
    public static TelecomSituationHandler getInstance(){
        if(instance == null){
            instance = new TelecomSituationHandler();
        }
        return instance;
    }
}
