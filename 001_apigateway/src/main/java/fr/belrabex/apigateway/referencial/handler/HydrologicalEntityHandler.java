/*
 * Bridges hydrological entity routes to RabbitMQ RPC calls. Each handler checks the caller through
 * Authorized.getUser, answers 403 when no user is found, builds a JSON payload, and ends the HTTP
 * response in the reply callback. Most reads, covering the entity and its nature, state, status,
 * structure and type lists, add the user to the payload and forward the reply unchanged. Create
 * and update instead map an "error" member of the reply to the HTTP status. Entity codes are
 * integers here, parsed from the path before sending.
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

public class HydrologicalEntityHandler {
    /**
     * Created on first use by getInstance.
     */
    private static HydrologicalEntityHandler instance;

    /**
     * Reads one entity, sending the "id" path parameter under the key "code".
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("user", user);
                Integer code;
                // Integer.valueOf rejects both a missing parameter and text such as "12a" with
                // NumberFormatException, so either ends the request with 400 before any message is
                // sent, while "12" goes out as {"user":...,"code":12}.
                try {
                    code = Integer.valueOf(r.request().getParam("id"));
                } catch (NumberFormatException e) {
                    ResponseUtil.getResponse(r.response(), 400).end();
                    // Returning here is needed because the response is already ended, and going on
                    // would send an RPC whose callback tries to end it a second time.
                    return;
                }
                object.put("code", code);
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_READ(), object.encode(),
                    (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_ALL_READ(), object.encode(),
                    (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Unlike the other reads, this sends an empty payload with no user.
     */
    public Handler<RoutingContext> getCount(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_COUNT(), "",
                    (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Reads a lookup list, and getAllState, getAllStatus, getAllStructure and getAllType follow
     * the same pattern with their own routing keys.
     */
    public Handler<RoutingContext> getAllNature(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_NATURE_ALL_READ(), object.encode(),
                    (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    public Handler<RoutingContext> getAllState(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_STATE_ALL_READ(), object.encode(),
                    (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    public Handler<RoutingContext> getAllStatus(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_STATUS_ALL_READ(), object.encode(),
                    (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    public Handler<RoutingContext> getAllStructure(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_STRUCTURE_ALL_READ(), object.encode(),
                    (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    public Handler<RoutingContext> getAllType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_TYPE_ALL_READ(), object.encode(),
                    (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The payload starts from the parsed body, then receives the integer path code, and the body
     * is added once more under "hydrogeologicalEntity".
     */
    public Handler<RoutingContext> updateHydrologicalEntity(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {

                final JsonObject object = r.getBodyAsJson();
                // The code must parse as an integer, and this handler has no catch for
                // NumberFormatException as get has, so a missing or non-numeric code makes the
                // exception leave the handler before any RPC is sent.
                object.put("code", Integer.valueOf(r.request().getParam("code")));
                object.put("hydrogeologicalEntity", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_UPDATE(), object.encode(),
                    (routingKey, body) -> {
                        try {
                            // A reply that is not a JSON object, or an "error" value that is not a
                            // usable integer, is caught below and answered with 400.
                            JsonObject bodyResponse = new JsonObject(body);
                            // A reply of {"error":409}, for example, ends the response with status
                            // 409 and no body, while any other object is forwarded unchanged.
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
     * Sends the request body alone as the payload, without the user, and applies the same
     * error-member mapping as update.
     */
    public Handler<RoutingContext> createHydrologicalEntity(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_CREATE(), r.getBodyAsJson().encode(),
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

    public Handler<RoutingContext> deleteHydrologicalEntity(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                // Parses the code the same way as update, with no catch, and the payload is just
                // {"code":n}.
                object.put("code", Integer.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_DELETE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same {"code":n} payload as delete under the count-delete key and leaves the reply
     * handling to ResponseUtil.getStatusResponse.
     */
    public Handler<RoutingContext> getCountDeleteHydrologicalEntity(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                object.put("code", Integer.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_COUNT_DELETE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends {} under the purge key, so nothing from the request reaches the backend beyond the
     * authorization check.
     */
    public Handler<RoutingContext> purgeHydrologicalEntity(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_PURGE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getStatusResponse(r.response(), body);
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged and returns the reply body unchanged, with no error-to-status
     * mapping.
     */
    public Handler<RoutingContext> replaceHydrologicalEntity(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                final JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROLOGICAL_ENTITY_REPLACE(), object.encode(),
                    (routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lazily creates the shared handler on the first call and returns the stored one after that.
     */
    public static HydrologicalEntityHandler getInstance() {
        if(instance==null)
            instance=new HydrologicalEntityHandler();
        return instance;
    }
}
