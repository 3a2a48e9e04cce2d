/*
 * Builds Vert.x route handlers that turn pluviometer HTTP requests into RabbitMQ RPC calls and
 * relay each reply back to the HTTP caller. Most handlers first resolve the caller with
 * Authorized.getUser from the request headers and answer 403 when it returns null. Otherwise they
 * build a JSON payload from path parameters, query parameters or the request body, often adding
 * the user, and pass it to RabbitmqUtil.sendRPC with a routing key. The reply callback hands the
 * body to ResponseUtil.getStatusResponse, so the HTTP response is written only once the RPC answer
 * arrives. The only shared state is the lazily created singleton.
 */
package fr.belrabex.apigateway.pluviometry.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;
import fr.belrabex.rabbitmq.api.constant.PluviometryRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;

/**
 * Stateless apart from the singleton: each method returns a new lambda, and all per-request data
 * lives in the RoutingContext passed to it.
 */
public class PluviometryHandler {

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static PluviometryHandler instance = null;
    /**
     * The check-then-create is not synchronized, so it should be called from one thread, for
     * example while routes are being registered.
     */
    public static PluviometryHandler getInstance() {
        if (instance == null) {
            instance = new PluviometryHandler();
        }
        return instance;
    }

    /**
     * Sends an empty JSON object rather than an empty string, and does not include the user in it.
     */
    public Handler<RoutingContext> getPluviometryDataTypes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = new JsonObject();
                // The payload is always the encoded empty object "{}", unlike the handlers further
                // down that send "" for parameterless reads.
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_DATA_TYPES_ALL_READ(), json.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));          } else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists pluviometers for the user, with optional filters taken from the query string. The
     * filters go into a nested "queryParams" object, which is sent only when at least one filter
     * is present.
     */
    public Handler<RoutingContext> getAllPluviometers (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                JsonObject queryParams = new JsonObject();
                // Set by any recognised parameter, so the backend can tell a request with no
                // filters from one with an empty filter set.
                boolean hasQueryParams = false;
                if (r.request().getParam("limit") != null) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric limit such as
                    // "ten". That happens inside the lambda before any RPC is sent, so this code
                    // writes no response in that case.
                    queryParams.put("limit", Integer.valueOf(r.request().getParam("limit")));
                    hasQueryParams = true;
                }
                if (r.request().getParam("search") != null) {
                    queryParams.put("search", String.valueOf(r.request().getParam("search")));
                    hasQueryParams = true;
                }
                if (r.request().getParam("position") != null) {
                    // Expects "x,y" integers: "12,34" gives positionX 12 and positionY 34. A value
                    // without a comma makes index 1 throw ArrayIndexOutOfBoundsException, and a
                    // non-integer part throws NumberFormatException.
                    queryParams.put("positionX", Integer.valueOf(r.request().getParam("position").split(",")[0]));
                    queryParams.put("positionY", Integer.valueOf(r.request().getParam("position").split(",")[1]));
                    hasQueryParams = true;
                }
                if (hasQueryParams) {
                    object.put("queryParams", queryParams);
                }
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The payload carries only the user; no request parameters are forwarded.
     */
    public Handler<RoutingContext> getAllWithGeoOutput (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.STATION_PLUVIOMETER_GEO_OUTPUT(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The request body must be a JSON object. The user is added to it, so a "user" field sent by
     * the client is replaced by the resolved one.
     */
    public Handler<RoutingContext> getAllByIds (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.STATION_PLUVIOMETER_BY_IDS_READ(), json.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Only the numeric "id" path parameter is forwarded. The user is checked but not included in
     * the payload.
     */
    public Handler<RoutingContext> getMeasuresStats (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_MEASURE_STATISTICS_GENERAL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the whole JSON body with the resolved user added, so any chart options in the body
     * reach the backend unchanged.
     */
    public Handler<RoutingContext> getChartMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_CHART_MEASURES_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The only handler here that uses a MaterielRouting key instead of a PluviometryRouting one.
     * It forwards the body with the user added.
     */
    public Handler<RoutingContext> getMaterielsByPluviometers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_BY_PLUVIOMETERS_READ(), json.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an empty string as the payload, with no JSON and no user.
     */
    public Handler<RoutingContext> getAllPluviometersWithCampaignsAndEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_WITH_CAMPAIGNS_AND_EVENT_ALL_READ(), "", (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The resolved user is written under "updateLogin" rather than "user". Because JsonObject.put
     * replaces an existing key, a client-supplied updateLogin is overwritten.
     */
    public Handler<RoutingContext> updatePluviometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The entire body becomes the value of "links", and the user is added beside it rather than
     * inside it.
     */
    public Handler<RoutingContext> updateLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_LINKS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                // Unlike the other refusals, this one writes a body. The object is first turned
                // into JSON text, and Json.encode then encodes that text again, so the client
                // receives a quoted JSON string rather than an object.
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Same payload shape as updatePluviometer: the body plus "updateLogin", sent to the create
     * routing key.
     */
    public Handler<RoutingContext> createPluviometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_CREATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one pluviometer by its numeric "id" path parameter. A non-numeric id throws before any
     * RPC is sent.
     */
    public Handler<RoutingContext> getPluviometer (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes by the numeric "id" path parameter. The user is not included, so the payload holds
     * only the id.
     */
    public Handler<RoutingContext> deletePluviometer (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_DELETE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Combines body filters with the path id. The path value overwrites any "id" already in the
     * body, so the URL decides which pluviometer is queried.
     */
    public Handler<RoutingContext> getMeasures (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_MEASURE_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The body must be a JSON array, for example [3, 7], and it is sent wrapped as {"ids": [3,
     * 7]}.
     */
    public Handler<RoutingContext> getLastMeasures (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("ids", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_LAST_MEASURE_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * No user lookup appears in this handler.
     */
    public Handler<RoutingContext> createMeasures (Vertx vertx) {
        return r -> {
            // Delegates to GenericHandler.sendWithBodyAndKeys with the request, the create routing
            // key, the name "measures" and a key list holding "id". That helper alone decides the
            // payload and the reply.
            GenericHandler.sendWithBodyAndKeys(vertx, r, PluviometryRouting.PLUVIOMETER_MEASURE_CREATE(), "measures", Arrays.asList("id"));
        };
    }

    /**
     * The path id and the body, stored under "measure", are sent as separate fields, so the body
     * cannot override the id.
     */
    public Handler<RoutingContext> updateMeasures (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("measure", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_MEASURE_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The body is extended with the path id and the user, and both replace any fields of the same
     * names sent by the client.
     */
    public Handler<RoutingContext> updateContact (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_CONTACT_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads normals for the pluviometer given by the numeric "id" path parameter.
     */
    public Handler<RoutingContext> getNormales (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_NORMALE_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The body must be a JSON array. It is sent under "normales" next to the path id.
     */
    public Handler<RoutingContext> updateNormales (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("normales", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_NORMALE_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends only the path id and reads every follow-up entry for that pluviometer.
     */
    public Handler<RoutingContext> getPluviometerFollowUp (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_FOLLOWUP_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * A global read with an empty-string payload. The user only gates access.
     */
    public Handler<RoutingContext> getKeyFigures (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETRY_KEYFIGURE_ALL_READ(), "", (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an empty string, so the request carries no filters.
     */
    public Handler<RoutingContext> getAllMeasures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_MEASURE_ALL_READ(), "", (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads all thresholds with an empty-string payload. Compare getPluviometerThreshold, which
     * sends an id and the user.
     */
    public Handler<RoutingContext> getPluviometerThresholds(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_THRESHOLD_ALL_READ(), "", (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends both the path id and the user, unlike the other single-id reads in this class.
     */
    public Handler<RoutingContext> getPluviometerThreshold(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_THRESHOLD_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * The body must be a JSON array of thresholds. It is sent under "thresholds" with the path id.
     */
    public Handler<RoutingContext> updatePluviometerThresholds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("thresholds", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_THRESHOLD_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body as the query with the user added. getPluviometerDaysSituation uses the
     * same shape with a different routing key.
     */
    public Handler<RoutingContext> getPluviometerTypeSituation (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_SITUATION_TYPE_READ(), json.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Identical to getPluviometerTypeSituation except for the routing key.
     */
    public Handler<RoutingContext> getPluviometerDaysSituation (Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_SITUATION_DAYS_READ(), json.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The payload holds only the user.
     */
    public Handler<RoutingContext> getAllNetworkLink(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_NETWORK_LINK_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same user-only payload as getAllNetworkLink, sent to the contributor routing key.
     */
    public Handler<RoutingContext> getAllContributorLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(PluviometryRouting.PLUVIOMETER_CONTRIBUTOR_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

}
