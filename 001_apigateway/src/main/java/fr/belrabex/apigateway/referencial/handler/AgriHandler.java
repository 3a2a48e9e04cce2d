/*
 * Routes agricultural-use requests from Vert.x to a backend through RabbitMQ request/reply. Each
 * handler resolves the caller with Authorized.getUser and ends with 403 when it is null; otherwise
 * it sends a payload under a ReferencialRouting key and passes the reply body to
 * ResponseUtil.getStatusResponse. List and count requests send an empty string, single-item read
 * and delete send the numeric id, and create and update wrap the body with the caller's login.
 * getInstance keeps one shared, lazily created instance.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class AgriHandler {
    private static AgriHandler instance;

    public Handler<RoutingContext> getAllUsages(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Listing all usages needs no parameters, so an empty string is sent.
                RabbitmqUtil.sendRPC(ReferencialRouting.AGRICULTURAL_USE_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getCount(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.AGRICULTURAL_USE_COUNT(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getUsage(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The id path parameter must parse as an int; a missing or non-numeric value makes
                // Integer.valueOf throw before the RPC is sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.AGRICULTURAL_USE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> updateUsage(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Update and create send the same shape, {"usage": <body>, "user": <login>}, so
                // only the routing key tells the backend which operation to run.
                object.put("usage", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.AGRICULTURAL_USE_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> deleteUsage(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Same integer parsing as getUsage: id "12" becomes the JSON number 12 in
                // {"id":12}.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.AGRICULTURAL_USE_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> createUsage(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("usage", r.getBodyAsJson());
                // The user entry always comes from the authenticated login, while everything the
                // client sends stays nested under usage.
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.AGRICULTURAL_USE_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public static AgriHandler getInstance() {
        if (instance == null) {
            instance = new AgriHandler();
        }
        return instance;
    }
}
