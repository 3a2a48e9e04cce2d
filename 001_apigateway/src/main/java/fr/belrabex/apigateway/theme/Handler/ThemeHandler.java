/*
 * Exposes reads and writes of themes over HTTP by forwarding them as RabbitMQ RPC messages on
 * LayerRouting keys. Each factory method returns a Vert.x handler that first resolves the caller
 * with Authorized.getUser and answers 403 when it is null. Handlers for a single theme then
 * require the id path parameter and answer 400 when it is absent. Read messages carry the caller
 * under "user", while create, update and delete carry it under "login". Replies are passed, with
 * this request's response, to ResponseUtil.getStatusResponse from inside the sendRPC callback.
 */
package fr.belrabex.apigateway.theme.Handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.LayerRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class ThemeHandler {
    /**
     * Holds the single shared handler object created lazily by getInstance.
     */
    private static ThemeHandler instance;

    public Handler<RoutingContext> getThemes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The list request carries an empty payload: the caller is checked here but not
                // forwarded, unlike getThemesAuthorizations, which sends it.
                RabbitmqUtil.sendRPC(LayerRouting.THEME_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getThemesAuthorizations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The caller is the only content of this request, under "user".
                RabbitmqUtil.sendRPC(LayerRouting.THEME_AUTHORIZATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getTheme(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                String id = r.request().getParam("id");

                // A missing or non-numeric id gives 400.
                if (id != null) {
                    int themeId;
                    try {
                        // Parsing before the message is built means a value such as "12a" ends
                        // with 400 and never reaches the RPC; "12" becomes themeId 12 and the
                        // message {"id":12,"user":...}.
                        themeId = Integer.parseInt(id);
                    } catch (NumberFormatException e) {
                        ResponseUtil.getResponse(r.response(), 400).end();
                        // This return is required: without it the handler would go on to send the
                        // RPC after the 400 response had already been ended.
                        return;
                    }
                    JsonObject object = new JsonObject();
                    object.put("id", themeId);
                    object.put("user", user);

                    RabbitmqUtil.sendRPC(LayerRouting.THEME_READ(), object.encode(),
                            (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
                } else {
                    ResponseUtil.getResponse(r.response(), 400).end();
                }
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getThemeAuthorizations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                String id = r.request().getParam("id");

                if (id != null) {
                    JsonObject object = new JsonObject();
                    // The message has the same shape as in getTheme: the numeric id plus the
                    // caller under "user".
                    object.put("id", Integer.parseInt(id));
                    object.put("user", user);

                    RabbitmqUtil.sendRPC(LayerRouting.THEME_AUTHORIZATION_READ(), object.encode(),
                            (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
                } else {
                    ResponseUtil.getResponse(r.response(), 400).end();
                }
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> postTheme(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The request body itself becomes the RPC message, so every field the client sent
                // is forwarded.
                JsonObject object = r.getBodyAsJson();
                // When getBodyAsJson gives null, the handler answers 400 and returns before put
                // could be called on a null object.
                if (object == null) {
                    ResponseUtil.getResponse(r.response(), 400).end();
                    return;
                }
                // The caller goes under "login" and replaces any "login" field the client put in
                // the body.
                object.put("login", user);
                RabbitmqUtil.sendRPC(LayerRouting.THEME_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> putTheme(Vertx vertx) {
        return r -> {

            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                String id = r.request().getParam("id");

                if (id != null) {
                    JsonObject object = r.getBodyAsJson();
                    // The path id and the caller are written into the body after it is read, so
                    // they replace any id or login the body carried; e.g. a PUT on id 5 with
                    // {"id":9} sends {"id":5,"login":...}.
                    object.put("id", Integer.parseInt(id));
                    object.put("login", user);
                    RabbitmqUtil.sendRPC(LayerRouting.THEME_UPDATE(), object.encode(),
                            (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
                } else {
                    ResponseUtil.getResponse(r.response(), 400).end();
                }
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteTheme(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                String id = r.request().getParam("id");

                if (id != null) {
                    JsonObject object = new JsonObject();
                    // Delete sends no body, only the numeric id and the caller under "login".
                    object.put("id", Integer.parseInt(id));
                    object.put("login", user);
                    RabbitmqUtil.sendRPC(LayerRouting.THEME_DELETE(), object.encode(),
                            (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
                } else {
                    ResponseUtil.getResponse(r.response(), 400).end();
                }
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the shared instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static ThemeHandler getInstance() {
        if (instance == null) {
            instance = new ThemeHandler();
        }
        return instance;
    }
}
