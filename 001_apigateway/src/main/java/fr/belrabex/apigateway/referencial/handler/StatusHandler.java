/*
 * Exposes one authenticated read of statuses. The handler returned by getAll resolves the caller
 * with Authorized.getUser and ends with 403 when it is null. Otherwise it sends an empty-string
 * RPC under STATUS_ALL_READ and writes the reply body unchanged. getInstance lazily creates the
 * shared instance on its first call.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

public class StatusHandler {

    private static StatusHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.STATUS_ALL_READ(), "", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public static StatusHandler getInstance() {
        if (instance == null) {
            instance = new StatusHandler();
        }
        return instance;
    }
}
