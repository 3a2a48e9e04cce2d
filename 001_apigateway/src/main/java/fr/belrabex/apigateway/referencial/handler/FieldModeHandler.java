/*
 * Exposes the field mode list over HTTP. One route handler gets the user from the headers and
 * answers HTTP_FORBIDDEN when there is none. Otherwise it reads all field modes over a RabbitMQ
 * request-reply call.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

import java.net.HttpURLConnection;

public class FieldModeHandler {

    private static FieldModeHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // The payload is empty, and the reply string is written unchanged via
                // ResponseUtil.getResponse, not getStatusResponse.
                RabbitmqUtil.sendRPC(ReferencialRouting.FIELD_MODE_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    /**
     * Returns one lazily created shared instance.
     */
    public static FieldModeHandler getInstance() {
        if (instance == null) {
            instance = new FieldModeHandler();
        }
        return instance;
    }
}
