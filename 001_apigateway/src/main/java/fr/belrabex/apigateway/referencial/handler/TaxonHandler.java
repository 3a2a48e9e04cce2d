/*
 * Exposes read-only taxon referential routes. Each handler checks Authorized.getUser on the
 * request headers and answers 403 with an empty body when no user comes back. Otherwise it
 * forwards a request through RabbitmqUtil.sendRPC to a ReferencialRouting taxon key. Every reply
 * in this file goes through ResponseUtil.getStatusResponse instead of being written directly.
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

public class TaxonHandler {
    private static TaxonHandler instance;

    /**
     * Built lazily on the first call; later calls return the same object.
     */
    public static TaxonHandler getInstance() {
        if (instance == null) {
            instance = new TaxonHandler();
        }

        return instance;
    }

    /**
     * Sends an empty string as the payload, so the list request carries no filter.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.TAXON_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // A missing "code" parameter gives a null value here, which encodes as
                // {"code":null}.
                object.put("code" , routingContext.request().getParam("code"));

                RabbitmqUtil.sendRPC(ReferencialRouting.TAXON_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> count(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // Like getAll, the count request sends an empty string rather than {}.
                RabbitmqUtil.sendRPC(ReferencialRouting.TAXON_COUNT(), "",
                        (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
            } else {
                ResponseUtil.getResponse(routingContext.response(), 403).end();
            }
        };
    }
}
