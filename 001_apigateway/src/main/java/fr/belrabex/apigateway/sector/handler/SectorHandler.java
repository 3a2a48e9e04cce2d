/*
 * Forwards authenticated sector queries to the distribution-unit service over RabbitMQ RPC and
 * writes the reply status and body back through getStatusResponse. Each handler resolves the user
 * from the request headers and ends the response with 403 and no body when none is found.
 * Otherwise it sends a JSON payload with the user and, for single-sector and qualitometer queries,
 * the id path parameter. The reply's routing key is ignored.
 */
package fr.belrabex.apigateway.sector.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.DistributionUnitRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class SectorHandler {

    private static SectorHandler instance;

    public SectorHandler(){}

    public Handler<RoutingContext> get(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The id is copied as the raw path string with no numeric parsing, so "abc" is
                // forwarded as "abc".
                object.put("id", r.request().getParam("id"));
                RabbitmqUtil.sendRPC(DistributionUnitRouting.SECTOR_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getAll(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The payload holds only the user, and the backend returns every sector it allows
                // for that user.
                RabbitmqUtil.sendRPC(DistributionUnitRouting.SECTOR_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getQualitometers(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The id here is the sector whose qualitometers are listed, taken from the
                // "/qualitometer/:id" path.
                object.put("id", r.request().getParam("id"));
                RabbitmqUtil.sendRPC(DistributionUnitRouting.SECTOR_QUALITOMETER_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The instance is created on the first call and reused afterwards, and all three routes share
     * it.
     */
    public static SectorHandler getInstance(){
        if (SectorHandler.instance == null)
            SectorHandler.instance = new SectorHandler();
        return SectorHandler.instance;
    }

}
