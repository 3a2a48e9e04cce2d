/*
 * Maps the HTTP routes under /qualitometer to handler factories. Most come from
 * QualitometerHandler; event routes go to QualitometerEventHandler, superpositions to
 * SuperpositionHandler, and some operation and campaign routes go to OperationHandler,
 * QualitometerOperationHandler and CampaignHandler. Handlers are built once at registration with
 * the Vert.x instance from IRouter. Some routes also declare their query parameters to the
 * SwaggerRouter as name-and-type pairs. The fixed collection paths come first, then the
 * superposition block, then the per-station /:id paths, then the writes.
 */
package fr.belrabex.apigateway.qualitometer;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.campaign.handler.CampaignHandler;
import fr.belrabex.apigateway.operation.handler.OperationHandler;
import fr.belrabex.apigateway.qualitometer.handler.QualitometerEventHandler;
import fr.belrabex.apigateway.qualitometer.handler.QualitometerHandler;
import fr.belrabex.apigateway.qualitometer.handler.QualitometerOperationHandler;
import fr.belrabex.apigateway.qualitometer.handler.SuperpositionHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class QualitometerRouter extends IRouter {

    public QualitometerRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Declares four optional query parameters with their types for the list route; getAll does
        // the actual reading of them.
        router.get("/").queryParameters(new Pair<>("limit", Integer.class), new Pair<>("search", String.class), new Pair<>("position", String.class),
                new Pair<>("lightMode", Boolean.class)).handler(QualitometerHandler.getInstance().getAll(vertx));
        router.get("/listSpecific").handler(QualitometerHandler.getInstance().getListSpecific(vertx));
        router.get("/geoOutput").handler(QualitometerHandler.getInstance().getAllWithGeoOutput(vertx));
        // POST is used for lookups by several ids so that the id list travels in the body rather
        // than in the URL.
        router.post("/byIds").handler(QualitometerHandler.getInstance().getAllByIds(vertx));
        router.post("/materiels").handler(QualitometerHandler.getInstance().getMaterielsByQualitometers(vertx));
        router.get("/allEvents").handler(QualitometerEventHandler.getInstance().getAllEvents(vertx));
        router.get("/eventsToClose").handler(QualitometerEventHandler.getInstance().getEventsToClose(vertx));
        router.get("/types").handler(QualitometerHandler.getInstance().getTypes(vertx));
        router.get("/link").handler(QualitometerHandler.getInstance().getStationLinks(vertx));
        router.get("/campaign").handler(QualitometerHandler.getInstance().getCampaigns(vertx));
        // A POST that reads data: the situation query goes to SuperpositionHandler with its
        // criteria in the body.
        router.post("/situation").handler(SuperpositionHandler.getInstance().getSituation(vertx));

        // Superposition entries are keyed by :code rather than :id and have their own full read,
        // create, update and delete set.
        router.get("/superposition").handler(SuperpositionHandler.getInstance().getAll(vertx));
        router.get("/superposition/:code").handler(SuperpositionHandler.getInstance().get(vertx));
        router.post("/superposition").handler(SuperpositionHandler.getInstance().create(vertx));
        router.put("/superposition/:code").handler(SuperpositionHandler.getInstance().update(vertx));
        router.delete("/superposition/:code").handler(SuperpositionHandler.getInstance().delete(vertx));

        router.get("/states").handler(QualitometerHandler.getInstance().getAllQualityStates(vertx));
        router.get("/link/:id/station").handler(QualitometerHandler.getInstance().getStationLinkOnly(vertx));
        router.post("/search/states").handler(QualitometerHandler.getInstance().searchStates(vertx));
        router.get("/networkLink").handler(QualitometerHandler.getInstance().getAllNetworkLinks(vertx));
        router.get("/point").handler(QualitometerHandler.getInstance().getUniqPoints(vertx));
        // codeQualito is declared as a String array, so the client may repeat it to filter on
        // several stations.
        router.get("/taxon/:code").queryParameters(new Pair<>("codeQualito", String[].class)).handler(QualitometerHandler.getInstance().getByTaxon(vertx));
        // startDate and endDate are declared as Long values for the job lookup.
        router.get("/job/:name").queryParameters(new Pair<>("startDate", Long.class), new Pair<>("endDate", Long.class)).handler(QualitometerHandler.getInstance().getByJob(vertx));

        // The pattern /:id matches any single segment, so literal single-segment paths such as
        // /types, /states and /point are registered above it.
        router.get("/:id").handler(QualitometerHandler.getInstance().get(vertx));
        router.get("/:id/watermass").handler(QualitometerHandler.getInstance().getWaterMass(vertx));
        router.get("/:id/states").handler(QualitometerHandler.getInstance().getStates(vertx));
        router.put("/:id/states").handler(QualitometerHandler.getInstance().updateQualitometerState(vertx));
        router.post("/:id/states").handler(QualitometerHandler.getInstance().createQualitometerState(vertx));
        router.delete("/:id/states").handler(QualitometerHandler.getInstance().deleteQualitometerState(vertx));
        // /allStates replaces a station's states in one request, while /:id/states handles them
        // one at a time with PUT, POST and DELETE.
        router.put("/:id/allStates").handler(QualitometerHandler.getInstance().updateStates(vertx));
        // The station campaign lookup is served by CampaignHandler, built with the fixed argument
        // 3L.
        router.get("/:id/campaign").handler(CampaignHandler.getInstance().getByStation(vertx, 3L));
        router.get("/:id/network").handler(QualitometerHandler.getInstance().getNetworks(vertx));
        router.get("/:id/networkLink").handler(QualitometerHandler.getInstance().getNetworksLinks(vertx));
        router.post("/:id/networkLink").handler(QualitometerHandler.getInstance().insertNetworksLinks(vertx));
        router.get("/:id/contributor").handler(QualitometerHandler.getInstance().getContributors(vertx));
        router.get("/:id/location").handler(QualitometerHandler.getInstance().getLocations(vertx));
        router.get("/:id/operation").handler(QualitometerHandler.getInstance().getOperations(vertx));
        // Both the list path and the /:code path use the same getOperations handler.
        router.get("/:id/operation/:code").handler(QualitometerHandler.getInstance().getOperations(vertx));
        // Environmental conditions nest under a qualitometer and an operation, named
        // :idQualitometer and :idOperation for OperationHandler.
        router.get("/:idQualitometer/operation/:idOperation/environmentalCondition").handler(OperationHandler.getInstance().getEnvironmentalCondition(vertx));
        router.post("/:idQualitometer/operation/:idOperation/environmentalCondition").handler(OperationHandler.getInstance().createEnvironmentalCondition(vertx));
        router.put("/:idQualitometer/operation/:idOperation/environmentalCondition/:idCondition").handler(OperationHandler.getInstance().updateEnvironmentalCondition(vertx));
        router.delete("/:idQualitometer/operation/:idOperation/environmentalCondition/:idCondition").handler(OperationHandler.getInstance().deleteEnvironmentalCondition(vertx));
        router.get("/campaign/:id/operation").handler(QualitometerOperationHandler.getInstance().getOperationByCampaign(vertx));
        router.get("/:qualitometerId/sample/:sampleId").handler(QualitometerHandler.getInstance().getSample(vertx));
        router.get("/:id/point").handler(QualitometerHandler.getInstance().getPoints(vertx));
        router.get("/:id/event").handler(QualitometerEventHandler.getInstance().getEvents(vertx));
        router.get("/:id/event/:eventId").handler(QualitometerEventHandler.getInstance().getEvent(vertx));
        router.delete("/:id/event/:eventId").handler(QualitometerEventHandler.getInstance().deleteEvent(vertx));
        // idOperations is declared as a String array for the calculation route.
        router.get("/calculate/:id").queryParameters(new Pair<>("idOperations", String[].class)).handler(QualitometerHandler.getInstance().executeCalculateParameter(vertx));

        router.post("/").handler(QualitometerHandler.getInstance().create(vertx));
        router.put("/").handler(QualitometerHandler.getInstance().update(vertx));
        router.put("/links").handler(QualitometerHandler.getInstance().updateLinks(vertx));
        router.delete("/").handler(QualitometerHandler.getInstance().delete(vertx));
        // A single handler serves event creation here and event update on the PUT route below; the
        // two are told apart only by the boolean flag, true here and false there.
        router.post("/:id/event").handler(QualitometerEventHandler.getInstance().addOrUpdateEvent(vertx, true));
        router.post("/:id/event/:eventId/facebook").handler(QualitometerEventHandler.getInstance().facebookPublish(vertx));
        router.put("/:id/event/:eventId").handler(QualitometerEventHandler.getInstance().addOrUpdateEvent(vertx, false));
        // Like the production-unit mail route, the first segment is named :stationId.
        router.post("/:stationId/event/:eventId/mail").handler(QualitometerEventHandler.getInstance().sendEvent(vertx));
        router.put("/:id/contact").handler(QualitometerHandler.getInstance().updateContact(vertx));
        router.put("/:id/localisation").handler(QualitometerHandler.getInstance().updateLocalisation(vertx));
        router.get("/:id/sample").handler(QualitometerHandler.getInstance().getAllSampleByStation(vertx));
        // The route takes two path values, :id and :bss, both used to look up the station's
        // producers.
        router.get("/:id/:bss/producers").handler(QualitometerHandler.getInstance().getStationProducers(vertx));

    }

    @Override
    public String getRoute() {
        // Prefix for every path registered in implementRoutes.
        return "/qualitometer";
    }

}
