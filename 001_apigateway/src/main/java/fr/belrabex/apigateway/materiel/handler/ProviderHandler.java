/*
 * Exposes provider reads over HTTP: once Authorized.getUser returns a user, each handler sends an
 * RPC under a MaterielRouting key and ends the response with the reply buffer; a null user gets an
 * empty 403.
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

public class ProviderHandler {
    private static ProviderHandler instance;

    /**
     * Lists all providers, sending an empty string rather than a JSON object, and ends the
     * response through ResponseUtil.getResponse with the raw buffer instead of getStatusResponse.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_PROVIDER_ALL_READ(),
                        "",
                        (s, buffer) -> ResponseUtil.getResponse(r.response()).end(buffer)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());

            if(user != null){
                JsonObject body = new JsonObject();
                // A missing or non-numeric id throws NumberFormatException before the RPC; id=4
                // sends {"id":4}.
                body.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(
                        MaterielRouting.MATERIEL_PROVIDER_READ(),
                        body.encode(),
                        (s, buffer) -> ResponseUtil.getResponse(r.response()).end(buffer));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the shared instance on the first call that finds it null.
     */
    public static ProviderHandler getInstance() {
        if (instance == null) {
            instance = new ProviderHandler();
        }
        return instance;
    }
}
