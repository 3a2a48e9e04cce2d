/*
 * Exposes territory-level reports (activities, diagnosis, pollutants, emissions, conventions,
 * exports and discharges) as Vert.x handlers. Each handler gates on a user taken from the request
 * headers and replies with an empty 403 when there is none. Otherwise it sends one RabbitMQ RPC on
 * its own routing key and ends the HTTP response with the reply body once the callback fires. Most
 * reports send an empty string as the payload. getEmissionsByActivity forwards the request body,
 * and getEmissionsDeclarations sends a numeric codeInstallation.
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

public class InstallationTerritoryHandler {
    private static InstallationTerritoryHandler instance;

    /**
     * Returns a new lambda on each call; the lambda shares no state with other handlers, so the
     * same factory can back several routes.
     */
    public Handler<RoutingContext> getTerritoryActivities(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The payload is an empty string rather than an encoded JSON object, unlike the
                // other handler classes; the routing key alone selects what is read.
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_TERRITORY_ACTIVITIES_READ(),
                        "",
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                // The 403 carries no body and no RPC is made.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same flow as getTerritoryActivities, with the diagnosis routing key.
     */
    public Handler<RoutingContext> getTerritoryDiagnosis(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_TERRITORY_DIAGNOSIS_READ(),
                        "",
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same empty-string payload; reads the pollutant list for the territory.
     */
    public Handler<RoutingContext> getTerritoryPollutants(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_TERRITORY_POLLUTANTS_READ(),
                        "",
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same empty-string payload, with the pollutant emissions routing key.
     */
    public Handler<RoutingContext> getTerritoryPollutantsEmissions(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_TERRITORY_POLLUTANTS_EMISSIONS_READ(),
                        "",
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads every convention for the analysis view, again with an empty-string payload.
     */
    public Handler<RoutingContext> getConventionsAnalysis(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_CONVENTIONS_ALL_READ(),
                        "",
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The only handler in this class that forwards the client's JSON body; it is decoded and
     * re-encoded, and no user is added to it.
     */
    public Handler<RoutingContext> getEmissionsByActivity(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The whole request body becomes the RPC payload, so the filter fields are
                // whatever the client sent.
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_EMISSIONS_ACTIVITY_READ(),
                        r.getBodyAsJson().encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads declared emissions for one installation code taken from the query or path parameters.
     */
    public Handler<RoutingContext> getEmissionsDeclarations(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // codeInstallation is sent as a number, so "305" becomes {"codeInstallation":305}.
                // Non-numeric, missing or out-of-int-range values get an empty 400 and no RPC
                // is made.
                final Integer codeInstallation;
                try {
                    codeInstallation = Integer.valueOf(r.request().getParam("codeInstallation"));
                } catch (NumberFormatException e) {
                    // Ends with an empty 400 so the caller can tell bad input apart from a missing
                    // user.
                    ResponseUtil.getResponse(r.response(), 400).end();
                    // Leaving here keeps the code below from running, so the RPC is not sent and
                    // the response is not ended a second time.
                    return;
                }
                object.put("codeInstallation", codeInstallation);
                // The response is ended only from the callback, after the reply is received.
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_EMISSIONS_DECLARATIONS_READ(),
                        object.encode(),
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the activity statistics for all industrial sites; the payload is an empty string.
     */
    public Handler<RoutingContext> getIndustrialSiteActivityStat(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_INDUSTRIAL_SITE_ACTIVITY_STAT_ALL_READ(),
                        "",
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Export variant of the activities read, with no parameters.
     */
    public Handler<RoutingContext> getTerritorySpecificExportActivities(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_TERRITORY_SPECIFIC_EXPORT_ACTIVITIES(),
                        "",
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Export variant of the pollutant emissions read, with no parameters.
     */
    public Handler<RoutingContext> getTerritorySpecificExportPollutantsEmissions(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_TERRITORY_SPECIFIC_EXPORT_POLLUTANTS_EMISSIONS(),
                        "",
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads every establishment's discharges with an empty-string payload.
     */
    public Handler<RoutingContext> getEstablishmentDischarges(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        InstallationRouting.INSTALLATION_TERRITORY_ESTABLISHMENT_DISCHARGES_ALL_READ(),
                        "",
                        (routingKey, body) ->
                                ResponseUtil.getResponse(r.response()).end(body));

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the shared instance on first use and returns it from then on.
     */
    public static InstallationTerritoryHandler getInstance() {
        if(instance == null) {
            instance = new InstallationTerritoryHandler ();
        }
        return instance;
    }
}
