/*
 * Serves the lists of qualitometer and piezometer station types. Both handlers work the same way:
 * a null result from Authorized.getUser on the request headers gives 403 with an empty body.
 * Otherwise an empty-string RPC goes to the matching ReferencialRouting key, and its reply body is
 * written back unchanged.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

public class TypeHandler {
    private static TypeHandler instance;

    public Handler<RoutingContext> getQualitometerTypes(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.STATION_QUALITOMETER_TYPE_ALL_READ(), "" ,
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Identical to getQualitometerTypes except for the routing key.
     */
    public Handler<RoutingContext> getPiezometerTypes(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.STATION_PIEZOMETER_TYPE_ALL_READ(), "" ,
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Lazily creates the shared instance the first time it is asked for and hands back that same
     * instance afterwards.
     */
    public static TypeHandler getInstance() {
        if (instance == null) {
            instance = new TypeHandler();
        }

        return instance;
    }
}
