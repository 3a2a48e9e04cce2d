/*
 * Builds a Swagger 2.0 description of the routes declared on it while still registering each route
 * with Vert.x. Each get, post, put and delete call wraps the new Vert.x route in a SwaggerRoute
 * and records it, and the route's own parameters and responses are read later. The tag, header
 * parameters and responses set on the router are applied to every recorded route only when addTo
 * runs, so they may be set before or after routes are declared. document() builds the empty
 * skeleton that addTo fills. schema, type and model turn Java classes into Swagger types and
 * definitions by reflection.
 */
package fr.belrabex.swagger;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.impl.RouterImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.util.Pair;

/**
 * A Vert.x router whose routes, and what they declare, make a Swagger 2.0 document.
 */
public class SwaggerRouter extends RouterImpl {

    /**
     * Matches Vert.x path parameters such as ":id"; group 1 is the name without the colon, so
     * "/sim/:id" yields "id".
     */
    private static final Pattern PATH_PARAMETER = Pattern.compile(":(\\w+)");

    /**
     * Left empty if tag() is never called; addTo still adds a tag entry with the name "".
     */
    private String tag = "";
    /**
     * Name and Java type pairs. Each route lists these first, ahead of its path, query and body
     * parameters.
     */
    private final List<Pair<String, Class<?>>> headerParameters = new ArrayList<>();
    /**
     * Code and description pairs. A route's own responses are written after these, so a route
     * entry with the same code replaces the router's.
     */
    private final List<Pair<Integer, String>> responses = new ArrayList<>();
    /**
     * Kept in declaration order. A later route with the same path and method replaces the earlier
     * one's operation in addTo.
     */
    private final List<SwaggerRoute> routes = new ArrayList<>();

    public SwaggerRouter(Vertx vertx) {
        super(vertx);
    }

    /** The tag of every route of this router */
    public SwaggerRouter tag(String tag) {
        this.tag = tag;
        return this;
    }

    /** Headers that every route of this router takes */
    @SafeVarargs
    public final SwaggerRouter headerParameters(Pair<String, Class<?>>... parameters) {
        // Each call appends, so repeating a name gives duplicate parameters. List.of rejects null
        // elements with a NullPointerException.
        headerParameters.addAll(List.of(parameters));
        return this;
    }

    /** Responses that every route of this router may give */
    @SafeVarargs
    public final SwaggerRouter responses(Pair<Integer, String>... responses) {
        this.responses.addAll(List.of(responses));
        return this;
    }

    @Override
    public SwaggerRoute get(String path) {
        // The Vert.x route is registered first; the lowercase method name becomes the operation
        // key under the Swagger path.
        return add(new SwaggerRoute(super.get(path), "get", path));
    }

    @Override
    public SwaggerRoute post(String path) {
        return add(new SwaggerRoute(super.post(path), "post", path));
    }

    @Override
    public SwaggerRoute put(String path) {
        return add(new SwaggerRoute(super.put(path), "put", path));
    }

    @Override
    public SwaggerRoute delete(String path) {
        return add(new SwaggerRoute(super.delete(path), "delete", path));
    }

    private SwaggerRoute add(SwaggerRoute route) {
        routes.add(route);
        return route;
    }

    /**
     * @return a Swagger 2.0 document with no path yet
     */
    public static JsonObject document() {
        // addTo expects the "tags", "paths" and "definitions" entries to exist.
        return new JsonObject()
                .put("swagger", "2.0")
                .put("info", new JsonObject().put("title", "API Gateway").put("version", "1.0.0"))
                .put("tags", new JsonArray())
                .put("paths", new JsonObject())
                .put("definitions", new JsonObject());
    }

    /**
     * Adds the routes of this router, mounted at mountPoint, and the models they name to the
     * document.
     */
    public void addTo(JsonObject document, String mountPoint) {
        // Drops one trailing slash so "/api/" and "/x" join as "/api/x"; a mount point of "/"
        // becomes "".
        String prefix = mountPoint.endsWith("/") ? mountPoint.substring(0, mountPoint.length() - 1) : mountPoint;
        // One tag entry per addTo call, so two routers with the same tag add it twice.
        document.getJsonArray("tags").add(new JsonObject().put("name", tag));
        JsonObject paths = document.getJsonObject("paths");
        for (SwaggerRoute route : routes) {
            JsonArray parameters = new JsonArray();
            headerParameters.forEach(p -> parameters.add(parameter(p, "header")));
            Matcher matcher = PATH_PARAMETER.matcher(route.path);
            while (matcher.find()) {
                String name = matcher.group(1);
                // Uses the type the route declared for this name, else String. For example,
                // "/sim/:id" with (id, Integer) gives
                // {"type":"integer","name":"id","in":"path","required":true}.
                Class<?> type = route.pathParameters.stream().filter(p -> p.getKey().equals(name))
                        .map(Pair::getValue).findFirst().orElse(String.class);
                parameters.add(parameter(new Pair<>(name, type), "path").put("required", true));
            }
            route.queryParameters.forEach(p -> parameters.add(parameter(p, "query")));
            // The schema is a $ref; model also writes the class into definitions as a side effect.
            if (route.bodyParameter != null)
                parameters.add(new JsonObject().put("name", "body").put("in", "body").put("required", true)
                        .put("schema", model(document, route.bodyParameter)));

            JsonObject answers = new JsonObject();
            responses.forEach(r -> answers.put(String.valueOf(r.getKey()), new JsonObject().put("description", r.getValue())));
            route.responses.forEach(r -> answers.put(String.valueOf(r.getKey()), new JsonObject().put("description", r.getValue())));
            // A typed response replaces any 200 set by the router or the route.
            if (route.response != null)
                answers.put("200", new JsonObject().put("description", "Ok").put("schema", model(document, route.response)));
            // Guarantees at least one response, since a Swagger 2.0 operation needs a non-empty
            // responses object.
            if (answers.isEmpty())
                answers.put("200", new JsonObject().put("description", "Ok"));

            // $1 inserts the parameter name, so prefix "/materiel" and "/sim/:id" become
            // "/materiel/sim/{id}".
            String path = prefix + PATH_PARAMETER.matcher(route.path).replaceAll("{$1}");
            // Several methods on one path share a single path item.
            if (!paths.containsKey(path))
                paths.put(path, new JsonObject());
            paths.getJsonObject(path).put(route.method, new JsonObject()
                    .put("tags", new JsonArray().add(tag))
                    .put("parameters", parameters)
                    .put("responses", answers));
        }
    }

    private static JsonObject parameter(Pair<String, Class<?>> parameter, String in) {
        return schema(parameter.getValue()).put("name", parameter.getKey()).put("in", in);
    }

    /** The type of a parameter or property; an array holds items of its component type */
    private static JsonObject schema(Class<?> type) {
        JsonObject schema = new JsonObject().put("type", type(type));
        // Arrays recurse, so int[][] gives an array of arrays of integer. A collection's element
        // type is not known at run time, so its items are "object".
        if (type.isArray())
            schema.put("items", schema(type.getComponentType()));
        else if (Collection.class.isAssignableFrom(type))
            schema.put("items", new JsonObject().put("type", "object"));
        return schema;
    }

    /** Adds the model to the document's definitions, and returns a reference to it */
    private static JsonObject model(JsonObject document, Class<?> model) {
        JsonObject properties = new JsonObject();
        // Only the class's own fields count, not inherited ones. A field of another class type
        // becomes "object" without a definition of its own.
        for (Field field : model.getDeclaredFields())
            if (!Modifier.isStatic(field.getModifiers()))
                properties.put(field.getName(), schema(field.getType()));
        // Keyed by simple name, so two classes with the same simple name overwrite each other.
        document.getJsonObject("definitions").put(model.getSimpleName(),
                new JsonObject().put("type", "object").put("properties", properties));
        return new JsonObject().put("$ref", "#/definitions/" + model.getSimpleName());
    }

    private static String type(Class<?> type) {
        // Integer and Long are tested before Number so they map to "integer". Other Number
        // subclasses map to "number". Primitive short, byte and char fall through to "object".
        if (type == Integer.class || type == int.class || type == Long.class || type == long.class)
            return "integer";
        if (Number.class.isAssignableFrom(type) || type == double.class || type == float.class)
            return "number";
        if (type == Boolean.class || type == boolean.class)
            return "boolean";
        if (type.isArray() || Collection.class.isAssignableFrom(type))
            return "array";
        return type == String.class ? "string" : "object";
    }
}
