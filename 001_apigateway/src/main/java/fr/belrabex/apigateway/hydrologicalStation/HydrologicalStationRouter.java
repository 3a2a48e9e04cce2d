/*
 * Binds the HTTP paths of this router to handlers obtained from the singletons of
 * HydrologicalStationHandler, HydrologicalStationEventHandler and CampaignHandler. Each handler is
 * built once, when implementRoutes runs, by calling a factory method with the shared Vertx
 * instance, and every request on that route then reuses it. Station, measure, threshold and
 * contributor routes go to HydrologicalStationHandler, event routes to
 * HydrologicalStationEventHandler, and a station's campaigns to CampaignHandler.
 */
package fr.belrabex.apigateway.hydrologicalStation;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.campaign.handler.CampaignHandler;
import fr.belrabex.apigateway.hydrologicalStation.handler.HydrologicalStationEventHandler;
import fr.belrabex.apigateway.hydrologicalStation.handler.HydrologicalStationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class HydrologicalStationRouter extends IRouter {
    public HydrologicalStationRouter(Vertx vertx) {
        super(vertx);
    }

    /**
     * The first GET / declares its query parameters limit, search and position, with their Java
     * types, as javafx Pair entries. The later /:id/measures route declares startDate and endDate
     * as Integer in the same way.
     */
    @Override
    protected void implementRoutes(SwaggerRouter router) {
        //All
        router.get("/")
            .queryParameters(new Pair<>("limit", Integer.class), new Pair<>("search", String.class), new Pair<>("position", String.class))
            .handler(HydrologicalStationHandler.getInstance().getAll(vertx));
        router.get("/geoOutput").handler(HydrologicalStationHandler.getInstance().getAllWithGeoOutput(vertx));
        router.post("/byIds").handler(HydrologicalStationHandler.getInstance().getAllByIds(vertx));
        router.post("/materiels").handler(HydrologicalStationHandler.getInstance().getMaterielsByHydrologicalStation(vertx));
        router.get("/").handler(HydrologicalStationHandler.getInstance().getAll(vertx));
        router.get("/dataTypes").handler(HydrologicalStationHandler.getInstance().getHydrometryDataTypes(vertx));
        router.get("/allEvents").handler(HydrologicalStationEventHandler.getInstance().getAllEvents(vertx));

        //Measures
        router.get("/:code/measures").queryParameters(new Pair<>("startDate", Integer.class), new Pair<>("endDate", Integer.class)).
            handler(HydrologicalStationHandler.getInstance().getAllMeasures(vertx));
        // GET /measure has one segment and /:code/measures has two, so the two paths cannot match
        // the same request.
        router.get("/measure").handler(HydrologicalStationHandler.getInstance().getSituation(vertx));
        // POST and PUT share this path but go to different handlers, one reading measures and one
        // updating them.
        router.post("/measure/:id/type/:dataType").handler(HydrologicalStationHandler.getInstance().getHydrologicalMeasuresWithTypeAndDates(vertx));
        router.post("/measure/brute").handler(HydrologicalStationHandler.getInstance().getBruteMeasures(vertx));
        router.put("/measure/:id/type/:dataType").handler(HydrologicalStationHandler.getInstance().updateTypeMeasures(vertx));
        router.post("/situation").handler(HydrologicalStationHandler.getInstance().getRawSituation(vertx));

        //Specific
        // The parameter must stay :idCampaign, because getEventsByCampaign reads it under that
        // name.
        router.get("/campaign/:idCampaign/event").handler(HydrologicalStationEventHandler.getInstance().getEventsByCampaign(vertx));
        router.get("/eventsToClose").handler(HydrologicalStationEventHandler.getInstance().getEventsToClose(vertx));

        //Events
        router.get("/:id/event/:eventId").handler(HydrologicalStationEventHandler.getInstance().getEvent(vertx));
        router.delete("/:id/event/:eventId").handler(HydrologicalStationEventHandler.getInstance().deleteEvent(vertx));
        router.get("/:id/event").handler(HydrologicalStationEventHandler.getInstance().getEvents(vertx));
        // The boolean picks the mode of addOrUpdateEvent: true creates an event from the body, and
        // false updates the event numbered by :eventId.
        router.post("/:id/event").handler(HydrologicalStationEventHandler.getInstance().addOrUpdateEvent(vertx, true));
        router.put("/:id/event/:eventId").handler(HydrologicalStationEventHandler.getInstance().addOrUpdateEvent(vertx, false));
        // This route names the station :stationId instead of :id, because sendEvent reads it under
        // that name.
        router.post("/:stationId/event/:eventId/mail").handler(HydrologicalStationEventHandler.getInstance().sendEvent(vertx));

        //Other
        router.put("/:id/contact").handler(HydrologicalStationHandler.getInstance().updateContact(vertx));
        router.put("/:id/localisation").handler(HydrologicalStationHandler.getInstance().updateLocalisation(vertx));
        router.post("/").handler(HydrologicalStationHandler.getInstance().create(vertx));
        router.put("/").handler(HydrologicalStationHandler.getInstance().update(vertx));
        router.put("/links").handler(HydrologicalStationHandler.getInstance().updateLinks(vertx));
        router.delete("/").handler(HydrologicalStationHandler.getInstance().delete(vertx));
        router.get("/observation/last").handler(HydrologicalStationHandler.getInstance().getAllLastObservations(vertx));
        router.post("/observation").handler(HydrologicalStationHandler.getInstance().createObservation(vertx));
        router.get("/threshold").handler(HydrologicalStationHandler.getInstance().getHydrologicalThresholds(vertx));
        router.get("/:id/threshold").handler(HydrologicalStationHandler.getInstance().getHydrologicalThreshold(vertx));
        router.put("/:id/threshold").handler(HydrologicalStationHandler.getInstance().updateHydrologicalThresholds(vertx));

        // Campaigns of one station are served by CampaignHandler; the 4L constant is passed to it
        // unchanged.
        router.get("/:id/campaign").handler(CampaignHandler.getInstance().getByStation(vertx, 4L));

        //Contributors
        router.get("/contributors").handler(HydrologicalStationHandler.getInstance().getAllContributorLinks(vertx));
        // Registered last. Vert.x Web tries routes in the order they were added, so if
        // SwaggerRouter keeps that order, literal one-segment GET paths such as /contributors,
        // /threshold or /measure match before this catch-all. Moving it up could make them be read
        // as a station code.
        router.get("/:code").handler(HydrologicalStationHandler.getInstance().get(vertx));
    }

    /**
     * Base path this router reports through getRoute; the paths registered above are written
     * relative to it.
     */
    @Override
    public String getRoute() {
        return "/hydrologicalStation";
    }
}
