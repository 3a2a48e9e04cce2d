/*
 * Maps every HTTP path under /telecom to a handler from one of two singleton classes.
 * TelecomHandler serves telecom equipment records, their station assignments, pictures and files.
 * TelecomSituationHandler serves situations, last situations and equipment types. The layout
 * repeats the /sim routes without the subscription paths. The routes exist only after getRoutes
 * has been called with the router and the shared Vertx instance.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.materiel.handler.TelecomHandler;
import fr.belrabex.apigateway.materiel.handler.TelecomSituationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class TelecomRoutes {
    /**
     * Prefix joined onto every path below. Reassigning it before getRoutes runs would change every
     * path.
     */
    private static String MATERIEL_TELECOM_ROUTE = "/telecom";

    /**
     * Each handler factory runs once here with the Vertx instance passed in, and the route keeps
     * the returned object. A second call registers every path again.
     */
    public static void getRoutes(SwaggerRouter router, Vertx vertx) {

        // For each of the five station types, the two station/... paths and the /:id and bare
        // paths go to TelecomHandler assignment methods. The fifth path, /:siteId/lastSituation,
        // goes to TelecomSituationHandler.
        router.get(MATERIEL_TELECOM_ROUTE + "/hydrometry/station/:id/:siteId").handler(TelecomHandler.getInstance().getAssignmentHydrometryTelecom(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/hydrometry/station/:id").handler(TelecomHandler.getInstance().getAssignmentHydrometryTelecoms(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/hydrometry/:id").handler(TelecomHandler.getInstance().getAssignmentHydrometry(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/hydrometry").handler(TelecomHandler.getInstance().getAssignmentHydrometries(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/hydrometry/:siteId/lastSituation").handler(TelecomSituationHandler.getInstance().getLastSituationHydrometer(vertx));

        // Piezometer block, matching hydrometry in order and handler pairing.
        router.get(MATERIEL_TELECOM_ROUTE + "/piezometer/station/:id/:siteId").handler(TelecomHandler.getInstance().getAssignmentPiezometerTelecom(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/piezometer/station/:id").handler(TelecomHandler.getInstance().getAssignmentPiezometerTelecoms(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/piezometer/:id").handler(TelecomHandler.getInstance().getAssignmentPiezometer(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/piezometer").handler(TelecomHandler.getInstance().getAssignmentPiezometers(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/piezometer/:siteId/lastSituation").handler(TelecomSituationHandler.getInstance().getLastSituationPiezometer(vertx));

        // Pluviometer block, laid out like the blocks above.
        router.get(MATERIEL_TELECOM_ROUTE + "/pluviometer/station/:id/:siteId").handler(TelecomHandler.getInstance().getAssignmentPluviometerTelecom(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/pluviometer/station/:id").handler(TelecomHandler.getInstance().getAssignmentPluviometerTelecoms(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/pluviometer/:id").handler(TelecomHandler.getInstance().getAssignmentPluviometer(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/pluviometer").handler(TelecomHandler.getInstance().getAssignmentPluviometers(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/pluviometer/:siteId/lastSituation").handler(TelecomSituationHandler.getInstance().getLastSituationPluviometer(vertx));

        // Qualitometer block, laid out like the blocks above.
        router.get(MATERIEL_TELECOM_ROUTE + "/qualitometer/station/:id/:siteId").handler(TelecomHandler.getInstance().getAssignmentQualitometerTelecom(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/qualitometer/station/:id").handler(TelecomHandler.getInstance().getAssignmentQualitometerTelecoms(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/qualitometer/:id").handler(TelecomHandler.getInstance().getAssignmentQualitometer(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/qualitometer").handler(TelecomHandler.getInstance().getAssignmentQualitometers(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/qualitometer/:siteId/lastSituation").handler(TelecomSituationHandler.getInstance().getLastSituationQualitometer(vertx));

        // Installation block, the last of the five station types.
        router.get(MATERIEL_TELECOM_ROUTE + "/installation/station/:id/:siteId").handler(TelecomHandler.getInstance().getAssignmentInstallationTelecom(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/installation/station/:id").handler(TelecomHandler.getInstance().getAssignmentInstallationTelecoms(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/installation/:id").handler(TelecomHandler.getInstance().getAssignmentInstallation(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/installation").handler(TelecomHandler.getInstance().getAssignmentInstallations(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/installation/:siteId/lastSituation").handler(TelecomSituationHandler.getInstance().getLastSituationInstallation(vertx));

        // Telecom types are handled by TelecomSituationHandler: GET, DELETE and PUT on /type/:id,
        // and GET and POST on /type.
        router.get(MATERIEL_TELECOM_ROUTE + "/type/:id").handler(TelecomSituationHandler.getInstance().getType(vertx));
        router.delete(MATERIEL_TELECOM_ROUTE + "/type/:id").handler(TelecomSituationHandler.getInstance().deleteType(vertx));
        router.put(MATERIEL_TELECOM_ROUTE + "/type/:id").handler(TelecomSituationHandler.getInstance().updateType(vertx));
        // Declares withEquipmentType as a Boolean query parameter, on the listing route alone.
        router.get(MATERIEL_TELECOM_ROUTE + "/type").queryParameters(new Pair<>("withEquipmentType", Boolean.class)).handler(TelecomSituationHandler.getInstance().getTypes(vertx));
        router.post(MATERIEL_TELECOM_ROUTE + "/type").handler(TelecomSituationHandler.getInstance().createType(vertx));

        // /lastSituation is registered before /:id. A request for /telecom/lastSituation also fits
        // /:id, with the id taken as lastSituation.
        router.get(MATERIEL_TELECOM_ROUTE).handler(TelecomHandler.getInstance().getAll(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/lastSituation").handler(TelecomSituationHandler.getInstance().getAllLastSituation(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/:id").handler(TelecomHandler.getInstance().get(vertx));
        // Last situation of one telecom by its :id, in contrast with the per-site lastSituation
        // paths above, which take :siteId.
        router.get(MATERIEL_TELECOM_ROUTE + "/:id/lastSituation").handler(TelecomSituationHandler.getInstance().getLastSituation(vertx));
        // Creation posts to the bare prefix; update and delete take the telecom :id.
        router.post(MATERIEL_TELECOM_ROUTE).handler(TelecomHandler.getInstance().createTelecom(vertx));
        router.put(MATERIEL_TELECOM_ROUTE + "/:id").handler(TelecomHandler.getInstance().updateTelecom(vertx));
        router.delete(MATERIEL_TELECOM_ROUTE + "/:id").handler(TelecomHandler.getInstance().deleteTelecom(vertx));



        // /situation/:id reads, updates and deletes a single situation record, while
        // /:id/situation lists those of one telecom.
        router.get(MATERIEL_TELECOM_ROUTE + "/situation/:id").handler(TelecomSituationHandler.getInstance().get(vertx));
        router.post(MATERIEL_TELECOM_ROUTE + "/situation").handler(TelecomSituationHandler.getInstance().createTelecomSituation(vertx));
        router.put(MATERIEL_TELECOM_ROUTE + "/situation/:id").handler(TelecomSituationHandler.getInstance().updateTelecomSituation(vertx));
        router.delete(MATERIEL_TELECOM_ROUTE + "/situation/:id").handler(TelecomSituationHandler.getInstance().deleteTelecomSituation(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/:id/situation").handler(TelecomSituationHandler.getInstance().getAll(vertx));
        // Situations looked up by station type, station id and event id, all taken from the path.
        router.get(MATERIEL_TELECOM_ROUTE + "/situation/:stationType/:stationId/event/:eventId").handler(TelecomSituationHandler.getInstance().getByEvent(vertx));


        // Pictures and files are keyed by :code rather than :id.
        router.get(MATERIEL_TELECOM_ROUTE + "/:code/pictures").handler(TelecomHandler.getInstance().getPictureTelecom(vertx));
        router.get(MATERIEL_TELECOM_ROUTE + "/:code/files").handler(TelecomHandler.getInstance().getFilesTelecom(vertx));
    }
}
