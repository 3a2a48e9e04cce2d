/*
 * Reads one flow obstruction record. The handler from get passes only when Authorized finds a user
 * in the headers, otherwise it ends with an empty 403. It converts the id path parameter to an
 * integer, sends it over a RabbitMQ RPC, and ends the HTTP response with whatever body the reply
 * carries.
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

public class FlowObstructionHandler {
    private static FlowObstructionHandler instance;

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // "12" is sent as {"id":12}. A missing or non-numeric id throws
                // NumberFormatException, so the RPC is never sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_FLOW_OBSTRUCTION_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lazily creates the instance once and hands back the same object afterwards.
     */
    public static FlowObstructionHandler getInstance() {
        if(instance == null) {
            instance = new FlowObstructionHandler ();
        }
        return instance;
    }
}
