/*
 * Registers routes for events under /events and their types under /eventsType, each backed by a
 * handler from EventHandler built with the shared Vertx.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.materiel.handler.EventHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class EventRoutes {

    private static String MATERIEL_EVENT_ROUTE = "/events";
    private static String MATERIEL_EVENT_TYPE_ROUTE = "/eventsType";

    public static void getRoutes(SwaggerRouter router, Vertx vertx) {

        router.get(MATERIEL_EVENT_ROUTE).handler(EventHandler.getInstance().getAllEvents(vertx));
        // On GET the single segment after /events is read as materielId, while PUT and DELETE read
        // that position as the event id.
        router.get(MATERIEL_EVENT_ROUTE+"/:materielId").handler(EventHandler.getInstance().getEventsByMaterielId(vertx));
        // Two segments with a literal first, so it does not compete with the one-segment GET
        // /:materielId.
        router.get(MATERIEL_EVENT_ROUTE+"/exploitation/:exploitationId").
                handler(EventHandler.getInstance().getEventsByExploitationId(vertx));
        router.post(MATERIEL_EVENT_ROUTE).handler(EventHandler.getInstance().addEvent(vertx));
        router.put(MATERIEL_EVENT_ROUTE+"/:id").handler(EventHandler.getInstance().updateEvent(vertx));
        router.delete(MATERIEL_EVENT_ROUTE+"/:id").handler(EventHandler.getInstance().deleteEvent(vertx));
        // The extra materiel segment keeps this apart from DELETE /events/:id, which takes a
        // single segment.
        router.delete(MATERIEL_EVENT_ROUTE+"/materiel/:id").handler(EventHandler.getInstance().deleteEventsByMaterielId(vertx));

        // Event types get read, create, update and delete on /eventsType, with :id on the
        // single-item routes.
        router.get(MATERIEL_EVENT_TYPE_ROUTE).handler(EventHandler.getInstance().getAllEventsType(vertx));
        router.get(MATERIEL_EVENT_TYPE_ROUTE+"/:id").handler(EventHandler.getInstance().getEventsType(vertx));
        router.post(MATERIEL_EVENT_TYPE_ROUTE).handler(EventHandler.getInstance().addEventsType(vertx));
        router.put(MATERIEL_EVENT_TYPE_ROUTE+"/:id").handler(EventHandler.getInstance().updateEventsType(vertx));
        router.delete(MATERIEL_EVENT_TYPE_ROUTE+"/:id").handler(EventHandler.getInstance().deleteEventsType(vertx));

    }
}
