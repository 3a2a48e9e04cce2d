/*
 * Serves three read-only lists for altimetric systems: production modes, natures and the systems
 * themselves. Each handler rejects a request with 403 when Authorized.getUser finds no user in the
 * headers, and otherwise sends an empty-string RPC over RabbitMQ whose reply body is written back
 * unchanged. getInstance lazily creates one shared instance.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

public class AltimetricSystemHandler {
    private static AltimetricSystemHandler instance;

    public Handler<RoutingContext> getProductionModes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The routing key alone chooses which list the backend returns; no request data is
                // forwarded.
                RabbitmqUtil.sendRPC(ReferencialRouting.ALTIMETRIC_SYSTEM_PRODUCTION_MODE_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getNatures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.ALTIMETRIC_SYSTEM_NATURE_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getAltimetricSystem(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.ALTIMETRIC_SYSTEM_ALTIMETRIC_SYSTEM_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }
            else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Created on first call and reused afterwards; the handlers hold no per-request state, so one
     * shared instance serves every route.
     */
    public static AltimetricSystemHandler getInstance() {
        if (instance == null) {
            instance = new AltimetricSystemHandler();
        }
        return instance;
    }
}
