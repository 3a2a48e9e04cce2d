/*
 * Exposes one authenticated read of station types. The handler returned by getAll resolves the
 * caller with Authorized.getUser and ends with 403 when it is null. Otherwise it sends the
 * caller's name over RPC under STATION_TYPE_ALL_READ and writes the reply body unchanged.
 * getInstance lazily creates the shared instance.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class StationTypeHandler {
    private static StationTypeHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object=new JsonObject();
                // The other list reads send an empty string, but this one sends {"user": caller},
                // so the caller's name travels with the request.
                object.put("user",user);
                RabbitmqUtil.sendRPC(ReferencialRouting.STATION_TYPE_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public static StationTypeHandler getInstance() {
        if (instance == null) {
            instance = new StationTypeHandler();
        }
        return instance;
    }
}
