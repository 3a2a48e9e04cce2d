/*
 * Exposes the industrial site operations as Vert.x route handlers that each forward one request to
 * the installation service over a RabbitMQ RPC. Every handler first asks Authorized for a user
 * from the headers and ends with an empty 403 when there is none. Otherwise it builds a JSON
 * payload from the request body, the id path parameter, or nothing at all. The RPC reply body is
 * written straight into the HTTP response from the callback, which runs only after the reply
 * arrives.
 */
package fr.belrabex.apigateway.installation.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.InstallationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class IndustrialSiteHandler {
    private static IndustrialSiteHandler instance;

    /**
     * Forwards the client's table query, the JSON body as sent, and adds the caller's user name.
     */
    public Handler<RoutingContext> industrialSitesTable(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();

                // JsonObject.put replaces any "user" field the client put in the body with the
                // user found in the headers.
                object.put("user", user);

                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_INDUSTRIAL_SITE_TABLE(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Converts the path id so the payload carries a number: "3" becomes {"id":3}. A
                // missing or non-numeric id throws NumberFormatException and no RPC is sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_INDUSTRIAL_SITE_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The empty object encodes as "{}", so the RPC carries no filter.
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_INDUSTRIAL_SITE_ALL_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same empty "{}" payload as getAll; only the routing key differs, targeting the dashboard
     * read.
     */
    public Handler<RoutingContext> getAllDashboard(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();

                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_INDUSTRIAL_SITE_ALL_READ_DASHBOARD(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateIndustrialSite(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The whole body is nested under "industrialSite" and no id is added, so any
                // identifier must come from inside the body itself.
                object.put("industrialSite", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_INDUSTRIAL_SITE_UPDATE(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Unlike the update handler, this one also sends the id path parameter next to the nested
     * body, giving e.g. {"industrialSite":{...},"id":5}.
     */
    public Handler<RoutingContext> createIndustrialSite(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("industrialSite", r.getBodyAsJson());
                // Runs after the body is copied in; a bad id throws here and the body is never
                // sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_INDUSTRIAL_SITE_CREATE(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Returns one shared instance, built on the first call.
     */
    public static IndustrialSiteHandler getInstance() {
        if(instance == null) {
            instance = new IndustrialSiteHandler ();
        }
        return instance;
    }
}
