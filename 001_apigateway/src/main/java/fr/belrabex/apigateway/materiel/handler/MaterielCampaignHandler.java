/*
 * Exposes one read handler for a materiel campaign. When Authorized.getUser returns a non-null
 * caller, the handler sends the "id" path parameter through RabbitmqUtil.sendRPC and passes the
 * reply to the HTTP response. A null caller gets status 403 instead. getInstance supplies one
 * shared instance.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class MaterielCampaignHandler {

    private static MaterielCampaignHandler instance;

    public Handler<RoutingContext> getMaterielCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The id is parsed with Double.valueOf, so "7" is sent as 7.0 in the JSON and
                // "7.5" is accepted. A missing parameter throws NullPointerException, and a
                // non-numeric one throws NumberFormatException.
                object.put("id", Double.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_CAMPAIGN_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public static MaterielCampaignHandler getInstance() {
        if (instance == null) {
            instance = new MaterielCampaignHandler();
        }
        return instance;
    }
}
