/*
 * Provides one Vert.x handler: once a user is found in the request headers, it sends an empty
 * payload on the qualification list key and writes the reply body back unchanged, or answers 403
 * with nothing sent. getInstance creates a shared instance on its first call and returns that same
 * instance after.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

import static fr.belrabex.rabbitmq.api.constant.ReferencialRouting.*;

public class QualificationHandler {
    private static QualificationHandler instance;

    /**
     * Does nothing, so an instance made with new behaves exactly like the shared one.
     */
    public QualificationHandler() {
    }

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(QUALIFICATION_ALL_READ(), "", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public static QualificationHandler getInstance() {
        if (instance == null) {
            instance = new QualificationHandler();
        }
        return instance;
    }
}
