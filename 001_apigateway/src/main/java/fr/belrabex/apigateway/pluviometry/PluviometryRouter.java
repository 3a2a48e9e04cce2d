/*
 * Registers the HTTP endpoints for pluviometers, their measures, normals, thresholds, events and
 * campaigns. Each endpoint binds a method and a relative path to a handler, and the handler comes
 * from a shared singleton: PluviometryHandler, PluviometryEventHandler or CampaignHandler. Each
 * handler factory receives the `vertx` instance inherited from IRouter and returns the request
 * handler that gets attached. getRoute supplies the `/pluviometer` prefix. Fixed single-segment
 * paths are registered ahead of their `:id` counterparts.
 */
package fr.belrabex.apigateway.pluviometry;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.campaign.handler.CampaignHandler;
import fr.belrabex.apigateway.pluviometry.handler.PluviometryEventHandler;
import fr.belrabex.apigateway.pluviometry.handler.PluviometryHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

/**
 * Wires pluviometer routes and uses no state of its own beyond the `vertx` field inherited from
 * IRouter.
 */
public class PluviometryRouter extends IRouter {
    /**
     * Hands the Vertx instance to IRouter, which exposes it as `vertx` inside implementRoutes.
     */
    public PluviometryRouter(Vertx vertx) {
        super(vertx);
    }

    /**
     * Each builder call names a verb and a relative path, can declare query parameters, and then
     * attaches the handler built for this Vertx.
     */
    @Override
    protected void implementRoutes(SwaggerRouter router) {
        //Pluviometer Information
        router.get("/")
                .queryParameters(new Pair<>("limit", Integer.class), new Pair<>("search", String.class),
                        new Pair<>("position", String.class))
                .handler(PluviometryHandler.getInstance().getAllPluviometers(vertx));

        router.get("/networkLink").handler(PluviometryHandler.getInstance().getAllNetworkLink(vertx));
        router.get("/contributors").handler(PluviometryHandler.getInstance().getAllContributorLinks(vertx));
        router.get("/geoOutput").handler(PluviometryHandler.getInstance().getAllWithGeoOutput(vertx));
        router.post("/byIds").handler(PluviometryHandler.getInstance().getAllByIds(vertx));
        router.post("/materiels").handler(PluviometryHandler.getInstance().getMaterielsByPluviometers(vertx));

        router.get("/pluvioWithCampaingsAndEvents").handler(PluviometryHandler.getInstance()
                .getAllPluviometersWithCampaignsAndEvents(vertx));

        router.get("/dataTypes").handler(PluviometryHandler.getInstance().getPluviometryDataTypes(vertx));
        router.post("/").handler(PluviometryHandler.getInstance().createPluviometer(vertx));
        router.put("/").handler(PluviometryHandler.getInstance().updatePluviometer(vertx));
        router.put("/links").handler(PluviometryHandler.getInstance().updateLinks(vertx));
        router.get("/allEvents").handler(PluviometryEventHandler.getInstance().getAll(vertx));
        router.post("/chartMeasures").handler(PluviometryHandler.getInstance().getChartMeasures(vertx));
        router.get("/measure").handler(PluviometryHandler.getInstance().getAllMeasures(vertx));
        router.get("/keyfigure").handler(PluviometryHandler.getInstance().getKeyFigures(vertx));
        router.get("/threshold").handler(PluviometryHandler.getInstance().getPluviometerThresholds(vertx));
        // `/:id` matches any single segment, so the GET literals above it such as `/measure`,
        // `/keyfigure` and `/threshold` come first. A new one-segment GET path belongs above this
        // line.
        router.get("/:id").handler(PluviometryHandler.getInstance().getPluviometer(vertx));
        router.delete("/:id").handler(PluviometryHandler.getInstance().deletePluviometer(vertx));

        // The same path carries two verbs: POST goes to getMeasures and PUT goes to
        // updateMeasures.
        router.post("/:id/measure").handler(PluviometryHandler.getInstance().getMeasures(vertx));
        router.put("/:id/measure").handler(PluviometryHandler.getInstance().updateMeasures(vertx));

        router.get("/:id/normale").handler(PluviometryHandler.getInstance().getNormales(vertx));
        router.put("/:id/normale").handler(PluviometryHandler.getInstance().updateNormales(vertx));

        router.get("/:id/followup").handler(PluviometryHandler.getInstance().getPluviometerFollowUp(vertx));
        router.get("/:id/threshold").handler(PluviometryHandler.getInstance().getPluviometerThreshold(vertx));
        router.put("/:id/threshold").handler(PluviometryHandler.getInstance().updatePluviometerThresholds(vertx));


        //post measures
        router.post("/lastmeasures").handler(PluviometryHandler.getInstance().getLastMeasures(vertx));
        // This path uses the plural `measures` with the id last, unlike `/:id/measure` above, and
        // the two reach different handlers.
        router.post("/measures/:id").handler(PluviometryHandler.getInstance().createMeasures(vertx));

        router.get("/measure/:id/stats").handler(PluviometryHandler.getInstance().getMeasuresStats(vertx));
        router.put("/:id/contact").handler(PluviometryHandler.getInstance().updateContact(vertx));
        router.get("/:id/event").handler(PluviometryEventHandler.getInstance().getByStation(vertx));
        // Routes keyed by both station and event use `:stationId` and `:eventId`, while single-key
        // routes use `:id`. The event handlers read parameters by exactly these names.
        router.get("/:stationId/event/:eventId").handler(PluviometryEventHandler.getInstance().get(vertx));
        router.post("/:id/event").handler(PluviometryEventHandler.getInstance().insert(vertx));
        router.put("/:stationId/event/:eventId").handler(PluviometryEventHandler.getInstance().update(vertx));
        router.delete("/:stationId/event/:eventId").handler(PluviometryEventHandler.getInstance().delete(vertx));
        router.post("/:stationId/event/:eventId/mail").handler(PluviometryEventHandler.getInstance().sendEvent(vertx));

        //campaign
        router.get("/:id/campaign").handler(CampaignHandler.getInstance().getByStation(vertx, 2L));

        //pluviometer event campaign
        router.get("/campaign/:id/event").handler(PluviometryEventHandler.getInstance().getEventsByCampaign(vertx));

        router.post("/situation/stations/type").handler(PluviometryHandler.getInstance().getPluviometerTypeSituation(vertx));
        router.post("/situation/stations/days").handler(PluviometryHandler.getInstance().getPluviometerDaysSituation(vertx));
    }

    @Override
    public String getRoute() {
        // Supplies the `/pluviometer` prefix for every path registered above.
        return "/pluviometer";
    }
}
