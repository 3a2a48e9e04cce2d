/*
 * Relays an authenticated request for all counters to the materiel backend over RabbitMQ and
 * passes its reply on, answering 403 when Authorized.getUser finds no user in the headers.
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

public class CounterHandler {

    private static CounterHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if(user!= null) {
                JsonObject object = new JsonObject();

                // An empty JSON object is sent because this route carries no filter; the reply
                // body goes to getStatusResponse, which writes the response.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_COUNTER_ALL_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            }else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public static CounterHandler getInstance() {
        if (instance == null) {
            instance = new CounterHandler();
        }

        return instance;
    }
}
