/*
 * Registers the analysis endpoints on a SwaggerRouter, binding each HTTP method and path to a
 * handler built by the shared AnalysisHandler instance, and reports "/analysis" as this router's
 * route. Threshold paths cover read, create, update and delete, and the remaining paths cover
 * search, indices, controls, conformity and quality-indicator results.
 */
package fr.belrabex.apigateway.analysis;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.analysis.handler.AnalysisHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class AnalysisRouter extends IRouter {

    public AnalysisRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // The ":id" segment is parsed as an integer inside the handler, so a non-numeric id fails
        // there, not at registration.
        router.post("/qualityIndicator/results/:id").handler(AnalysisHandler.getInstance().getQualityIndicatorsResults(vertx));
        router.get("/thresholdStation").handler(AnalysisHandler.getInstance().getAllAnalisysThresholdStation(vertx));
        router.get("/thresholdStation/:code/:stationType").handler(AnalysisHandler.getInstance().getAnalisysThresholdStation(vertx));
        router.post("/thresholdStation").handler(AnalysisHandler.getInstance().postAnalysisThresholdStation(vertx));
        router.put("/thresholdStation").handler(AnalysisHandler.getInstance().putAnalysisThresholdStation(vertx));
        router.delete("/thresholdStation").handler(AnalysisHandler.getInstance().deleteAnalysisThresholdStation(vertx));
        // Only this route declares a query parameter, lightMode as a Boolean; the handler copies
        // it into the message only when the client sends it.
        router.post("/").queryParameters(new Pair<>("lightMode", Boolean.class)).handler(AnalysisHandler.getInstance().searchAnalysis(vertx));
        router.post("/searchIndices").handler(AnalysisHandler.getInstance().searchIndices(vertx));
        router.get("/control").handler(AnalysisHandler.getInstance().getAllAnalysisControl(vertx));
        router.post("/conformity").handler(AnalysisHandler.getInstance().getAllAnalysisConformity(vertx));
        router.put("/conformity").handler(AnalysisHandler.getInstance().updateAllAnalysisConformity(vertx));
    }

    @Override
    public String getRoute() {
        return "/analysis";
    }
}
