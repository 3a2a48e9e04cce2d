/*
 * Drives the running gateway over HTTP. Most calls carry the admin token of GatewayTestBase, and a
 * false last argument sends none. The echoing RPC engine replies with the routing key and the
 * message it received, so assertEcho shows which key a path reached and what message the gateway
 * built for it.
 */
package fr.belrabex.apigateway;

import fr.belrabex.apigateway.security.TokenSingleton;
import fr.belrabex.apigateway.util.ConfUtil;

import io.vertx.core.json.JsonObject;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The gateway's own routes: start, sign-in, logs and the SQL relay's code check; and the order in
 * which a router tries its paths.
 */
class GatewayTest extends GatewayTestBase {

    @Test
    void startAnswersPingAndTheSwaggerDocument() throws Exception {
        // Ping and the Swagger document are fetched without a token.
        assertEquals(200, call("GET", "/ping", null, false).statusCode());
        JsonObject paths = new JsonObject(call("GET", "/swagger.json", null, false).body()).getJsonObject("paths");
        assertTrue(paths.containsKey("/login"), paths.encode());
        assertTrue(paths.containsKey("/log/error"), paths.encode());
    }

    @Test
    void signInChecksThePasswordAndLogoutDropsTheToken() throws Exception {
        assertEquals(401, login("bob", "wrong").statusCode());
        // The login reply is a JSON string; stripping its quotes leaves the raw token, which is
        // cached under the module, a hyphen and the token.
        String bob = login("bob", "bobpassword").body().replace("\"", "");
        assertEquals("bob", TokenSingleton.getUserToken(MODULE + "-" + bob));
        // Built by hand because the call helper always sends the admin token, and here bob's own
        // token must be sent.
        HttpResponse<String> logout = http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + ConfUtil.getEnv("API_GATEWAY_PORT") + "/logout"))
                .header("Authorization", "Bearer " + bob).header("Module", MODULE)
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, logout.statusCode());
        assertNull(TokenSingleton.getUserToken(MODULE + "-" + bob));
    }

    @Test
    void passwordResetsRelayAnAccentedBodyWhole() throws Exception {
        String body = "{\"login\":\"bob\",\"answer\":\"Hélène\"}";
        // The accented name takes several bytes in UTF-8. route[1] labels whichever route fails.
        for (String[] route : new String[][] {{"POST", "/reset"}, {"POST", "/verifyResetCode"}, {"PUT", "/reset"}, {"PUT", "/resetMobile"}})
            assertEquals(200, call(route[0], route[1], body, false).statusCode(), route[1]);
    }

    @Test
    void logsReachTheirTopicWithTheUser() throws Exception {
        BlockingQueue<String> errors = listen("log.error");
        // The body names "someone", but the published message must carry "admin", the token's
        // user.
        assertEquals(200, call("POST", "/log/error", "{\"message\":\"broken\",\"user\":\"someone\"}").statusCode());
        String message = errors.poll(10, TimeUnit.SECONDS);
        assertNotNull(message);
        assertEquals(new JsonObject().put("message", "broken").put("user", "admin"), new JsonObject(message));
        // Without a token the log route answers 403.
        assertEquals(403, call("POST", "/log/info", "{\"message\":\"x\"}", false).statusCode());
    }

    @Test
    void sqlRelayRefusesAWrongCode() throws Exception {
        // A wrong code is refused with 401 even when a valid token is sent; without a token the
        // answer is 403.
        assertEquals(401, call("POST", "/execSql", "{\"token\":\"000000x\",\"request\":\"select 1\"}").statusCode());
        assertEquals(403, call("POST", "/selectSql", "{\"token\":\"000000\"}", false).statusCode());
    }

    @Test
    void literalPathsAreTriedAheadOfTheIdThatWouldTakeThem() throws Exception {
        JsonObject admin = new JsonObject().put("user", "admin");
        // Each literal segment such as lastSituation would also fit an id pattern. Reaching its
        // own routing key shows the literal path is tried first.
        assertEcho(call("GET", "/materiel/sim/lastSituation", null), "materiel.sim.last.situation.all.read", admin);
        // The id arrives as the number 3, not the string "3".
        assertEcho(call("GET", "/materiel/sim/3", null), "materiel.sim.read", admin.copy().put("id", 3));
        assertEcho(call("GET", "/hydrologicalStation/contributors", null), "hydrological.contributor.all.read", admin);
        // This read carries only the station code, with no user field.
        assertEcho(call("GET", "/hydrologicalStation/5", null), "hydrological.station.read", new JsonObject().put("codestation", 5));
        assertEcho(call("GET", "/installation/borehole", null), "installation.borehole.all.read", admin);
        HttpResponse<String> keyFigures = call("GET", "/pluviometer/keyfigure", null);
        assertEquals(200, keyFigures.statusCode(), keyFigures.body());
        // Only the routing key is checked here, not the message.
        assertEquals("pluviometry.keyfigure.all.read", new JsonObject(keyFigures.body()).getString("routingKey"));
    }
}
