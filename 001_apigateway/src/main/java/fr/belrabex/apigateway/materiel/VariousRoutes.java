/*
 * Wires the HTTP paths for miscellaneous equipment onto the Swagger router, sending each path and
 * verb to a handler from one of two singletons: VariousHandler serves equipment records, their
 * assignments to hydrometry, piezometer, pluviometer, qualitometer and installation stations, and
 * their pictures and files, while VariousSituationHandler serves situations, last situations and
 * equipment types. Each handler factory runs once here, at registration, and the Handler it
 * returns is reused for every matching request. Routes are tried in registration order, so literal
 * paths are added before parameter paths that could also match them.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.materiel.handler.VariousHandler;
import fr.belrabex.apigateway.materiel.handler.VariousSituationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class VariousRoutes {

    /**
     * Prefix shared by every path below; changing it moves the whole group of endpoints.
     */
    private static String MATERIEL_VARIOUS_ROUTE = "/variousMateriel";

    /**
     * Meant to run once while the router is built; a second call would register every route again
     * behind the first copies.
     */
    public static void getRoutes(SwaggerRouter router, Vertx vertx) {
        router.get(MATERIEL_VARIOUS_ROUTE + "/hydrometry").handler(VariousHandler.getInstance().getAssignmentHydrometries(vertx));
        // Registered before the station routes, so "/hydrometry/station" with nothing after it
        // lands here with id "station", while "/hydrometry/station/12" has one more segment and
        // falls through to the next route.
        router.get(MATERIEL_VARIOUS_ROUTE + "/hydrometry/:id").handler(VariousHandler.getInstance().getAssignmentHydrometry(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/hydrometry/station/:id").handler(VariousHandler.getInstance().getAssignmentHydrometryVariouses(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/hydrometry/station/:id/:siteId").handler(VariousHandler.getInstance().getAssignmentHydrometryVarious(vertx));
        // Keyed by siteId; "/hydrometry/7/lastSituation" gives siteId 7, but
        // "/hydrometry/station/lastSituation" is taken first by the station route above with id
        // "lastSituation".
        router.get(MATERIEL_VARIOUS_ROUTE + "/hydrometry/:siteId/lastSituation").handler(VariousSituationHandler.getInstance().getLastSituationHydrometer(vertx));

        // The same five-route pattern and ordering repeat for piezometers, pluviometers,
        // qualitometers and installations.
        router.get(MATERIEL_VARIOUS_ROUTE + "/piezometer").handler(VariousHandler.getInstance().getAssignmentPiezometers(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/piezometer/:id").handler(VariousHandler.getInstance().getAssignmentPiezometer(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/piezometer/station/:id").handler(VariousHandler.getInstance().getAssignmentPiezometerVariouses(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/piezometer/station/:id/:siteId").handler(VariousHandler.getInstance().getAssignmentPiezometerVarious(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/piezometer/:siteId/lastSituation").handler(VariousSituationHandler.getInstance().getLastSituationPiezometer(vertx));

        router.get(MATERIEL_VARIOUS_ROUTE + "/pluviometer").handler(VariousHandler.getInstance().getAssignmentPluviometers(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/pluviometer/:id").handler(VariousHandler.getInstance().getAssignmentPluviometer(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/pluviometer/station/:id").handler(VariousHandler.getInstance().getAssignmentPluviometerVariouses(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/pluviometer/station/:id/:siteId").handler(VariousHandler.getInstance().getAssignmentPluviometerVarious(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/pluviometer/:siteId/lastSituation").handler(VariousSituationHandler.getInstance().getLastSituationPluviometer(vertx));

        router.get(MATERIEL_VARIOUS_ROUTE + "/qualitometer").handler(VariousHandler.getInstance().getAssignmentQualitometers(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/qualitometer/:id").handler(VariousHandler.getInstance().getAssignmentQualitometer(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/qualitometer/station/:id").handler(VariousHandler.getInstance().getAssignmentQualitometerVariouses(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/qualitometer/station/:id/:siteId").handler(VariousHandler.getInstance().getAssignmentQualitometerVarious(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/qualitometer/:siteId/lastSituation").handler(VariousSituationHandler.getInstance().getLastSituationQualitometer(vertx));

        router.get(MATERIEL_VARIOUS_ROUTE + "/installation").handler(VariousHandler.getInstance().getAssignmentInstallations(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/installation/:id").handler(VariousHandler.getInstance().getAssignmentInstallation(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/installation/station/:id").handler(VariousHandler.getInstance().getAssignmentInstallationVariouses(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/installation/station/:id/:siteId").handler(VariousHandler.getInstance().getAssignmentInstallationVarious(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/installation/:siteId/lastSituation").handler(VariousSituationHandler.getInstance().getLastSituationInstallation(vertx));

        router.get(MATERIEL_VARIOUS_ROUTE + "/type/:id").handler(VariousSituationHandler.getInstance().getType(vertx));
        router.delete(MATERIEL_VARIOUS_ROUTE + "/type/:id").handler(VariousSituationHandler.getInstance().deleteType(vertx));
        router.put(MATERIEL_VARIOUS_ROUTE + "/type/:id").handler(VariousSituationHandler.getInstance().updateType(vertx));
        // Sits before the generic "/:id" route, so GET "/variousMateriel/type" reaches getTypes
        // instead of being read as an equipment whose id is "type".
        router.get(MATERIEL_VARIOUS_ROUTE + "/type").handler(VariousSituationHandler.getInstance().getTypes(vertx));
        router.post(MATERIEL_VARIOUS_ROUTE + "/type").handler(VariousSituationHandler.getInstance().createType(vertx));

        router.get(MATERIEL_VARIOUS_ROUTE).handler(VariousHandler.getInstance().getAll(vertx));
        // Also ahead of "/:id", so "/variousMateriel/lastSituation" returns all last situations
        // rather than looking up an equipment with id "lastSituation".
        router.get(MATERIEL_VARIOUS_ROUTE + "/lastSituation").handler(VariousSituationHandler.getInstance().getAllLastSituation(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/:id").handler(VariousHandler.getInstance().get(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/:id/lastSituation").handler(VariousSituationHandler.getInstance().getLastSituation(vertx));
        router.post(MATERIEL_VARIOUS_ROUTE).handler(VariousHandler.getInstance().createVarious(vertx));
        router.put(MATERIEL_VARIOUS_ROUTE + "/:id").handler(VariousHandler.getInstance().updateVarious(vertx));
        router.delete(MATERIEL_VARIOUS_ROUTE + "/:id").handler(VariousHandler.getInstance().deleteVarious(vertx));

        // Two segments, so the one-segment "/:id" routes cannot catch it; only
        // "/situation/lastSituation" collides, going to the earlier "/:id/lastSituation" route
        // with id "situation".
        router.get(MATERIEL_VARIOUS_ROUTE + "/situation/:id").handler(VariousSituationHandler.getInstance().get(vertx));
        router.post(MATERIEL_VARIOUS_ROUTE + "/situation").handler(VariousSituationHandler.getInstance().createVariousSituation(vertx));
        router.post(MATERIEL_VARIOUS_ROUTE + "/situations").handler(VariousSituationHandler.getInstance().createAllVariousSituation(vertx));
        router.put(MATERIEL_VARIOUS_ROUTE + "/situation/:id").handler(VariousSituationHandler.getInstance().updateVariousSituation(vertx));
        router.delete(MATERIEL_VARIOUS_ROUTE + "/situation/:id").handler(VariousSituationHandler.getInstance().deleteVariousSituation(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/:id/situation").handler(VariousSituationHandler.getInstance().getAll(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/situation/:stationType/:stationId/event/:eventId").handler(VariousSituationHandler.getInstance().getByEvent(vertx));

        // Named ":code" rather than ":id"; matching is by position, so the name only sets which
        // parameter the handler reads.
        router.get(MATERIEL_VARIOUS_ROUTE + "/:code/pictures").handler(VariousHandler.getInstance().getPictureVarious(vertx));
        router.get(MATERIEL_VARIOUS_ROUTE + "/:code/files").handler(VariousHandler.getInstance().getFilesVarious(vertx));
    }
}
