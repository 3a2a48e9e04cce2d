/*
 * Relays data-type requests as RPC messages through RabbitmqUtil, after the same caller check that
 * CampaignHandler uses: when Authorized finds no user, the response is 403 and nothing is sent.
 * getStatusResponse writes each reply as the response. Routes share the one instance returned by
 * getInstance.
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

public class DataTypesHandler {

    private static DataTypesHandler instance;

    /**
     * Lists all data types. The message is an empty JSON object, so the caller check only gates
     * the request and the caller is not forwarded.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(StationRouting.DATATYPES_ALL_READ(),
                        new JsonObject().encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getByProject(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The project path value is sent as a string under "code", while updateByProject
                // sends the same value under "project"; a missing value becomes a JSON null.
                object.put("code", req.request().getParam("project"));
                RabbitmqUtil.sendRPC(StationRouting.DATATYPES_PROJECT_READ(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Sends the request body, which must be a JSON array, under "datatypes" together with the
     * project from the path, on the data-type update key.
     */
    public Handler<RoutingContext> updateByProject(Vertx vertx) {
        return req -> {
            String user = Authorized.getUser(req.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("project", req.request().getParam("project"));
                object.put("datatypes", req.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(StationRouting.DATATYPES_UPDATE(),
                        object.encode(),
                        (tag, body) -> ResponseUtil.getStatusResponse(req.response(), body));
            } else {
                ResponseUtil.getResponse(req.response(), 403).end();
            }
        };
    }

    /**
     * Lazily creates the single instance and returns that same object on every later call.
     */
    public static DataTypesHandler getInstance() {
        if (instance == null) {
            instance = new DataTypesHandler();
        }
        return instance;
    }
}
