/*
 * Turns authenticated HTTP requests about user layers into RabbitMQ RPC calls. Each handler
 * resolves the caller from the request headers, answers 403 when there is none, and otherwise
 * sends the path `login` as JSON and replies with whatever the RPC returns.
 */
package fr.belrabex.apigateway.user.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.UserRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class UserLayerHandler {

    /**
     * Filled lazily by getInstance and returned on every later call.
     */
    private static UserLayerHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx){
        return (context) -> {
            // A null result from Authorized.getUser means no authenticated caller, and the request
            // ends with 403 without any RPC.
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // String.valueOf turns a missing `login` parameter into the text "null", so the
                // payload always carries a string.
                object.put("login", String.valueOf(context.request().getParam("login")));
                RabbitmqUtil.sendRPC(UserRouting.USER_LAYER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * Same flow as getAll. Only the routing key differs, USER_LAYER_READ instead of
     * USER_LAYER_ALL_READ.
     */
    public Handler<RoutingContext> getUserLayer(Vertx vertx){
        return (context) -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", String.valueOf(context.request().getParam("login")));
                RabbitmqUtil.sendRPC(UserRouting.USER_LAYER_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and hands back that same object afterwards.
     */
    public static UserLayerHandler getInstance(){
        if (instance == null){
            instance = new UserLayerHandler();
        }
        return instance;
    }
}
