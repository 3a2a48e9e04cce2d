/*
 * Vert.x HTTP handlers that turn hydrological-station REST calls into RabbitMQ request/reply
 * messages. Each factory method returns a Handler<RoutingContext> that runs the same steps. It
 * reads the caller from the request headers through Authorized.getUser and answers 403 when none
 * is found. Otherwise it builds a JSON payload from path or query parameters, the request body, or
 * both, and sends it with RabbitmqUtil.sendRPC on a routing key from HydrologicalRouting or
 * MaterielRouting. The reply body is written to the HTTP response inside the RPC callback, so the
 * HTTP exchange stays open until the reply arrives. One shared handler object is reached through
 * getInstance.
 */
package fr.belrabex.apigateway.hydrologicalStation.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;

import static fr.belrabex.rabbitmq.api.constant.HydrologicalRouting.*;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_BY_HYDROLOGICALS_READ;

public class HydrologicalStationHandler {
    /**
     * Shared handler object, created on the first getInstance call and returned by every later
     * call.
     */
    private static HydrologicalStationHandler instance;

    public Handler<RoutingContext> getHydrometryDataTypes(Vertx vertx){
        return r ->{
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject json = new JsonObject();

                // An empty JsonObject encodes to {}, so this request carries no parameters, not
                // even the user.
                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_DATA_TYPES_ALL_READ(), json.encode(), (routingKey, body) -> {
                    // getStatusResponse is given the whole reply body and builds the HTTP answer
                    // from it. The handlers that use getResponse(...).end(body) instead write the
                    // reply text as-is.
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getHydrologicalMeasuresWithTypeAndDates(Vertx vertx){
        return r ->{
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject json = r.getBodyAsJson();
                // Path parameters are put after the body is read, so they override any "id" or
                // "dataType" the client sent in the body. Integer.valueOf throws
                // NumberFormatException on a missing or non-numeric value, and in that case no RPC
                // is sent.
                json.put("id", Integer.valueOf(r.request().getParam("id")));
                json.put("dataType", Integer.valueOf(r.request().getParam("dataType")));

                RabbitmqUtil.sendRPC(HYDROLOGICAL_MEASURES_TYPE_ALL_READ(), json.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getAll(Vertx vertx){
        return r ->{
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                JsonObject queryParams = new JsonObject();
                // Tracks whether any filter was supplied, so that an empty queryParams object is
                // never forwarded.
                boolean hasQueryParams = false;

                if(r.request().getParam("limit") != null) {
                    // limit must be an integer string; for example, ?limit=10 becomes "limit":10.
                    queryParams.put("limit", Integer.valueOf(r.request().getParam("limit")));
                    hasQueryParams = true;
                }
                if(r.request().getParam("search") != null) {
                    queryParams.put("search", String.valueOf(r.request().getParam("search")));
                    hasQueryParams = true;
                }
                if(r.request().getParam("position") != null) {
                    // position is read as "x,y" with integer parts. For example, ?position=12,34
                    // gives positionX 12 and positionY 34; the string is split once per
                    // coordinate.
                    queryParams.put("positionX", Integer.valueOf(r.request().getParam("position").split(",")[0]));
                    queryParams.put("positionY", Integer.valueOf(r.request().getParam("position").split(",")[1]));
                    hasQueryParams = true;
                }

                // With no filters the payload is only {"user":...}. With filters it is, for
                // example, {"user":"u","queryParams":{"limit":10,"search":"abc"}}.
                if (hasQueryParams)
                    object.put("queryParams", queryParams);

                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getAllWithGeoOutput(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Requests every station in the form the consumer of this routing key produces for
                // geographic output. Only the user name is sent.
                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_GEO_OUTPUT(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getAllByIds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                // The client body is forwarded whole, and "user" is set last so it replaces any
                // value the client supplied.
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_BY_IDS_READ(), json.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getMaterielsByHydrologicalStation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                // Uses a MaterielRouting key, so the lookup of equipment by station goes to that
                // queue with the client's body plus the user.
                RabbitmqUtil.sendRPC(MATERIEL_BY_HYDROLOGICALS_READ(), json.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> get(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                // The "code" path parameter is parsed to an int and sent under the key
                // "codestation". For example, /…/42 gives {"codestation":42}.
                object.put("codestation", Integer.valueOf(Integer.parseInt(r.request().getParam("code"))));

                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_READ(), object.encode(), (routingKey, body) -> {
                    // The reply is ended verbatim without going through getStatusResponse.
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> create(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // "updateLogin" records the authenticated user and overwrites any value of the
                // same name in the body.
                object.put("updateLogin", user);

                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_CREATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    public Handler<RoutingContext> update(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);

                // Same payload shape as create: the client body plus "updateLogin", sent on the
                // update routing key.
                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    public Handler<RoutingContext> updateLinks(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The client body is nested under "links" instead of being merged, so its keys
                // cannot clash with "user".
                object.put("links", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_LINKS_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    public Handler<RoutingContext> delete(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                // The body is forwarded unchanged. Unlike create and update, no user or
                // updateLogin field is added.
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_DELETE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    public Handler<RoutingContext> getAllLastObservations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                // Only the user name is sent; the consumer behind this key decides which latest
                // observations to return.
                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_LAST_OBSERVATIONS_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> createObservation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The observation JSON is wrapped under "observation", next to "user", in the same
                // way updateLinks wraps its body.
                object.put("observation", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_OBSERVATION_CREATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
        };
    }

    public Handler<RoutingContext> getAllMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The station code comes from the path, as in get; startDate and endDate are
                // optional query parameters.
                object.put("codestation", Integer.valueOf(Integer.parseInt(r.request().getParam("code"))));

                String startDate = r.request().getParam("startDate");
                if (startDate != null)
                    object.put("startDate", Long.valueOf(startDate));

                String endDate = r.request().getParam("endDate");
                if (endDate != null)
                    object.put("endDate", Long.valueOf(endDate));

                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_MEASURE_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                // The message body is an empty string rather than a JSON object, so no user or
                // filters reach the consumer.
                RabbitmqUtil.sendRPC(HYDROLOGICAL_SITUATION_ALL_READ(), "", (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getBruteMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);

                // The client body plus "user" is forwarded; any filters for the raw measures must
                // therefore be in the request body.
                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_MEASURE_BRUTE_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getRawSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);

                // Same payload shape as getBruteMeasures, sent on the raw situation routing key.
                RabbitmqUtil.sendRPC(HYDROLOGICAL_SITUATION_RAW_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> updateTypeMeasures(Vertx vertx) {
        // Authorization and payload building are handed to GenericHandler, given the routing key,
        // the "measures" name and the "id" and "dataType" key lists.
        return r -> GenericHandler.sendWithBodyAndKeys(vertx, r, HYDROLOGICAL_MEASURES_TYPE_UPDATE(), "measures", Arrays.asList("id"), Arrays.asList("dataType"));
    }

    public Handler<RoutingContext> updateContact(Vertx vertx) {
        // Delegates to GenericHandler.sendBodyWithKeys with two empty key lists and "id" as the
        // only entry in the third list.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, HYDROLOGICAL_STATION_CONTACT_UPDATE(), Arrays.asList(), Arrays.asList(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> updateLocalisation(Vertx vertx) {
        // Same delegation as updateContact, differing only in the routing key.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, HYDROLOGICAL_STATION_LOCALISATION_UPDATE(), Arrays.asList(), Arrays.asList(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> getHydrologicalThresholds(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                // As in getSituation, the request body is an empty string with no user.
                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_THRESHOLD_ALL_READ(), "", (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getHydrologicalThreshold(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // Unlike the other handlers, the id is parsed as a Double, so "7" is sent as 7.0.
                // A missing or malformed id throws NumberFormatException before any RPC is sent.
                object.put("id", Double.valueOf(r.request().getParam("id")));
                object.put("user", user);

                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_THRESHOLD_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> updateHydrologicalThresholds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // Same Double parsing of the id as getHydrologicalThreshold, but no "user" field
                // is added to this payload.
                object.put("id", Double.valueOf(r.request().getParam("id")));
                // The request body must be a JSON array; it is sent as the full "thresholds" list
                // for the station with that id.
                object.put("thresholds", r.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(HYDROLOGICAL_STATION_THRESHOLD_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getAllContributorLinks(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                // Only the user name is sent to read every contributor link.
                RabbitmqUtil.sendRPC(HYDROLOGICAL_CONTRIBUTOR_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Creates the handler on first use and then returns that same object on every call; the route
     * setup takes its handlers from it.
     */
    public static HydrologicalStationHandler getInstance(){
        if(instance == null){
            instance = new HydrologicalStationHandler();
        }
        return instance;
    }
}
