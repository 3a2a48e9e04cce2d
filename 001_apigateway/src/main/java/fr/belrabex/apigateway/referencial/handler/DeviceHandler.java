/*
 * Serves device reads over HTTP by forwarding them as RabbitMQ request-reply calls. Each handler
 * resolves the user from the headers and answers 403 if it is absent. Otherwise it ends the HTTP
 * response with the raw reply string. No ResponseUtil helper is used on success, so the response
 * keeps the Vert.x default status of 200.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.net.HttpURLConnection;

public class DeviceHandler {

    private static DeviceHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.DEVICE_ALL_READ(), "",
                        (routingKey, body) -> routingContext.response().end(body));

            } else {
                routingContext.response().setStatusCode(HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The code parameter stays a string, so no number parsing can fail here; a missing
                // parameter is stored as a null value.
                object.put("code", routingContext.request().getParam("code"));
                RabbitmqUtil.sendRPC(ReferencialRouting.DEVICE_READ(), object.encode(),
                        (routingKey, body) -> routingContext.response().end(body));

            } else {
                routingContext.response().setStatusCode(HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    /**
     * Lazily creates the shared instance on first call.
     */
    public static DeviceHandler getInstance() {
        if (instance == null) {
            instance = new DeviceHandler();
        }
        return instance;
    }
}
