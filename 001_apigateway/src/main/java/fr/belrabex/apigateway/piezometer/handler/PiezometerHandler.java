/*
 * Exposes piezometer-related HTTP endpoints of a Vert.x gateway as Handler<RoutingContext>
 * factories, and each handler forwards its request as an RPC message over RabbitMQ and relays the
 * reply. Most handlers follow one path. Authorized.getUser reads the caller from the request
 * headers, and a null result ends the response with 403. Otherwise a JSON payload is built from
 * request parameters, the request body, or both, and sent with RabbitmqUtil.sendRPC on a routing
 * key from the routing constant classes. The HTTP response is written inside the RPC callback,
 * usually through ResponseUtil.getStatusResponse; a few methods hand the whole job to
 * GenericHandler, and getInstance supplies one lazily created shared instance.
 */
package fr.belrabex.apigateway.piezometer.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;
import fr.belrabex.rabbitmq.api.constant.PiezometryRouting;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;

/**
 * Has no instance fields, so the shared instance carries no per-request state, and each handler
 * method returns a new lambda; the Vertx argument is passed on only by the methods that delegate
 * to GenericHandler.
 */
public class PiezometerHandler {

    /**
     * Null until the first getInstance call, which creates the object and stores it here; later
     * calls return that same reference.
     */
    private static PiezometerHandler instance;
    private static String STATISTIC_CONSTANT = "type";

    /**
     * Reads the "id" parameter as an Integer, so "42" yields the payload {"user":<caller>,"id":42}
     * on the station piezometer read key. A missing id makes Integer.valueOf throw
     * NumberFormatException, as does a non-integer such as "4.5", and the exception leaves the
     * handler before any message is sent.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            // The identity lookup gates the whole handler: when it returns null, no payload is
            // built, no message is sent and the client gets a 403 with an empty body; the same
            // gate opens each handler below that does not delegate to GenericHandler.
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // On this branch the RPC reply is the only thing written to the client, so the
                // HTTP response stays open until sendRPC invokes the callback; the callback
                // ignores the reply's routing key and passes the raw body to
                // ResponseUtil.getStatusResponse.
                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Lists piezometers for the caller, with optional filters taken from the query string and
     * nested under "queryParams" rather than merged into the top level of the payload.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                JsonObject queryParams = new JsonObject();
                // Records whether any filter was present, so that an unfiltered request sends
                // {"user":<caller>} with no "queryParams" key at all instead of an empty nested
                // object.
                boolean hasQueryParams = false;
                if (r.request().getParam("limit") != null) {
                    // The limit is parsed as an Integer, so "limit=abc" throws
                    // NumberFormatException and no message goes out.
                    queryParams.put("limit", Integer.valueOf(r.request().getParam("limit")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("search") != null) {
                    // The search text is forwarded as given; String.valueOf on a non-null String
                    // returns the same characters.
                    queryParams.put("search", String.valueOf(r.request().getParam("search")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("lightMode") != null) {
                    // Boolean.valueOf yields true just for "true" in any letter case; "1", "yes"
                    // or an empty value all become false rather than failing the request.
                    queryParams.put("lightMode", Boolean.valueOf(r.request().getParam("lightMode")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("position") != null) {
                    // The position is split on a comma into two integers, so "position=3,5" adds
                    // positionX 3 and positionY 5. A value without a comma leaves one element and
                    // the [1] index throws ArrayIndexOutOfBoundsException; a part such as "3.5"
                    // fails Integer.valueOf, and anything after a second comma is not read.
                    queryParams.put("positionX", Integer.valueOf(r.request().getParam("position").split(",")[0]));
                    queryParams.put("positionY", Integer.valueOf(r.request().getParam("position").split(",")[1]));
                    hasQueryParams = true;
                }

                // For "?limit=10&search=abc" the payload becomes
                // {"user":<caller>,"queryParams":{"limit":10,"search":"abc"}}.
                if (hasQueryParams) {
                    object.put("queryParams", queryParams);
                }

                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only the caller's identity to the specific-list read key; no parameter or body is
     * read.
     */
    public Handler<RoutingContext> getListSpecific(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_LIST_SPECIFIC_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same user-only payload as getListSpecific, sent to the geo output key.
     */
    public Handler<RoutingContext> getAllWithGeoOutput(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_GEO_OUTPUT(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Starts from the request body as a JSON object and adds the caller under "user", replacing
     * any "user" the client put in the body; the other body keys reach the station service as
     * sent.
     */
    public Handler<RoutingContext> getAllByIds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_BY_IDS_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same body-plus-user shape as getAllByIds, but routed to the materiel key, so the piezometer
     * selection travels in whatever keys the client's body carries.
     */
    public Handler<RoutingContext> getMaterielsByPiezometers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_BY_PIEZOMETERS_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Wraps the request body under "campaign" instead of merging it, so nothing in the body can
     * overwrite the "user" key set beside it. Unlike most handlers, the callback inspects the
     * reply before relaying it.
     */
    public Handler<RoutingContext> createPiezometerCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("campaign", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_CAMPAIGN_CREATE(), object.encode(),
                        (routingKey, body) -> {
                            try {
                                // A reply that is not the text of a JSON object makes this
                                // constructor throw, and the catch below then answers 400 without
                                // relaying the body.
                                JsonObject bodyResponse = new JsonObject(body);
                                // This tests for a top-level "error" key, so the word appearing
                                // only inside a value does not take this branch.
                                if(bodyResponse.containsKey("error")) {
                                    // For a reply like {"error":404,...}, the status is set to 404
                                    // before the body is relayed. If "error" holds text,
                                    // getInteger throws ClassCastException, which ends in the 400
                                    // below.
                                    r.response().setStatusCode(bodyResponse.getInteger("error"));
                                    // Both branches relay the body the same way; the only
                                    // difference is that here the status from "error" was set
                                    // first.
                                    ResponseUtil.getStatusResponse(r.response(), body);
                                } else {
                                    // Without an "error" key, the status is left to
                                    // ResponseUtil.getStatusResponse.
                                    ResponseUtil.getStatusResponse(r.response(), body);
                                }
                            } catch (Exception e) {
                                // Also reached for a reply like {"error":null}: containsKey is
                                // true, getInteger returns null, and unboxing it for
                                // setStatusCode(int) throws NullPointerException, so the client
                                // gets 400.
                                ResponseUtil.getResponse(r.response(), 400).end();
                            }
                        });
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Merges the caller into the body under "updateLogin" rather than "user", overwriting any
     * "updateLogin" sent by the client. On a missing identity this handler, like update,
     * updateLinks and delete, ends the 403 with a body made by passing a JsonObject's text through
     * Json.encode, where the read handlers end it empty.
     */
    public Handler<RoutingContext> create(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);
                // Nothing about the new piezometer is kept in the gateway; the relayed reply body
                // is the client's only result of the creation.
                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    /**
     * Same shape as create: the body with "updateLogin" set to the caller, sent to the update key;
     * an "updateLogin" already in the body is replaced.
     */
    public Handler<RoutingContext> update(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    /**
     * Nests the body under "links" next to "user", so the links may arrive as any JSON object and
     * cannot clash with the user key.
     */
    public Handler<RoutingContext> updateLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_LINKS_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    /**
     * Forwards the body unchanged with no identity added; here the user lookup decides only
     * between sending the message and answering 403.
     */
    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }



    /**
     * Parses id with Double.valueOf, so "7" is sent as 7.0, and "7.5" is accepted where the
     * Integer-based handlers reject it. A missing id throws NullPointerException from
     * Double.valueOf rather than NumberFormatException. The request goes to the qualitometer
     * water-mass key with the caller attached.
     */
    public Handler<RoutingContext> getWaterMass(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_WATERMASS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Uses the same Double-typed id as getWaterMass, sent with the caller to the campaign read
     * key; "12" travels as 12.0.
     */
    public Handler<RoutingContext> getCampaignsById(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_CAMPAIGN_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Carries only the caller; unlike getCampaignProgress, no campaign id is read.
     */
    public Handler<RoutingContext> getAllCampaignProgress(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_CAMPAIGN_ALL_PROGRESS(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Per-campaign variant of getAllCampaignProgress: it adds the id from the request, parsed as a
     * Double.
     */
    public Handler<RoutingContext> getCampaignProgress(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_CAMPAIGN_PROGRESS(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends an empty string as the message body, so the caller's identity is checked here but not
     * passed on to the campaign service.
     */
    public Handler<RoutingContext> getCurrentPiezometerCampaigns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_CURRENT_CAMPAIGN_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same empty payload as getCurrentPiezometerCampaigns, on the completed-campaign key.
     */
    public Handler<RoutingContext> getCompletedPiezometerCampaigns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_COMPLETED_CAMPAIGN_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same empty payload, on the general campaign list key.
     */
    public Handler<RoutingContext> getPiezometerCampaigns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_CAMPAIGN_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends just the Double-parsed id with no user key, so "3" goes out as {"id":3.0}.
     */
    public Handler<RoutingContext> getPiezometerCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Double.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_SINGLE_CAMPAIGN_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * User-only payload for the network link list; no parameter or body is read.
     */
    public Handler<RoutingContext> getAllNetworkLink(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_NETWORK_LINK_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Combines the caller with a Double id and sends it on the station qualitometer network key,
     * so "5" goes out as {"user":<caller>,"id":5.0}.
     */
    public Handler<RoutingContext> getNetworks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(StationRouting.STATION_QUALITOMETER_NETWORK_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only an Integer id, with no user, to the referential contributor key; "5" goes out as
     * {"id":5}.
     */
    public Handler<RoutingContext> getContributors(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_QUALITOMETER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same id-only Integer payload, sent to the qualitometer location key.
     */
    public Handler<RoutingContext> getLocations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_LOCATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the Integer id and the caller with no body fields; getAllMeasureWithDates uses this
     * same routing key but adds the request body.
     */
    public Handler<RoutingContext> getAllMeasure(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURE_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the Integer id only; the statistics request carries no user key.
     */
    public Handler<RoutingContext> getMeasuresStats(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURE_STATISTICS_GENERAL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the body plus the caller to the measure-type reset key; no request parameter is read,
     * so any target identifiers come from the body alone.
     */
    public Handler<RoutingContext> resetMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURES_TYPE_RESET(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same routing key as getAllMeasure, but the payload starts from the body so its extra fields
     * go along. Request values win: a body {"id":9,...} sent with an id parameter of 4 goes out
     * with id 4, and "user" is likewise replaced by the caller.
     */
    public Handler<RoutingContext> getAllMeasureWithDates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURE_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the Integer id plus the caller on the min-measure key; the body is not read.
     */
    public Handler<RoutingContext> getAllMinMeasure(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURE_MIN_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Body-based variant of getAllMinMeasure on the same key; the id parameter and the caller
     * overwrite those keys in the body.
     */
    public Handler<RoutingContext> getAllMinMeasureWithDates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURE_MIN_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the Integer id plus the caller on the brute-measure key, without a body.
     */
    public Handler<RoutingContext> getAllBruteMeasure(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURE_BRUTE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Body-based variant of getAllBruteMeasure; as in the other WithDates handlers, the id
     * parameter and the caller replace body keys of the same name.
     */
    public Handler<RoutingContext> getAllBruteMeasureWithDates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURE_BRUTE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the body object verbatim with no user key; the identity check only gates the send.
     */
    public Handler<RoutingContext> getAllStationsSPIMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_SPI_MEASURE_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Body-only payload like getAllStationsSPIMeasures, sent to the linked-stations SPI key.
     */
    public Handler<RoutingContext> getLinkedStationsSPIMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_SPI_LINKED_STATIONS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Body-only payload, sent to the indicator threshold read key.
     */
    public Handler<RoutingContext> getPiezoIndicatorThreshold(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_INDICATOR_THRESHOLD_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Body-only payload, sent to the indicator list key.
     */
    public Handler<RoutingContext> getPiezosIndicators(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_INDICATOR_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Body-only payload, sent to the chart measures key; whatever selection the client wants
     * travels in the body exactly as written.
     */
    public Handler<RoutingContext> getChartMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_CHART_MEASURES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Body-only payload, sent to the linked-stations threshold key.
     */
    public Handler<RoutingContext> getLinkedStationsIndicatorThreshold(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_INDICATOR_THRESHOLD_LINKED_STATIONS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the Integer id plus the caller on the sample measure key, without reading the body.
     */
    public Handler<RoutingContext> getSampleMeasure(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_SAMPLE_MEASURE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the body plus the id parameter and the caller on the same key as getSampleMeasure; the
     * request values replace body keys of the same name.
     */
    public Handler<RoutingContext> getSampleMeasuresWithDates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_SAMPLE_MEASURE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the body plus the Integer id parameter and the caller for a contact update; an "id" in
     * the body is replaced by the parameter's value.
     */
    public Handler<RoutingContext> updateContact(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_CONTACT_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the Integer id and the caller on the model read key.
     */
    public Handler<RoutingContext> getModels(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MODEL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Expects the body to be a JSON array and places it under "models", so a request with id 8
     * sends {"models":[...],"id":8,"user":<caller>}.
     */
    public Handler<RoutingContext> setModels(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("models", r.getBodyAsJsonArray());
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MODEL_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the Integer id plus the caller on the model measures key; no body is read.
     */
    public Handler<RoutingContext> getCalculatedMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MODEL_MEASURES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Parses the id as a Double and places the array body under "contributorLinks". The reply is
     * written with the one-argument ResponseUtil.getResponse and ended with the body, instead of
     * passing through getStatusResponse as in most other handlers.
     */
    public Handler<RoutingContext> createContributorLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Double.valueOf(r.request().getParam("id")));
                object.put("contributorLinks", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_CONTRIBUTOR_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }


    /**
     * Has no identity check of its own; GenericHandler.sendWithIdAndBody receives the routing key
     * and the field name "contributorLinks" and decides the payload and the response.
     */
    public Handler<RoutingContext> updateContributorLinks(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, StationRouting.STATION_PIEZOMETER_CONTRIBUTOR_UPDATE(), "contributorLinks");
    }

    /**
     * Delegates to GenericHandler.sendBodyWithKeys with the single key list ["id"] and the
     * localisation update routing key.
     */
    public Handler<RoutingContext> updateLocalisation(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, StationRouting.STATION_PIEZOMETER_LOCALISATION_UPDATE(), Arrays.asList("id"));
    }


    /**
     * Sends the body plus the caller on the sample situation key; the four situation handlers
     * differ only by routing key.
     */
    public Handler<RoutingContext> getPiezometerSampleSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_SITUATION_SAMPLE_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same body-plus-user payload as getPiezometerSampleSituation, on the raw situation key.
     */
    public Handler<RoutingContext> getPiezometerRawSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_SITUATION_RAW_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same body-plus-user payload, on the type situation key.
     */
    public Handler<RoutingContext> getPiezometerTypeSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_SITUATION_TYPE_READ(),
                        json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same body-plus-user payload, on the days situation key.
     */
    public Handler<RoutingContext> getPiezometerDaysSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_SITUATION_DAYS_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends an encoded empty JsonObject and no user, unlike the handlers that send an empty
     * string.
     */
    public Handler<RoutingContext> getPiezometryDataTypes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = new JsonObject();

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_DATA_TYPES_ALL_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Parses both id and dataType as Integers, and either one missing throws
     * NumberFormatException. An id of 4 and a dataType of 2 give {"id":4,"dataType":2}, with no
     * user.
     */
    public Handler<RoutingContext> getPiezometryMeasuresWithType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = new JsonObject();
                json.put("id", Integer.valueOf(r.request().getParam("id")));
                json.put("dataType", Integer.valueOf(r.request().getParam("dataType")));

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURE_TYPE_ALL_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same key as getPiezometryMeasuresWithType, but starting from the body; the id and dataType
     * parameters replace any such keys in the body.
     */
    public Handler<RoutingContext> getPiezometryMeasuresWithTypeAndDates(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("id", Integer.valueOf(r.request().getParam("id")));
                json.put("dataType", Integer.valueOf(r.request().getParam("dataType")));

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURE_TYPE_ALL_READ(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-string payload; the threshold list request carries neither parameters nor the user.
     */
    public Handler<RoutingContext> getPiezometerThresholds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_THRESHOLD_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));

            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the Integer id plus the caller on the single threshold read key.
     */
    public Handler<RoutingContext> getPiezometerThreshold(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_THRESHOLD_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the array body under "thresholds" with the Integer id; no user key is added.
     */
    public Handler<RoutingContext> updatePiezometerThresholds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("thresholds", r.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_THRESHOLD_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }


    /**
     * Sends the Integer id plus the caller on the chart options read key.
     */
    public Handler<RoutingContext> getPiezometerChartOptions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_OPTIONS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the array body under "options" with the Integer id; unlike its read counterpart, no
     * user key is added.
     */
    public Handler<RoutingContext> updatePiezometerChartOptions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("options", r.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_OPTIONS_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Delegates to GenericHandler.sendWithIdAndBody with "measures" as the body field name;
     * deleteMeasures, updateSampleMeasures, deleteSampleMeasures and updateRawMeasures make the
     * same call with other routing keys.
     */
    public Handler<RoutingContext> updateMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_UPDATE(), "measures");
    }

    /**
     * Same delegation as updateMeasures, on the measure delete key.
     */
    public Handler<RoutingContext> deleteMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_DELETE(), "measures");
    }

    /**
     * Same delegation as updateMeasures, on the sample measure update key.
     */
    public Handler<RoutingContext> updateSampleMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_SAMPLE_UPDATE(), "measures");
    }

    /**
     * Same delegation as updateMeasures, on the sample measure delete key.
     */
    public Handler<RoutingContext> deleteSampleMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_SAMPLE_DELETE(), "measures");
    }

    /**
     * Passes "measures" and two key lists, ["id"] and ["dataType"], to
     * GenericHandler.sendWithBodyAndKeys; deleteTypeMeasures passes the same lists on the type
     * delete key.
     */
    public Handler<RoutingContext> updateTypeMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithBodyAndKeys(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_TYPE_UPDATE(), "measures", Arrays.asList("id"), Arrays.asList("dataType"));
    }

    /**
     * Mirror of updateTypeMeasures, on the measure-type delete key.
     */
    public Handler<RoutingContext> deleteTypeMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithBodyAndKeys(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_TYPE_DELETE(), "measures", Arrays.asList("id"), Arrays.asList("dataType"));
    }

    /**
     * Same id-and-body delegation as updateMeasures, on the raw measure update key.
     */
    public Handler<RoutingContext> updateRawMeasures(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, PiezometryRouting.PIEZOMETER_MEASURES_RAW_UPDATE(), "measures");
    }

    /**
     * Forwards the body unchanged; unlike deleteRawMeasures, no id parameter is added, so the
     * target can come only from the body.
     */
    public Handler<RoutingContext> replaceRawMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURES_RAW_REPLACE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the body plus the Integer id parameter, which replaces any "id" in the body; no user
     * key is added.
     */
    public Handler<RoutingContext> deleteRawMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASURES_RAW_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-string payload on the accessibilities list key.
     */
    public Handler<RoutingContext> getAllAccessibilities(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_ACCESSIBILITIES_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the id parameter under "idPiezo" rather than "id", together with the array body under
     * "accessibilities" and the caller.
     */
    public Handler<RoutingContext> updateAccessibilities(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("idPiezo", Integer.valueOf(r.request().getParam("id")));
                object.put("accessibilities", r.getBodyAsJsonArray());
                object.put("user", user);

                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_ACCESSIBILITIES_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same payload shape as updateAccessibilities, on the create key.
     */
    public Handler<RoutingContext> createAccessibilities(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("idPiezo", Integer.valueOf(r.request().getParam("id")));
                object.put("accessibilities", r.getBodyAsJsonArray());
                object.put("user", user);

                RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_ACCESSIBILITIES_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * User-only payload on the measure mode list key.
     */
    public Handler<RoutingContext> getAllMeasureModes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MEASUREMODE_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Reads two request parameters, mapId as an Integer and creationDate as a Long. The Long parse
     * accepts values past 2147483647, such as 5000000000, where Integer.valueOf would throw;
     * either parameter missing throws NumberFormatException before anything is sent.
     */
    public Handler<RoutingContext> getMapSituationResults(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object  = new JsonObject();
                object.put("mapId", Integer.valueOf(r.request().getParam("mapId")));
                object.put("creationDate", Long.valueOf(r.request().getParam("creationDate")));

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MAP_SITUATION_RESULTS(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty-string payload on the map situation list key.
     */
    public Handler<RoutingContext> getAllMapSituations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MAP_SITUATION_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the body unchanged, with no user, for a map situation update.
     */
    public Handler<RoutingContext> updateMapSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object  = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MAP_SITUATION_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same body-only shape as updateMapSituation, on the create key.
     */
    public Handler<RoutingContext> createMapSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object  = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MAP_SITUATION_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only the Integer id, with no body or user, to launch the map situation.
     */
    public Handler<RoutingContext> launchMapSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object  = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MAP_SITUATION_LAUNCH(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends only the Integer id, on the map situation delete key.
     */
    public Handler<RoutingContext> deleteMapSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object  = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_MAP_SITUATION_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }


    /**
     * Creates the shared instance on the first call and returns the stored one on every later
     * call.
     */
    public static PiezometerHandler getInstance() {
        if(instance == null)
            instance = new PiezometerHandler();
        return instance;
    }
}
