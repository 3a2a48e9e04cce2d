/*
 * Registers one GET route, /pump, on the given SwaggerRouter, handled by the shared PumpHandler's
 * getAll built with vertx.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.materiel.handler.PumpHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class PumpRoutes {

    private static String MATERIEL_PUMP_ROUTE = "/pump";

    public static void getRoutes(SwaggerRouter router, Vertx vertx) {
        router.get(MATERIEL_PUMP_ROUTE).handler(PumpHandler.getInstance().getAll(vertx));
    }
}
