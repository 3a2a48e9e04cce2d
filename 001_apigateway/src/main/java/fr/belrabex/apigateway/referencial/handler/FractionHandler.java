/*
 * Exposes fraction reference-data operations over HTTP by turning each Vert.x Web request into a
 * RabbitMQ RPC message and writing the reply back as the HTTP response. Every handler factory
 * returns a closure that first resolves the caller from the request headers through
 * Authorized.getUser. When that yields null, the closure answers 403 with an empty body. Otherwise
 * it builds a payload from the code path parameter, the request body or nothing, sends it under a
 * fraction routing key, and ends the response inside the reply callback. Routes reach one shared
 * instance through getInstance.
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

/**
 * Holds no per-request state, because the returned handlers capture only the RoutingContext they
 * are invoked with, so one instance can serve every route.
 */
public class FractionHandler {
    /**
     * Set by the first getInstance call and reused afterwards.
     */
    private static FractionHandler instance;
    /**
     * Builds the list-all handler, which sends no payload and forwards the reply body unchanged
     * with no status mapping.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            // A null user means the headers did not identify a caller, and that is the only access
            // check made before sending.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The callback runs when the reply arrives, so the HTTP response stays open until
                // then, and routingKey is not consulted.
                RabbitmqUtil.sendRPC(ReferencialRouting.FRACTION_ALL_READ(), "",
                    (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Follows the same flow as getAll under the count routing key, and whatever the backend
     * returns becomes the response body as is.
     */
    public Handler<RoutingContext> getCount(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.FRACTION_COUNT(), "",
                    (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Reads one fraction by the code path parameter, kept as a string; if the parameter is absent,
     * getParam gives null and the payload becomes {"code":null}.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(ReferencialRouting.FRACTION_READ(), object.encode(),
                    (routingKey, body) -> {
                        // Ends the raw response without going through ResponseUtil, and the 403
                        // branch below sets its status directly too.
                        r.response().end(body);
                    });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Sends the path code together with the parsed request body nested under "fraction", so the
     * backend receives {"code":...,"fraction":{...}}.
     */
    public Handler<RoutingContext> updateFraction(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                object.put("fraction", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.FRACTION_UPDATE(), object.encode(),
                    (routingKey, body) -> {
                        try {
                            // The reply must be a JSON object; an array or plain text makes this
                            // constructor throw, and the catch below turns that into a 400 with no
                            // body.
                            JsonObject bodyResponse = new JsonObject(body);
                            // An "error" member carries the HTTP status to use, so a reply of
                            // {"error":404} ends with status 404 and an empty body, while a reply
                            // without it is forwarded unchanged. A non-integer value makes
                            // getInteger throw, and a null value fails when unboxed for
                            // setStatusCode, so both end as 400.
                            if (bodyResponse.containsKey("error")) {
                                r.response().setStatusCode(bodyResponse.getInteger("error"));
                                ResponseUtil.getResponse(r.response()).end();
                            } else {
                                ResponseUtil.getResponse(r.response()).end(body);
                            }
                        } catch (Exception e) {
                            ResponseUtil.getResponse(r.response(), 400).end();
                        }
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the request body as the whole payload, with no path parameter or user added, and
     * maps the reply with the same error rules as updateFraction.
     */
    public Handler<RoutingContext> createFraction(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.FRACTION_CREATE(), r.getBodyAsJson().encode(),
                    (routingKey, body) -> {
                        try {
                            JsonObject bodyResponse = new JsonObject(body);
                            if (bodyResponse.containsKey("error")) {
                                r.response().setStatusCode(bodyResponse.getInteger("error"));
                                ResponseUtil.getResponse(r.response()).end();
                            } else {
                                ResponseUtil.getResponse(r.response()).end(body);
                            }
                        } catch (Exception e) {
                            ResponseUtil.getResponse(r.response(), 400).end();
                        }
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteFraction(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                // String.valueOf turns a missing parameter into the text "null", so the payload is
                // {"code":"null"} rather than the JSON null that get would send.
                object.put("code", String.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(ReferencialRouting.FRACTION_DELETE(), object.encode(),
                    (routingKey, body) -> {
                    // Status and body are left to ResponseUtil.getStatusResponse, which receives
                    // the raw reply string.
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same payload as deleteFraction and sends it under the count-delete key.
     */
    public Handler<RoutingContext> getCountDeleteFraction(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("code", String.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(ReferencialRouting.FRACTION_COUNT_DELETE(), object.encode(),
                    (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an empty object, {}, so the purge carries no filter from the request.
     */
    public Handler<RoutingContext> purgeFraction(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(ReferencialRouting.FRACTION_PURGE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Passes the request body straight through and, unlike create, returns the reply as is without
     * mapping an error member to a status.
     */
    public Handler<RoutingContext> replaceFraction(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.FRACTION_REPLACE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lazily creates the shared instance on the first call, and later calls return the stored one.
     */
    public static FractionHandler getInstance() {
        if(instance==null)
            instance=new FractionHandler();
        return instance;
    }
}
