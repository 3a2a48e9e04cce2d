/*
 * Turns HTTP requests about SIM cards and their site assignments into RabbitMQ request/reply
 * calls, and writes each reply back as the HTTP response. Every factory method returns a Vert.x
 * handler that first resolves the caller from the request headers with Authorized.getUser. A null
 * caller ends the response with status 403 and publishes nothing. Otherwise the handler builds a
 * small payload from path or query parameters, the request body and sometimes the user name, and
 * passes it to RabbitmqUtil.sendRPC with a MaterielRouting key. The reply callback runs later and
 * is where the success path writes its answer, while getInstance hands out one shared instance.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

/**
 * Holds no per-request state: each returned lambda captures only its own RoutingContext, so one
 * instance can back every route.
 */
public class SimHandler {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static SimHandler instance;

    /**
     * Lists SIMs for the caller. The optional withEquipment query parameter is copied into the
     * payload only when the client sent it, so otherwise the key is absent rather than false.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            // The same gate opens every handler here: a null user sends 403 with an empty body,
            // and no message is published.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Boolean.valueOf is true only for "true" in any letter case. So
                // withEquipment=TRUE gives true, while withEquipment=1 or withEquipment=yes
                // quietly gives false instead of an error.
                String param = r.request().getParam("withEquipment");
                if (param != null)
                    object.put("withEquipment", Boolean.valueOf(param));
                // The payload is sent as an encoded string such as
                // {"user":"u1","withEquipment":true}. The callback ignores the routing key and
                // passes the raw reply body and the response to getStatusResponse. This handler
                // does not end the response itself on this path.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Reads one SIM by the numeric id path parameter, sending both the id and the caller.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException for a missing or non-numeric id,
                // for example "12a". The exception leaves the handler before sendRPC is reached,
                // so no message goes out. A valid "12" becomes the JSON number 12, not a string.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                // Same reply path as getAll: the reply body goes through getStatusResponse.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Builds the same id-plus-user payload as get, but publishes it under the with-subscription
     * read key, so the two endpoints differ only in routing.
     */
    public Handler<RoutingContext> getSimWithSubscription(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_WITH_SUBSCRIPTION_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The caller is checked for the 403 gate but is not added to the payload. Only {"id":n} is
     * published, unlike get.
     */
    public Handler<RoutingContext> getAllSubscription(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // An id parameter of "7" yields the payload {"id":7}.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_SIM_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Creates a SIM. The request body is nested under "sim" next to "user", so fields in the body
     * cannot overwrite the user key.
     */
    public Handler<RoutingContext> createSim(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // getBodyAsJson parses the buffered request body, so the body must already have
                // been read earlier in the route chain. The parsed object is stored as it is, with
                // no field checks here.
                object.put("sim", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Combines both inputs, the target id from the path and the new fields from the body, giving
     * {"id":n,"user":...,"sim":{...}}.
     */
    public Handler<RoutingContext> updateSim(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The id is parsed before the body is read. A bad id therefore fails with
                // NumberFormatException even when the body is valid JSON.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                object.put("sim", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Deletes by id. As in getAllSubscription, only the id is published and the payload carries no
     * user.
     */
    public Handler<RoutingContext> deleteSim(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Opens a block of twenty assignment readers, four for each of five kinds: hydrometry,
     * piezometer, pluviometer, qualitometer and installation. Within each kind, one lists
     * everything, one takes an id, a "Sims" variant takes an id, and a single-item variant takes
     * id and siteId. This one publishes an empty string instead of JSON, so neither parameters nor
     * the user reach the consumer.
     */
    public Handler<RoutingContext> getAssignmentHydrometries(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Assignment replies skip getStatusResponse. getResponse is called without an
                // explicit status, and the reply body is written unchanged with end(body), which
                // also ends the response.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ASSIGNMENT_HYDROMETRY_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends {"id":n} under the key with ID before ASSIGNMENT. getAssignmentHydrometrySims sends
     * the same payload under the key with ASSIGNMENT before ID, so only the routing key tells the
     * two apart.
     */
    public Handler<RoutingContext> getAssignmentHydrometry(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ID_ASSIGNMENT_HYDROMETRY_ALL_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same id-only payload as getAssignmentHydrometry, on the mirror-image routing key.
     */
    public Handler<RoutingContext> getAssignmentHydrometrySims(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ASSIGNMENT_HYDROMETRY_ID_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Needs two numeric path parameters. For example, id "3" and siteId "40" give
     * {"id":3,"siteId":40}. If either is missing or non-numeric, NumberFormatException is thrown
     * and nothing is published.
     */
    public Handler<RoutingContext> getAssignmentHydrometrySim(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // siteId is parsed after id, so when both are bad the exception comes from id.
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ID_ASSIGNMENT_HYDROMETRY_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The piezometer group repeats the hydrometry pattern, starting with an empty-string payload
     * for the full list.
     */
    public Handler<RoutingContext> getAssignmentPiezometers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ASSIGNMENT_PIEZOMETER_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Id-only lookup on the key with ID before ASSIGNMENT, with the reply written unchanged.
     */
    public Handler<RoutingContext> getAssignmentPiezometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ID_ASSIGNMENT_PIEZOMETER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same {"id":n} payload as getAssignmentPiezometer, routed under the key with ASSIGNMENT
     * before ID.
     */
    public Handler<RoutingContext> getAssignmentPiezometerSims(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ASSIGNMENT_PIEZOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * id and siteId are both parsed as integers, id first, so either one failing stops the request
     * before publishing.
     */
    public Handler<RoutingContext> getAssignmentPiezometerSim(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ID_ASSIGNMENT_PIEZOMETER_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The pluviometer group: the full list with an empty-string payload and no user forwarded.
     */
    public Handler<RoutingContext> getAssignmentPluviometers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ASSIGNMENT_PLUVIOMETER_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Id-only lookup. The caller is checked but not forwarded.
     */
    public Handler<RoutingContext> getAssignmentPluviometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ID_ASSIGNMENT_PLUVIOMETER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Shares its payload with getAssignmentPluviometer; only the routing key differs.
     */
    public Handler<RoutingContext> getAssignmentPluviometerSims(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ASSIGNMENT_PLUVIOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The two-parameter lookup. For example, id "5" and siteId "9" give {"id":5,"siteId":9}.
     */
    public Handler<RoutingContext> getAssignmentPluviometerSim(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ID_ASSIGNMENT_PLUVIOMETER_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The qualitometer group follows the same four shapes, beginning with the unfiltered list.
     */
    public Handler<RoutingContext> getAssignmentQualitometers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ASSIGNMENT_QUALITOMETER_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Id-only lookup on the key with ID before ASSIGNMENT.
     */
    public Handler<RoutingContext> getAssignmentQualitometer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ID_ASSIGNMENT_QUALITOMETER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same id-only payload, routed under the key with ASSIGNMENT before ID.
     */
    public Handler<RoutingContext> getAssignmentQualitometerSims(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ASSIGNMENT_QUALITOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Requires both id and siteId as integers, parsed in that order.
     */
    public Handler<RoutingContext> getAssignmentQualitometerSim(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ID_ASSIGNMENT_QUALITOMETER_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The installation group, the last of the five, again with an empty-string payload for the
     * full list.
     */
    public Handler<RoutingContext> getAssignmentInstallations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ASSIGNMENT_INSTALLATION_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Id-only lookup. The reply is written unchanged, not through getStatusResponse.
     */
    public Handler<RoutingContext> getAssignmentInstallation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ID_ASSIGNMENT_INSTALLATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Mirror-image key of getAssignmentInstallation, with an identical {"id":n} payload.
     */
    public Handler<RoutingContext> getAssignmentInstallationSims(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ASSIGNMENT_INSTALLATION_ID_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The two-parameter installation lookup. A non-numeric siteId throws even when id is valid.
     */
    public Handler<RoutingContext> getAssignmentInstallationSim(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_ID_ASSIGNMENT_INSTALLATION_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Looks up a picture by the code parameter. The code is kept as a string and never parsed as a
     * number. A missing code puts a JSON null under "code" instead of throwing, so the request is
     * still published.
     */
    public Handler<RoutingContext> getPictureSim(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_PICTURE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Builds the same code-based payload as getPictureSim, under the files read key, and writes
     * the reply body unchanged.
     */
    public Handler<RoutingContext> getFilesSim(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_FILES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static SimHandler getInstance() {
        // Only the first call, while the field is still null, builds the instance.
        if (instance == null)
            instance = new SimHandler();
        return instance;
    }
}
