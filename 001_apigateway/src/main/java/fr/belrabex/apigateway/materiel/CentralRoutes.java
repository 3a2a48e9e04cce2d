/*
 * Registers the gateway routes under /central. They cover centrals assigned to hydrometry,
 * piezometer, pluviometer, qualitometer and installation stations, plus central types, the central
 * records, their situations, ranges, channels, pictures and files. Each route gets a handler built
 * by CentralHandler, CentralSituationHandler, CentralRangeHandler or CentralChannelHandler, and
 * every one receives the same Vertx. Several patterns overlap where a literal segment and a :param
 * sit in the same position, so where routes are tried in registration order, the order of calls
 * here decides which handler serves those paths.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.materiel.handler.CentralChannelHandler;
import fr.belrabex.apigateway.materiel.handler.CentralHandler;
import fr.belrabex.apigateway.materiel.handler.CentralRangeHandler;
import fr.belrabex.apigateway.materiel.handler.CentralSituationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class CentralRoutes {

    /**
     * Joined to each suffix by plain string concatenation, so every suffix must begin with a
     * slash.
     */
    private static String MATERIEL_CENTRAL_ROUTE = "/central";

    /**
     * Only registers routes, and vertx is only passed through to the handler factories; no handler
     * runs until a matching request arrives.
     */
    public static void getRoutes(SwaggerRouter router, Vertx vertx) {


        // Each station kind follows one layout. station/:id/:siteId goes to the singular
        // ...Centrale handler and station/:id to the plural ...Centrales one. /:id and the bare
        // path go to getAssignmentX and its plural, and /:siteId/lastSituation goes to
        // CentralSituationHandler.
        router.get(MATERIEL_CENTRAL_ROUTE + "/hydrometry/station/:id/:siteId").
                handler(CentralHandler.getInstance().getAssignmentHydrometryCentrale(vertx));

        // /central/hydrometry/station/lastSituation fits this pattern with id bound to
        // lastSituation. It also fits the /:siteId/lastSituation route below with siteId bound to
        // station, and this route is registered first.
        router.get(MATERIEL_CENTRAL_ROUTE + "/hydrometry/station/:id").
                handler(CentralHandler.getInstance().getAssignmentHydrometryCentrales(vertx));

        // /central/hydrometry/42 binds id to 42. /central/hydrometry/station also lands here with
        // id set to station, because no two-segment station route exists.
        router.get(MATERIEL_CENTRAL_ROUTE + "/hydrometry/:id").
                handler(CentralHandler.getInstance().getAssignmentHydrometry(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/hydrometry").
                handler(CentralHandler.getInstance().getAssignmentHydrometries(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/hydrometry/:siteId/lastSituation").
                handler(CentralSituationHandler.getInstance().getLastSituationHydrometer(vertx));


        // Same five-route layout as hydrometry, with the piezometer handlers and the same
        // station-versus-siteId overlap.
        router.get(MATERIEL_CENTRAL_ROUTE + "/piezometer/station/:id/:siteId").
                handler(CentralHandler.getInstance().getAssignmentPiezometerCentrale(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/piezometer/station/:id").
                handler(CentralHandler.getInstance().getAssignmentPiezometerCentrales(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/piezometer/:id").
                handler(CentralHandler.getInstance().getAssignmentPiezometer(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/piezometer").
                handler(CentralHandler.getInstance().getAssignmentPiezometers(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/piezometer/:siteId/lastSituation").
                handler(CentralSituationHandler.getInstance().getLastSituationPiezometer(vertx));


        router.get(MATERIEL_CENTRAL_ROUTE + "/pluviometer/station/:id/:siteId").
                handler(CentralHandler.getInstance().getAssignmentPluviometerCentrale(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/pluviometer/station/:id").
                handler(CentralHandler.getInstance().getAssignmentPluviometerCentrales(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/pluviometer/:id").
                handler(CentralHandler.getInstance().getAssignmentPluviometer(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/pluviometer").
                handler(CentralHandler.getInstance().getAssignmentPluviometers(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/pluviometer/:siteId/lastSituation").
                handler(CentralSituationHandler.getInstance().getLastSituationPluviometer(vertx));


        router.get(MATERIEL_CENTRAL_ROUTE + "/qualitometer/station/:id/:siteId").
                handler(CentralHandler.getInstance().getAssignmentQualitometerCentrale(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/qualitometer/station/:id").
                handler(CentralHandler.getInstance().getAssignmentQualitometerCentrales(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/qualitometer/:id").
                handler(CentralHandler.getInstance().getAssignmentQualitometer(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/qualitometer").
                handler(CentralHandler.getInstance().getAssignmentQualitometers(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/qualitometer/:siteId/lastSituation").
                handler(CentralSituationHandler.getInstance().getLastSituationQualitometer(vertx));

        // Installation repeats the layout, so a siteId of station again fits the station/:id route
        // registered just below.
        router.get(MATERIEL_CENTRAL_ROUTE + "/installation/station/:id/:siteId").
                handler(CentralHandler.getInstance().getAssignmentInstallationCentrale(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/installation/station/:id").
                handler(CentralHandler.getInstance().getAssignmentInstallationCentrales(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/installation/:id").
                handler(CentralHandler.getInstance().getAssignmentInstallation(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/installation").
                handler(CentralHandler.getInstance().getAssignmentInstallations(vertx));

        router.get(MATERIEL_CENTRAL_ROUTE + "/installation/:siteId/lastSituation").
                handler(CentralSituationHandler.getInstance().getLastSituationInstallation(vertx));


        // /central/type/situation also fits /:id/situation further down; this type route is
        // registered earlier.
        router.get(MATERIEL_CENTRAL_ROUTE + "/type/:id").handler(CentralSituationHandler.getInstance().getType(vertx));
        router.delete(MATERIEL_CENTRAL_ROUTE + "/type/:id").handler(CentralSituationHandler.getInstance().deleteType(vertx));
        router.put(MATERIEL_CENTRAL_ROUTE + "/type/:id").handler(CentralSituationHandler.getInstance().updateType(vertx));
        // Declares withEquipmentType as a Boolean query parameter through a javafx Pair of name
        // and type. The equipment type listing declares none. This route precedes /:id, which
        // would also match /central/type.
        router.get(MATERIEL_CENTRAL_ROUTE + "/type")
                .queryParameters(new Pair<>("withEquipmentType", Boolean.class))
                .handler(CentralSituationHandler.getInstance().getTypes(vertx));
        router.post(MATERIEL_CENTRAL_ROUTE + "/type").handler(CentralSituationHandler.getInstance().createType(vertx));


        // The bare base path lists every central through CentralHandler.getAll.
        router.get(MATERIEL_CENTRAL_ROUTE).handler(CentralHandler.getInstance().getAll(vertx));
        // Both this and /:id below match /central/lastSituation; this literal route is registered
        // first, ahead of the one that would bind id to lastSituation.
        router.get(MATERIEL_CENTRAL_ROUTE + "/lastSituation").
                handler(CentralSituationHandler.getInstance().getAllLastSituation(vertx));
        // A single segment after /central lands here unless an earlier route such as /type or
        // /lastSituation matches it first; /central/12 binds id to 12.
        router.get(MATERIEL_CENTRAL_ROUTE + "/:id").
                handler(CentralHandler.getInstance().get(vertx));
        router.get(MATERIEL_CENTRAL_ROUTE + "/:id/lastSituation").
                handler(CentralSituationHandler.getInstance().getLastSituation(vertx));
        // Creation posts to the bare base path, while update and delete address one central by
        // :id.
        router.post(MATERIEL_CENTRAL_ROUTE).handler(CentralHandler.getInstance().createCentral(vertx));
        router.put(MATERIEL_CENTRAL_ROUTE + "/:id").handler(CentralHandler.getInstance().updateCentral(vertx));
        router.delete(MATERIEL_CENTRAL_ROUTE + "/:id").handler(CentralHandler.getInstance().deleteCentral(vertx));



        // /situation/:id reads one situation by its id, while /:id/situation lists the situations
        // of central id through getAll. Both have two segments, so /central/situation/situation
        // fits either.
        router.get(MATERIEL_CENTRAL_ROUTE + "/situation/:id").
                handler(CentralSituationHandler.getInstance().get(vertx));
        router.post(MATERIEL_CENTRAL_ROUTE + "/situation")
                .handler(CentralSituationHandler.getInstance().createCentralSituation(vertx));
        router.put(MATERIEL_CENTRAL_ROUTE + "/situation/:id").
                handler(CentralSituationHandler.getInstance().updateCentralSituation(vertx));
        router.delete(MATERIEL_CENTRAL_ROUTE + "/situation/:id").
                handler(CentralSituationHandler.getInstance().deleteCentralSituation(vertx));
        router.get(MATERIEL_CENTRAL_ROUTE + "/:id/situation").
                handler(CentralSituationHandler.getInstance().getAll(vertx));
        // The station type, station id and event id are all taken from the path, after the literal
        // situation segment.
        router.get(MATERIEL_CENTRAL_ROUTE+ "/situation/:stationType/:stationId/event/:eventId").
                handler(CentralSituationHandler.getInstance().getByEvent(vertx));

        // The range of one central is read through CentralRangeHandler; only GET is registered for
        // it.
        router.get(MATERIEL_CENTRAL_ROUTE+"/:id/range").
                handler(CentralRangeHandler.getInstance().getCentralRange(vertx));

        // The channels of central id are read, updated, created and deleted on one path,
        // distinguished only by HTTP method.
        router.get(MATERIEL_CENTRAL_ROUTE+"/:id/channel").
                handler(CentralChannelHandler.getInstance().getCentralChannel(vertx));
        router.put(MATERIEL_CENTRAL_ROUTE+"/:id/channel").
                handler(CentralChannelHandler.getInstance().updateCentralChannel(vertx));
        router.post(MATERIEL_CENTRAL_ROUTE+"/:id/channel").
                handler(CentralChannelHandler.getInstance().createCentralChannel(vertx));
        router.delete(MATERIEL_CENTRAL_ROUTE+"/:id/channel").
                handler(CentralChannelHandler.getInstance().deleteCentralChannel(vertx));
        // POST /:id/allChannel uses its own literal segment for updateAllCentralChannel, so it
        // stays apart from POST /:id/channel.
        router.post(MATERIEL_CENTRAL_ROUTE+"/:id/allChannel").
                handler(CentralChannelHandler.getInstance().updateAllCentralChannel(vertx));

        //FILES AND PICTURES
        router.get(MATERIEL_CENTRAL_ROUTE + "/:code/pictures").
                handler(CentralHandler.getInstance().getPictureCentral(vertx));
        // These routes bind :code rather than :id. The literal second segment, pictures or files,
        // keeps them apart from the other two-segment routes.
        router.get(MATERIEL_CENTRAL_ROUTE + "/:code/files").
                handler(CentralHandler.getInstance().getFilesCentral(vertx));
    }


}
