/*
 * Builds request handlers that forward a mail request through RabbitmqUtil.sendRPC and relay the
 * reply. Each handler checks the caller with Authorized.getUser on the request headers. An unknown
 * caller gets an empty 403. Otherwise the JSON body is encoded and sent under a MailRouting key,
 * and the reply body becomes the HTTP response. The two handlers differ only in that routing key.
 */
package fr.belrabex.apigateway.mail.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MailRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

public class MailHandler {

    private static MailHandler instance;

    public Handler<RoutingContext> sendMailSupport(Vertx vertx){
        return r -> {
            // A null user means the headers identified nobody, which leads to the 403 branch.
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                // The response is written only inside the reply callback, so it is not ended until
                // the RPC answer arrives.
                RabbitmqUtil.sendRPC(MailRouting.MAIL_SUPPORT_SEND(), r.getBodyAsJson().encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> sendMailAdmin(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                RabbitmqUtil.sendRPC(MailRouting.MAIL_ADMIN_SEND(), r.getBodyAsJson().encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MailHandler getInstance() {
        if(instance == null){
            instance = new MailHandler();
        }
        return instance;
    }
}
