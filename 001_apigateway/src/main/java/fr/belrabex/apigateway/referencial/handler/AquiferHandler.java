/*
 * Maps aquifer HTTP routes to RabbitMQ RPC calls: listing, counting, reading by code, creating,
 * updating, deleting, counting for a delete and replacing. Every handler resolves the caller
 * through Authorized.getUser and answers 403 when it is null. Reads and replace relay the reply
 * body as is, create and update turn an "error" field in the reply into the HTTP status, and the
 * two delete routes pass the reply to ResponseUtil.getStatusResponse. getInstance lazily builds
 * one shared instance.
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

public class AquiferHandler {
    private static AquiferHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // An empty string is sent because listing needs no parameters.
                RabbitmqUtil.sendRPC(ReferencialRouting.AQUIFER_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {ResponseUtil.getResponse(r.response(), 403).end();}
        };
    }

    public Handler<RoutingContext> getOne(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The code parameter is forwarded unchanged, so a missing one becomes a JSON null
                // here, whereas the delete routes wrap it in String.valueOf and send the text
                // "null".
                object.put("code", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(ReferencialRouting.AQUIFER_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {ResponseUtil.getResponse(r.response(), 403).end();}
        };
    }

    public Handler<RoutingContext> getCount(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.AQUIFER_COUNT(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {ResponseUtil.getResponse(r.response(), 403).end();}
        };
    }

    /**
     * Works like the other handler classes: the first call creates the instance and later calls
     * return the same one.
     */
    public static AquiferHandler getInstance() {
        if (instance == null) {
            instance = new AquiferHandler();
        }
        return instance;
    }

    public Handler<RoutingContext> updateAquifer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                // The path code and the body are sent as separate keys, {"code": ..., "aquifer":
                // <body>}.
                object.put("aquifer", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.AQUIFER_UPDATE(), object.encode(),(routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);
                        // For example a reply {"error":400} sets status 400 and ends with an empty
                        // body; a reply without an error key is written out unchanged.
                        if (bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(r.response()).end();
                        } else ResponseUtil.getResponse(r.response()).end(body);
                    } catch (Exception e) {
                        // Parsing the reply or reading error as an integer failed, so the client
                        // gets 400.
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> createAquifer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Unlike update, create forwards the request body alone, re-encoded, with no code
                // or user added.
                RabbitmqUtil.sendRPC(ReferencialRouting.AQUIFER_CREATE(), r.getBodyAsJson().encode(),(routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);
                        if (bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(r.response()).end();
                        } else ResponseUtil.getResponse(r.response()).end(body);
                    } catch (Exception e) {
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> deleteAquifer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", String.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(ReferencialRouting.AQUIFER_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getCountDeleteAquifer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", String.valueOf(r.request().getParam("code")));
                // Sends the same {"code": ...} payload as deleteAquifer but under the
                // AQUIFER_COUNT_DELETE key, and the reply also goes through getStatusResponse.
                RabbitmqUtil.sendRPC( ReferencialRouting.AQUIFER_COUNT_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> replaceAquifer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The request body is re-encoded and sent as the whole payload, with no path
                // parameter or login added, and the reply is written back unchanged.
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.AQUIFER_REPLACE(),object.encode(),
                    (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }
}
