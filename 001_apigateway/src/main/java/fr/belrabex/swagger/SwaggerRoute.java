/*
 * Wraps a Vert.x Route so that a route declaration can also record what the Swagger document says
 * about it: its method and path, its query and path parameters, its response codes, and its
 * request and response models. Every Route method is passed on to the wrapped route and returns
 * this wrapper, so chained calls keep acting on the same object. The descriptive fields are
 * package-visible so that code in the same package can read them.
 */
package fr.belrabex.swagger;

import io.vertx.core.Handler;
import io.vertx.core.http.HttpMethod;
import io.vertx.ext.web.Route;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javafx.util.Pair;

/**
 * A route of a SwaggerRouter: a Vert.x route that also takes what the Swagger document tells of it.
 */
public class SwaggerRoute implements Route {

    /**
     * The real Vert.x route, which does all the routing work.
     */
    private final Route route;
    final String method;
    final String path;
    /**
     * Each parameter pairs a name with its Java type; the lists only grow, so repeated calls add
     * to them.
     */
    final List<Pair<String, Class<?>>> queryParameters = new ArrayList<>();
    final List<Pair<String, Class<?>>> pathParameters = new ArrayList<>();
    /**
     * Each entry pairs an HTTP status code with its description.
     */
    final List<Pair<Integer, String>> responses = new ArrayList<>();
    /**
     * Null until response or bodyParameter is called, and each call replaces the previous model.
     */
    Class<?> response;
    Class<?> bodyParameter;

    SwaggerRoute(Route route, String method, String path) {
        this.route = route;
        this.method = method;
        this.path = path;
    }

    @SafeVarargs
    public final SwaggerRoute queryParameters(Pair<String, Class<?>>... parameters) {
        // List.of throws NullPointerException on a null element, so a null pair fails here, while
        // the route is being declared.
        queryParameters.addAll(List.of(parameters));
        return this;
    }

    @SafeVarargs
    public final SwaggerRoute pathParameters(Pair<String, Class<?>>... parameters) {
        pathParameters.addAll(List.of(parameters));
        return this;
    }

    @SafeVarargs
    public final SwaggerRoute responses(Pair<Integer, String>... responses) {
        this.responses.addAll(List.of(responses));
        return this;
    }

    /** The model answered with 200 */
    public SwaggerRoute response(Class<?> model) {
        // Unlike the parameter lists, a second call overwrites the first.
        this.response = model;
        return this;
    }

    /** The model the request body holds */
    public SwaggerRoute bodyParameter(Class<?> model) {
        this.bodyParameter = model;
        return this;
    }

    /**
     * Each Route method calls the same method on the wrapped route and then returns this wrapper,
     * so a chain such as router.get(p).handler(h) still refers to the SwaggerRoute.
     */
    @Override public Route method(HttpMethod method) { route.method(method); return this; }
    @Override public Route path(String path) { route.path(path); return this; }
    @Override public Route pathRegex(String path) { route.pathRegex(path); return this; }
    @Override public Route produces(String contentType) { route.produces(contentType); return this; }
    @Override public Route consumes(String contentType) { route.consumes(contentType); return this; }
    @Override public Route order(int order) { route.order(order); return this; }
    @Override public Route last() { route.last(); return this; }
    @Override public Route handler(Handler<RoutingContext> handler) { route.handler(handler); return this; }
    @Override public Route blockingHandler(Handler<RoutingContext> handler) { route.blockingHandler(handler); return this; }
    @Override public Route subRouter(Router router) { route.subRouter(router); return this; }
    @Override public Route blockingHandler(Handler<RoutingContext> handler, boolean ordered) { route.blockingHandler(handler, ordered); return this; }
    @Override public Route failureHandler(Handler<RoutingContext> handler) { route.failureHandler(handler); return this; }
    @Override public Route remove() { route.remove(); return this; }
    @Override public Route disable() { route.disable(); return this; }
    @Override public Route enable() { route.enable(); return this; }
    @Override public Route useNormalisedPath(boolean useNormalisedPath) { route.useNormalisedPath(useNormalisedPath); return this; }
    /**
     * The getters return the wrapped route's values as they are; the path given to the constructor
     * is stored separately in the path field.
     */
    @Override public String getPath() { return route.getPath(); }
    @Override public boolean isRegexPath() { return route.isRegexPath(); }
    @Override public Set<HttpMethod> methods() { return route.methods(); }
    @Override public Route setRegexGroupsNames(List<String> groups) { route.setRegexGroupsNames(groups); return this; }
}
