/*
 * Turns authenticated HTTP requests for hydrographic entities into messages sent with
 * RabbitmqUtil.sendRPC, and writes each reply body back as the HTTP response. Each handler first
 * resolves the caller from the request headers through Authorized.getUser. When that gives null,
 * the response ends with 403 and no message is sent.
 */
package fr.belrabex.apigateway.hydrographicEntity.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class HydrographicEntityHandler {
    private static HydrographicEntityHandler instance;

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The code parameter is copied as a string without checks; when absent, getParam
                // gives null and the payload carries "code": null.
                object.put("code", r.request().getParam("code"));

                // The reply body is written out unchanged and with the default status; it is not
                // inspected for errors here.
                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROGRAPHIC_ENTITY_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                RabbitmqUtil.sendRPC(ReferencialRouting.HYDROGRAPHIC_ENTITY_ALL_READ(),
                    object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Created on the first call and then reused; the class keeps no per-request state.
     */
    public static HydrographicEntityHandler getInstance() {
        if (instance == null)
            instance = new HydrographicEntityHandler();

        return instance;
    }
}
