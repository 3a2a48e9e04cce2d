/*
 * Registers the login, logout and password-reset routes backed by AuthHandler, a ping route served
 * by CheckHandler, and the AUTHORIZATION_SQL routes backed by ReqAuthHandler, which also require a
 * one-time code in the body. getRoute returns "/" for this router.
 */
package fr.belrabex.apigateway.auth;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.auth.handler.AuthHandler;
import fr.belrabex.apigateway.auth.handler.CheckHandler;
import fr.belrabex.apigateway.auth.handler.ReqAuthHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class AuthRouter extends IRouter {

    public AuthRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        router.post("/login").handler(AuthHandler.getInstance().login(vertx));
        router.post("/logout").handler(AuthHandler.getInstance().logout(vertx));
        // "/reset" is bound twice: POST goes to reset and PUT goes to updatePassword, so the
        // method alone picks the handler.
        router.post("/reset").handler(AuthHandler.getInstance().reset(vertx));
        router.post("/verifyResetCode").handler(AuthHandler.getInstance().verifyResetCode(vertx));
        router.put("/reset").handler(AuthHandler.getInstance().updatePassword(vertx));
        router.put("/resetMobile").handler(AuthHandler.getInstance().updatePasswordMobile(vertx));
        router.get("/ping").handler(CheckHandler.getInstance().checkApi(vertx));
        // The handler reads "token" from a JSON body even on this GET route, so callers must send
        // a body here.
        router.get("/getSql").handler(ReqAuthHandler.getInstance().get(vertx));
        router.post("/execSql").handler(ReqAuthHandler.getInstance().exec(vertx));
        router.post("/selectSql").handler(ReqAuthHandler.getInstance().select(vertx));
        router.post("/selectSqlInList").handler(ReqAuthHandler.getInstance().selectInList(vertx));
    }

    @Override
    public String getRoute() {
        return "/";
    }
}
