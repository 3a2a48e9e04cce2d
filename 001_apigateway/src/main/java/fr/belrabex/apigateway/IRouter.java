package fr.belrabex.apigateway;

import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;
import io.vertx.ext.web.Router;

import javafx.util.Pair;

/**
 * Base for sub-routers. Each subclass supplies its sub-route and registers its routes on a
 * SwaggerRouter.
 */
public abstract class IRouter {
    /** Vertx instance */
    protected Vertx vertx;

    public IRouter(Vertx vertx) {
        this.vertx = vertx;
    }

    /**
     * Implement routes in this method
     * @param router     the router
     */
    protected abstract void implementRoutes(SwaggerRouter router);

    /**
     * Get this router, used in the main Router
     * @return the router
     */
    public Router getRouter(){
        SwaggerRouter router = new SwaggerRouter(vertx);

        // getRoute() must start with one leading character such as "/", e.g. "/users" gives the
        // tag "users". An empty route throws StringIndexOutOfBoundsException.
        router.tag(getRoute().substring(1));

        // Declared before implementRoutes runs, so it is in place when the subclass registers its
        // routes.
        router.headerParameters(new Pair("Authorization", String.class));

        router.responses(new Pair(403, "Unauthorized"));
        implementRoutes(router);

        return router;
    }

    /**
     * Get the subroute of this router
     * @return  The subroute
     */
    public abstract String getRoute();
}
