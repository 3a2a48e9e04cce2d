/*
 * Provides the handler that forwards a trend query to the statistics service over RabbitMQ RPC and
 * returns its reply. Callers for whom Authorized.getUser finds no user get 403, and one lazily
 * created instance is shared.
 */
package fr.belrabex.apigateway.statistics.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.StatisticsRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class StatisticsHandler {

    private static StatisticsHandler instance;

    public Handler<RoutingContext> getHypeTrends(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The JSON request body is re-encoded as it is and becomes the RPC payload, so the
                // gateway adds no fields of its own to the query.
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(StatisticsRouting.STATISTICS_HYPE_TREND(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public static StatisticsHandler getInstance() {
        if (instance == null) {
            instance = new StatisticsHandler();
        }
        return instance;
    }
}
