/*
 * Exposes the department list over HTTP. A single route handler checks the user from the headers
 * and returns HTTP_FORBIDDEN when there is none. Otherwise it fetches all departments over a
 * RabbitMQ request-reply call and writes the reply body as the response.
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

public class DepartmentHandler {

    private static DepartmentHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // The payload is empty. The reply is ended as is through ResponseUtil.getResponse
                // rather than getStatusResponse.
                RabbitmqUtil.sendRPC(ReferencialRouting.DEPARTMENT_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public static DepartmentHandler getInstance() {
        if (instance == null) {
            instance = new DepartmentHandler();
        }
        return instance;
    }
}
