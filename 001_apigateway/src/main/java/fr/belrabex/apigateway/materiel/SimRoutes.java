/*
 * Maps every HTTP path under /sim to a handler object taken from one of three singleton handler
 * classes. SimHandler serves SIM records, their station assignments, linked subscriptions,
 * pictures and files. SimSituationHandler serves situations, last situations and SIM types.
 * SubscriptionHandler serves the creation and closing of SIM–subscription links. Nothing is routed
 * until getRoutes is called with the application's router and Vertx instance.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.materiel.handler.SimHandler;
import fr.belrabex.apigateway.materiel.handler.SimSituationHandler;
import fr.belrabex.apigateway.materiel.handler.SubscriptionHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class SimRoutes {
    /**
     * Prefix joined onto every path below. It is not final, so a new value assigned before
     * getRoutes runs would move every registered path.
     */
    private static String MATERIEL_SIM_ROUTE = "/sim";

    /**
     * Each handler factory is called exactly once per invocation, with the shared Vertx instance,
     * and the object it returns is what the route keeps. Calling this method twice registers every
     * path a second time.
     */
    public static void getRoutes(SwaggerRouter router, Vertx vertx) {
        // The same five routes repeat for each of the five station types. station/:id/:siteId and
        // station/:id go to the assignment handlers, /:id and the bare type path go to the
        // per-type assignment handlers, and /:siteId/lastSituation goes to SimSituationHandler.
        router.get(MATERIEL_SIM_ROUTE + "/hydrometry/station/:id/:siteId").handler(SimHandler.getInstance().getAssignmentHydrometrySim(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/hydrometry/station/:id").handler(SimHandler.getInstance().getAssignmentHydrometrySims(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/hydrometry/:id").handler(SimHandler.getInstance().getAssignmentHydrometry(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/hydrometry").handler(SimHandler.getInstance().getAssignmentHydrometries(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/hydrometry/:siteId/lastSituation").handler(SimSituationHandler.getInstance().getLastSituationHydrometer(vertx));

        // Piezometer block, in the same order and with the same handler pairing as hydrometry.
        router.get(MATERIEL_SIM_ROUTE + "/piezometer/station/:id/:siteId").handler(SimHandler.getInstance().getAssignmentPiezometerSim(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/piezometer/station/:id").handler(SimHandler.getInstance().getAssignmentPiezometerSims(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/piezometer/:id").handler(SimHandler.getInstance().getAssignmentPiezometer(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/piezometer").handler(SimHandler.getInstance().getAssignmentPiezometers(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/piezometer/:siteId/lastSituation").handler(SimSituationHandler.getInstance().getLastSituationPiezometer(vertx));

        // Pluviometer block, laid out like the blocks above.
        router.get(MATERIEL_SIM_ROUTE + "/pluviometer/station/:id/:siteId").handler(SimHandler.getInstance().getAssignmentPluviometerSim(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/pluviometer/station/:id").handler(SimHandler.getInstance().getAssignmentPluviometerSims(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/pluviometer/:id").handler(SimHandler.getInstance().getAssignmentPluviometer(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/pluviometer").handler(SimHandler.getInstance().getAssignmentPluviometers(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/pluviometer/:siteId/lastSituation").handler(SimSituationHandler.getInstance().getLastSituationPluviometer(vertx));

        // Qualitometer block, laid out like the blocks above.
        router.get(MATERIEL_SIM_ROUTE + "/qualitometer/station/:id/:siteId").handler(SimHandler.getInstance().getAssignmentQualitometerSim(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/qualitometer/station/:id").handler(SimHandler.getInstance().getAssignmentQualitometerSims(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/qualitometer/:id").handler(SimHandler.getInstance().getAssignmentQualitometer(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/qualitometer").handler(SimHandler.getInstance().getAssignmentQualitometers(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/qualitometer/:siteId/lastSituation").handler(SimSituationHandler.getInstance().getLastSituationQualitometer(vertx));

        // Installation block, the last of the five station types.
        router.get(MATERIEL_SIM_ROUTE + "/installation/station/:id/:siteId").handler(SimHandler.getInstance().getAssignmentInstallationSim(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/installation/station/:id").handler(SimHandler.getInstance().getAssignmentInstallationSims(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/installation/:id").handler(SimHandler.getInstance().getAssignmentInstallation(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/installation").handler(SimHandler.getInstance().getAssignmentInstallations(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/installation/:siteId/lastSituation").handler(SimSituationHandler.getInstance().getLastSituationInstallation(vertx));

        // SIM types are read and written through SimSituationHandler rather than SimHandler.
        // /type/:id takes GET, DELETE and PUT, and /type takes GET and POST.
        router.get(MATERIEL_SIM_ROUTE + "/type/:id").handler(SimSituationHandler.getInstance().getType(vertx));
        router.delete(MATERIEL_SIM_ROUTE + "/type/:id").handler(SimSituationHandler.getInstance().deleteType(vertx));
        router.put(MATERIEL_SIM_ROUTE + "/type/:id").handler(SimSituationHandler.getInstance().updateType(vertx));
        // The Pair names the withEquipmentType query parameter and gives Boolean as its type,
        // declaring it on the type listing route only.
        router.get(MATERIEL_SIM_ROUTE + "/type").queryParameters(new Pair<>("withEquipmentType", Boolean.class)).handler(SimSituationHandler.getInstance().getTypes(vertx));
        router.post(MATERIEL_SIM_ROUTE + "/type").handler(SimSituationHandler.getInstance().createType(vertx));

        // The literal paths /subscription/lastSituation and /lastSituation are registered before
        // /:id. A request for /sim/lastSituation fits the /:id shape too, with id set to
        // lastSituation.
        router.get(MATERIEL_SIM_ROUTE).handler(SimHandler.getInstance().getAll(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/subscription/lastSituation").handler(SimSituationHandler.getInstance().getAllSubscriptionLastSituation(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/lastSituation").handler(SimSituationHandler.getInstance().getAllLastSituation(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/:id").handler(SimHandler.getInstance().get(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/:id/subscription").handler(SimHandler.getInstance().getAllSubscription(vertx));
        // The literal withSubscription segment comes first here, unlike the /:id/... paths around
        // it.
        router.get(MATERIEL_SIM_ROUTE + "/withSubscription/:id").handler(SimHandler.getInstance().getSimWithSubscription(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/:id/lastSituation").handler(SimSituationHandler.getInstance().getLastSituation(vertx));
        // Creation posts to the bare prefix; update and delete address one SIM by :id.
        router.post(MATERIEL_SIM_ROUTE).handler(SimHandler.getInstance().createSim(vertx));
        router.put(MATERIEL_SIM_ROUTE + "/:id").handler(SimHandler.getInstance().updateSim(vertx));
        router.delete(MATERIEL_SIM_ROUTE + "/:id").handler(SimHandler.getInstance().deleteSim(vertx));



        // Situation records use /situation/:id for single-record reads and writes, while
        // /:id/situation lists the situations of one SIM.
        router.get(MATERIEL_SIM_ROUTE + "/situation/:id").handler(SimSituationHandler.getInstance().get(vertx));
        router.post(MATERIEL_SIM_ROUTE + "/situation").handler(SimSituationHandler.getInstance().createSimSituation(vertx));
        router.put(MATERIEL_SIM_ROUTE + "/situation/:id").handler(SimSituationHandler.getInstance().updateSimSituation(vertx));
        router.delete(MATERIEL_SIM_ROUTE + "/situation/:id").handler(SimSituationHandler.getInstance().deleteSimSituation(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/:id/situation").handler(SimSituationHandler.getInstance().getAll(vertx));
        // Looks up situations by three path values: a station type, a station id and an event id.
        router.get(MATERIEL_SIM_ROUTE + "/situation/:stationType/:stationId/event/:eventId").handler(SimSituationHandler.getInstance().getByEvent(vertx));

        // Links between a SIM and a subscription are created here and the latest one is closed by
        // SIM :id, both through SubscriptionHandler.
        router.post(MATERIEL_SIM_ROUTE + "/simSubscription").handler(SubscriptionHandler.getInstance().createSimSubscription(vertx));
        router.put(MATERIEL_SIM_ROUTE + "/closeLastSubscription/:id").handler(SubscriptionHandler.getInstance().closeLastSimSubscription(vertx));


        // These two routes name their parameter :code, not :id, and pass it to SimHandler for
        // pictures and files.
        router.get(MATERIEL_SIM_ROUTE + "/:code/pictures").handler(SimHandler.getInstance().getPictureSim(vertx));
        router.get(MATERIEL_SIM_ROUTE + "/:code/files").handler(SimHandler.getInstance().getFilesSim(vertx));
    }
}
