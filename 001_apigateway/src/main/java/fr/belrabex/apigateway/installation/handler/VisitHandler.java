/*
 * Handles visits and PGSSE dangers for installations: reading and updating visits, listing an
 * installation's visits, and reading, updating and deleting dangers. Each handler needs a user
 * from the request headers and ends with an empty 403 otherwise. It builds a payload from path
 * parameters, the JSON body, or both, and sends it as a RabbitMQ RPC. Unlike the other handler
 * classes, every reply body here is passed to ResponseUtil.getStatusResponse instead of being
 * ended on the response directly.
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

public class VisitHandler {
    private static VisitHandler instance;

    public Handler<RoutingContext> getVisit(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();

                // Both ids are parsed as integers, e.g. "4" and "2" give
                // {"idInstallation":4,"idCampaign":2}. A missing or non-numeric value in either
                // throws NumberFormatException and stops the request before the RPC.
                object.put("idInstallation", Integer.valueOf(r.request().getParam("idInstallation")));
                object.put("idCampaign", Integer.valueOf(r.request().getParam("idCampaign")));

                RabbitmqUtil.sendRPC(
                        InstallationRouting.VISIT_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getStatusResponse(r.response(), body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateVisit(Vertx vertx) {
        return r -> {final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();

                // The visit body is nested under "visit", with the caller's user and the numeric
                // idVisit alongside it.
                object.put("visit", r.getBodyAsJson());
                object.put("user", user);
                // A bad idVisit throws here, after the body and user have already been put, so
                // nothing is sent.
                object.put("idVisit", Integer.valueOf(r.request().getParam("idVisit")));

                RabbitmqUtil.sendRPC(
                        InstallationRouting.VISIT_UPDATE(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getInstallationVisits(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();

                // Only idInstallation is sent; it must parse as an integer.
                object.put("idInstallation", Integer.valueOf(r.request().getParam("idInstallation")));

                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_VISIT_MODE(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getStatusResponse(r.response(), body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateVisitAndInstallation(Vertx vertx) {
        return r -> {final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The body itself is the payload root, so the user and idVisit put next overwrite
                // any fields of the same name sent by the client.
                JsonObject object = r.getBodyAsJson();

                object.put("user", user);
                object.put("idVisit", Integer.valueOf(r.request().getParam("idVisit")));

                RabbitmqUtil.sendRPC(
                            InstallationRouting.VISIT_AND_INSTALLATION_UPDATE(),
                            object.encode(),
                            (routingKey, body) ->
                                    ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

     public Handler<RoutingContext> getPGSSEDangersType(Vertx vertx) {
        return r -> {final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The body is forwarded as it was sent, with no user or path parameters added.
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(
                        InstallationRouting.PGSSE_DANGERS_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getPGSSEDangersLocation(Vertx vertx) {
        return r -> {final String user = Authorized.getUser(r.request().headers());
            if (user != null) {

                JsonObject object = new JsonObject();

                // situationDate is parsed as a long rather than an int, so values beyond the int
                // range are kept: "12345" becomes {"situationDate":12345}. Missing or non-numeric
                // values throw NumberFormatException.
                object.put("situationDate", Long.parseLong(r.request().getParam("situationDate")));

                RabbitmqUtil.sendRPC(
                        InstallationRouting.PGSSE_DANGERS_LOCATION_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateDanger(Vertx vertx) {
        return r -> {final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The danger body is forwarded unchanged; any identifier must be inside it, since
                // no path parameter is read.
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(
                        InstallationRouting.PGSSE_DANGER_UPDATE(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getDanger(Vertx vertx) {
        return r -> {final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();

                // The danger id is sent as an integer, e.g. {"id":8}.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(
                        InstallationRouting.PGSSE_DANGER_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteDanger(Vertx vertx) {
        return r -> {final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();

                // Same payload shape as getDanger, sent on the delete routing key.
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(
                        InstallationRouting.PGSSE_DANGER_DELETE(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }



    /**
     * Creates the instance on first use and returns that same object on later calls.
     */
    public static VisitHandler getInstance() {
        if(instance == null) {
            instance = new VisitHandler();
        }
        return instance;
    }
}
