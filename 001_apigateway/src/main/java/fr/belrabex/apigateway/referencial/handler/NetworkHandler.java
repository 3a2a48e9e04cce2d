/*
 * Builds the Vert.x route handlers for network records: each one turns an HTTP request into an RPC
 * message on a ReferencialRouting key and writes the reply back as the HTTP response. Every
 * handler first reads a user from the request headers through Authorized, and when that user is
 * null it answers 403 without sending anything. Payloads come from the "code" path parameter, the
 * JSON body, or both. Reads and replace pass the reply through unchanged, create and update turn
 * an "error" field into the status, and delete, count-delete and purge hand the reply to
 * ResponseUtil.getStatusResponse.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import static fr.belrabex.rabbitmq.api.constant.ReferencialRouting.*;

/**
 * Keeps no per-request state; the static instance is its only field, so one object can serve every
 * route.
 */
public class NetworkHandler {
    /**
     * Set by the first getInstance call and never cleared afterwards.
     */
    private static NetworkHandler instance;

    /**
     * Sends only the caller's name, so user u1 gives {"user":"u1"}, and writes the reply body out
     * unchanged.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(NETWORK_ALL_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Unlike getAll, sends an empty string rather than JSON and carries no user; the reply body is
     * written out as is.
     */
    public Handler<RoutingContext> getCount(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(NETWORK_COUNT(), "", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };

    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The path parameter is parsed to an int, so code 42 travels as {"code":42}; a
                // missing or non-numeric code throws NumberFormatException here, before any
                // message is sent.
                object.put("code", Integer.parseInt(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(NETWORK_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> updateNetwork(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // Integer.valueOf throws NumberFormatException on a missing or non-numeric code,
                // so the RPC is only sent for a numeric code.
                object.put("code", Integer.valueOf(r.request().getParam("code")));
                // The body is read a second time and nested under "network", next to the top-level
                // body fields and "code".
                object.put("network", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(NETWORK_UPDATE(), object.encode(),
                        (routingKey,body) -> {
                            // The reply is parsed inside the try, so a reply that is not a JSON
                            // object also ends with 400.
                            try {
                                JsonObject bodyResponse = new JsonObject(body);
                                // Any reply with an "error" field counts as a failure, and that
                                // field becomes the HTTP status: {"error":404} gives 404. A
                                // non-integer field throws into the catch and gives 400.
                                if (bodyResponse.containsKey("error")) {
                                    r.response().setStatusCode(bodyResponse.getInteger("error"));
                                    ResponseUtil.getResponse(r.response()).end();
                                } else {
                                    ResponseUtil.getResponse(r.response()).end(body);
                                }
                            } catch (Exception e){
                                ResponseUtil.getResponse(r.response(), 400).end();
                            }
                        }
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> createNetwork(Vertx vertx) {
        return (r) -> {
           String user = Authorized.getUser(r.request().headers());
            if (user != null) {

                // Forwards the request body as it is, with no code or user added; the reply goes
                // through the same "error" check as updateNetwork.
                RabbitmqUtil.sendRPC(NETWORK_CREATE(), r.getBodyAsJson().encode(),
                        (routingKey,body) -> {
                            try{
                                // In used for fail case
                                JsonObject bodyResponse = new JsonObject(body);
                                if(bodyResponse.containsKey("error")){
                                    // A reply such as {"error":409} ends with status 409 and an
                                    // empty body, so the rest of that reply is not sent to the
                                    // client.
                                    r.response().setStatusCode(bodyResponse.getInteger("error"));
                                    ResponseUtil.getResponse(r.response()).end();
                                }
                                else {
                                    ResponseUtil.getResponse(r.response()).end(body);
                                }
                            } catch (Exception e) {
                            ResponseUtil.getResponse(r.response(), 400).end();}
                        });
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> deleteNetwork(Vertx vertx) {
        return (r)-> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The code is parsed to an int as in get; the reply and the response go to
                // getStatusResponse, and no end call is made here.
                object.put("code", Integer.parseInt(r.request().getParam("code")));

                RabbitmqUtil.sendRPC(NETWORK_DELETE(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getCountDeleteNetwork(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Same {"code":<int>} payload as deleteNetwork but on the count-delete key, with
                // the reply also handed to getStatusResponse.
                object.put("code", Integer.valueOf(r.request().getParam("code")));

                RabbitmqUtil.sendRPC(NETWORK_COUNT_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> purgeNetwork(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // An empty JsonObject encodes to "{}"; unlike the parameter purge, no user is
                // included.
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(NETWORK_PURGE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });


            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }
    public Handler<RoutingContext> replaceNetwork(Vertx vertx) {
        return (r)-> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The body goes out unchanged, and the reply is written as is, without the "error"
                // mapping that create and update apply.
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(NETWORK_REPLACE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * since the class holds no state, a separate instance made with new works the same way.
     */
    public static NetworkHandler getInstance() {
        if (instance == null) {
            instance = new NetworkHandler();
        }
        return instance;
    }


}
