/*
 * Mounts the city endpoints under /city by binding each HTTP method and path on the SwaggerRouter
 * to a handler from the shared CityHandler instance.
 */
package fr.belrabex.apigateway.city;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.city.handler.CityHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class CityRouter extends IRouter {

    public CityRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        router.get("/")
            .handler(CityHandler.getInstance().getAll(vertx));
        // The literal paths /count, /cedex and /histo are registered before /:code, which would
        // otherwise also match a single segment such as count.
        router.get("/count")
            .handler(CityHandler.getInstance().getCount(vertx));
        router.get("/cedex")
            .handler(CityHandler.getInstance().getCedex(vertx));
        router.get("/histo")
            .handler(CityHandler.getInstance().getCitiesHisto(vertx));
        router.get("/:code")
            .handler(CityHandler.getInstance().get(vertx));
        // /replace is declared before PUT /:code for the same reason, so that replace is not read
        // as a city code.
        router.put("/replace")
            .handler(CityHandler.getInstance().replaceCity(vertx));
        router.put("/:code")
            .handler(CityHandler.getInstance().updateCity(vertx));
        router.post("/")
            .handler(CityHandler.getInstance().createCity(vertx));
        // DELETE on the root carries no code and is bound to the purge handler.
        router.delete("/")
            .handler(CityHandler.getInstance().purgeCity(vertx));
        // This path has two segments, so it cannot collide with the single-segment /:code route
        // below.
        router.get("/countDelete/:code")
            .handler(CityHandler.getInstance().getCountDeleteCity(vertx));
        router.delete("/:code")
            .handler(CityHandler.getInstance().deleteCity(vertx));

    }

    @Override
    public String getRoute() {
        return "/city";
    }
}
