/*
 * Declares the distribution sector endpoints: list all, read one by id, and list the qualitometers
 * of a sector. All three are bound to handlers from the shared SectorHandler under the "/sector"
 * route name.
 */
package fr.belrabex.apigateway.sector;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.sector.handler.SectorHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class SectorRouter extends IRouter {

    public SectorRouter(Vertx vertx){
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        router.get("/").handler(SectorHandler.getInstance().getAll(vertx));
        // Since "/:id" matches a single path segment, "/qualitometer/5" is not captured by it and
        // goes to the route below.
        router.get("/:id").handler(SectorHandler.getInstance().get(vertx));
        router.get("/qualitometer/:id").handler(SectorHandler.getInstance().getQualitometers(vertx));
    }

    @Override
    public String getRoute() {
        return "/sector";
    }

}
