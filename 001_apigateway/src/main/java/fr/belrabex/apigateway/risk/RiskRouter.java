/*
 * Declares the risk endpoints of the gateway by binding HTTP methods and paths on a SwaggerRouter
 * to request handlers built by the shared RiskHandler instance. Each handler factory receives the
 * Vertx instance held by this router, and getRoute returns "/risk" as the base route name.
 */
package fr.belrabex.apigateway.risk;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.risk.handler.RiskHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class RiskRouter extends IRouter {

    /**
     * The Vertx instance goes to the parent constructor, and implementRoutes later reads it
     * through the inherited vertx field to pass it to every handler factory.
     */
    public RiskRouter(Vertx vertx){
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // This is the only route here that declares a query parameter, naming "departments" as a
        // String in a name-type Pair.
        router.get("/arrest")
                .queryParameters(new Pair<>("departments", String.class))
                .handler(RiskHandler.getInstance().getArrests(vertx));
        router.get("/vigilance")
                .handler(RiskHandler.getInstance().getVigilances(vertx));
        // POST is used for this read because the handler forwards the JSON request body as the RPC
        // payload.
        router.post("/pollution/source/activites")
                .handler(RiskHandler.getInstance().getPollutionActivities(vertx));
        router.get("/pollution/source/parameters/:activityCode")
                .handler(RiskHandler.getInstance().getPollutionSourceParameters(vertx));
        router.post("/testMail")
                .handler(RiskHandler.getInstance().testAlertMail(vertx));
        router.get("/rseau/dashboard")
                .handler(RiskHandler.getInstance().getRSEauDashboard(vertx));
        router.post("/rseau/doses")
                .handler(RiskHandler.getInstance().setRSEauSGDose(vertx));
        router.get("/rseau/history")
                .handler(RiskHandler.getInstance().getRSEauHistory(vertx));
        // This shares its path with the GET history route, so only the HTTP method decides between
        // reading and purging.
        router.delete("/rseau/history")
                .handler(RiskHandler.getInstance().purgeRSEauHistory(vertx));
        router.post("/genericMeasures")
                .handler(RiskHandler.getInstance().getGenericMeasures(vertx));
        router.put("/genericMeasures")
                .handler(RiskHandler.getInstance().setGenericMeasures(vertx));
    }

    @Override
    public String getRoute() {
        return "/risk";
    }

}
