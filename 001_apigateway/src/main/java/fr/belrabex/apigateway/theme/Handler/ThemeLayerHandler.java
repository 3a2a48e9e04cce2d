/*
 * Serves the links between themes and layers. Each handler checks the caller with
 * Authorized.getUser, answering 403 when it is null, builds a message from the path parameters and
 * sends it with RabbitmqUtil.sendRPC on a LayerRouting key. Unlike the other handlers shown, these
 * write the reply body unchanged through ResponseUtil.getResponse(response).end(body) instead of
 * passing it to getStatusResponse. The caller only gates the request and never goes into a
 * message.
 */
package fr.belrabex.apigateway.theme.Handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.LayerRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class ThemeLayerHandler {
    private static ThemeLayerHandler instance;

    public Handler<RoutingContext> getThemesLayers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The full list of theme-layer links is requested with an empty payload.
                RabbitmqUtil.sendRPC(LayerRouting.LAYER_THEME_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getThemeLayers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                if (r.request().getParam("id") != null) {
                    Integer id = Integer.parseInt(r.request().getParam("id").toString());

                    // The path parameter id is sent under "idtheme", e.g. id "3" gives
                    // {"idtheme":3}.
                    object.put("idtheme", id);

                    RabbitmqUtil.sendRPC(LayerRouting.LAYER_THEME_BY_THEME_READ(), object.encode(),
                            (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
                } else {
                    ResponseUtil.getResponse(r.response(), 400).end();
                }
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getThemeLayer(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();

                // Both path parameters must be present, or the handler answers 400; id goes under
                // "idtheme" and idCouche under "idcouche", e.g. {"idtheme":3,"idcouche":8}.
                if (r.request().getParam("id") != null && r.request().getParam("idCouche") != null) {
                    Integer id = Integer.parseInt(r.request().getParam("id").toString());
                    Integer idCouche = Integer.parseInt(r.request().getParam("idCouche").toString());

                    object.put("idtheme", id);
                    object.put("idcouche", idCouche);

                    RabbitmqUtil.sendRPC(LayerRouting.LAYER_THEME_READ(), object.encode(),
                            (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
                } else {
                    ResponseUtil.getResponse(r.response(), 400).end();
                }
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the shared instance lazily on the first call and returns that same object on every
     * later call.
     */
    public static ThemeLayerHandler getInstance() {
        if (instance == null) {
            instance = new ThemeLayerHandler();
        }
        return instance;
    }
}
