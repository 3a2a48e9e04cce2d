/*
 * Exposes the central-situation and central-type endpoints of the materiel area as Vert.x route
 * handlers that relay each HTTP request to a backend over RabbitMQ. Each handler-returning method
 * first resolves the caller from the request headers through Authorized.getUser and answers 403
 * when no user comes back. Otherwise it builds a small JSON payload from path or query parameters,
 * the request body and sometimes the user name, and sends it with RabbitmqUtil.sendRPC on a
 * routing key taken from MaterielRouting. The reply body is handed, together with this request's
 * response, to ResponseUtil.getStatusResponse, so the HTTP answer is produced asynchronously when
 * the reply arrives. The class keeps no state besides its lazily created shared instance.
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

public class CentralSituationHandler {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards; the
     * handlers read no fields, so all routes share one stateless object.
     */
    private static CentralSituationHandler instance;

    /**
     * Reads all situations of one central: the path parameter id is sent under the key idCentral,
     * so the backend sees a field named differently from the route parameter.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return (r) -> {
            // The user is resolved before any parameter is parsed, so an unauthenticated request
            // gets 403 even when its parameters are malformed.
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException when id is absent or not a decimal
                // integer, for example "12a", so the handler throws before anything is published
                // and no reply callback is registered.
                object.put("idCentral", Integer.valueOf(r.request().getParam("id")));

                // The routing key of the reply is ignored and only its body is passed on; this
                // branch never ends the response itself, so writing and ending it is left to
                // getStatusResponse.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_SITUATION_ALL_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                // Rejected callers get a 403 that is ended right here, and no RabbitMQ call is
                // made.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one situation; unlike getAll, the same id path parameter is sent as
     * idCentralSituation.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("idCentralSituation", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_SITUATION_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Five last-situation handlers share the routing key MATERIEL_CENTRAL_LAST_SITUATION_READ and
     * differ only in the fixed typeSite code they add next to the siteId parameter: 1 here, then
     * 3, 7, 4 and 2 in the methods that follow.
     */
    public Handler<RoutingContext> getLastSituationPiezometer(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                // The type code is fixed by the method and never read from the request; for siteId
                // 15 the payload is {"siteId":15,"typeSite":1}.
                object.put("typeSite", Integer.valueOf(1));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_LAST_SITUATION_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationQualitometer(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite", Integer.valueOf(3));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_LAST_SITUATION_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationInstallation(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite", Integer.valueOf(7));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_LAST_SITUATION_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationHydrometer(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite", Integer.valueOf(4));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_LAST_SITUATION_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getLastSituationPluviometer(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                object.put("typeSite", Integer.valueOf(2));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_LAST_SITUATION_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Unlike the typeSite variants, this asks for the last situation by central, with its own
     * routing key and the path id forwarded under id.
     */
    public Handler<RoutingContext> getLastSituation(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_LAST_SITUATION_BY_CENTRAL_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists central types; the payload stays an empty object unless the withEquipmentType query
     * parameter is present.
     */
    public Handler<RoutingContext> getTypes(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();

                String param = r.request().getParam("withEquipmentType");
                // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1"
                // are sent as false, while an absent parameter leaves the key out of the payload
                // entirely.
                if(param != null){
                    object.put("withEquipmentType", Boolean.valueOf(param));
                }

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_TYPE_ALL_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getType(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_TYPE_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes one type; like the other mutating type operations it adds the caller's user name
     * next to the id, which the read handlers above do not send.
     */
    public Handler<RoutingContext> deleteType(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);


                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_TYPE_DELETE(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createType(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                // The body is parsed as JSON and nested under input; a body that is not valid JSON
                // makes parsing throw before the RPC is sent.
                object.put("input", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_TYPE_CREATE(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload shape as createType; no path parameter is read, so which type to update can
     * only come from the body.
     */
    public Handler<RoutingContext> updateType(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("input", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_TYPE_UPDATE(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createCentralSituation(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {

                // The raw body string is forwarded unchanged, without parsing and without the user
                // name, so no JSON check happens at this layer.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_SITUATION_CREATE(), r.getBodyAsString(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Combines the path id with the parsed body: id 8 and body {...} become
     * {"idCentralSituation":8,"centralSituation":{...}}.
     */
    public Handler<RoutingContext> updateCentralSituation(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("idCentralSituation", Integer.valueOf(r.request().getParam("id")));
                object.put("centralSituation", r.getBodyAsJson());

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_SITUATION_UPDATE(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Only the situation id is sent; unlike deleteType, no user name goes with it.
     */
    public Handler<RoutingContext> deleteCentralSituation(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("idCentralSituation", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_SITUATION_DELETE(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads no request parameters: the payload carries just the user name, so the caller's
     * identity is the only input forwarded.
     */
    public Handler<RoutingContext> getAllLastSituation(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_LAST_SITUATION_ALL_READ(),
                    object.encode(),
                    (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }};
    }

    /**
     * Looks up situations for one event at one station, using three request parameters.
     */
    public Handler<RoutingContext> getByEvent(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")) );
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")) );
                // eventId and stationId above throw NumberFormatException when absent or
                // non-numeric; stationType is passed through HandlerUtil.getStationType and its
                // result stored as returned.
                object.put("stationType", HandlerUtil.getStationType(r.request().getParam("stationType")) );

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_CENTRAL_SITUATION_EVENT_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lazily creates the shared instance on the first call; later calls return the same object, so
     * route setup gets every handler from one instance.
     */
    public static CentralSituationHandler getInstance() {
        if (instance == null) {
            instance = new CentralSituationHandler();
        }

        return instance;
    }
}
