/*
 * Exposes the support referential over HTTP by turning each request into a RabbitMQ RPC call and
 * answering from the RPC reply. Every handler factory returns a Vert.x route handler that first
 * asks Authorized.getUser for a user from the request headers and answers 403 with an empty body
 * when it gets null. Otherwise it sends a payload to one of the ReferencialRouting support keys
 * with RabbitmqUtil.sendRPC. The payload is an empty string, an empty object, the "code" path
 * parameter, the request body, or a mix of these. The HTTP response is only completed inside the
 * RPC callback, so nothing is written until the reply arrives.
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

public class SupportHandler {

    /**
     * Lazily filled by getInstance and returned by every later call to it.
     */
    private static SupportHandler instance;

    /**
     * Sends an empty string rather than an encoded JSON object as the payload, and writes the
     * reply body back unchanged.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.SUPPORT_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }


    public Handler<RoutingContext> get(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // When the request has no "code" parameter, getParam returns null and the payload
                // encodes as {"code":null}.
                object.put("code", routingContext.request().getParam("code"));

                RabbitmqUtil.sendRPC(ReferencialRouting.SUPPORT_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getCount(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                // Unlike getAll, this sends an encoded empty object, the text {}, as the payload.
                RabbitmqUtil.sendRPC(ReferencialRouting.SUPPORT_COUNT(), new JsonObject().encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Wraps the path "code" and the request body, under "support", into one payload. For example,
     * code 12 with body {"name":"x"} sends {"code":"12","support":{"name":"x"}}.
     */
    public Handler<RoutingContext> updateSupport(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", routingContext.request().getParam("code"));
                object.put("support", routingContext.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.SUPPORT_UPDATE(), object.encode(), (routingKey, body) -> {
                    try {
                        // Building a JsonObject from the reply throws if the reply text is not a
                        // JSON object, which also lands in the 400 branch below.
                        JsonObject bodyResponse = new JsonObject(body);
                        // The test looks for a top-level "error" key. When it is present, the integer
                        // "error" field becomes the HTTP status and the reply body is dropped. If
                        // that field is not an integer, the exception path answers 400
                        // instead.
                        if(bodyResponse.containsKey("error")) {
                            routingContext.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(routingContext.response()).end();
                        } else {
                            ResponseUtil.getResponse(routingContext.response()).end(body);
                        }
                    } catch (Exception e) {
                        ResponseUtil.getResponse(routingContext.response(), 400).end();
                    }
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the re-encoded request body as the whole payload, with no "code" parameter, so the
     * body is expected to be a JSON object.
     */
    public Handler<RoutingContext> createSupport(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.SUPPORT_CREATE(), routingContext.getBodyAsJson().encode(),
                        (routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);
                        // Example: a reply {"error":409} ends the response with status 409 and no
                        // body, while {"id":3} is written through as-is. A reply {"error":null}
                        // fails when unboxed for setStatusCode and also ends as 400.
                        if(bodyResponse.containsKey("error")) {
                            routingContext.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(routingContext.response()).end();
                        } else {
                            ResponseUtil.getResponse(routingContext.response()).end(body);
                        }
                    } catch (Exception e) {
                        ResponseUtil.getResponse(routingContext.response(), 400).end();
                    }
                    });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Unlike get, String.valueOf turns a missing "code" into the four-letter text "null", so the
     * payload becomes {"code":"null"} rather than a JSON null.
     */
    public Handler<RoutingContext> deleteSupport(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();

                object.put("code", String.valueOf(routingContext.request().getParam("code")));

                // The reply is not parsed here; choosing the status and body from it is left to
                // ResponseUtil.getStatusResponse.
                RabbitmqUtil.sendRPC(ReferencialRouting.SUPPORT_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same payload as deleteSupport, including the "null" text for a missing code; only
     * the routing key differs.
     */
    public Handler<RoutingContext> getCountDeleteSupport(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();

                object.put("code", String.valueOf(routingContext.request().getParam("code")));

                RabbitmqUtil.sendRPC(ReferencialRouting.SUPPORT_COUNT_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Takes nothing from the request and sends an empty object {}, so the purge carries no
     * selection criteria.
     */
    public Handler<RoutingContext> purgeSupport(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(ReferencialRouting.SUPPORT_PURGE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Passes the request body through as the whole payload and writes the reply back without
     * checking for an "error" field, unlike create and update.
     */
    public Handler<RoutingContext> replaceSupport(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = routingContext.getBodyAsJson();

                RabbitmqUtil.sendRPC(ReferencialRouting.SUPPORT_REPLACE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SupportHandler getInstance() {
        if (instance == null) {
            instance = new SupportHandler();
        }

        return instance;
    }
}
