/*
 * Builds Vert.x route handlers that forward threshold reads and updates to a backend over RabbitMQ
 * request/reply and relay the reply to the HTTP client. Each handler first resolves the caller
 * from the request headers through Authorized.getUser; a null user ends the response with 403 and
 * nothing is sent. Otherwise it encodes a JSON payload from path parameters or the body, calls
 * RabbitmqUtil.sendRPC with a QualityRouting key, and the reply callback ends the response.
 * getInstance hands out one lazily created shared object whose handlers keep no state between
 * requests.
 */
package fr.belrabex.apigateway.quality.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class ThresholdHandler {
    private static ThresholdHandler instance;

    /**
     * Sends an empty string as payload, so the routing key alone selects the request; the reply
     * body is written back unchanged.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(QualityRouting.THRESHOLD_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getQualityThreshold(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The id path parameter is parsed as an int; a missing or non-numeric value such
                // as "abc" makes Integer.valueOf throw NumberFormatException before anything is
                // sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // thresholdType is copied as given; when the parameter is absent getParam yields
                // null and the key carries a JSON null.
                object.put("thresholdType", r.request().getParam("thresholdType"));
                RabbitmqUtil.sendRPC(QualityRouting.THRESHOLD_QUALITY_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.THRESHOLD_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> updateThreshold(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(QualityRouting.THRESHOLD_UPDATE(), object.encode(),(routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);
                        // A reply holding an "error" key is treated as a failure: its integer
                        // becomes the HTTP status, e.g. {"error":404} gives 404 with an empty
                        // body, while any other reply is relayed as is.
                        if (bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(r.response()).end();
                        } else ResponseUtil.getResponse(r.response()).end(body);
                    } catch (Exception e) {
                        // Reached when the reply is not a JSON object or its error value is not an
                        // integer, so a malformed reply becomes 400.
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            } else {ResponseUtil.getResponse(r.response(), 403).end();}
        };
    }

    public Handler<RoutingContext> updateAllThresholds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The authenticated login is sent alongside the body, which must be a JSON array
                // and goes under "input".
                object.put("login", user);
                object.put("input", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(QualityRouting.THRESHOLD_QUALITY_ALL_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public static ThresholdHandler getInstance() {
        if (instance == null) {
            instance = new ThresholdHandler();
        }
        return instance;
    }
}
