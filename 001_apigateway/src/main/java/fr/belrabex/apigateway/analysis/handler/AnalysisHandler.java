/*
 * Turns HTTP requests on analysis, quality-indicator and station-threshold resources into RabbitMQ
 * RPC calls and relays the reply body as the HTTP response. Each factory method returns a Vert.x
 * handler that first resolves the caller from the request headers through Authorized.getUser; a
 * null user ends the request with 403 and sends no message. Otherwise it builds a JSON payload
 * from the body, path parameters or a wrapper object, sends it on a routing key from
 * QualityRouting or StationRouting, and ends the response from the reply callback. All handlers
 * come from one lazily created instance.
 */
package fr.belrabex.apigateway.analysis.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class AnalysisHandler {

    /**
     * Lazily created by getInstance and then shared by every caller.
     */
    private static AnalysisHandler instance;

    /**
     * Forwards the JSON body as the search criteria, adding the caller and an optional lightMode
     * flag.
     */
    public Handler<RoutingContext> searchAnalysis(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // The body object is changed in place, so "user" overwrites any "user" key the
                // client sent.
                object.put("user", user);
                // lightMode is added only when present in the query string; Boolean.valueOf maps
                // "true" in any letter case to true and any other text, such as "1" or "yes", to
                // false.
                if(r.request().getParam("lightMode") != null)
                    object.put("lightMode", Boolean.valueOf(r.request().getParam("lightMode")));
                // The reply body is passed through unchanged, and the HTTP status is not set here.
                RabbitmqUtil.sendRPC(QualityRouting.SEARCH_ANALYSIS(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Same flow as searchAnalysis without the lightMode option: body plus caller, sent on
     * SEARCH_INDICES.
     */
    public Handler<RoutingContext> searchIndices(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.SEARCH_INDICES(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Reads every analysis threshold; the RPC payload is an empty string and the request body is
     * ignored.
     */
    public Handler<RoutingContext> getAllAnalisysThresholdStation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(StationRouting.STATION_THRESHOLD_ANALYSIS_ALL_READ(), "", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Looks up one threshold from the two path segments, e.g. GET /thresholdStation/X1/T2 sends
     * {"code":"X1","stationType":"T2"}; the caller is checked but not added to the payload.
     */
    public Handler<RoutingContext> getAnalisysThresholdStation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                object.put("stationType", r.request().getParam("stationType"));
                RabbitmqUtil.sendRPC(StationRouting.STATION_THRESHOLD_ANALYSIS_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Creates a threshold from the request body exactly as sent, without adding the caller.
     */
    public Handler<RoutingContext> postAnalysisThresholdStation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(StationRouting.STATION_THRESHOLD_ANALYSIS_CREATE(), object.encode(), (routingKey, body) -> {
                    // The reply is parsed so that a service-side error becomes the HTTP status:
                    // {"error":409} ends with status 409 and no body, while a reply without
                    // "error" is relayed as is.
                    try {
                        JsonObject bodyResponse = new JsonObject(body);
                        if(bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(r.response()).end();
                        }
                        else
                            ResponseUtil.getResponse(r.response()).end(body);
                    } catch (Exception e) {
                        // Reached when the reply is not a JSON object or its "error" value is null
                        // or not a number; the client then gets 400 with no body.
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The body must be a JSON array; it is wrapped under "input" beside the caller, so several
     * thresholds travel in one RPC.
     */
    public Handler<RoutingContext> putAnalysisThresholdStation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("input", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(StationRouting.STATION_THRESHOLD_ANALYSIS_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * The body is sent unchanged as the delete payload, and the reply gets the same
     * error-to-status mapping as the create handler.
     */
    public Handler<RoutingContext> deleteAnalysisThresholdStation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(StationRouting.STATION_THRESHOLD_ANALYSIS_DELETE(), object.encode(), (routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);
                        if(bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(r.response()).end();
                        }
                        else
                            ResponseUtil.getResponse(r.response()).end(body);
                    } catch (Exception e) {
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Builds {"id", "user", "parameters"}, where parameters is the JSON array body.
     */
    public Handler<RoutingContext> getQualityIndicatorsResults(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException for an id such as "abc", which
                // leaves the handler before any RPC is sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                object.put("parameters", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(QualityRouting.STATION_QUALITY_INDICATORS_RESULTS(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Reads all analysis controls with an empty payload; the request body is not read.
     */
    public Handler<RoutingContext> getAllAnalysisControl(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(QualityRouting.ANALYSIS_CONTROL_ALL_READ(), "", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The body is nested under "filter" instead of being sent directly, next to the caller.
     */
    public Handler<RoutingContext> getAllAnalysisConformity(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("filter", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.ANALYSIS_CONFORMITY_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the array body under "analysis"; the caller is checked but not put in the payload.
     */
    public Handler<RoutingContext> updateAllAnalysisConformity(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("analysis", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(QualityRouting.ANALYSIS_CONFORMITY_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The first call creates the shared instance, and every later call returns that same object.
     */
    public static AnalysisHandler getInstance() {
        if (instance == null)
            instance = new AnalysisHandler();
        return instance;
    }
}
