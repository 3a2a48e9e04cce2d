/*
 * Exposes global parameter operations by forwarding authenticated HTTP requests as RabbitMQ RPC
 * messages and handing each raw reply to ResponseUtil.getStatusResponse. Every handler adds the
 * resolved user name to the payload under "user", so the backend sees who made each call.
 * Unauthenticated requests get 403 set directly on the response, with an empty body. Reads take
 * module and parameter from the path, while update, create and delete send the parsed request body
 * under "parameter".
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class GlobalParametersHandler {
    /**
     * Set by the first getInstance call.
     */
    private static GlobalParametersHandler instance;

    /**
     * The payload is only {"user":...}, so the listing is not filtered by anything from the
     * request.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.GLOBAL_PARAMETER_ALL_READ(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Both path parameters are copied as strings, and a missing one becomes a JSON null in the
     * payload.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("module", r.request().getParam("module"));
                object.put("parameter", r.request().getParam("parameter"));
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.GLOBAL_PARAMETER_READ(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Nests the whole request body under "parameter", giving {"parameter":{...},"user":...}.
     */
    public Handler<RoutingContext> update(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("parameter", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.GLOBAL_PARAMETER_UPDATE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Builds the same {"parameter":...,"user":...} shape as update and sends it under the create
     * key.
     */
    public Handler<RoutingContext> create(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("parameter", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.GLOBAL_PARAMETER_CREATE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Identifies the parameter to delete from the request body, not from the path, so callers must
     * send the target in a JSON body.
     */
    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("parameter", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.GLOBAL_PARAMETER_DELETE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }


    /**
     * Lazily creates one instance and then reuses it.
     */
    public static GlobalParametersHandler getInstance() {
        if(instance==null)
            instance=new GlobalParametersHandler();
        return instance;
    }
}
