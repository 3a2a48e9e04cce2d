/*
 * Routes zone reference-data requests from HTTP onto RabbitMQ RPC calls, with one handler factory
 * per operation. Each lambda checks the caller through Authorized and answers 403 when no user is
 * found. Otherwise it builds a payload from the id path parameter, the body or the user name, and
 * publishes it on a ReferencialRouting zone key. Replies go to ResponseUtil.getStatusResponse.
 * Create and update first parse the reply for an error field, and answer 400 when that parsing
 * fails. A single shared instance comes from getInstance.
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

/**
 * Unlike WatermassHandler, it parses ids as integers and never writes a reply body directly.
 */
public class ZonesHandler {

    /**
     * Built on the first getInstance call and reused after that.
     */
    private static ZonesHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.ZONE_ALL_READ(),
                        new JsonObject().encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                // The first four handlers set 403 on the raw response and end it. They do not go
                // through ResponseUtil the way the later handlers do.
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Publishes an empty string as the payload, not the encoded empty object that getAll sends.
     */
    public Handler<RoutingContext> getCount(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.ZONE_COUNT(),
                        "", (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf turns the id into a JSON number, so the id "12" gives {"id":12}.
                // A missing or non-numeric id throws NumberFormatException before anything is
                // sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.ZONE_READ(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Besides the numeric id, the resolved user name is added, so the consumer receives the
     * requester along with the territory id.
     */
    public Handler<RoutingContext> getZonesByTerritory(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.ZONE_TERRITORY_READ(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> updateZone(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The payload starts from the body's own fields. The path id is then put,
                // replacing any id the body carried, so a path id of 3 over a body id of 5 sends
                // 3. The result of a second getBodyAsJson call is added under zone.
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("zone", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.ZONE_UPDATE(),
                        object.encode(), (routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);
                        // This uses the same "error" key test as watermass updates. The status is
                        // set from the integer "error" field before the reply is handed on. A
                        // reply that is not JSON, or whose "error" is not an integer, ends in 400.
                        if (bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getStatusResponse(r.response(), body);
                        } else {
                            ResponseUtil.getStatusResponse(r.response(), body);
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
     * The body is sent with the requester's name under user and the body again under zone. A user
     * key already in the body is replaced by the resolved name.
     */
    public Handler<RoutingContext> createZone(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                object.put("zone", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.ZONE_CREATE(),
                        object.encode(), (routingKey, body) -> {
                    try {
                        // Example: the reply {"error":404} sets 404 and then hands the full reply
                        // to getStatusResponse. The reply {"id":7} is handed on with no status set
                        // here.
                        JsonObject bodyResponse = new JsonObject(body);
                        if (bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getStatusResponse(r.response(), body);
                        } else {
                            ResponseUtil.getStatusResponse(r.response(), body);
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
     * Expects a JSON array body, which is encoded and sent unchanged. A JSON object body makes
     * getBodyAsJsonArray throw before any message goes out.
     */
    public Handler<RoutingContext> deleteZone(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonArray object = r.getBodyAsJsonArray();
                RabbitmqUtil.sendRPC(ReferencialRouting.ZONE_DELETE(),
                    object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Uses the single numeric path id, unlike deleteZone, which takes an array body. A non-numeric
     * id throws as it does in get.
     */
    public Handler<RoutingContext> getCountDeleteZone(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.ZONE_COUNT_DELETE(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * An empty JSON object is the whole payload, so no id or user reaches the consumer.
     */
    public Handler<RoutingContext> purgeZone(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(ReferencialRouting.ZONE_PURGE(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged, with no path id or user added.
     */
    public Handler<RoutingContext> replaceZone(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.ZONE_REPLACE(),
                        object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static ZonesHandler getInstance() {
        if (instance == null) {
            instance = new ZonesHandler();
        }
        return instance;
    }

}
