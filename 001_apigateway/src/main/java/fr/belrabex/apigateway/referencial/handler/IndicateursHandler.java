/*
 * Maps indicator routes onto RabbitMQ RPC calls and returns every reply through
 * ResponseUtil.getStatusResponse. Each handler checks the caller with Authorized.getUser and
 * answers 403 when it returns null. It then builds a payload from the integer id path parameter,
 * the JSON body or nothing. Deletion differs from the other writes by taking a JSON array body
 * instead of an object.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class IndicateursHandler {
    /**
     * Assigned on the first getInstance call.
     */
    private static IndicateursHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Sends an encoded empty object, {}, while getCount below sends an empty string.
                RabbitmqUtil.sendRPC(ReferencialRouting.INDICATEURS_ALL_READ(), new JsonObject().encode(),
                    (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> getCount(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.INDICATEURS_COUNT(), "",
                    (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                // The id must be numeric, because Integer.valueOf throws NumberFormatException on
                // a missing or non-numeric value and nothing here catches it, so no RPC is sent in
                // that case.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.INDICATEURS_READ(), object.encode(),
                    (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Sends the user alongside the integer id, so a path id of 7 gives {"user":...,"id":7}.
     */
    public Handler<RoutingContext> getIndicateursByTerritory(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.INDICATEURS_TERRITORY_READ(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> updateIndicateur(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {

                // The payload holds the body's own fields plus the integer path id, with the body
                // also nested under "indicateur", and unlike create no user is added.
                final JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("indicateur", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.INDICATEURS_UPDATE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createIndicateur(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Adds the user instead of an id, again alongside the body nested under
                // "indicateur".
                final JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                object.put("indicateur", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.INDICATEURS_CREATE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteIndicateur(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The body must be a JSON array, and it is forwarded as the whole payload.
                final JsonArray object = r.getBodyAsJsonArray();
                RabbitmqUtil.sendRPC(ReferencialRouting.INDICATEURS_DELETE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> purgeIndicateurs(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The purge carries no data from the request, only {}.
                final JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(ReferencialRouting.INDICATEURS_PURGE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * Lazily creates one handler instance and then reuses it.
     */
    public static IndicateursHandler getInstance() {
        if(instance==null)
            instance=new IndicateursHandler();
        return instance;
    }
}
