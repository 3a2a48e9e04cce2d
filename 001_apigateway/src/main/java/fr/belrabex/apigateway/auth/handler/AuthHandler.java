package fr.belrabex.apigateway.auth.handler;

import fr.belrabex.apigateway.security.TokenSingleton;
import fr.belrabex.apigateway.util.ConfUtil;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.ext.web.RoutingContext;

import java.util.Base64;

import org.apache.commons.lang3.StringUtils;

/**
 * Handle security
 */
public class AuthHandler {

    private static AuthHandler instance;

    public Handler<RoutingContext> login(Vertx vertx) {
        return r -> {
            String authorization = r.request().headers().get("Authorization");
            String platform = r.request().headers().get("Platform");
            if(StringUtils.isEmpty(platform)){
                platform = "WEB";
            }
            String module = "";
            if(r.getBodyAsJson() != null && StringUtils.isNotEmpty(r.getBodyAsJson().getString("module"))){
                module = r.getBodyAsJson().getString("module");
                if(module.equals("")){
                    module = r.getBodyAsJson().getString("Module");
                }
            }
            String login = new String(Base64.getDecoder().decode(authorization.split(" ")[1])).split(":")[0];
            TokenSingleton.removeTokenWithSource(login, module);
            String finalModule = module;
            vertx.createHttpClient()
                    .postAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/login", (response) -> {
                        if (response.statusCode() != 200) {
                            r.response().setStatusCode(response.statusCode()).end();
                        } else {
                            response.bodyHandler((b) -> {
                                String completeToken = finalModule +"-"+b.toString().replaceAll("\"","");
                                TokenSingleton.setToken(completeToken, login, finalModule, "", true);
                                r.response().putHeader("content-type", "application/json").end(b.toString());
                            });
                        }
                    })
                    .putHeader("Authorization", authorization)
                    .putHeader("Module", module)
                    .putHeader("Platform", platform)
                    .end();
        };
    }

    public Handler<RoutingContext> logout(Vertx vertx) {
        return r -> {
            String authorization = r.request().headers().get("Authorization");
            String token = authorization.split(" ")[1];
            String module = r.request().headers().get("Module");
            String completeToken = module + "-" + token;
            // Clear the cache about authentication in order to avoid the usage of an invalidated token
            if (TokenSingleton.getUserToken(completeToken) != null)
                TokenSingleton.removeToken(completeToken);
            vertx.createHttpClient()
                    .postAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/logout", response -> {
                        r.response().setStatusCode(response.statusCode()).end();
                    })
                    // redirect authorization header info to auth ms
                    .putHeader("Authorization", authorization)
                    .end();
        };
    }

    public Handler<RoutingContext> reset(Vertx vertx) {
        return r -> {
            String body = r.getBodyAsString();
            vertx.createHttpClient()
                    .postAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/reset", response -> r.response().setStatusCode(response.statusCode()).end())
                    .putHeader("content-type", "application/json")
                    .putHeader("content-length", String.valueOf(body.length()))
                    .write(body)
                    .end();
        };
    }

    public Handler<RoutingContext> verifyResetCode(Vertx vertx) {
        return r -> {
            String body = r.getBodyAsString();
            vertx.createHttpClient()
                    .postAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/verifyResetCode", response -> r.response().setStatusCode(response.statusCode()).end())
                    .putHeader("content-type", "application/json")
                    .putHeader("content-length", String.valueOf(body.length()))
                    .write(body)
                    .end();
        };
    }

    public Handler<RoutingContext> updatePassword(Vertx vertx) {
        return r -> {
            String body = r.getBodyAsString();
            vertx.createHttpClient()
                    .putAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/reset", response -> r.response().setStatusCode(response.statusCode()).end())
                    .putHeader("content-type", "application/json")
                    .putHeader("content-length", String.valueOf(body.length()))
                    .write(body)
                    .end();
        };
    }

    public Handler<RoutingContext> updatePasswordMobile(Vertx vertx) {
        return r -> {
            String body = r.getBodyAsString();
            vertx.createHttpClient()
                    .putAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/resetMobile", response -> r.response().setStatusCode(response.statusCode()).end())
                    .putHeader("content-type", "application/json")
                    .putHeader("content-length", String.valueOf(body.length()))
                    .write(body)
                    .end();
        };
    }

    public static AuthHandler getInstance() {
        if (instance == null)
            instance = new AuthHandler();
        return instance;
    }
}
