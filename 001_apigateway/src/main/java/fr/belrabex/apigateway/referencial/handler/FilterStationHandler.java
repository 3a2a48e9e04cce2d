/*
 * Lists filter stations for the calling user over HTTP. One route handler resolves the user from
 * the headers and answers HTTP_FORBIDDEN when it is null. Otherwise it sends a request-reply
 * message with a StationRouting key rather than a ReferencialRouting one, and writes the reply
 * body unchanged.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.net.HttpURLConnection;
import java.util.Arrays;

public class FilterStationHandler {

    private static FilterStationHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // The message names the user as login and fixes module to a one-element array,
                // giving {"login":<user>,"module":["SIQ"]}.
                JsonObject object = new JsonObject();
                object.put("login", user);
                object.put("module", new JsonArray(Arrays.asList("SIQ")));
                RabbitmqUtil.sendRPC(StationRouting.FILTER_STATION_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(routingContext.response()).end(body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public static FilterStationHandler getInstance() {
        if (instance == null) {
            instance = new FilterStationHandler();
        }
        return instance;
    }
}
