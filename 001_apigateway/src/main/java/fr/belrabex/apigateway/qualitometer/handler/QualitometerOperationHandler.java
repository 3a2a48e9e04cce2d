/*
 * Builds one Vert.x route handler that asks the RPC engine for the qualitometer operations of a
 * campaign. It sends the user and the campaign id over RabbitMQ, and the reply body is given to
 * getStatusResponse. A request with no known user gets an empty 403.
 */
package fr.belrabex.apigateway.qualitometer.handler;

import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import static fr.belrabex.apigateway.ResponseUtil.getResponse;
import static fr.belrabex.apigateway.ResponseUtil.getStatusResponse;

/**
 * Reads the qualitometer operations of a campaign over RabbitMQ RPC.
 */
public class QualitometerOperationHandler {

    /**
     * The single instance, created on the first getInstance call.
     */
    private static QualitometerOperationHandler instance;

    /**
     * Sends the campaign id of the path, which must be an integer.
     */
    public Handler<RoutingContext> getOperationByCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Integer.valueOf turns an :id of "7" into 7; a value that is not an integer
                // throws NumberFormatException, and no message is sent.
                object.put("campaignId", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(QualityRouting.QUALITOMETER_OPERATION_BY_CAMPAIGN_ALL_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Created lazily and then reused for every route.
     */
    public static QualitometerOperationHandler getInstance() {
        if (instance == null) {
            instance = new QualitometerOperationHandler();
        }
        return instance;
    }
}
