/*
 * Creates handlers that request data from a synchronisation service over RabbitMQ RPC and relay
 * its reply. Callers with no user get 403, and one lazily created instance is shared.
 */
package fr.belrabex.apigateway.synchronise.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class SynchroniseHandler {

    private static SynchroniseHandler instance;

    /**
     * The request body is ignored; the payload is built from the caller and the bound sandre
     * value. For example, user "u1" and sandre "S" give {"user":"u1","field":"S"}, which is sent
     * on the routing key refsynchro.
     */
    public Handler<RoutingContext> support(Vertx vertx, String sandre, String refsynchro) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("field", sandre);
                RabbitmqUtil.sendRPC(refsynchro, object.encode(), (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public static SynchroniseHandler getInstance() {
        if (instance == null) {
            instance = new SynchroniseHandler();
        }
        return instance;
    }
}
