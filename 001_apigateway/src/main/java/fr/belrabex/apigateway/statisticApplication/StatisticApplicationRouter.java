/*
 * Registers the HTTP endpoints for application statistics on a SwaggerRouter, each bound to a
 * handler built by the shared StatisticApplicationHandler instance. Four GET paths read usage,
 * station, user and CMS statistics, and four POST paths record either a usage event for one of
 * three modules or a terms-of-use event for a user.
 */
package fr.belrabex.apigateway.statisticApplication;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.statisticApplication.handler.StatisticApplicationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class StatisticApplicationRouter extends IRouter{

    public StatisticApplicationRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        router.get("/usage")
                .handler(StatisticApplicationHandler.getInstance().getUsageStatistics(vertx));
        router.get("/station")
                .handler(StatisticApplicationHandler.getInstance().getStationsStatistics(vertx));
        router.get("/user")
                .handler(StatisticApplicationHandler.getInstance().getUserStatistics(vertx));
        router.get("/cms")
                .handler(StatisticApplicationHandler.getInstance().getCmsStatistics(vertx));
        // Only the POST routes declare a 200 "Ok" response pair, and they do so before the handler
        // is attached.
        router.post("/usage/piezometry")
                .responses(new Pair<>(200, "Ok"))
                .handler(StatisticApplicationHandler.getInstance().addPiezometryUsageStatistic(vertx));
        router.post("/usage/quality")
                .responses(new Pair<>(200, "Ok"))
                .handler(StatisticApplicationHandler.getInstance().addQualityUsageStatistic(vertx));
        router.post("/usage/coclickeau")
                .responses(new Pair<>(200, "Ok"))
                .handler(StatisticApplicationHandler.getInstance().addCCEUsageStatistic(vertx));
        router.post("/user/cgu")
                .responses(new Pair<>(200, "Ok"))
                .handler(StatisticApplicationHandler.getInstance().addUserCGUStatistic(vertx));
    }

    @Override
    public String getRoute() {
        return "/statisticApplication";
    }
}
