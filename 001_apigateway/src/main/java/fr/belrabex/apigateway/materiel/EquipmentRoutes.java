/*
 * Registers the gateway routes under /equipment. They cover equipment assigned to the five station
 * kinds, equipment types, equipment records with duplication and serial-number lookup, situations
 * including a disconnected variant, and pictures and files. Handlers come from EquipmentHandler
 * and EquipmentSituationHandler, each built with the same Vertx. The type routes here are served
 * by EquipmentHandler, and listing and creation use /equipment/ with a trailing slash. Where
 * routes are tried in registration order, overlapping literal and :param segments make the order
 * of calls matter.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.materiel.handler.EquipmentHandler;
import fr.belrabex.apigateway.materiel.handler.EquipmentSituationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class EquipmentRoutes {

    /**
     * Joined to each suffix by plain string concatenation, so every suffix must begin with a
     * slash.
     */
    private static String MATERIEL_EQUIPMENT_ROUTE = "/equipment";

    public static void getRoutes(SwaggerRouter router, Vertx vertx) {

        // For each station kind, station/:id/:siteId goes to the singular ...Equipment handler and
        // station/:id to the plural ...Equipments one. /:id and the bare path go to getAssignmentX
        // and its plural, and /:siteId/lastSituation goes to EquipmentSituationHandler.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/hydrometry/station/:id/:siteId").
                handler(EquipmentHandler.getInstance().getAssignmentHydrometryEquipment(vertx));

        // /equipment/hydrometry/station/lastSituation fits this pattern with id bound to
        // lastSituation. It also fits the later /:siteId/lastSituation with siteId bound to
        // station, and this route is registered first.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/hydrometry/station/:id").
                handler(EquipmentHandler.getInstance().getAssignmentHydrometryEquipments(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/hydrometry/:id").
                handler(EquipmentHandler.getInstance().getAssignmentHydrometry(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/hydrometry").
                handler(EquipmentHandler.getInstance().getAssignmentHydrometries(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/hydrometry/:siteId/lastSituation").
                handler(EquipmentSituationHandler.getInstance().getLastSituationHydrometer(vertx));


        // Same five-route layout as hydrometry, with the piezometer handlers.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/piezometer/station/:id/:siteId").
                handler(EquipmentHandler.getInstance().getAssignmentPiezometerEquipment(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/piezometer/station/:id").
                handler(EquipmentHandler.getInstance().getAssignmentPiezometerEquipments(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/piezometer/:id").
                handler(EquipmentHandler.getInstance().getAssignmentPiezometer(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/piezometer").
                handler(EquipmentHandler.getInstance().getAssignmentPiezometers(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/piezometer/:siteId/lastSituation").
                handler(EquipmentSituationHandler.getInstance().getLastSituationPiezometer(vertx));


        router.get(MATERIEL_EQUIPMENT_ROUTE + "/pluviometer/station/:id/:siteId").
                handler(EquipmentHandler.getInstance().getAssignmentPluviometerEquipment(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/pluviometer/station/:id").
                handler(EquipmentHandler.getInstance().getAssignmentPluviometerEquipments(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/pluviometer/:id").
                handler(EquipmentHandler.getInstance().getAssignmentPluviometer(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/pluviometer").
                handler(EquipmentHandler.getInstance().getAssignmentPluviometers(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/pluviometer/:siteId/lastSituation").
                handler(EquipmentSituationHandler.getInstance().getLastSituationPluviometer(vertx));


        router.get(MATERIEL_EQUIPMENT_ROUTE + "/qualitometer/station/:id/:siteId").
                handler(EquipmentHandler.getInstance().getAssignmentQualitometerEquipment(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/qualitometer/station/:id").
                handler(EquipmentHandler.getInstance().getAssignmentQualitometerEquipments(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/qualitometer/:id").
                handler(EquipmentHandler.getInstance().getAssignmentQualitometer(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/qualitometer").
                handler(EquipmentHandler.getInstance().getAssignmentQualitometers(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/qualitometer/:siteId/lastSituation").
                handler(EquipmentSituationHandler.getInstance().getLastSituationQualitometer(vertx));

        // Installation repeats the layout and the same station-versus-siteId overlap.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/installation/station/:id/:siteId").
                handler(EquipmentHandler.getInstance().getAssignmentInstallationEquipment(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/installation/station/:id").
                handler(EquipmentHandler.getInstance().getAssignmentInstallationEquipments(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/installation/:id").
                handler(EquipmentHandler.getInstance().getAssignmentInstallation(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/installation").
                handler(EquipmentHandler.getInstance().getAssignmentInstallations(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/installation/:siteId/lastSituation").
                handler(EquipmentSituationHandler.getInstance().getLastSituationInstallation(vertx));

        // /equipment/type/7 binds id to 7 and reaches EquipmentHandler.getType.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/type/:id").handler(EquipmentHandler.getInstance().getType(vertx));
        router.delete(MATERIEL_EQUIPMENT_ROUTE + "/type/:id").handler(EquipmentHandler.getInstance().deleteType(vertx));
        router.put(MATERIEL_EQUIPMENT_ROUTE + "/type/:id").handler(EquipmentHandler.getInstance().updateType(vertx));
        // No query parameters are declared here, whereas the central type listing declares
        // withEquipmentType.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/type").handler(EquipmentHandler.getInstance().getTypes(vertx));
        router.post(MATERIEL_EQUIPMENT_ROUTE + "/type").handler(EquipmentHandler.getInstance().createType(vertx));

        // Listing and creation (the POST below) use /equipment/ with a trailing slash, not the
        // bare prefix.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/").handler(EquipmentHandler.getInstance().getAll(vertx));
        // Starts with the literal duplicate, so a one-segment path such as /equipment/5 never
        // reaches it.
        router.post(MATERIEL_EQUIPMENT_ROUTE + "/duplicate/:id").handler(EquipmentHandler.getInstance().duplicate(vertx));
        // Registered before /:id, which would also match /equipment/lastSituation with id bound to
        // lastSituation.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/lastSituation").
                handler(EquipmentSituationHandler.getInstance().getAllLastSituation(vertx));
        // GET /equipment/type is taken earlier by getTypes. /equipment/pictures is only registered
        // for POST, so a GET for it lands here with id bound to pictures.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/:id").handler(EquipmentHandler.getInstance().get(vertx));
        // Two segments, so it does not compete with /:id; /equipment/serialNumber/A1 binds noserie
        // to A1.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/serialNumber/:noserie").handler(EquipmentHandler.getInstance().getBySerialNumber(vertx));
        router.post(MATERIEL_EQUIPMENT_ROUTE + "/").handler(EquipmentHandler.getInstance().create(vertx));
        // PUT and DELETE address one equipment by :id, while creation goes through POST
        // /equipment/ or POST /equipment/pictures.
        router.put(MATERIEL_EQUIPMENT_ROUTE + "/:id").handler(EquipmentHandler.getInstance().update(vertx));
        router.delete(MATERIEL_EQUIPMENT_ROUTE + "/:id").handler(EquipmentHandler.getInstance().delete(vertx));

        router.get(MATERIEL_EQUIPMENT_ROUTE + "/:id/lastSituation").
                handler(EquipmentSituationHandler.getInstance().getLastSituation(vertx));

        // GET /equipment/situation/3 reaches this handler, while /equipment/situation alone falls
        // to /:id above with id bound to situation.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/situation/:id").
                handler(EquipmentSituationHandler.getInstance().get(vertx));
        router.post(MATERIEL_EQUIPMENT_ROUTE + "/situation")
                .handler(EquipmentSituationHandler.getInstance().createEquipmentSituation(vertx));
        router.put(MATERIEL_EQUIPMENT_ROUTE + "/situation/:id").
                handler(EquipmentSituationHandler.getInstance().updateEquipmentSituation(vertx));
        router.delete(MATERIEL_EQUIPMENT_ROUTE + "/situation/:id").
                handler(EquipmentSituationHandler.getInstance().deleteEquipmentSituation(vertx));
        // Its two-segment path keeps it apart from POST /situation.
        router.post(MATERIEL_EQUIPMENT_ROUTE + "/situation/disconnected")
                .handler(EquipmentSituationHandler.getInstance().createEquipmentSituationDisconnected(vertx));
        // Lists the situations of equipment id via getAll. /equipment/situation/situation fits
        // both this and /situation/:id, and the latter is registered first.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/:id/situation").
                handler(EquipmentSituationHandler.getInstance().getAll(vertx));
        // The station type, station id and event id are all read from the path.
        router.get(MATERIEL_EQUIPMENT_ROUTE+ "/situation/:stationType/:stationId/event/:eventId").
                handler(EquipmentSituationHandler.getInstance().getByEvent(vertx));

        //FILES AND PICTURES
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/:code/pictures").
                handler(EquipmentHandler.getInstance().getPictureEquipment(vertx));
        // Bound by :code; the literal pictures or files segment separates these from the other
        // two-segment GET routes.
        router.get(MATERIEL_EQUIPMENT_ROUTE + "/:code/files").
                handler(EquipmentHandler.getInstance().getFilesEquipment(vertx));

        // POST with one literal segment; the GET /:id route does not match POST requests, so the
        // two do not compete.
        router.post(MATERIEL_EQUIPMENT_ROUTE + "/pictures").
                handler(EquipmentHandler.getInstance().createPicture(vertx));
    }
}
