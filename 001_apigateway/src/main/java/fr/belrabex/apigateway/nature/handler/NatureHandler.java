/*
 * Provides Vert.x request handlers that pass nature lookups to a RabbitMQ RPC service for an
 * authenticated caller. Each handler gets the user from the request headers through
 * Authorized.getUser. If there is no user, it passes 403 to ResponseUtil and ends the response
 * with no body. Otherwise it sends a JSON message, and the RPC reply body becomes the HTTP
 * response.
 */
package fr.belrabex.apigateway.nature.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class NatureHandler {

    private static NatureHandler instance;

    public Handler<RoutingContext> get(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The code request parameter must be a decimal integer: code=12 gives {"user":...,
                // "code":12}. A missing or non-numeric value makes Integer.valueOf throw before
                // any RPC is sent.
                object.put("code", Integer.valueOf(r.request().getParam("code")));

                RabbitmqUtil.sendRPC(StationRouting.NATURE_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAll(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);

                RabbitmqUtil.sendRPC(StationRouting.NATURE_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public static NatureHandler getInstance() {
        // Created on the first call and reused afterwards; the handlers keep no fields of their
        // own, so one instance serves every route.
        if(instance == null) instance = new NatureHandler();
        return instance;
    }

}
