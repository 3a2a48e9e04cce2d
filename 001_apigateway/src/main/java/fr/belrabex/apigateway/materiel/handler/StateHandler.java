/*
 * Forwards authenticated reads of states to RabbitMQ RPC. A null user from Authorized.getUser gets
 * a 403, and otherwise the request goes to MATERIEL_STATE_ALL_READ or MATERIEL_STATE_READ. The
 * reply body ends the response as-is through ResponseUtil.getResponse rather than
 * getStatusResponse.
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

@SuppressWarnings("Duplicates")
public class StateHandler {

    private static StateHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                // The list read takes no parameters and sends an empty string payload.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_STATE_ALL_READ(),"",(routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject object = new JsonObject();

                // A missing or non-integer id makes Integer.valueOf throw NumberFormatException
                // before any RPC is sent.
                object.put("id",Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_STATE_READ(),object.encode(),(routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            }
            else {
                ResponseUtil.getResponse(r.response(),403).end();
            }
        };
    }

    /**
     * Created on the first call, after which the same instance is returned.
     */
    public static StateHandler getInstance() {
        if(instance == null)
            instance = new StateHandler();
        return instance;
    }
}
