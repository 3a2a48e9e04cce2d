/*
 * Reads one cavity record for a caller who has a user in the request headers. The lambda returned
 * by get turns the id path parameter into a number, sends it as a RabbitMQ RPC, and ends the HTTP
 * response with the reply body once it arrives. With no user, it ends with an empty 403 and sends
 * nothing.
 */
package fr.belrabex.apigateway.installation.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.InstallationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class CavityHandler {
    private static CavityHandler instance;

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf turns "7" into {"id":7}. A missing or non-numeric id throws
                // NumberFormatException here, before any RPC is made.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_CAVITY_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CavityHandler getInstance() {
        if(instance == null) {
            instance = new CavityHandler ();
        }
        return instance;
    }
}
