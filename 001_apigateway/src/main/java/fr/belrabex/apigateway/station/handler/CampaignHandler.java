/*
 * Turns authenticated HTTP requests about campaigns, their stations and their parameters into RPC
 * messages sent with RabbitmqUtil.sendRPC, and relays each reply as the HTTP response. Every
 * handler first asks Authorized for the caller from the request headers. When no caller is found
 * it answers 403 and sends nothing. Otherwise it builds a JSON object from path parameters, the
 * caller and sometimes the request body, encodes it and sends it on a routing key from
 * StationRouting. The reply callback then writes the response, mostly through
 * ResponseUtil.getStatusResponse. Routes share the one instance returned by getInstance.
 */
package fr.belrabex.apigateway.station.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

/**
 * Holds no per-request state, so one instance can back every route; each method builds and returns
 * a new handler lambda.
 */
public class CampaignHandler {

    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static CampaignHandler instance;

    /**
     * Reads one campaign: the path id and the caller go out on the campaign-read key, and the RPC
     * reply body is handed to getStatusResponse, which writes the response.
     */
    public Handler<RoutingContext> getCampaign(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Path ids are parsed with Double.valueOf, so "42" is sent as the number 42.0. A
                // missing id makes Double.valueOf throw NullPointerException and a non-numeric one
                // throws NumberFormatException, in both cases before any message is sent.
                object.put("id", Double.valueOf(req.request().getParam("id")));
                // The reply callback runs later, when the answer to this RPC arrives; the handler
                // returns right after sending and does not end the response itself.
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                // A caller that Authorized cannot resolve gets 403 with an empty body, and no
                // message is sent.
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Updates a campaign. Unlike the other handlers, it reads the reply itself: an error reply is
     * mapped to its status code, and a success reply is passed through as the body.
     */
    public Handler<RoutingContext> updateCampaign(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Double.valueOf(req.request().getParam("id")));
                // The request body is nested under "campaign" rather than merged, so its keys
                // cannot replace id or user; a body that is not valid JSON makes getBodyAsJson
                // throw before anything is sent.
                object.put("campaign", req.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_UPDATE(),
                        object.encode(), (tag, body) -> {
                            try {
                                // Parsing fails for a reply that is not a JSON object, and the
                                // catch below turns that into 400.
                                JsonObject bodyResponse = new JsonObject(body);
                                // The test is on a top-level "error" key of the reply, so a
                                // value that merely contains the word does not take this branch.
                                // The HTTP status then comes from the "error" field.
                                if (bodyResponse.containsKey("error")) {
                                    // getInteger expects a number under "error"; a value of
                                    // another type throws, which also ends in the 400 branch. For
                                    // a reply {"error":404} the client gets 404 with an empty
                                    // body.
                                    req.response().setStatusCode(bodyResponse.getInteger("error"));
                                    ResponseUtil.getResponse(req.response()).end();
                                } else {
                                    // Success replies are forwarded as the response body exactly
                                    // as received.
                                    ResponseUtil.getResponse(req.response()).end(body);
                                }
                            } catch (Exception e) {
                                // Any exception raised while reading the reply or writing the
                                // response ends the request with 400 and no body.
                                ResponseUtil.getResponse(req.response(), 400).end();
                            }
                        });
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Deletes one campaign by its path id, sent under "id"; the reply is relayed through
     * getStatusResponse.
     */
    public Handler<RoutingContext> deleteCampaign(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Double.valueOf(req.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_DELETE(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Lists the stations of one campaign. Here the path id is sent under "campaignId", while the
     * campaign read, update and delete handlers send it under "id".
     */
    public Handler<RoutingContext> getCampaignStations(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("campaignId", Double.valueOf(req.request().getParam("id")));
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_STATION_ALL_READ(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Lists stations across campaigns: the message carries only the caller and no path value.
     */
    public Handler<RoutingContext> getCampaignsStations(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGNS_STATION_ALL_READ(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Adds several stations to a campaign at once. The body must be a JSON array and is sent whole
     * under "campaignStations", next to the parsed campaign id.
     */
    public Handler<RoutingContext> insertCampaignStations(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("campaignId", Double.valueOf(req.request().getParam("id")));
                object.put("campaignStations", req.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_STATION_INSERT(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Creates one campaign station from the request body, with both ids taken from the path.
     */
    public Handler<RoutingContext> createCampaignStation(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                // The parsed body itself becomes the message, and user, campaignId and stationId
                // are put after it, so they replace any keys of the same name the client sent. For
                // example, a body {"user":"x","campaignId":1} on path id 7 is sent with the
                // authenticated user and campaignId 7.0.
                JsonObject object = req.getBodyAsJson();
                object.put("user", user);
                object.put("campaignId", Double.valueOf(req.request().getParam("id")));
                object.put("stationId", Double.valueOf(req.request().getParam("idStation")));
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_STATION_CREATE(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same message shape as createCampaignStation and sends it on the station-update
     * key; path values again override body keys.
     */
    public Handler<RoutingContext> updateCampaignStation(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = req.getBodyAsJson();
                object.put("user", user);
                object.put("campaignId", Double.valueOf(req.request().getParam("id")));
                object.put("stationId", Double.valueOf(req.request().getParam("idStation")));
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_STATION_UPDATE(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Removes one station from a campaign using only the two path ids; no body is read.
     */
    public Handler<RoutingContext> deleteCampaignStation(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("campaignId", Double.valueOf(req.request().getParam("id")));
                object.put("stationId", Double.valueOf(req.request().getParam("idStation")));
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_STATION_DELETE(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Removes every station of the campaign named by the path id.
     */
    public Handler<RoutingContext> deleteCampaignStations(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("campaignId", Double.valueOf(req.request().getParam("id")));
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_STATION_ALL_DELETE(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Reads all parameters of the campaign named by the path id.
     */
    public Handler<RoutingContext> getCampaignParameters(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("campaignId", Double.valueOf(req.request().getParam("id")));
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_PARAMETER_ALL_READ(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Creates a campaign parameter from the request body; user, campaignId and parameterCode from
     * the path override any body keys of the same name.
     */
    public Handler<RoutingContext> createCampaignParameter(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = req.getBodyAsJson();
                object.put("user", user);
                object.put("campaignId", Double.valueOf(req.request().getParam("id")));
                // parameterCode is kept as the raw path string, so a code such as "TEMP" is sent
                // unchanged, and a missing one becomes a JSON null.
                object.put("parameterCode", req.request().getParam("parameterCode"));
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_PARAMETER_CREATE(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same message as createCampaignParameter and sends it on the parameter-update key.
     */
    public Handler<RoutingContext> updateCampaignParameter(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = req.getBodyAsJson();
                object.put("user", user);
                object.put("campaignId", Double.valueOf(req.request().getParam("id")));
                object.put("parameterCode", req.request().getParam("parameterCode"));
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_PARAMETER_UPDATE(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteCampaignParameter(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("campaignId", Double.valueOf(req.request().getParam("id")));
                // Here parameterCode is parsed with Double.valueOf, so "3" is sent as 3.0 and a
                // non-numeric code such as "TEMP" throws NumberFormatException before sending.
                // Create and update send the code as a string instead.
                object.put("parameterCode", Double.valueOf(req.request().getParam("parameterCode")));
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_PARAMETER_DELETE(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Removes every parameter of the campaign named by the path id.
     */
    public Handler<RoutingContext> deleteCampaignParameters(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("campaignId", Double.valueOf(req.request().getParam("id")));
                RabbitmqUtil.sendRPC(StationRouting.STATION_CAMPAIGN_PARAMETER_ALL_DELETE(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CampaignHandler getInstance() {
        if (instance == null) {
            instance = new CampaignHandler();
        }
        return instance;
    }
}
