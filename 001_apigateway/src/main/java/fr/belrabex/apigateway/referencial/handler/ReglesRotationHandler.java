/*
 * Maps HTTP requests on rotation rules to RabbitMQ RPC calls. Each operation exists twice, once
 * for AB and once for Eco. The two differ only in routing key and, for updates, the name of the
 * nested key. Every handler checks the caller with Authorized.getUser and answers 403 when it is
 * null. Otherwise it builds a payload from the id path parameter and/or the JSON body, sends it,
 * and hands the reply body to ResponseUtil.getStatusResponse. Methods that take an id parse it
 * with Integer.valueOf, so ids travel as JSON numbers. getInstance lazily creates the shared
 * instance.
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

public class ReglesRotationHandler {
    private static ReglesRotationHandler instance;

    /**
     * Sends an encoded empty JsonObject, "{}", whereas the count methods below send an empty
     * string.
     */
    public Handler<RoutingContext> getAllAB(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_AB_ALL_READ(), new JsonObject().encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }else {
                // The read methods refuse by setting 403 directly on the Vert.x response. The
                // write methods below go through ResponseUtil.getResponse(response, 403) instead.
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllEco(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_ECO_ALL_READ(), new JsonObject().encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * The payload here is an empty string rather than "{}".
     */
    public Handler<RoutingContext> getCountAB(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_AB_COUNT(), "", (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> getCountEco(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_ECO_COUNT(), "", (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }else {
                r.response().setStatusCode(403).end();
            }
        };
    }


    public Handler<RoutingContext> getAB(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException when id is missing or not a decimal
                // integer, for example id=abc. The exception leaves the handler before any RPC is
                // sent. A valid id=42 yields {"id":42}.
                object.put("id",Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_AB_READ(), object.encode(),(routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        });
            }else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> getEco(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Same as getAB but under the Eco read key. A missing or non-numeric id throws
                // before anything is sent.
                object.put("id",Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_ECO_READ(), object.encode(),(routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        });
            }else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> updateAB(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The payload starts from the parsed body. It then gains the numeric id from the
                // path and a reglesRotationAB entry taken from getBodyAsJson. A body field named
                // id is replaced by the path value, because put overwrites existing keys.
                JsonObject object = r.getBodyAsJson();
                object.put("id",Integer.valueOf(r.request().getParam("id")));
                object.put("reglesRotationAB",r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_AB_UPDATE(), object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateEco(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // Mirrors updateAB with the nested key reglesRotationEco. Here too the path id
                // overrides any id in the body, and a non-numeric id throws before sending.
                object.put("id",Integer.valueOf(r.request().getParam("id")));
                object.put("reglesRotationEco",r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_ECO_UPDATE(), object.encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createAB(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Creation forwards the encoded body alone, with no id and no caller name added.
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_AB_CREATE(), r.getBodyAsJson().encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        });
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createEco(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Same as createAB, sent under the Eco create key.
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_ECO_CREATE(), r.getBodyAsJson().encode(), (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        });
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteAB(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Only {"id": n} is sent. A missing or non-numeric id throws here before the RPC.
                object.put("id",Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_AB_DELETE(), object.encode(),(routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        });
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteEco(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Same id handling as deleteAB, under the Eco delete key.
                object.put("id",Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.REGLES_ROTATION_ECO_DELETE(), object.encode(),(routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        });
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The first call creates the instance and later calls reuse it.
     */
    public static ReglesRotationHandler getInstance() {
        if (instance == null) {
            instance = new ReglesRotationHandler();
        }
        return instance;
    }
}
