/*
 * Maps the HTTP routes under /productionUnit to handlers taken from the shared
 * ProductionUnitHandler. Each handler is built once, when the routes are registered, using the
 * Vert.x instance held by IRouter. getRoute supplies the path prefix, and implementRoutes attaches
 * every method and path to the SwaggerRouter it receives.
 */
package fr.belrabex.apigateway.productionUnit;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.productionUnit.handler.ProductionUnitHandler;
import fr.belrabex.apigateway.productionUnit.model.ProductionUnit;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class ProductionUnitRouter extends IRouter {

    public ProductionUnitRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        router.get("/").handler(ProductionUnitHandler.getInstance().getAll(vertx));
        // Only this route declares ProductionUnit as its response model on the SwaggerRouter; the
        // other routes declare no response type.
        router.get("/:id").response(ProductionUnit.class).handler(ProductionUnitHandler.getInstance().get(vertx));
        router.get("/associated/:id").handler(ProductionUnitHandler.getInstance().getAssociated(vertx));
        router.get("/sector/:id").handler(ProductionUnitHandler.getInstance().getSector(vertx));

        // The event routes nest under a production unit id, and the handlers read that id from the
        // path rather than from the body.
        router.get("/:id/event").handler(ProductionUnitHandler.getInstance().getEvents(vertx));
        router.get("/:id/event/:eventId").handler(ProductionUnitHandler.getInstance().getEvent(vertx));
        router.delete("/:id/event/:eventId").handler(ProductionUnitHandler.getInstance().deleteEvent(vertx));
        router.put("/:id/event/:eventId").handler(ProductionUnitHandler.getInstance().updateEvent(vertx));
        // This path names its first segment :stationId rather than :id, because sendEvent reads
        // the parameter under that name.
        router.post("/:stationId/event/:eventId/mail").handler(ProductionUnitHandler.getInstance().sendEvent(vertx));
        router.post("/:id/event").handler(ProductionUnitHandler.getInstance().createEvent(vertx));

        router.post("/").handler(ProductionUnitHandler.getInstance().create(vertx));
        router.put("/").handler(ProductionUnitHandler.getInstance().update(vertx));
        router.put("/links").handler(ProductionUnitHandler.getInstance().updateLinks(vertx));
        router.delete("/").handler(ProductionUnitHandler.getInstance().delete(vertx));
    }

    @Override
    public String getRoute() {
        // Prefix for every path registered in implementRoutes, so the route "/:id" is served at
        // /productionUnit/:id.
        return "/productionUnit";
    }

}
