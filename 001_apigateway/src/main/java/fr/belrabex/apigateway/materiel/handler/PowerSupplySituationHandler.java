/*
 * Turns authenticated HTTP requests about power supply situations and power supply types into
 * RabbitmqUtil RPC calls and relays each reply to the client. Each factory method returns a Vert.x
 * route handler that first resolves the caller from the request headers through
 * Authorized.getUser; a null result ends the response with 403 and nothing is sent. Otherwise the
 * handler copies path or query parameters, and for writes the JSON body, into a message, sends it
 * under a MaterielRouting key and lets ResponseUtil.getStatusResponse write the reply buffer. The
 * class keeps no per-request state, so the one instance handed out by getInstance can serve every
 * route.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.apigateway.util.HandlerUtil;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class PowerSupplySituationHandler {
    /**
     * Holds the instance returned by getInstance; it is the class's only field.
     */
    private static PowerSupplySituationHandler instance;

    /**
     * Reads the situations belonging to one power supply: the id path parameter is sent as
     * idPowerSupply, not as a situation id.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                // Integer.valueOf throws NumberFormatException when id is absent or not a decimal
                // integer, so no RPC is sent in that case; id=12 gives {"idPowerSupply":12}.
                request.put("idPowerSupply", Integer.valueOf(r.request().getParam("id")));
                // The reply comes back asynchronously and the callback writes it to this request's
                // response, so the handler returns without ending the response itself.
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_SITUATION_ALL_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                // Unauthenticated callers get an empty 403 response and the broker is not
                // contacted.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads a single situation; it takes the same id parameter as getAll but sends it under
     * idPowerSupplySituation, so the two routes address different records with the same path
     * shape.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject request = new JsonObject();
                // A missing or non-numeric id throws here, before any message is built or sent.
                request.put("idPowerSupplySituation", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_SITUATION_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Fetches the latest power supply situation for a site; this variant and the four after it
     * share one routing key and differ only in the fixed typeSite value they add, here 1.
     */
    public Handler<RoutingContext> getLastSituationPiezometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                // siteId comes from a parameter named siteId rather than id, and a missing or
                // non-numeric value throws before typeSite is set; siteId=5 yields
                // {"siteId":5,"typeSite":1}.
                request.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                request.put("typeSite", 1);
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_LAST_SITUATION_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same request as getLastSituationPiezometer with typeSite fixed at 3.
     */
    public Handler<RoutingContext> getLastSituationQualitometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                request.put("typeSite", 3);
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_LAST_SITUATION_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same request shape with typeSite fixed at 7.
     */
    public Handler<RoutingContext> getLastSituationInstallation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                // The backend receives only this number to tell site kinds apart, so each value
                // must stay paired with the method that sends it.
                request.put("typeSite", 7);
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_LAST_SITUATION_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same request shape with typeSite fixed at 4.
     */
    public Handler<RoutingContext> getLastSituationHydrometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                request.put("typeSite", 4);
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_LAST_SITUATION_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same request shape with typeSite fixed at 2.
     */
    public Handler<RoutingContext> getLastSituationPluviometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                request.put("typeSite", 2);
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_LAST_SITUATION_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * Reads the latest situation by power supply rather than by site, on its own routing key,
     * sending the id path parameter as plain id.
     */
    public Handler<RoutingContext> getLastSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_LAST_SITUATION_BY_POWER_SUPPLY_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists power supply types; with no query flag the message is the empty object {}.
     */
    public Handler<RoutingContext> getTypes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                // Optional flag: when absent the key is left out; when present Boolean.valueOf
                // maps "true" in any letter case to true and any other text, including "1" or
                // "yes", to false.
                String isWithEquipmentType = r.request().getParam("withEquipmentType");
                if (isWithEquipmentType != null) {
                    request.put("withEquipmentType", Boolean.valueOf(isWithEquipmentType));

                }
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_TYPE_ALL_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one type, sending the id path parameter as id; a non-numeric id throws before the RPC.
     */
    public Handler<RoutingContext> getType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_TYPE_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes a type; unlike the reads, the message carries the caller under user next to the id,
     * e.g. id=3 sends {"id":3,"user":...}.
     */
    public Handler<RoutingContext> deleteType(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("id",Integer.valueOf(routingContext.request().getParam("id")));
                request.put("user", user);
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_TYPE_DELETE(),
                        request.encode(),
                        (s, message) -> ResponseUtil.getStatusResponse(routingContext.response(), message)
                );
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Creates a type: the parsed request body is nested under input and the caller under user, so
     * body fields are not merged into the top level of the message.
     */
    public Handler<RoutingContext> createType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("input", r.getBodyAsJson());
                request.put("user", user);
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_TYPE_CREATE(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same message shape as createType but on the update key; no path parameter is read, so only
     * the body identifies which type changes.
     */
    public Handler<RoutingContext> updateType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("input", r.getBodyAsJson());
                request.put("user", user);
                RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_POWER_SUPPLY_TYPE_UPDATE(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates a situation by forwarding the raw body text unchanged: no parsing and no user field,
     * so whatever the client posted reaches the backend as is.
     */
    public Handler<RoutingContext> createPowerSupplySituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_SITUATION_CREATE(),
                        r.getBodyAsString(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Updates a situation by id; the message combines the body's own top-level fields with
     * idPowerSupplySituation and a nested powerSupplySituation entry.
     */
    public Handler<RoutingContext> updatePowerSupplySituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {

                // The parsed body itself becomes the message, so all its top-level keys are sent;
                // a body key named idPowerSupplySituation or powerSupplySituation is replaced by
                // the puts below.
                JsonObject request = r.getBodyAsJson();

                // The id from the path takes precedence over any id the client put in the body.
                request.put("idPowerSupplySituation", Integer.valueOf( r.request().getParam("id")));
                // Adds the body again, as returned by a second getBodyAsJson call, under
                // powerSupplySituation.
                request.put("powerSupplySituation", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_POWER_SUPPLY_SITUATION_UPDATE(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletes one situation by the id path parameter; no user is sent with it.
     */
    public Handler<RoutingContext> deletePowerSupplySituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("idPowerSupplySituation", Integer.valueOf( r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_SITUATION_DELETE(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * Reads the latest situation of every power supply; the message carries nothing but the
     * caller's user value.
     */
    public Handler<RoutingContext> getAllLastSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("user", user);

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_LAST_SITUATION_ALL_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads situations linked to an event at a station; eventId and stationId must be numeric or
     * the handler throws before sending.
     */
    public Handler<RoutingContext> getByEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                request.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                request.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                // The raw stationType parameter is passed through HandlerUtil.getStationType, and
                // its result, not the text, goes into the message.
                request.put("stationType", HandlerUtil.getStationType(r.request().getParam("stationType")));

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_POWER_SUPPLY_SITUATION_EVENT_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call that finds the field null and returns the stored one
     * on later calls.
     */
    public static PowerSupplySituationHandler getInstance() {
        if (instance == null) {
            instance = new PowerSupplySituationHandler();
        }
        return instance;
    }
}
