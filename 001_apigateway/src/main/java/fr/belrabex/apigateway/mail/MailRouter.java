/*
 * Registers the mail endpoints POST /support and POST /admin, each with a handler from the shared
 * MailHandler, and reports "/mail" as this router's route.
 */
package fr.belrabex.apigateway.mail;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.mail.handler.MailHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class MailRouter extends IRouter {

    public MailRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // The vertx field set through the superclass constructor is passed to each handler
        // factory.
        router.post("/support").handler(MailHandler.getInstance().sendMailSupport(vertx));
        router.post("/admin").handler(MailHandler.getInstance().sendMailAdmin(vertx));
    }

    @Override
    public String getRoute() {
        return "/mail";
    }
}
