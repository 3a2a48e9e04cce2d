/*
 * Turns power-supply HTTP requests into RabbitMQ RPC calls and writes each RPC reply back as the
 * HTTP response. Each public method returns a Vert.x handler for a route. When that handler runs,
 * it looks up the caller with Authorized.getUser. If the result is null it answers 403 with an
 * empty body. Otherwise it packs path or query parameters, and sometimes the JSON body, into a
 * JsonObject, encodes it and sends it with RabbitmqUtil.sendRPC under a MaterielRouting key.
 * Handlers come from the one shared object returned by getInstance, and the reply callback is
 * where the response is written on the authorized path.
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
 * Keeps no per-request state, because every handler builds its own JsonObject and reads only its
 * own routing context. That lets one instance serve all power-supply routes at the same time.
 */
public class PowerSupplyHandler {

    /**
     * Shared instance. It stays null until getInstance is first called.
     */
    private static PowerSupplyHandler instance;

    /**
     * Get all Unite Alimentation
     *
     * @return handler
     */
    public Handler<RoutingContext> getAll(Vertx vertx){
        // Lists power supplies. The only input besides the caller is the optional withEquipment
        // query parameter.
        return r -> {
            // Same gate in every handler of this class: a null user means no message is ever sent,
            // and the client gets a bare 403.
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // sendRPC receives only a routing key, a string and a callback, so the user name
                // has to travel inside the encoded JSON to reach the consumer.
                object.put("user", user);
                // When the parameter is absent, the key is left out of the message rather than
                // being sent as false.
                String param = r.request().getParam("withEquipment");
                // Boolean.valueOf is true only for a case-insensitive "true". For example,
                // withEquipment=TRUE sends true, while withEquipment=1 or withEquipment=yes sends
                // false.
                if(param != null)
                    object.put("withEquipment", Boolean.valueOf(param));

                // The reply body goes through ResponseUtil.getStatusResponse, as in the other
                // create, read, update and delete handlers. The assignment, picture and file reads
                // further down instead write the body unchanged with getResponse(...).end(body).
                // The routing key passed to the callback is not used.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a specific Unite Alimentation
     *
     * @return handler
     */
    public Handler<RoutingContext> get(Vertx vertx){
        // Reads one power supply, named by the id path parameter.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf parses the id. A missing parameter or text such as "abc" throws
                // NumberFormatException inside the handler, so no RPC is sent. With id=42 the
                // message is {"id":42,"user":...}.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);

                // The response is written only when the reply arrives through this callback.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Create a new Unite Alimentation
     *
     * @return handler
     */
    public Handler<RoutingContext> createPowerSupply(Vertx vertx){
        // Creates a power supply from the request body, sending it together with the caller.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // getBodyAsJson works only if the body has already been read, which Vert.x Web
                // does through a BodyHandler on the route. Malformed JSON throws a DecodeException
                // before anything is sent. The parsed object is nested as it is, giving
                // {"user":...,"powerSupply":{...}}.
                object.put("powerSupply", r.getBodyAsJson());

                // Same reply path as the reads: the reply body is handed to getStatusResponse.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Update a specific Unite Alimentation
     *
     * @return handler
     */
    public Handler<RoutingContext> updatePowerSupply(Vertx vertx){
        // Updates one power supply by combining the id from the URL with the new values from the
        // body.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The id comes from the path, not from the body. An "id" field inside powerSupply
                // is sent along as it is, and the two values are not compared here.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                // Body parsing follows the same rules as in createPowerSupply, so an invalid body
                // stops the update before the RPC is made.
                object.put("powerSupply", r.getBodyAsJson());

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Delete a specific Unite Alimentation
     *
     * @return handler
     */
    public Handler<RoutingContext> deletePowerSupply(Vertx vertx){
        // Deletes one power supply by id.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The message carries only the id, with no user and no body. For id=7 the consumer
                // receives {"id":7}.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                // The reply, whatever its content, is passed to getStatusResponse in the same way
                // as for the other writes.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment hydrometry for powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentHydrometries(Vertx vertx){
        // Lists all hydrometry assignments of power supplies. No request parameter is read.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // The payload is the empty string, not an encoded empty object "{}". The reply body is
            // written to the client unchanged.
            if(user != null)
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ASSIGNMENT_HYDROMETRY_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment hydrometry for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentHydrometry(Vertx vertx){
        // Lists the hydrometry assignments of the power supply given by id.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // A missing or non-numeric id throws NumberFormatException here, as in get.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                // The routing key, with ID placed before ASSIGNMENT, is what marks the id as a
                // power-supply id.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ID_ASSIGNMENT_HYDROMETRY_ALL_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment powSupply for a specific hydrometry
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentHydrometryPowerSupplys(Vertx vertx){
        // Sends the same {"id":n} shape as getAssignmentHydrometry. Only the routing key, with ID
        // placed after HYDROMETRY, tells the consumer that the id refers to the other side of the
        // assignment.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // For id=3 the message is {"id":3}, identical to the one from
                // getAssignmentHydrometry for the same number.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ASSIGNMENT_HYDROMETRY_ID_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a specific assignment hydrometry for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentHydrometryPowerSupply(Vertx vertx){
        // Reads a single hydrometry assignment, identified by two path parameters at once.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Both values must parse as integers. For example, id=5 and siteId=12 give
                // {"id":5,"siteId":12}, and if either one is missing a NumberFormatException is
                // thrown before the RPC.
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                // The reply is written unchanged, as in the other assignment reads.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ID_ASSIGNMENT_HYDROMETRY_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment piezometer for powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentPiezometers(Vertx vertx){
        // Same as getAssignmentHydrometries, but for piezometers: no parameters and an
        // empty-string payload.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // No user field is sent; the caller is only checked here.
            if(user != null)
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ASSIGNMENT_PIEZOMETER_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment piezometer for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentPiezometer(Vertx vertx){
        // Piezometer assignments of the power supply given by id.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The id must be numeric, as in the other single-id handlers.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ID_ASSIGNMENT_PIEZOMETER_ALL_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment powSupply for a specific piezometer
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentPiezometerPowerSupplys(Vertx vertx){
        // Reverse direction of getAssignmentPiezometer: the message is the same, and the routing
        // key selects the meaning of id.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                // The reply body is passed through untouched.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ASSIGNMENT_PIEZOMETER_ID_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a specific assignment piezometer for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentPiezometerPowerSupply(Vertx vertx){
        // One piezometer assignment, keyed by id and siteId.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Parsed exactly like getAssignmentHydrometryPowerSupply. Both parameters are
                // required and numeric.
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ID_ASSIGNMENT_PIEZOMETER_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment pluviometer for powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentPluviometers(Vertx vertx){
        // Same as getAssignmentHydrometries, but for pluviometers: no parameters and an
        // empty-string payload.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null)
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ASSIGNMENT_PLUVIOMETER_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment pluviometer for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentPluviometer(Vertx vertx){
        // Pluviometer assignments of the power supply given by id.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // For id=8 the message is {"id":8}. Non-numeric input throws before sending.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ID_ASSIGNMENT_PLUVIOMETER_ALL_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment powSupply for a specific pluviometer
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentPluviometerPowerSupplys(Vertx vertx){
        // Reverse direction of getAssignmentPluviometer, with the same payload. The routing key
        // decides which side the id refers to.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ASSIGNMENT_PLUVIOMETER_ID_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a specific assignment pluviometer for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentPluviometerPowerSupply(Vertx vertx){
        // One pluviometer assignment, keyed by id and siteId.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Both must be integers. For example, id=2 and siteId=40 give
                // {"id":2,"siteId":40}.
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ID_ASSIGNMENT_PLUVIOMETER_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment qualitometer for powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentQualitometers(Vertx vertx){
        // Same as getAssignmentHydrometries, but for qualitometers: no parameters and an
        // empty-string payload.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null)
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ASSIGNMENT_QUALITOMETER_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment qualitometer for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentQualitometer(Vertx vertx){
        // Qualitometer assignments of the power supply given by id.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The id is parsed the same way as in every other id-based handler here.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ID_ASSIGNMENT_QUALITOMETER_ALL_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment powSupply for a specific qualitometer
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentQualitometerPowerSupplys(Vertx vertx){
        // Reverse direction of getAssignmentQualitometer. The payload is identical, and only the
        // routing key changes.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ASSIGNMENT_QUALITOMETER_ID_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a specific assignment qualitometer for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentQualitometerPowerSupply(Vertx vertx){
        // One qualitometer assignment, keyed by id and siteId.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // siteId is parsed after id, so when both are invalid the exception comes from the
                // id.
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ID_ASSIGNMENT_QUALITOMETER_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment installation for powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentInstallations(Vertx vertx){
        // Same as getAssignmentHydrometries, but for installations: no parameters and an
        // empty-string payload.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null)
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ASSIGNMENT_INSTALLATION_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment installation for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentInstallation(Vertx vertx){
        // Installation assignments of the power supply given by id.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ID_ASSIGNMENT_INSTALLATION_ALL_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a list of assignment powSupply for a specific installation
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentInstallationPowerSupplys(Vertx vertx){
        // Reverse direction of getAssignmentInstallation. The payload is the same {"id":n}, and
        // the routing key decides what the id refers to.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ASSIGNMENT_INSTALLATION_ID_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get a specific assignment installation for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getAssignmentInstallationPowerSupply(Vertx vertx){
        // One installation assignment, keyed by id and siteId.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // Both parameters are required. A missing siteId throws NumberFormatException even
                // when id is valid.
                object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));

                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_ID_ASSIGNMENT_INSTALLATION_READ(),
                        object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get the picture for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getPicturePowerSupply(Vertx vertx){
        // Fetches the picture of a power supply by its code, not by its numeric id.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // code is stored as a raw string without parsing, so a missing parameter raises no
                // exception here. Vert.x stores the null, and the message becomes {"code":null}.
                object.put("code", r.request().getParam("code"));

                // Whatever the consumer returns is written as the response body as it is.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_PICTURE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Get the files for a specific powSupply
     *
     * @return handler
     */
    public Handler<RoutingContext> getFilesPowerSupply(Vertx vertx){
        // Fetches the files of a power supply by code, in the same way as getPicturePowerSupply.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // No parsing is done, so any text, including an empty value, is forwarded as the
                // code.
                object.put("code", r.request().getParam("code"));

                // Only the routing key differs from the picture read, and the reply is written
                // unchanged.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_POWER_SUPPLY_FILES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Creates the handler object on the first call and returns that same object on every later
     * call.
     */
    public static PowerSupplyHandler getInstance(){
        if(instance == null)
            instance = new PowerSupplyHandler();
        return instance;
    }
}
