/*
 * Maps HTTP requests about cultures onto RabbitMQ request-reply calls, with one Vert.x route
 * handler per operation. Each handler gets the user from the request headers through Authorized
 * and answers HTTP_FORBIDDEN without calling the broker when there is none. Otherwise it assembles
 * a JSON message from path parameters, the body and the user, and calls RabbitmqUtil.sendRPC with
 * a ReferencialRouting key. The reply callback writes to the captured routing context.
 * createCulture and updateCulture read an "error" code from the reply to choose the HTTP status,
 * while the other handlers pass the reply straight to getStatusResponse. A single lazily created
 * instance is the only shared state.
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

public class CulturesHandler {

    /**
     * Set on the first getInstance call and never reset; the class has no other field.
     */
    private static CulturesHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // Reads all cultures with an empty JSON object, "{}", as the message.
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_ALL_READ(), new JsonObject().encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));

            } else {
                routingContext.response().setStatusCode(HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> getCount(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // Requests the culture count with an empty payload; the reply is relayed
                // unchanged.
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_COUNT(), "",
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
                // Integer.valueOf turns the path id "12" into {"id":12}; a missing or non-numeric
                // id throws NumberFormatException before anything is sent.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));

            } else {
                routingContext.response().setStatusCode(HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> getCulturesByTerritory(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Unlike get, this message carries the user as well as the path id, e.g.
                // {"user":...,"id":5} for id "5".
                object.put("user", user);
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_TERRITORY_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));


            } else {
                routingContext.response().setStatusCode(HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> updateCulture(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // The parsed body is the base message, and the path id and the body again under
                // culture are added. Unlike createCulture, no user key is put here.
                JsonObject object = routingContext.getBodyAsJson();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("culture", routingContext.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_UPDATE(), object.encode(),
                        (routingKey, body) -> {
                            try {
                                // A reply that is not a JSON object, such as an array or plain
                                // text, throws here, and the catch answers 400.
                                JsonObject bodyResponse = new JsonObject(body);
                                // Matches an "error" key at the top level of the reply. The status
                                // is then read from the integer "error" field. If that field is
                                // null or not an integer, the exception is caught and the client
                                // gets 400.
                                if (bodyResponse.containsKey("error")) {
                                    // Example: a reply {"error":409,...} sets status 409 first,
                                    // then getStatusResponse writes the reply body.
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

    public Handler<RoutingContext> createCulture(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // The request body becomes the message, with the authenticated user and the body
                // repeated under culture; no path id is used.
                JsonObject object = routingContext.getBodyAsJson();
                object.put("user", user);
                object.put("culture", routingContext.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_CREATE(), object.encode(),
                        (routingKey, body) -> {
                            try {
                                JsonObject bodyResponse = new JsonObject(body);
                                // As in updateCulture, an "error" key turns its integer into the
                                // HTTP status; a parse failure or a non-integer code ends with
                                // 400.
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

    public Handler<RoutingContext> deleteCulture(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // The JSON array body is sent as the whole message, with no user or id added.
                JsonArray object = routingContext.getBodyAsJsonArray();
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_DELETE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));
            } else {
                getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> getCountDeleteCulture(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Sends only {"id":n} from the path, and relays the reply without inspecting it,
                // as the read handlers do.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_COUNT_DELETE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));
            } else {
                getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> purgeCulture(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // Purge carries no parameters: the message is an empty JSON object.
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_PURGE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));
            } else {
                getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> replaceCulture(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // The request body is forwarded as parsed, with no id or user added, so every
                // field the operation needs must come from the client.
                JsonObject object = routingContext.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_REPLACE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));
            } else {
                getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    /**
     * Lazily creates the instance on first call and returns that same one on every later call.
     */
    public static CulturesHandler getInstance() {
        if (instance == null) {
            instance = new CulturesHandler();
        }
        return instance;
    }
}
