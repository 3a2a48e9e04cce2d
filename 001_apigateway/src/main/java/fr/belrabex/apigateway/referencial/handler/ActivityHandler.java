/*
 * Exposes Vert.x handlers for the activity referential: each one checks the caller through
 * Authorized.getUser, answers 403 when no user is found, and otherwise sends an RPC over RabbitMQ
 * with a ReferencialRouting key. Reads and deletes key their payload on the code path parameter,
 * listing and purge send an empty object and count an empty string, while create and update merge
 * the request body with the caller's login. Replies are handed to ResponseUtil.getStatusResponse
 * with the reply body. getInstance returns one lazily built shared instance.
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

public class ActivityHandler {
    private static ActivityHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Unlike the count route, the payload here is the encoded empty object "{}" rather
                // than an empty string.
                RabbitmqUtil.sendRPC(ReferencialRouting.ACTIVITY_ALL_READ(), new JsonObject().encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else r.response().setStatusCode(403).end();
        };
    }

    public Handler<RoutingContext> getCount(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.ACTIVITY_COUNT(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else r.response().setStatusCode(403).end();
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // String.valueOf turns a missing code parameter into the text "null", so the
                // backend receives the string "null" rather than a JSON null.
                object.put("code", String.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(ReferencialRouting.ACTIVITY_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else r.response().setStatusCode(403).end();
        };
    }

    public Handler<RoutingContext> update(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // The body's own fields stay at the top level; code is put after them, so the path
                // value replaces any code field sent in the body.
                object.put("code", String.valueOf(r.request().getParam("code")));
                // The body is nested again under "activity", and user is set last from the
                // authenticated login, overriding any user field in the body.
                object.put("activity", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.ACTIVITY_UPDATE(), object.encode(),(routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);
                        if (bodyResponse.containsKey("error")) {
                            // An "error" entry, e.g. {"error":409}, sets status 409 first; both
                            // branches then pass the same reply body to getStatusResponse.
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getStatusResponse(r.response(), body);
                        } else ResponseUtil.getStatusResponse(r.response(), body);
                    } catch (Exception e) {
                        // A reply that is not a JSON object, or whose error is not an integer,
                        // ends with 400 and no body.
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> create(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // user is set after the body fields, so the login from the headers wins over a
                // user field in the body; the body is also nested under "activity".
                object.put("user", user);
                object.put("activity", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.ACTIVITY_CREATE(), object.encode(),(routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);
                        if (bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getStatusResponse(r.response(), body);
                        } else ResponseUtil.getStatusResponse(r.response(), body);
                    } catch (Exception e) {
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", String.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(ReferencialRouting.ACTIVITY_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> purge(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The purge request carries no parameters, only the empty object "{}".
                RabbitmqUtil.sendRPC(ReferencialRouting.ACTIVITY_PURGE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public static ActivityHandler getInstance() {
        if (instance == null) {
            instance = new ActivityHandler();
        }
        return instance;
    }
}
