/*
 * Proxies login, logout and password-reset calls to the user service at USER_HOST over HTTP, and
 * keeps TokenSingleton in step with the sessions it issues. One HttpClient is created lazily from
 * the first Vertx passed in and reused by all handlers. Login and logout store and drop tokens
 * under the key module + "-" + raw token, so the module sent in the login body must match the
 * Module header sent at logout. The reset handlers forward the body and copy back only the
 * upstream status, and connection errors fail the routing context through failUnlessAnswered.
 */
package fr.belrabex.apigateway.auth.handler;

import fr.belrabex.apigateway.security.TokenSingleton;
import fr.belrabex.apigateway.util.ConfUtil;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpClient;
import io.vertx.ext.web.RoutingContext;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.lang3.StringUtils;

/**
 * Handle security
 */
public class AuthHandler {

    /**
     * Lazily created by getInstance.
     */
    private static AuthHandler instance;

    /**
     * Reached only through client, so every handler shares this single connection pool.
     */
    private HttpClient httpClient;

    /**
     * Synchronized so concurrent first calls don't each build a client; the Vertx from the first
     * call is used and later arguments are ignored.
     */
    private synchronized HttpClient client(Vertx vertx) {
        if (httpClient == null)
            httpClient = vertx.createHttpClient();
        return httpClient;
    }

    /** Fails the request when the user service can't be reached, unless it was already answered */
    private static Handler<Throwable> failUnlessAnswered(RoutingContext r) {
        return e -> {
            // Checking ended avoids failing a context whose response was already written before
            // the connection error arrived.
            if (!r.response().ended())
                r.fail(e);
        };
    }

    public Handler<RoutingContext> login(Vertx vertx) {
        return r -> {
            String authorization = r.request().headers().get("Authorization");
            String platform = r.request().headers().get("Platform");
            // A missing or empty Platform header is forwarded as "WEB".
            if(StringUtils.isEmpty(platform)){
                platform = "WEB";
            }
            String module = "";
            // The module comes from "module" in the body, falling back to "Module"; with neither
            // it stays "", so the cached key starts with "-".
            if(r.getBodyAsJson() != null && StringUtils.isNotEmpty(r.getBodyAsJson().getString("module"))){
                module = r.getBodyAsJson().getString("module");
            }
            if(module.equals("") && r.getBodyAsJson() != null && StringUtils.isNotEmpty(r.getBodyAsJson().getString("Module"))){
                module = r.getBodyAsJson().getString("Module");
            }
            // The header must hold a scheme and a credential separated by a space, as in "Basic
            // <base64>"; otherwise the reply is 401 and nothing is sent upstream.
            if (authorization == null || authorization.split(" ").length < 2) {
                r.response().setStatusCode(401).end();
                return;
            }
            String login;
            try {
                // The credential is Base64-decoded and cut at the first colon, so "user1:pw"
                // yields login "user1"; malformed Base64 throws IllegalArgumentException and ends
                // with 401.
                login = new String(Base64.getDecoder().decode(authorization.split(" ")[1])).split(":")[0];
            } catch (IllegalArgumentException e) {
                r.response().setStatusCode(401).end();
                return;
            }
            // Cached tokens for this login and module are dropped before the user service answers,
            // so even a failed login clears them.
            TokenSingleton.removeTokenWithSource(login, module);
            // An effectively final copy, so the response lambdas below can capture the module.
            String finalModule = module;
            client(vertx)
                    .postAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/login", (response) -> {
                        // A non-200 upstream status is relayed with no body and no token is
                        // stored.
                        if (response.statusCode() != 200) {
                            r.response().setStatusCode(response.statusCode()).end();
                        } else {
                            response.bodyHandler((b) -> {
                                // Quotes are stripped from the upstream body and the module is
                                // prefixed, e.g. module "M" and body "\"abc\"" give the key
                                // "M-abc".
                                String completeToken = finalModule +"-"+b.toString().replaceAll("\"","");
                                TokenSingleton.setToken(completeToken, login, finalModule, "", true);
                                // The client receives the upstream body unchanged, quotes
                                // included.
                                r.response().putHeader("content-type", "application/json").end(b.toString());
                            });
                        }
                    })
                    .exceptionHandler(failUnlessAnswered(r))
                    .putHeader("Authorization", authorization)
                    .putHeader("Module", module)
                    .putHeader("Platform", platform)
                    .end();
        };
    }

    public Handler<RoutingContext> logout(Vertx vertx) {
        return r -> {
            String authorization = r.request().headers().get("Authorization");
            // The token is the second space-separated part of the Authorization header, matching
            // what login received upstream.
            String token = authorization.split(" ")[1];
            String module = r.request().headers().get("Module");
            // Rebuilds the key that login stored; a missing Module header gives "null-<token>",
            // which only matches a token cached under that text.
            String completeToken = module + "-" + token;
            // Clear the cache about authentication in order to avoid the usage of an invalidated token
            if (TokenSingleton.getUserToken(completeToken) != null)
                TokenSingleton.removeToken(completeToken);
            client(vertx)
                    .postAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/logout", response -> {
                        // Only the upstream status is relayed; the upstream body is dropped.
                        r.response().setStatusCode(response.statusCode()).end();
                    })
                    .exceptionHandler(failUnlessAnswered(r))
                    // redirect authorization header info to auth ms
                    .putHeader("Authorization", authorization)
                    .end();
        };
    }

    /**
     * Forwards the raw body as JSON and relays only the upstream status.
     */
    public Handler<RoutingContext> reset(Vertx vertx) {
        return r -> {
            String body = r.getBodyAsString();
            client(vertx)
                    .postAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/reset", response -> r.response().setStatusCode(response.statusCode()).end())
                    .exceptionHandler(failUnlessAnswered(r))
                    .putHeader("content-type", "application/json")
                    .putHeader("content-length", String.valueOf(body.getBytes(StandardCharsets.UTF_8).length))
                    .write(body)
                    .end();
        };
    }

    /**
     * Same forwarding as reset, against the user service's verifyResetCode path.
     */
    public Handler<RoutingContext> verifyResetCode(Vertx vertx) {
        return r -> {
            String body = r.getBodyAsString();
            client(vertx)
                    .postAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/verifyResetCode", response -> r.response().setStatusCode(response.statusCode()).end())
                    .exceptionHandler(failUnlessAnswered(r))
                    .putHeader("content-type", "application/json")
                    .putHeader("content-length", String.valueOf(body.getBytes(StandardCharsets.UTF_8).length))
                    .write(body)
                    .end();
        };
    }

    /**
     * Same forwarding as reset but as PUT on "/reset", matching the PUT route the router binds
     * here.
     */
    public Handler<RoutingContext> updatePassword(Vertx vertx) {
        return r -> {
            String body = r.getBodyAsString();
            client(vertx)
                    .putAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/reset", response -> r.response().setStatusCode(response.statusCode()).end())
                    .exceptionHandler(failUnlessAnswered(r))
                    .putHeader("content-type", "application/json")
                    .putHeader("content-length", String.valueOf(body.getBytes(StandardCharsets.UTF_8).length))
                    .write(body)
                    .end();
        };
    }

    /**
     * Same PUT forwarding, against "/resetMobile".
     */
    public Handler<RoutingContext> updatePasswordMobile(Vertx vertx) {
        return r -> {
            String body = r.getBodyAsString();
            client(vertx)
                    .putAbs("http://" + ConfUtil.getEnv("USER_HOST") + "/resetMobile", response -> r.response().setStatusCode(response.statusCode()).end())
                    .exceptionHandler(failUnlessAnswered(r))
                    .putHeader("content-type", "application/json")
                    .putHeader("content-length", String.valueOf(body.getBytes(StandardCharsets.UTF_8).length))
                    .write(body)
                    .end();
        };
    }

    /**
     * The first call creates the shared instance, and every later call returns that same object.
     */
    public static AuthHandler getInstance() {
        if (instance == null)
            instance = new AuthHandler();
        return instance;
    }
}
