/*
 * Builds Vert.x request handlers that check the caller and then either publish a statistic event
 * or fetch statistics over RabbitMQ. Every handler first resolves the user from the request
 * headers through Authorized.getUser and answers 403 when none is found. Write handlers turn the
 * JSON body into a statistic string with StatisticUtils.createStatistics, send it as a topic
 * message and reply 200 at once. Read handlers send an empty RPC request and relay the reply body
 * as the HTTP response. One lazily created instance is shared by the routers.
 */
package fr.belrabex.apigateway.statisticApplication.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.application.constants.StatisticEventTypeConstants;
import fr.belrabex.rabbitmq.api.application.constants.StatisticModuleConstants;
import fr.belrabex.rabbitmq.api.application.utils.StatisticUtils;
import fr.belrabex.rabbitmq.api.constant.ApplicationStatisticRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

public class StatisticApplicationHandler {

    /**
     * Holds the instance that getInstance creates on its first call and returns on every later
     * call.
     */
    private static StatisticApplicationHandler instance;

    /**
     * Each of these three methods only picks a module constant and delegates to addUsageStatistic,
     * so all usage events share one code path.
     */
    public Handler<RoutingContext> addQualityUsageStatistic(Vertx vertx) {
        return addUsageStatistic(vertx, StatisticModuleConstants.QUALTIY());
    }

    public Handler<RoutingContext> addPiezometryUsageStatistic(Vertx vertx) {
        return addUsageStatistic(vertx, StatisticModuleConstants.PIEZOMETRY());
    }

    public Handler<RoutingContext> addCCEUsageStatistic(Vertx vertx) {
        return addUsageStatistic(vertx, StatisticModuleConstants.CCE());
    }

    public Handler<RoutingContext> addUsageStatistic(Vertx vertx, String module) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Combines the module chosen by the calling method with the body's "function"
                // field. For example, a quality handler receiving {"function":"f"} yields a USAGE
                // event for the QUALTIY module carrying "f".
                String value = StatisticUtils.createStatistics(user, StatisticEventTypeConstants.USAGE(), module, r.getBodyAsJson().getString("function"));
                RabbitmqUtil.sendTopic(ApplicationStatisticRouting.STATISTIC_USAGE_CREATE(), value);
                // The 200 is sent as soon as sendTopic returns, without waiting for any answer
                // from a consumer.
                r.response().setStatusCode(200).end();
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> addUserCGUStatistic(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Unlike the usage path, the event type, module and version all come from the
                // request body. The result goes to the user-statistic routing key rather than the
                // usage one.
                String value = StatisticUtils.createStatistics(user, r.getBodyAsJson().getString("eventType"), r.getBodyAsJson().getString("module"), r.getBodyAsJson().getString("version"));
                RabbitmqUtil.sendTopic(ApplicationStatisticRouting.STATISTIC_USER_CREATE(), value);
                r.response().setStatusCode(200).end();
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getUsageStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The empty payload asks for all usage statistics. The HTTP response is ended only
                // inside the RPC callback, with the reply body passed through unchanged.
                RabbitmqUtil.sendRPC(ApplicationStatisticRouting.STATISTIC_USAGE_ALL_READ(), "", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getUserStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ApplicationStatisticRouting.STATISTIC_USER_ALL_READ(), "", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getCmsStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ApplicationStatisticRouting.STATISTIC_CMS_ALL_READ(), "", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getStationsStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ApplicationStatisticRouting.STATISTIC_STATION_ALL_READ(), "", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public static StatisticApplicationHandler getInstance() {
        if (instance == null) {
            instance = new StatisticApplicationHandler();
        }
        return instance;
    }
}
