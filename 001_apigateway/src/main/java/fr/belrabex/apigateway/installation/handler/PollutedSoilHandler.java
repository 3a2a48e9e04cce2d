/*
 * Reads polluted-soil records, either one by id or all of them, through RabbitMQ RPCs. Both
 * handlers first look up the user from the request headers and end with an empty 403 when it is
 * absent. Otherwise they send a JSON payload on their own routing key. The reply body is written
 * unchanged into the HTTP response from the RPC callback, so the response stays open until that
 * reply arrives.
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

public class PollutedSoilHandler {
    private static PollutedSoilHandler instance;

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The id is sent as a number: "9" becomes {"id":9}. A missing or non-numeric id
                // throws NumberFormatException before the RPC.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_POLLUTED_SOIL_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Encodes to "{}", so the all-records read carries no criteria.
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_POLLUTED_SOIL_ALL_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Returns the single instance, creating it on the first call.
     */
    public static PollutedSoilHandler getInstance() {
        if(instance == null) {
            instance = new PollutedSoilHandler ();
        }
        return instance;
    }
}
