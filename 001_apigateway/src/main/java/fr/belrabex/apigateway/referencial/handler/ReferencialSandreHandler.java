/*
 * Turns HTTP requests on Sandre codes into RabbitMQ RPC calls and writes the reply back to the
 * client. Each method returns a Vert.x route handler that first resolves the caller from the
 * request headers with Authorized.getUser. When that gives null, the response ends with 403 and no
 * message is sent. Otherwise the handler builds a payload from a request parameter or the JSON
 * body and sends it under a ReferencialRouting key. The RPC callback then writes or hands off the
 * reply body. getInstance lazily creates the one shared instance.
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

public class ReferencialSandreHandler {
    private static ReferencialSandreHandler instance;

    /**
     * Sends an empty string as the RPC payload and writes the reply body unchanged through the
     * response that ResponseUtil.getResponse returns.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.REFERENCIAL_SANDRE_ALL_READ(), "", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object=new JsonObject();
                // The field parameter is forwarded as {"field": value}, so field=abc gives
                // {"field":"abc"}. When the parameter is absent, getParam yields null and the key
                // is stored with a null value.
                object.put("field",r.request().getParam("field"));
                RabbitmqUtil.sendRPC(ReferencialRouting.REFERENCIAL_SANDRE_CODE(),object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> addSandre(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The parsed body is re-encoded and sent without the caller's name. The reply body
                // goes to ResponseUtil.getStatusResponse rather than being written directly with
                // end.
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.SANDRE_CODE_ADD(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateSandre(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.SANDRE_CODE_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> addReferencialSandre(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Unlike addSandre, the body is wrapped as {"user": caller, "sandreCode": body},
                // so the caller's name travels with the change.
                JsonObject object = new JsonObject();
                object.put("user",user);
                object.put("sandreCode",r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.REFERENCIAL_SANDRE_CODE_ADD(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateReferencialSandre(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Uses the same user/sandreCode envelope as addReferencialSandre, sent under the
                // update routing key.
                JsonObject object = new JsonObject();
                object.put("user",user);
                object.put("sandreCode",r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.REFERENCIAL_SANDRE_CODE_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static ReferencialSandreHandler getInstance() {
        if (instance == null) {
            instance = new ReferencialSandreHandler();
        }
        return instance;
    }
}
