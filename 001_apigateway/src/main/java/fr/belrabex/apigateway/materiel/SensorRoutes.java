/*
 * Registers every sensor endpoint on a shared SwaggerRouter, under a static /sensor prefix. It
 * follows the same layout as PowerSupplyRoutes path for path, with SensorHandler and
 * SensorSituationHandler in place of the power-supply handlers. SensorHandler covers the sensor
 * itself, its station assignments, pictures and files. SensorSituationHandler covers types,
 * situations and last situations.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.materiel.handler.SensorHandler;
import fr.belrabex.apigateway.materiel.handler.SensorSituationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class SensorRoutes {
    /**
     * Prepended by concatenation to every path in getRoutes, so changing it moves all sensor
     * routes together.
     */
    private static String MATERIEL_SENSOR_ROUTE = "/sensor";

    /**
     * MaterielRouter.implementRoutes calls this with its router and vertx. Each getInstance call
     * returns a handler object whose factory method turns vertx into the handler bound to that
     * route.
     */
    public static void getRoutes(SwaggerRouter router, Vertx vertx) {
        // Each station block holds four assignment routes, from station/:id/:siteId down to the
        // bare kind, and then a lastSituation route keyed by siteId.
        router.get(MATERIEL_SENSOR_ROUTE + "/hydrometry/station/:id/:siteId").handler(SensorHandler.getInstance().getAssignmentHydrometrySensor(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/hydrometry/station/:id").handler(SensorHandler.getInstance().getAssignmentHydrometrySensors(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/hydrometry/:id").handler(SensorHandler.getInstance().getAssignmentHydrometry(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/hydrometry").handler(SensorHandler.getInstance().getAssignmentHydrometries(vertx));
        // /hydrometry/station/lastSituation fits both this route (siteId = station) and the
        // station/:id route above (id = lastSituation); the station route is registered first.
        router.get(MATERIEL_SENSOR_ROUTE + "/hydrometry/:siteId/lastSituation").handler(SensorSituationHandler.getInstance().getLastSituationHydrometer(vertx));

        // The piezometer, pluviometer, qualitometer and installation blocks repeat the hydrometry
        // layout, changing only the kind segment and handler method.
        router.get(MATERIEL_SENSOR_ROUTE + "/piezometer/station/:id/:siteId").handler(SensorHandler.getInstance().getAssignmentPiezometerSensor(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/piezometer/station/:id").handler(SensorHandler.getInstance().getAssignmentPiezometerSensors(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/piezometer/:id").handler(SensorHandler.getInstance().getAssignmentPiezometer(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/piezometer").handler(SensorHandler.getInstance().getAssignmentPiezometers(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/piezometer/:siteId/lastSituation").handler(SensorSituationHandler.getInstance().getLastSituationPiezometer(vertx));

        router.get(MATERIEL_SENSOR_ROUTE + "/pluviometer/station/:id/:siteId").handler(SensorHandler.getInstance().getAssignmentPluviometerSensor(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/pluviometer/station/:id").handler(SensorHandler.getInstance().getAssignmentPluviometerSensors(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/pluviometer/:id").handler(SensorHandler.getInstance().getAssignmentPluviometer(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/pluviometer").handler(SensorHandler.getInstance().getAssignmentPluviometers(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/pluviometer/:siteId/lastSituation").handler(SensorSituationHandler.getInstance().getLastSituationPluviometer(vertx));

        router.get(MATERIEL_SENSOR_ROUTE + "/qualitometer/station/:id/:siteId").handler(SensorHandler.getInstance().getAssignmentQualitometerSensor(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/qualitometer/station/:id").handler(SensorHandler.getInstance().getAssignmentQualitometerSensors(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/qualitometer/:id").handler(SensorHandler.getInstance().getAssignmentQualitometer(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/qualitometer").handler(SensorHandler.getInstance().getAssignmentQualitometers(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/qualitometer/:siteId/lastSituation").handler(SensorSituationHandler.getInstance().getLastSituationQualitometer(vertx));

        router.get(MATERIEL_SENSOR_ROUTE + "/installation/station/:id/:siteId").handler(SensorHandler.getInstance().getAssignmentInstallationSensor(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/installation/station/:id").handler(SensorHandler.getInstance().getAssignmentInstallationSensors(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/installation/:id").handler(SensorHandler.getInstance().getAssignmentInstallation(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/installation").handler(SensorHandler.getInstance().getAssignmentInstallations(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/installation/:siteId/lastSituation").handler(SensorSituationHandler.getInstance().getLastSituationInstallation(vertx));

        // Sensor types are handled by SensorSituationHandler: single-type GET, PUT and DELETE take
        // :id, and the bare /type path lists types or creates one.
        router.get(MATERIEL_SENSOR_ROUTE + "/type/:id").handler(SensorSituationHandler.getInstance().getType(vertx));
        router.delete(MATERIEL_SENSOR_ROUTE + "/type/:id").handler(SensorSituationHandler.getInstance().deleteType(vertx));
        router.put(MATERIEL_SENSOR_ROUTE + "/type/:id").handler(SensorSituationHandler.getInstance().updateType(vertx));
        // The listing route declares one Boolean query parameter, withEquipmentType, as a javafx
        // Pair of its name and class.
        router.get(MATERIEL_SENSOR_ROUTE + "/type").queryParameters(new Pair<>("withEquipmentType", Boolean.class)).handler(SensorSituationHandler.getInstance().getTypes(vertx));
        router.post(MATERIEL_SENSOR_ROUTE + "/type").handler(SensorSituationHandler.getInstance().createType(vertx));

        router.get(MATERIEL_SENSOR_ROUTE).handler(SensorHandler.getInstance().getAll(vertx));
        // The literal lastSituation segment also fits the /:id route on the next line, and it is
        // registered ahead of it, as are /type and the five station-kind paths.
        router.get(MATERIEL_SENSOR_ROUTE + "/lastSituation").handler(SensorSituationHandler.getInstance().getAllLastSituation(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/:id").handler(SensorHandler.getInstance().get(vertx));
        // Here :id is a sensor id, unlike the station-kind lastSituation routes, which take a
        // siteId.
        router.get(MATERIEL_SENSOR_ROUTE + "/:id/lastSituation").handler(SensorSituationHandler.getInstance().getLastSituation(vertx));
        router.post(MATERIEL_SENSOR_ROUTE).handler(SensorHandler.getInstance().createSensor(vertx));
        router.put(MATERIEL_SENSOR_ROUTE + "/:id").handler(SensorHandler.getInstance().updateSensor(vertx));
        router.delete(MATERIEL_SENSOR_ROUTE + "/:id").handler(SensorHandler.getInstance().deleteSensor(vertx));

        // /situation/:id addresses a situation record by its own id, while /:id/situation further
        // down lists situations for a sensor id. /situation/situation fits both.
        router.get(MATERIEL_SENSOR_ROUTE + "/situation/:id").handler(SensorSituationHandler.getInstance().get(vertx));
        router.post(MATERIEL_SENSOR_ROUTE + "/situation").handler(SensorSituationHandler.getInstance().createSensorSituation(vertx));
        router.put(MATERIEL_SENSOR_ROUTE + "/situation/:id").handler(SensorSituationHandler.getInstance().updateSensorSituation(vertx));
        router.delete(MATERIEL_SENSOR_ROUTE + "/situation/:id").handler(SensorSituationHandler.getInstance().deleteSensorSituation(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/:id/situation").handler(SensorSituationHandler.getInstance().getAll(vertx));
        // This route takes three path parameters, stationType, stationId and eventId, and returns
        // the situations linked to one station event.
        router.get(MATERIEL_SENSOR_ROUTE + "/situation/:stationType/:stationId/event/:eventId").handler(SensorSituationHandler.getInstance().getByEvent(vertx));

        // These routes name their parameter code instead of id, so their handlers must read code
        // from the path.
        router.get(MATERIEL_SENSOR_ROUTE + "/:code/pictures").handler(SensorHandler.getInstance().getPictureSensor(vertx));
        router.get(MATERIEL_SENSOR_ROUTE + "/:code/files").handler(SensorHandler.getInstance().getFilesSensor(vertx));
    }
}
