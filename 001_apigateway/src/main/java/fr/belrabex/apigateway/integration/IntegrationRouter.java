/*
 * Mounts the integration endpoint: under the base path "/integration", POST /edilabo goes to the
 * handler built by IntegrationHandler, which forwards the request over RabbitMQ.
 */
package fr.belrabex.apigateway.integration;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.integration.handler.IntegrationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class IntegrationRouter extends IRouter {
    public IntegrationRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        router.post("/edilabo").handler(IntegrationHandler.getInstance().integrationEdilabo(vertx));
    }

    @Override
    public String getRoute() {
        return "/integration";
    }
}
