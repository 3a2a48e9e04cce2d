/*
 * Reads and stores the parameter list of a quality campaign over RabbitMQ RPC. Both handlers use
 * the same gate: a null user from Authorized.getUser ends the response after
 * ResponseUtil.getResponse is given the FORBIDDEN code. Otherwise the integer :id, plus the body
 * for insert, is encoded and sent, and the reply goes through ResponseUtil.getStatusResponse. The
 * lazily created singleton holds no other state.
 */
package fr.belrabex.apigateway.campaign.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.CampaignRouting;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class CampaignParameterHandler {
    private static CampaignParameterHandler instance;

    /**
     * Creates the instance on the first call and returns it on each later call.
     */
    public static CampaignParameterHandler getInstance() {
        if (instance == null)
            instance = new CampaignParameterHandler();
        return instance;
    }

    /**
     * Sends only {"id": n}. The user is checked but not forwarded, and a non-numeric id throws
     * NumberFormatException before any message is sent.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_PARAMETER_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * The body is read as a JSON array and forwarded under "parameters". For example, a body of
     * two objects posted to /quality/5/parameter gives {"id":5,"parameters":[…two objects…]}.
     */
    public Handler<RoutingContext> insert(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("parameters", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_PARAMETER_CREATE(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }
}
