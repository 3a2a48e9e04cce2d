/*
 * Exposes watermass reference data over HTTP by turning each Vert.x route into a RabbitMQ RPC
 * call. Each handler factory returns a lambda that first resolves the caller from the request
 * headers through Authorized, and answers 403 when no user is found. Otherwise it builds a JSON
 * payload from the code path parameter or the request body, sends it on a ReferencialRouting key,
 * and writes the reply once the callback fires. Some handlers pass the reply straight through.
 * Others check it for an error field, and the rest hand it to ResponseUtil.getStatusResponse. One
 * shared instance is served by getInstance.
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
 * Has no instance fields, so each returned lambda works only from its own RoutingContext.
 */
public class WatermassHandler {

    /**
     * Set on the first getInstance call and returned by every later one.
     */
    private static WatermassHandler instance;

    /**
     * An empty JSON object is sent as the payload, and the consumer's reply becomes the response
     * body unchanged.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            // When Authorized.getUser gives null, the else branch answers 403 and nothing is
            // published on the bus.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_ALL_READ(),
                        new JsonObject().encode(), (routingKey, body) -> {
                    // This runs when the RPC reply arrives, not while the handler itself runs, so
                    // the response stays open until then.
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same flow as getAll, but on the watermass count routing key.
     */
    public Handler<RoutingContext> getCount(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_COUNT(),
                        new JsonObject().encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the code path parameter as {"code": ...}. If the route has no code parameter,
     * getParam gives null and the key is still put, with a JSON null value.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_READ(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the payload the same way as get, but asks for the stations of that watermass code.
     */
    public Handler<RoutingContext> getStations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_STATIONS_READ(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The path code and the request body are wrapped as {"code": ..., "watermass": {...}}, so the
     * consumer gets the target key apart from the new content. The reply is then checked, and an
     * error field becomes the HTTP status.
     */
    public Handler<RoutingContext> updateWatermass(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                object.put("watermass", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_UPDATE(),
                        object.encode(), (routingKey, body) -> {
                    try {
                        // Example: the reply {"error":409} sets status 409 and ends with no body.
                        // The reply {"code":"X"} is passed through as-is. Reply text that is not a
                        // JSON object throws here and leads to 400.
                        JsonObject bodyResponse = new JsonObject(body);
                        // Only a top-level "error" key takes this branch. If that "error" field is
                        // not an integer, setting the status throws and the catch answers 400.
                        if (bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            // The rest of an error reply is dropped, so the client sees only the
                            // status.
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
     * The request body is sent as-is, with no code from the path. The reply is then read with the
     * same error-to-status rule as updateWatermass.
     */
    public Handler<RoutingContext> createWatermass(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_CREATE(),
                        r.getBodyAsJson().encode(), (routingKey, body) -> {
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

    /**
     * Deletes one watermass by code. Instead of ending the response here, it hands the raw reply
     * and the response to ResponseUtil.getStatusResponse.
     */
    public Handler<RoutingContext> deleteWatermass(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // String.valueOf turns a missing code into the four-character text null, not a
                // JSON null as in get.
                object.put("code", String.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_DELETE(),
                    object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same payload as deleteWatermass, including the String.valueOf conversion, but
     * sends it on the count-delete routing key.
     */
    public Handler<RoutingContext> getCountDeleteWatermass(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", String.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_COUNT_DELETE(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an empty JSON object, so no code or filter reaches the consumer with this request.
     */
    public Handler<RoutingContext> purgeWatermass(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_PURGE(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The whole request body is the payload. No code is read from the path, and the reply is
     * written back without the error check that updateWatermass applies.
     */
    public Handler<RoutingContext> replaceWatermass(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_REPLACE(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the states of one watermass by its path code. Like the state handlers below it, it
     * leaves the reply to getStatusResponse.
     */
    public Handler<RoutingContext> getWatermassStates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_STATES_READ(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The state update, create and delete handlers each forward the raw request body on their own
     * key. No path parameter is read, so the target state has to be named inside the body.
     */
    public Handler<RoutingContext> updateWatermassState(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_STATES_UPDATE(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createWatermassState(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_STATES_CREATE(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Takes its target from the request body, not from a path code as deleteWatermass does.
     */
    public Handler<RoutingContext> deleteWatermassState(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.WATERMASS_STATES_DELETE(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call, and later calls return that same object.
     */
    public static WatermassHandler getInstance() {
        if (instance == null) {
            instance = new WatermassHandler();
        }
        return instance;
    }

}
