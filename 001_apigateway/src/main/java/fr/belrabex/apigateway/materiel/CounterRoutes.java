/*
 * Registers one GET route, /counter, on the given SwaggerRouter, handled by the shared
 * CounterHandler's getAll built with vertx.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.materiel.handler.CounterHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class CounterRoutes {

    private static String MATERIEL_COUNTER_ROUTE = "/counter";

    public static void getRoutes(SwaggerRouter router, Vertx vertx) {
        router.get(MATERIEL_COUNTER_ROUTE).handler(CounterHandler.getInstance().getAll(vertx));
    }
}
