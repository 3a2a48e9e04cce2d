/*
 * Turns an authenticated HTTP POST into a RabbitMQ RPC call and relays the reply. The handler
 * resolves the caller from the request headers, forwards the JSON body unchanged, and writes the
 * RPC reply body as the HTTP response. A request without a user gets 403 and an empty body.
 */
package fr.belrabex.apigateway.integration.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.IntegrationEngineRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class IntegrationHandler {
    private static IntegrationHandler instance;

    /**
     * Lazily creates the shared instance on first call; later calls return the instance stored
     * then.
     */
    public static IntegrationHandler getInstance() {
        if (instance == null)
            instance = new IntegrationHandler();
        return instance;
    }

    public Handler<RoutingContext> integrationEdilabo(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(IntegrationEngineRouting.INTEGRATION_EDILABO_RPC(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
}
