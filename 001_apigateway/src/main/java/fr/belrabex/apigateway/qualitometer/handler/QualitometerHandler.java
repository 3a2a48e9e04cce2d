/*
 * Turns HTTP requests on qualitometer routes into RabbitMQ RPC calls and sends each reply back as
 * the HTTP response. Every public method except getInstance is a factory that returns a Vert.x
 * Handler<RoutingContext>. Most of these handlers follow the same path: resolve the caller with
 * Authorized.getUser and answer 403 when it is null. Otherwise they build a JSON message from path
 * or query parameters and/or the request body, and pass it to RabbitmqUtil.sendRPC with a routing
 * key from QualityRouting, StationRouting, MaterielRouting or ReferencialRouting. They end the
 * response inside the reply callback through ResponseUtil. The only shared state is the lazily
 * created instance returned by getInstance.
 */
package fr.belrabex.apigateway.qualitometer.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no field besides the shared instance, so one object can back any number of routes; each
 * returned lambda reads everything it needs from the RoutingContext it receives.
 */
public class QualitometerHandler {

    /**
     * Stays null until the first getInstance call, which fills it.
     */
    private static QualitometerHandler instance;

    /**
     * Reads one qualitometer: sends the caller and the integer id path parameter, and writes the
     * RPC reply body to the response unchanged.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            // Every handler that checks access begins this way: when getUser yields null, the
            // handler takes the 403 branch and sends nothing to the broker.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Integer.valueOf throws NumberFormatException when id is missing or not an
                // integer, such as 12.5, so no message is sent in that case; for id=42 the message
                // is {"user":...,"id":42}.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The response is ended only inside the reply callback, so the HTTP request stays
                // open until the RPC answer arrives.
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_ID_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Sends only the caller, and hands the reply body to ResponseUtil.getStatusResponse instead of
     * writing it directly.
     */
    public Handler<RoutingContext> getListSpecific(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_LIST_SPECIFIC_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                // This denial ends with no body, unlike the encoded body written by get; most
                // handlers below use this empty form.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the client's JSON body with an added updateLogin field holding the caller.
     */
    public Handler<RoutingContext> create(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // getBodyAsJson parses the request body, so a body that is not a JSON object fails
                // here before any message is sent.
                JsonObject object = r.getBodyAsJson();
                // put replaces an existing key, so an updateLogin supplied by the client is
                // overwritten with the caller.
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_CREATE(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Uses the same message shape as create, with the body plus updateLogin, but sends it on the
     * update routing key.
     */
    public Handler<RoutingContext> update(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_UPDATE(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Nests the whole body under links instead of merging it, so the message is
     * {"links":<body>,"user":...} and client keys cannot collide with user.
     */
    public Handler<RoutingContext> updateLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_LINKS_UPDATE(), object.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Forwards the body as received. Unlike create and update, it adds neither user nor
     * updateLogin, so the caller check gates access but the caller is not part of the message.
     */
    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_DELETE(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Lists qualitometers with optional filters. The query parameters are gathered into a nested
     * queryParams object, and whether parameters is present decides which routing key is used.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // Read before the user check, but only used once a user has been found.
            String parameters = r.request().getParam("parameters");
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                JsonObject queryParams = new JsonObject();
                // Records whether any filter was given, so an empty queryParams object is never
                // sent; with no filters the message holds only user.
                boolean hasQueryParams = false;
                if(r.request().getParam("limit") != null) {
                    queryParams.put("limit", Integer.valueOf(r.request().getParam("limit")));
                    hasQueryParams = true;
                }
                if (r.request().getParam("search") != null) {
                    // The parameter is already a String here, so String.valueOf passes it through
                    // unchanged.
                    queryParams.put("search", String.valueOf(r.request().getParam("search")));
                    hasQueryParams = true;
                }
                if (r.request().getParam("position") != null) {
                    // position must be two integers joined by a comma: position=12,34 yields
                    // positionX 12 and positionY 34. A value without a comma fails at index 1, and
                    // a non-integer part fails in Integer.valueOf.
                    queryParams.put("positionX", Integer.valueOf(r.request().getParam("position").split(",")[0]));
                    queryParams.put("positionY", Integer.valueOf(r.request().getParam("position").split(",")[1]));
                    hasQueryParams = true;
                }
                if(r.request().getParam("lightMode") != null) {
                    // Boolean.valueOf is true only for the text true, in any letter case; any
                    // other value, such as 1 or yes, becomes false.
                    queryParams.put("lightMode", Boolean.valueOf(r.request().getParam("lightMode")));
                    hasQueryParams = true;
                }
                if(hasQueryParams) {
                    object.put("queryParams", queryParams);
                }
                // With parameters=a,b the names are sent as the string array ["a","b"] on the
                // by-parameter routing key; without parameters, the same message goes to the
                // read-all key.
                if (parameters != null) {
                    object.put("parameters", new JsonArray(Arrays.asList(parameters.split(","))));
                    RabbitmqUtil.sendRPC(QualityRouting.STATION_QUALITOMETER_BY_PARAMETER(), object.encode(), (exchange, body) ->
                            ResponseUtil.getResponse(r.response()).end(body)
                    );
                } else {
                    RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_ALL_READ(), object.encode(), (exchange, body) ->
                            ResponseUtil.getResponse(r.response()).end(body)
                    );
                }
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends only the caller to the geo-output routing key and leaves response writing to
     * getStatusResponse.
     */
    public Handler<RoutingContext> getAllWithGeoOutput(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.STATION_QUALITOMETER_GEO_OUTPUT(), object.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Takes the selection from the JSON body and adds user to it; a body key named user is
     * replaced by the caller.
     */
    public Handler<RoutingContext> getAllByIds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.STATION_QUALITOMETER_BY_IDS_READ(), json.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Routed through MaterielRouting rather than QualityRouting. The message is the body plus
     * user, and the reply goes through getStatusResponse.
     */
    public Handler<RoutingContext> getMaterielsByQualitometers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_BY_QUALITOMETERS_READ(), json.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends id as a Double, so id=7 travels as 7.0 in the JSON. Unlike the Integer parsing in get,
     * fractional text such as 7.5 is accepted, and a missing id throws NullPointerException from
     * Double.valueOf.
     */
    public Handler<RoutingContext> getWaterMass(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_WATERMASS_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends only the caller and writes the reply unchanged.
     */
    public Handler<RoutingContext> getTypes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_TYPES_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Uses a StationRouting key; the message carries only the caller, and no id is read.
     */
    public Handler<RoutingContext> getStationLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(StationRouting.STATION_QUALITOMETER_LINK_ALL_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * id is put as the raw parameter text without conversion, so id=42 travels as "42" and a
     * missing id is sent as a JSON null.
     */
    public Handler<RoutingContext> getStationLinkOnly(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", r.request().getParam("id"));
                RabbitmqUtil.sendRPC(StationRouting.STATION_QUALITOMETER_LINK_STATION_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the campaign for one qualitometer, sending id as a Double in the same way as
     * getWaterMass.
     */
    public Handler<RoutingContext> getQualitometerCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_CAMPAIGN_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same message as getQualitometerCampaign and differs only in the routing key.
     */
    public Handler<RoutingContext> getQualitometerCampaigns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_CAMPAIGN_ID_ALL_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads campaigns without any id, sending only the caller.
     */
    public Handler<RoutingContext> getCampaigns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_CAMPAIGN_ALL_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The message holds only the integer id; the caller is checked but not included.
     */
    public Handler<RoutingContext> getStates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_STATES_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The search criteria come from the JSON body, with user added on top.
     */
    public Handler<RoutingContext> searchStates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.SEARCH_STATES(), object.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends only the integer id from the path on the all-states update key; the request body is
     * not read.
     */
    public Handler<RoutingContext> updateStates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_STATES_ALL_UPDATE(), object.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an empty JSON object, encoded as {}, because this read takes no input.
     */
    public Handler<RoutingContext> getAllQualityStates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(QualityRouting.QUALITY_STATES_ALL_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged with no user added. The next two handlers keep this shape on the
     * create and delete keys.
     */
    public Handler<RoutingContext> updateQualitometerState(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_STATES_UPDATE(), object.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Uses the same body-forwarding shape as updateQualitometerState, on the states create key.
     */
    public Handler<RoutingContext> createQualitometerState(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_STATES_CREATE(), object.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Uses the same body-forwarding shape as updateQualitometerState, on the states delete key.
     */
    public Handler<RoutingContext> deleteQualitometerState(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_STATES_DELETE(), object.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends no JSON content as the message, so only the routing key identifies the request.
     */
    public Handler<RoutingContext> getAllNetworkLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_NETWORK_LINK_ALL_READ(), "", (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads networks through a StationRouting key for one id, sent as a Double together with the
     * caller.
     */
    public Handler<RoutingContext> getNetworks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(StationRouting.STATION_QUALITOMETER_NETWORK_ALL_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same message as getNetworks and sends it on the QualityRouting network-link read
     * key.
     */
    public Handler<RoutingContext> getNetworksLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_NETWORK_LINK_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Combines the path id with the body, which must be a JSON array; the array is nested under
     * networkLink so it sits beside user and id in one object.
     */
    public Handler<RoutingContext> insertNetworksLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                object.put("networkLink", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_NETWORK_LINK_INSERT(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Routed through ReferencialRouting; the message is only the integer id.
     */
    public Handler<RoutingContext> getContributors(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_QUALITOMETER_ALL_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The message is only the integer id, and the reply is written unchanged.
     */
    public Handler<RoutingContext> getLocations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_LOCATION_ALL_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The message is only the integer id; unlike getLocations, the reply goes through
     * getStatusResponse.
     */
    public Handler<RoutingContext> getOperations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.STATION_QUALITOMETER_OPERATION_ALL_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Needs two integer parameters: qualitometerId=3 and sampleId=9 give
     * {"qualitometerId":3,"sampleId":9}. If either one is missing or non-numeric, the handler
     * throws before sending.
     */
    public Handler<RoutingContext> getSample(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("qualitometerId", Integer.valueOf(r.request().getParam("qualitometerId")));
                object.put("sampleId", Integer.valueOf(r.request().getParam("sampleId")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_SAMPLE_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads samples for the station whose integer id is in the path; no user is sent.
     */
    public Handler<RoutingContext> getAllSampleByStation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.SAMPLE_BY_STATION_ALL_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Like getAllNetworkLinks, it sends no JSON content and relies on the routing key alone.
     */
    public Handler<RoutingContext> getUniqPoints(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_UNIQ_POINT_ALL_READ(), "", (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads points for one id, parsed as a Double; no user is included.
     */
    public Handler<RoutingContext> getPoints(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_POINT_ALL_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Merges the caller and the path id into the body. The path id replaces any id the body
     * carried, so id=5 with body {"id":8} sends 5.0.
     */
    public Handler<RoutingContext> updateContact(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_CONTACT_UPDATE(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Leaves all body handling to GenericHandler.sendBodyWithKeys, passing two empty lists and a
     * list holding id along with vertx. No Authorized check appears in this method itself.
     */
    public Handler<RoutingContext> updateLocalisation(Vertx vertx) {
        return r -> {
            GenericHandler.sendBodyWithKeys(vertx, r, QualityRouting.QUALITOMETER_LOCALISATION_UPDATE(), Arrays.asList(), Arrays.asList(), Arrays.asList("id"));
        };
    }

    /**
     * Triggers a parameter calculation for the id, sent as a Double, and can be limited to a
     * comma-separated list of operation ids.
     */
    public Handler<RoutingContext> executeCalculateParameter(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Double.valueOf(r.request().getParam("id")));

                if (r.request().getParam("idOperations") != null) {
                    // Copied into an ArrayList because the fixed-size list from Arrays.asList
                    // rejects removeAll once there is something to remove.
                    List<String> splitUnit = new ArrayList<>(Arrays.asList(r.request().getParam("idOperations").split(",")));
                    // Drops blank entries: idOperations=3,,5 splits into 3, empty and 5, leaving
                    // ["3","5"]; the ids stay strings.
                    splitUnit.removeAll(Arrays.asList(""));
                    // If nothing remains, as with idOperations=, whose split yields no elements,
                    // the key is left out rather than sent as an empty array.
                    if(splitUnit.size() > 0) {
                        JsonArray operations = new JsonArray(splitUnit);
                        object.put("idOperations", operations);
                    }
                }

                RabbitmqUtil.sendRPC(QualityRouting.QUALITY_PARAMETER_CALCULATE(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Finds qualitometers by taxon code, optionally restricted to a list of qualitometer codes.
     */
    public Handler<RoutingContext> getByTaxon(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                String codeQualito=r.request().getParam("codeQualito");
                if(codeQualito!=null){
                    String[] list=codeQualito.split(",");
                    ArrayList<Double> codes= new ArrayList<>();
                    // Empty pieces are skipped and the rest are parsed as doubles, so
                    // codeQualito=1,,2 gives [1.0,2.0]. A non-numeric piece throws
                    // NumberFormatException, and then nothing is sent.
                    for(String s:list){
                        if(!s.isEmpty()){
                            codes.add(Double.parseDouble(s));
                        }
                    }
                    object.put("codeQualito",new JsonArray(codes));
                }
                // Added even when code is absent, in which case the key holds a JSON null.
                object.put("codeTaxon",r.request().getParam("code"));

                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_BY_TAXON_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Looks up qualitometers by the name parameter, sent as job, with an optional time window.
     */
    public Handler<RoutingContext> getByJob(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("job", r.request().getParam("name"));
                String startDate=r.request().getParam("startDate");
                if(startDate!=null){
                    // startDate=1000 is sent as the number 1000. Each bound is added only when
                    // present, and a non-numeric value throws NumberFormatException.
                    object.put("startDate",Long.valueOf(startDate));
                }
                String endDate=r.request().getParam("endDate");
                if(endDate!=null){
                    object.put("endDate",Long.valueOf(endDate));
                }
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_BY_JOB_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the numeric id together with the bss parameter under the key code.
     */
    public Handler<RoutingContext> getStationProducers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Double.valueOf(r.request().getParam("id")));
                // String.valueOf turns a missing bss into the text null rather than a JSON null.
                object.put("code", String.valueOf(r.request().getParam("bss")));
                RabbitmqUtil.sendRPC(QualityRouting.STATION_QUALITOMETER_PRODUCERS_READ(), object.encode(), (exchange, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }



    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static QualitometerHandler getInstance() {
        if(instance == null) {
            instance = new QualitometerHandler();
        }
        return instance;
    }

}
