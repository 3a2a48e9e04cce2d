/*
 * Exposes the unit referential over HTTP in the same shape as the support routes. Each handler
 * factory returns a Vert.x route handler that answers 403 with an empty body when
 * Authorized.getUser finds no user in the headers. Otherwise it relays a payload over
 * RabbitmqUtil.sendRPC to a ReferencialRouting unit key and answers from the RPC callback.
 * Payloads are built from the "code" parameter, the request body, or the comma-separated "units"
 * parameter. Create and update map an "error" field in the reply to the HTTP status; delete,
 * count-delete and purge defer to ResponseUtil.getStatusResponse; the others echo the reply body.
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

import java.util.Arrays;

public class UnitHandler {
    /**
     * Lazily filled by getInstance and shared by every later call.
     */
    private static UnitHandler instance;

    /**
     * When there is no "units" parameter the payload is just {}, with no "units" key at all.
     */
    public Handler<RoutingContext> getAll (Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                if(routingContext.request().getParam("units") != null){
                    // split keeps empty middle pieces but drops trailing ones: "a,,b," gives
                    // ["a","","b"] and "" gives [""]. No trimming is done, so "a, b" yields "a"
                    // and " b".
                    String[] splitUnit = routingContext.request().getParam("units").split(",");
                    // Arrays.asList wraps the array as a List for the JsonArray, so "a,b" ends up
                    // encoded as {"units":["a","b"]}.
                    JsonArray parameterUnits = new JsonArray(Arrays.asList(splitUnit));

                    object.put("units", parameterUnits);
                }

                RabbitmqUtil.sendRPC(ReferencialRouting.UNIT_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getCount(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // Sends an empty string, not {}, to the count key and writes the reply back
                // unchanged.
                RabbitmqUtil.sendRPC(ReferencialRouting.UNIT_COUNT(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // A missing "code" parameter gives a null value, encoded as {"code":null}.
                object.put("code", routingContext.request().getParam("code"));

                RabbitmqUtil.sendRPC(ReferencialRouting.UNIT_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Puts the body under "unit" next to the path code. For example, code 5 with body
     * {"label":"mg/L"} becomes {"code":"5","unit":{"label":"mg/L"}}.
     */
    public Handler<RoutingContext> updateUnit(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", routingContext.request().getParam("code"));
                object.put("unit", routingContext.getBodyAsJson());

                RabbitmqUtil.sendRPC(ReferencialRouting.UNIT_UPDATE(), object.encode(), (routingKey, body) -> {
                    try {
                        // Building the JsonObject throws when the reply text is not a JSON object,
                        // which also ends in the 400 branch.
                        JsonObject bodyResponse = new JsonObject(body);
                        // This checks for an "error" key in the reply. The "error" field must
                        // then be an integer, which becomes the status with an empty body.
                        // Otherwise the exception path answers 400.
                        if(bodyResponse.containsKey("error")) {
                            routingContext.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(routingContext.response()).end();
                        } else {
                            ResponseUtil.getResponse(routingContext.response()).end(body);
                        }
                    } catch (Exception e) {
                        ResponseUtil.getResponse(routingContext.response(), 400).end();
                    }
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Sends the re-encoded request body as the whole payload; the reply handling below matches
     * updateUnit.
     */
    public Handler<RoutingContext> createUnit(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.UNIT_CREATE(), routingContext.getBodyAsJson().encode(),
                        (routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);
                        // A reply such as {"error":404} sets status 404 and ends with an empty
                        // body, and a reply without that key is forwarded unchanged. A text value
                        // like {"error":"x"} makes getInteger throw and ends in the catch with
                        // 400.
                        if(bodyResponse.containsKey("error")) {
                            routingContext.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(routingContext.response()).end();
                        } else {
                            ResponseUtil.getResponse(routingContext.response()).end(body);
                        }
                    } catch (Exception e) {
                        ResponseUtil.getResponse(routingContext.response(), 400).end();
                    }
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteUnit(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // String.valueOf turns a missing "code" into the text "null", so the payload is
                // {"code":"null"} here, unlike the JSON null sent by get.
                object.put("code", String.valueOf(routingContext.request().getParam("code")));

                // The reply is passed untouched to ResponseUtil.getStatusResponse, which decides
                // the status and body.
                RabbitmqUtil.sendRPC(ReferencialRouting.UNIT_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same payload as deleteUnit; only the routing key differs.
     */
    public Handler<RoutingContext> getCountDeleteUnit(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();

                object.put("code", String.valueOf(routingContext.request().getParam("code")));

                RabbitmqUtil.sendRPC(ReferencialRouting.UNIT_COUNT_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Sends an empty object {}, so nothing from the request narrows the purge.
     */
    public Handler<RoutingContext> purgeUnit(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(ReferencialRouting.UNIT_PURGE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Uses the request body itself as the payload and echoes the reply without looking for an
     * "error" field.
     */
    public Handler<RoutingContext> replaceUnit(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = routingContext.getBodyAsJson();

                RabbitmqUtil.sendRPC(ReferencialRouting.UNIT_REPLACE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    public static UnitHandler getInstance() {
        if (instance == null) {
            instance = new UnitHandler();
        }

        return instance;
    }
}
