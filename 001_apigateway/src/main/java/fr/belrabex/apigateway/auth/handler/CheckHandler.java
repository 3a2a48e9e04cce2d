/*
 * Gives the health-check handler, which answers every request with an empty 200, from one shared
 * instance created lazily by getInstance.
 */
package fr.belrabex.apigateway.auth.handler;

import fr.belrabex.apigateway.ResponseUtil;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

/**
 * Tells that the API Gateway is up
 */
public class CheckHandler {

    private static CheckHandler instance;

    public Handler<RoutingContext> checkApi(Vertx vertx) {
        // The vertx argument is not read.
        return r -> ResponseUtil.getResponse(r.response(), 200).end();
    }

    public static CheckHandler getInstance() {
        if (instance == null)
            instance = new CheckHandler();
        return instance;
    }
}
