/*
 * Builds Vert.x route handlers that turn HTTP requests about a campaign's stations into RabbitMQ
 * RPC calls and relay the reply to the client. Each handler first resolves the caller from the
 * request headers with Authorized.getUser. A null user ends the response with 403 and sends no
 * message. Otherwise the handler packs the user and the path parameters into a JsonObject, plus
 * the body for insert, sends the encoded object on a CampaignRouting key and passes the reply body
 * to ResponseUtil.getStatusResponse. One shared instance is handed out by getInstance.
 */
package fr.belrabex.apigateway.campaign.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.apigateway.util.HandlerUtil;
import fr.belrabex.rabbitmq.api.constant.CampaignRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class CampaignStationHandler {
    /**
     * Shared instance, created on the first getInstance call and reused by every later call.
     */
    private static CampaignStationHandler instance;

    public static CampaignStationHandler getInstance() {
        if (instance == null) {
            instance = new CampaignStationHandler();
        }
        return instance;
    }

    /**
     * Sends the user and the stationType parameter, converted through
     * HandlerUtil.getStationTypeLong, on the all-read key; no station id is part of this payload.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("stationType", HandlerUtil.getStationTypeLong(routingContext.request().getParam("stationType")));

                // The response is written only inside this callback, so the HTTP exchange stays
                // open until the RPC reply arrives.
                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_STATION_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                });
            } else {
                // Unidentified callers get an empty 403, and nothing reaches the queue.
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Integer.valueOf throws NumberFormatException for a missing or non-numeric id,
                // before any message is sent.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("stationType", HandlerUtil.getStationTypeLong(routingContext.request().getParam("stationType")));

                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_STATION_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> insert(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("stationType", HandlerUtil.getStationTypeLong(routingContext.request().getParam("stationType")));
                // The request body is forwarded as the stations array next to the id and
                // stationType taken from the path.
                object.put("stations", routingContext.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_STATION_CREATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Unlike the other handlers, delete sends only the user and the id, with no stationType.
     */
    public Handler<RoutingContext> delete(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id",  Integer.valueOf(routingContext.request().getParam("id")));

                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_STATION_DELETE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                });
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }
}
