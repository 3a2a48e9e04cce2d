/*
 * Serves reference-code lookups by checking the caller's identity from the request headers and
 * forwarding a JSON query over RabbitMQ RPC. A 403 with no body is returned when no user is found.
 * getAll uses a ReferencialRouting key, while the field and code lookups use StationRouting keys.
 * Every handler ends the response with the raw reply body through getResponse and not
 * getStatusResponse. Handler factories are reached through the lazily created shared instance from
 * getInstance.
 */
package fr.belrabex.apigateway.sandre.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class SandreHandler {

    private static SandreHandler instance;

    public SandreHandler() {}

    public Handler<RoutingContext> getAll(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The payload carries only the user, so the whole code list is requested.
                RabbitmqUtil.sendRPC(ReferencialRouting.REFERENCIAL_SANDRE_CODE_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> get(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("field", r.request().getParam("field"));
                // Integer.valueOf parses the code parameter, so "12" is sent as the number 12. A
                // missing or non-numeric value throws NumberFormatException before any RPC or
                // response.
                object.put("code", Integer.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(StationRouting.SANDRE_CODE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getByField(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("field", r.request().getParam("field"));
                // Only the field name and the user are sent, with no code, so all codes for that
                // field are requested.
                RabbitmqUtil.sendRPC(StationRouting.SANDRE_FIELD_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The first call creates the shared instance and later calls return the same one.
     */
    public static SandreHandler getInstance(){
        if (SandreHandler.instance == null)
            SandreHandler.instance = new SandreHandler();
        return SandreHandler.instance;
    }

}
