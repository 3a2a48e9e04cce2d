/*
 * Maps HTTP paths under /subscription to handlers from two singleton classes. SubscriptionHandler
 * serves subscriptions, their station assignments, types and linked SIMs.
 * SubscriptionSituationHandler serves situations and last situations. getRoutes must be called
 * with the router and Vertx instance before any of these paths answer.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.materiel.handler.SubscriptionHandler;
import fr.belrabex.apigateway.materiel.handler.SubscriptionSituationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class SubscriptionRoutes {
    /**
     * Prefix joined onto every path below. Not final, so it must stay unchanged until getRoutes
     * has run.
     */
    private static String MATERIEL_SUBSCRIPTION_ROUTE = "/subscription";

    public static void getRoutes(SwaggerRouter router, Vertx vertx) {

        // One station-assignment listing per station type, each taking only a station :id. The
        // :siteId and lastSituation variants found under /sim and /telecom are absent here.
        router.get(MATERIEL_SUBSCRIPTION_ROUTE + "/hydrometry/station/:id").handler(SubscriptionHandler.getInstance().getAssignmentHydrometrySubscriptions(vertx));
        router.get(MATERIEL_SUBSCRIPTION_ROUTE + "/piezometer/station/:id").handler(SubscriptionHandler.getInstance().getAssignmentPiezometerSubscriptions(vertx));
        router.get(MATERIEL_SUBSCRIPTION_ROUTE + "/pluviometer/station/:id").handler(SubscriptionHandler.getInstance().getAssignmentPluviometerSubscriptions(vertx));
        router.get(MATERIEL_SUBSCRIPTION_ROUTE + "/qualitometer/station/:id").handler(SubscriptionHandler.getInstance().getAssignmentQualitometerSubscriptions(vertx));
        router.get(MATERIEL_SUBSCRIPTION_ROUTE + "/installation/station/:id").handler(SubscriptionHandler.getInstance().getAssignmentInstallationSubscriptions(vertx));

        // The literal /type and /lastSituation paths sit ahead of /:id, which would also fit them
        // by shape.
        router.get(MATERIEL_SUBSCRIPTION_ROUTE).handler(SubscriptionHandler.getInstance().getAll(vertx));
        router.get(MATERIEL_SUBSCRIPTION_ROUTE + "/type").handler(SubscriptionHandler.getInstance().getAllType(vertx));
        router.get(MATERIEL_SUBSCRIPTION_ROUTE + "/lastSituation").handler(SubscriptionSituationHandler.getInstance().getAllLastSituation(vertx));

        // Situations are created by POST on /situation, changed or removed by :id, and listed per
        // subscription through /:id/situation.
        router.post(MATERIEL_SUBSCRIPTION_ROUTE + "/situation").handler(SubscriptionSituationHandler.getInstance().createSubscriptionSituation(vertx));
        router.put(MATERIEL_SUBSCRIPTION_ROUTE + "/situation/:id").handler(SubscriptionSituationHandler.getInstance().updateSubscriptionSituation(vertx));
        router.delete(MATERIEL_SUBSCRIPTION_ROUTE + "/situation/:id").handler(SubscriptionSituationHandler.getInstance().deleteSubscriptionSituation(vertx));
        router.get(MATERIEL_SUBSCRIPTION_ROUTE + "/situation/:stationType/:stationId/event/:eventId").handler(SubscriptionSituationHandler.getInstance().getByEvent(vertx));
        router.get(MATERIEL_SUBSCRIPTION_ROUTE + "/:id/situation").handler(SubscriptionSituationHandler.getInstance().getAll(vertx));

        router.get(MATERIEL_SUBSCRIPTION_ROUTE + "/:id").handler(SubscriptionHandler.getInstance().get(vertx));
        router.get(MATERIEL_SUBSCRIPTION_ROUTE + "/:id/sim").handler(SubscriptionHandler.getInstance().getAllSim(vertx));

        // The only route carrying two ids: it removes the link between one subscription and one
        // SIM.
        router.delete(MATERIEL_SUBSCRIPTION_ROUTE + "/:idSubscription/sim/:idSim").handler(SubscriptionHandler.getInstance().deleteSimSubscription(vertx));
        // Creation posts to the bare prefix; update and delete take the subscription :id.
        router.post(MATERIEL_SUBSCRIPTION_ROUTE).handler(SubscriptionHandler.getInstance().createSubscription(vertx));
        router.put(MATERIEL_SUBSCRIPTION_ROUTE + "/:id").handler(SubscriptionHandler.getInstance().updateSubscription(vertx));
        router.delete(MATERIEL_SUBSCRIPTION_ROUTE + "/:id").handler(SubscriptionHandler.getInstance().deleteSubscription(vertx));

    }
}
