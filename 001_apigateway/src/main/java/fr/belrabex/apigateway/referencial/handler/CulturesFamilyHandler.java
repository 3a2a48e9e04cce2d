/*
 * Turns HTTP requests about culture families into RabbitMQ request-reply calls and writes each
 * reply back to the HTTP response. Each handler method returns a Vert.x route handler that first
 * asks Authorized for the user behind the request headers. When that yields null, the handler
 * answers HTTP_FORBIDDEN (403) and never calls the broker. Otherwise it builds a message from path
 * parameters, the body and the user, and sends it with RabbitmqUtil.sendRPC under a
 * ReferencialRouting key. The reply callback writes to the routing context it captured. One lazily
 * created instance is the only shared state.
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

import java.net.HttpURLConnection;

import static fr.belrabex.apigateway.ResponseUtil.getResponse;
import static fr.belrabex.apigateway.ResponseUtil.getStatusResponse;

public class CulturesFamilyHandler {

    /**
     * Holds the instance created on the first getInstance call; it is the class's only field, so
     * handlers keep no per-request state between calls.
     */
    private static CulturesFamilyHandler instance;

    /**
     * Reads every culture family: the message is an empty JSON object, "{}", and the raw reply
     * string is handed with the response to getStatusResponse.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_FAMILY_ALL_READ(), new JsonObject().encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));

            } else {
                routingContext.response().setStatusCode(HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    /**
     * Asks for the number of culture families with an empty payload and relays the reply the same
     * way as getAll.
     */
    public Handler<RoutingContext> getCount(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_FAMILY_COUNT(), "",
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));

            } else {
                routingContext.response().setStatusCode(HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The path parameter id is parsed with Integer.valueOf, so "12" gives {"id":12}; a
                // missing or non-numeric id throws NumberFormatException before any message is
                // sent.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_FAMILY_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));

            } else {
                routingContext.response().setStatusCode(HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> update(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // The parsed request body is the base message. The path id, the body again under
                // cultureFamily, and the authenticated user are then added, so the backend sees
                // the body's fields both at top level and nested.
                JsonObject object = routingContext.getBodyAsJson();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("cultureFamily", routingContext.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_FAMILY_UPDATE(), object.encode(),
                        (routingKey, body) -> {
                            try {
                                // The reply must parse as a JSON object: a JSON array or plain
                                // text makes this constructor throw, and the catch ends the
                                // response with 400.
                                JsonObject bodyResponse = new JsonObject(body);
                                // This tests for an "error" key in the parsed reply. The status
                                // then comes from that integer "error" field. If that field is
                                // null or not an integer, setting the status throws and the catch
                                // answers 400.
                                if (bodyResponse.containsKey("error")) {
                                    // Example: a reply {"error":404,...} sets status 404 before
                                    // getStatusResponse writes the body; the status goes first
                                    // because it must be in place before the response is written.
                                    routingContext.response().setStatusCode(bodyResponse.getInteger("error"));
                                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                                } else {
                                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                                }
                            } catch (Exception e) {
                                getResponse(routingContext.response(), HttpURLConnection.HTTP_BAD_REQUEST).end();
                            }
                        });

            } else {
                getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> create(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // The request body becomes the message, with the user added and the body repeated
                // under cultureFamily; unlike update, no id is taken from the path.
                JsonObject object = routingContext.getBodyAsJson();
                object.put("user", user);
                object.put("cultureFamily", routingContext.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_FAMILY_CREATE(), object.encode(),
                        (routingKey, body) -> {
                            try {
                                JsonObject bodyResponse = new JsonObject(body);
                                // Reply handling follows update: an "error" key makes its integer
                                // value the HTTP status, and any parse or status failure ends the
                                // response with 400.
                                if (bodyResponse.containsKey("error")) {
                                    routingContext.response().setStatusCode(bodyResponse.getInteger("error"));
                                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                                } else {
                                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                                }
                            } catch (Exception e) {
                                getResponse(routingContext.response(), HttpURLConnection.HTTP_BAD_REQUEST).end();
                            }
                        });

            } else {
                getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> deleteMultiple(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // The body is read as a JSON array and sent as the whole message, so, unlike
                // create and update, no user key travels with it.
                JsonArray object = routingContext.getBodyAsJsonArray();
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_FAMILY_DELETE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));

            } else {
                getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> purge(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // Purge takes no parameters, so the message is just an empty JSON object, "{}".
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_FAMILY_PURGE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));

            } else {
                getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> updateCultures(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // Builds {"id":<path id>,"user":<user>,"culturesIds":<body array>}; e.g. id "3"
                // with body [1,2] sends {"id":3,"user":...,"culturesIds":[1,2]}.
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("user", user);
                object.put("culturesIds", routingContext.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_FAMILY_UPDATE_CULTURES(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));

            } else {
                getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards, so all callers
     * share one set of handler factories.
     */
    public static CulturesFamilyHandler getInstance() {
        if (instance == null) {
            instance = new CulturesFamilyHandler();
        }
        return instance;
    }
}
