/*
 * Lists pumps for an authenticated caller by sending an empty JSON object under the pump list
 * routing key and relaying the reply through ResponseUtil.getStatusResponse; callers without a
 * user get an empty 403.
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

public class PumpHandler {
    private static PumpHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject request = new JsonObject();
                // The empty JsonObject encodes to {}, so the message is empty JSON text rather
                // than an empty string.
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_PUMP_ALL_READ(),
                        request.encode(),
                        (s, buffer) -> ResponseUtil.getStatusResponse(r.response(), buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the shared instance on the first call that finds it null.
     */
    public static PumpHandler getInstance() {
        if (instance == null) {
            instance = new PumpHandler();
        }
        return instance;
    }
}
