/*
 * Turns authenticated HTTP requests for risk data into RabbitMQ RPC calls and writes each reply
 * back as the HTTP response. Every factory method returns a Vert.x handler that first resolves the
 * user from the request headers with Authorized.getUser. When no user is found it ends the
 * response with 403 and no body. Otherwise it builds a JSON payload from the user, request
 * parameters or request body and sends it with RabbitmqUtil.sendRPC under a RiskRouting key. The
 * callback then ends the response from the reply body, using getStatusResponse in every handler
 * except getPollutionActivities.
 */
package fr.belrabex.apigateway.risk.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.RiskRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class RiskHandler {

    private static RiskHandler instance;

    public RiskHandler(){}

    /**
     * The instance is created lazily on the first call and then reused for every later call, but
     * the public constructor still allows separate instances.
     */
    public static RiskHandler getInstance(){
        if (RiskHandler.instance == null)
            RiskHandler.instance = new RiskHandler();
        return RiskHandler.instance;
    }

    public Handler<RoutingContext> getArrests(Vertx vertx){
        return r -> {
            // A null user means the headers did not authenticate anyone, and that case is answered
            // with 403 before any message is sent.
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // String.valueOf turns a missing parameter into the text "null". For example, a
                // request with no departments sends {"user":..., "departments":"null"} and not an
                // absent field.
                object.put("departments", String.valueOf(r.request().getParam("departments")));
                // The callback ignores the reply's routing key and passes only the reply body to
                // getStatusResponse.
                RabbitmqUtil.sendRPC(RiskRouting.RISK_ARREST_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getVigilances(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The country parameter is not declared on the route, yet it is read the same way,
                // so a missing one becomes the string "null".
                object.put("country", String.valueOf(r.request().getParam("country")));
                object.put("departments", String.valueOf(r.request().getParam("departments")));
                RabbitmqUtil.sendRPC(RiskRouting.RISK_VIGILANCE_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getPollutionActivities(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                // The client's JSON body is forwarded unchanged without the user. The reply is
                // written directly with end(body) and not through getStatusResponse.
                RabbitmqUtil.sendRPC(RiskRouting.RISK_POLLUTION_ACTIVITY_READ(),
                        r.getBodyAsJson().encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getPollutionSourceParameters(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                // The code comes from the :activityCode path segment and is sent without the user
                // field.
                object.put("code", r.request().getParam("activityCode"));
                RabbitmqUtil.sendRPC(RiskRouting.RISK_POLLUTION_PARAMETER_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> testAlertMail(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                // The whole request body goes out as the RPC payload, and the authenticated user
                // is not added to it.
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(RiskRouting.ALERT_TEST_MAIL(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getRSEauDashboard(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The payload holds only the user, so the backend scopes the dashboard from that
                // field alone.
                RabbitmqUtil.sendRPC(RiskRouting.RISK_RSEAU_DASHBOARD_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getRSEauHistory(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                // An empty JSON object "{}" is sent, so the history read carries neither the user
                // nor any filter.
                RabbitmqUtil.sendRPC(RiskRouting.RISK_RSEAU_GET_HISTORY(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> purgeRSEauHistory(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                // The purge request is also an empty "{}" payload and has nothing to limit what is
                // purged.
                RabbitmqUtil.sendRPC(RiskRouting.RISK_RSEAU_PURGE_HISTORY(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> setRSEauSGDose(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The client body is nested under "body" beside "user", giving
                // {"user":"u","body":{...}}, and is not merged at the top level.
                object.put("body", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(RiskRouting.RISK_RSEAU_SG_DOSE_ADD(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getGenericMeasures(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = r.getBodyAsJson();
                // The body is forwarded as-is, as in setGenericMeasures below, and only the
                // routing key tells a read from an update.
                RabbitmqUtil.sendRPC(RiskRouting.GENERIC_MEASURES_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> setGenericMeasures(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(RiskRouting.GENERIC_MEASURES_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }
}
