/*
 * Registers every power-supply endpoint on a shared SwaggerRouter, under the prefix held in a
 * static field. PowerSupplyHandler serves the equipment itself, its station assignments, pictures
 * and files. PowerSupplySituationHandler serves types, situations and last situations. Each of the
 * five station kinds gets the same five routes. Some patterns accept the same concrete path, and
 * those overlaps are noted where they occur.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.materiel.handler.PowerSupplyHandler;
import fr.belrabex.apigateway.materiel.handler.PowerSupplySituationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class PowerSupplyRoutes {
    /**
     * Prepended by string concatenation to every path below, so changing it moves the whole
     * power-supply family at once.
     */
    private static String MATERIEL_POWER_SUPPLY_ROUTE = "/powerSupply";

    /**
     * MaterielRouter.implementRoutes calls this with its own router and vertx. Each handler
     * factory here receives that vertx and returns the handler that is bound to the route.
     */
    public static void getRoutes(SwaggerRouter router, Vertx vertx) {
        // Each station block goes from most path segments to fewest: station/:id/:siteId,
        // station/:id, /:id, then the bare kind, followed by the lastSituation route. The handler
        // methods follow the same order.
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/hydrometry/station/:id/:siteId").handler(PowerSupplyHandler.getInstance().getAssignmentHydrometryPowerSupply(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/hydrometry/station/:id").handler(PowerSupplyHandler.getInstance().getAssignmentHydrometryPowerSupplys(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/hydrometry/:id").handler(PowerSupplyHandler.getInstance().getAssignmentHydrometry(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/hydrometry").handler(PowerSupplyHandler.getInstance().getAssignmentHydrometries(vertx));
        // A path such as /hydrometry/station/lastSituation fits both this pattern (siteId =
        // station) and the station/:id pattern above (id = lastSituation), and the station route
        // is registered first. The lastSituation routes are served by PowerSupplySituationHandler
        // rather than PowerSupplyHandler.
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/hydrometry/:siteId/lastSituation").handler(PowerSupplySituationHandler.getInstance().getLastSituationHydrometer(vertx));

        // This block repeats the hydrometry layout, with piezometer handler methods; the
        // pluviometer, qualitometer and installation blocks repeat it again.
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/piezometer/station/:id/:siteId").handler(PowerSupplyHandler.getInstance().getAssignmentPiezometerPowerSupply(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/piezometer/station/:id").handler(PowerSupplyHandler.getInstance().getAssignmentPiezometerPowerSupplys(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/piezometer/:id").handler(PowerSupplyHandler.getInstance().getAssignmentPiezometer(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/piezometer").handler(PowerSupplyHandler.getInstance().getAssignmentPiezometers(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/piezometer/:siteId/lastSituation").handler(PowerSupplySituationHandler.getInstance().getLastSituationPiezometer(vertx));

        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/pluviometer/station/:id/:siteId").handler(PowerSupplyHandler.getInstance().getAssignmentPluviometerPowerSupply(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/pluviometer/station/:id").handler(PowerSupplyHandler.getInstance().getAssignmentPluviometerPowerSupplys(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/pluviometer/:id").handler(PowerSupplyHandler.getInstance().getAssignmentPluviometer(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/pluviometer").handler(PowerSupplyHandler.getInstance().getAssignmentPluviometers(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/pluviometer/:siteId/lastSituation").handler(PowerSupplySituationHandler.getInstance().getLastSituationPluviometer(vertx));

        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/qualitometer/station/:id/:siteId").handler(PowerSupplyHandler.getInstance().getAssignmentQualitometerPowerSupply(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/qualitometer/station/:id").handler(PowerSupplyHandler.getInstance().getAssignmentQualitometerPowerSupplys(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/qualitometer/:id").handler(PowerSupplyHandler.getInstance().getAssignmentQualitometer(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/qualitometer").handler(PowerSupplyHandler.getInstance().getAssignmentQualitometers(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/qualitometer/:siteId/lastSituation").handler(PowerSupplySituationHandler.getInstance().getLastSituationQualitometer(vertx));

        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/installation/station/:id/:siteId").handler(PowerSupplyHandler.getInstance().getAssignmentInstallationPowerSupply(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/installation/station/:id").handler(PowerSupplyHandler.getInstance().getAssignmentInstallationPowerSupplys(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/installation/:id").handler(PowerSupplyHandler.getInstance().getAssignmentInstallation(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/installation").handler(PowerSupplyHandler.getInstance().getAssignmentInstallations(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/installation/:siteId/lastSituation").handler(PowerSupplySituationHandler.getInstance().getLastSituationInstallation(vertx));

        // Type routes belong to PowerSupplySituationHandler. GET, PUT and DELETE address one type
        // by :id, while GET and POST on the bare /type path list types and create one.
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/type/:id").handler(PowerSupplySituationHandler.getInstance().getType(vertx));
        router.delete(MATERIEL_POWER_SUPPLY_ROUTE + "/type/:id").handler(PowerSupplySituationHandler.getInstance().deleteType(vertx));
        router.put(MATERIEL_POWER_SUPPLY_ROUTE + "/type/:id").handler(PowerSupplySituationHandler.getInstance().updateType(vertx));
        // withEquipmentType is declared to SwaggerRouter as a Boolean query parameter, given as a
        // javafx Pair of name and class. In this file, only this listing route declares a query
        // parameter.
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/type").queryParameters(new Pair<>("withEquipmentType", Boolean.class)).handler(PowerSupplySituationHandler.getInstance().getTypes(vertx));
        router.post(MATERIEL_POWER_SUPPLY_ROUTE + "/type").handler(PowerSupplySituationHandler.getInstance().createType(vertx));

        // The bare prefix lists all power supplies on GET; POST on the same path creates one, a
        // few lines below.
        router.get(MATERIEL_POWER_SUPPLY_ROUTE).handler(PowerSupplyHandler.getInstance().getAll(vertx));
        // The single segment lastSituation also fits the /:id pattern on the next line, so this
        // literal route is registered before it. The bare /type path and the five station-kind
        // paths come before /:id for the same reason.
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/lastSituation").handler(PowerSupplySituationHandler.getInstance().getAllLastSituation(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/:id").handler(PowerSupplyHandler.getInstance().get(vertx));
        // Here :id is the power supply's id, and the route returns that supply's last situation.
        // The station-kind lastSituation routes above instead take a siteId.
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/:id/lastSituation").handler(PowerSupplySituationHandler.getInstance().getLastSituation(vertx));
        router.post(MATERIEL_POWER_SUPPLY_ROUTE).handler(PowerSupplyHandler.getInstance().createPowerSupply(vertx));
        router.put(MATERIEL_POWER_SUPPLY_ROUTE + "/:id").handler(PowerSupplyHandler.getInstance().updatePowerSupply(vertx));
        router.delete(MATERIEL_POWER_SUPPLY_ROUTE + "/:id").handler(PowerSupplyHandler.getInstance().deletePowerSupply(vertx));

        // Situation records are addressed by their own id under /situation/:id, while
        // /:id/situation below takes a power supply id. A request for /situation/situation fits
        // both patterns.
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/situation/:id").handler(PowerSupplySituationHandler.getInstance().get(vertx));
        router.post(MATERIEL_POWER_SUPPLY_ROUTE + "/situation").handler(PowerSupplySituationHandler.getInstance().createPowerSupplySituation(vertx));
        router.put(MATERIEL_POWER_SUPPLY_ROUTE + "/situation/:id").handler(PowerSupplySituationHandler.getInstance().updatePowerSupplySituation(vertx));
        router.delete(MATERIEL_POWER_SUPPLY_ROUTE + "/situation/:id").handler(PowerSupplySituationHandler.getInstance().deletePowerSupplySituation(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/:id/situation").handler(PowerSupplySituationHandler.getInstance().getAll(vertx));
        // Three path parameters, stationType, stationId and eventId, select situations tied to one
        // station event.
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/situation/:stationType/:stationId/event/:eventId").handler(PowerSupplySituationHandler.getInstance().getByEvent(vertx));


        // These two routes name their parameter code rather than id, so their handlers read a
        // different parameter name than the /:id routes do.
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/:code/pictures").handler(PowerSupplyHandler.getInstance().getPicturePowerSupply(vertx));
        router.get(MATERIEL_POWER_SUPPLY_ROUTE + "/:code/files").handler(PowerSupplyHandler.getInstance().getFilesPowerSupply(vertx));
    }
}
