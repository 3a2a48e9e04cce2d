/*
 * STAND-IN for the user service (the sign-in server at USER_HOST) that the API Gateway calls over
 * HTTP. It is not the real service: POST /login checks the Basic header against the users of
 * users.properties and answers a new token as a JSON string, else 401; /logout, /reset,
 * /verifyResetCode, PUT /reset and PUT /resetMobile answer 200 when the request carries what the
 * call needs (an Authorization header for /logout, a JSON body for the others), else 400.
 */
package stubs;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServer;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.UUID;

public class UserServiceStub {

    /**
     * Listens on the port of USER_HOST (host:port), 8081 when it is not set.
     */
    public static void main(String[] args) throws Exception {
        String host = System.getenv("USER_HOST");
        int port = host == null ? 8081 : Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
        start(Vertx.vertx(), port).onComplete(r -> System.out.println(r.succeeded()
                ? "User service stand-in listening on port " + port : "User service stand-in: " + r.cause()));
    }

    public static Future<HttpServer> start(Vertx vertx, int port) throws Exception {
        Properties users = new Properties();
        try (InputStream in = UserServiceStub.class.getResourceAsStream("/users.properties")) {
            users.load(in);
        }
        Router router = Router.router(vertx);
        router.route().handler(BodyHandler.create());
        router.post("/login").handler(r -> login(r, users));
        router.post("/logout").handler(r -> answer(r, r.request().getHeader("Authorization") != null));
        router.post("/reset").handler(UserServiceStub::answerJson);
        router.post("/verifyResetCode").handler(UserServiceStub::answerJson);
        router.put("/reset").handler(UserServiceStub::answerJson);
        router.put("/resetMobile").handler(UserServiceStub::answerJson);
        Promise<HttpServer> listening = Promise.promise();
        vertx.createHttpServer().requestHandler(router).listen(port, listening);
        return listening.future();
    }

    private static void login(RoutingContext r, Properties users) {
        String authorization = r.request().getHeader("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            if (credentials.length == 2 && credentials[1].equals(users.getProperty(credentials[0]))) {
                r.response().putHeader("content-type", "application/json").end("\"" + UUID.randomUUID() + "\"");
                return;
            }
        }
        r.response().setStatusCode(401).end();
    }

    private static void answerJson(RoutingContext r) {
        try {
            new JsonObject(r.getBodyAsString());
            answer(r, true);
        } catch (RuntimeException notJson) {
            answer(r, false);
        }
    }

    private static void answer(RoutingContext r, boolean ok) {
        r.response().setStatusCode(ok ? 200 : 400).end();
    }
}
