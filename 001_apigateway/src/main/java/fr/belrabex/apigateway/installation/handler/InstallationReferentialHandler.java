/*
 * Serves the installation referential screen by fetching every activity. The handler from get
 * checks for a user in the headers, sends an empty JSON object over the RabbitMQ RPC, and writes
 * the reply body into the HTTP response when it comes back. Callers without a user get an empty
 * 403.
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

public class InstallationReferentialHandler {
    private static InstallationReferentialHandler instance;

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Encodes to "{}": the read has no parameters.
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_ACTIVITY_ALL_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and reuses it afterwards.
     */
    public static InstallationReferentialHandler getInstance() {
        if(instance == null) {
            instance = new InstallationReferentialHandler ();
        }
        return instance;
    }
}
