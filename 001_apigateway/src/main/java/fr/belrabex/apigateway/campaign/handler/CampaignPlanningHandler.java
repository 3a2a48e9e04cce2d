/*
 * Reads and stores the planning list of a quality campaign over RabbitMQ RPC. It follows the
 * parameter handler's pattern: the user gates access, the id and optional body are encoded, and
 * getStatusResponse writes the reply. Ids are parsed with Long.valueOf, so
 * /quality/3000000000/planning is accepted, while the Integer parsing elsewhere would throw on it.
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

public class CampaignPlanningHandler {
    private static CampaignPlanningHandler instance;

    /**
     * Created on the first call and shared after that.
     */
    public static CampaignPlanningHandler getInstance() {
        if (instance == null)
            instance = new CampaignPlanningHandler();
        return instance;
    }

    /**
     * Sends only the long :id. A non-numeric id throws NumberFormatException and no RPC is sent.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Long.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_PLANNING_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * The JSON array body is nested under "plannings" beside the long :id. For example, posting
     * [a,b] to /quality/7/planning sends {"id":7,"plannings":[a,b]}.
     */
    public Handler<RoutingContext> insert(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Long.valueOf(r.request().getParam("id")));
                object.put("plannings", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_PLANNING_CREATE(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }
}
