/*
 * Tests the token cache, the header check, the expiry job and the reply-to-status rule directly,
 * without the gateway running. Tokens are stored under the module, a hyphen and the token, and
 * Authorized.getUser rebuilds that key from the Bearer token and the Module header. The cache is
 * reached through static methods, so each test uses its own token names.
 */
package fr.belrabex.apigateway;

import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.apigateway.security.TokenSingleton;

import io.vertx.core.MultiMap;
import io.vertx.core.Vertx;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The rules the gateway's jobs rest on: who a token belongs to, which tokens expire, and how a reply
 * becomes a response.
 */
class CoreRulesTest {

    /**
     * The map is case-insensitive, as HTTP header names are.
     */
    private static MultiMap headers(String token, String module) {
        return MultiMap.caseInsensitiveMultiMap().add("Authorization", "Bearer " + token).add("Module", module);
    }

    @Test
    void authorizedFindsOnlyTheTokensOfTheCache() {
        // Stored as "WEB-t1". The lookups below show that a different module, an unknown token or
        // a Basic scheme all miss it.
        TokenSingleton.setToken("WEB-t1", "alice", "WEB", "", true);
        assertEquals("alice", Authorized.getUser(headers("t1", "WEB")));
        assertNull(Authorized.getUser(headers("t1", "MOBILE")));
        assertNull(Authorized.getUser(headers("unknown", "WEB")));
        assertNull(Authorized.getUser(MultiMap.caseInsensitiveMultiMap().add("Authorization", "Basic t1").add("Module", "WEB")));
        TokenSingleton.setToken("WEB-t2", "alice", "WEB", "", true);
        // t2 is added after the lookups above, so its removal by user and source is what the last
        // assertion checks.
        TokenSingleton.removeTokenWithSource("alice", "WEB");
        assertNull(Authorized.getUser(headers("t2", "WEB")));
    }

    @Test
    void cronTaskDropsOnlyTheTokensPastTheirValidity() {
        TokenSingleton.setToken("WEB-fresh", "carol", "WEB", "", true);
        // The last argument separates the two cases: the true token expires, and the false one
        // survives the later sweep.
        TokenSingleton.setToken("WEB-lasting", "dave", "WEB", "", false);
        new CronTask().run();
        assertEquals("carol", TokenSingleton.getUserToken("WEB-fresh"));
        // One second past VALIDITY makes the fresh token older than its validity, however many
        // milliseconds have passed since it was set.
        TokenSingleton.removeExpiredTokens(System.currentTimeMillis() + TokenSingleton.VALIDITY + 1000);
        assertNull(TokenSingleton.getUserToken("WEB-fresh"));
        assertEquals("dave", TokenSingleton.getUserToken("WEB-lasting"));
    }

    @Test
    void statusResponseTurnsAnErrorReplyIntoItsStatus() throws Exception {
        Vertx vertx = Vertx.vertx();
        CompletableFuture<Integer> listening = new CompletableFuture<>();
        // Passes the "body" query parameter straight to getStatusResponse. Port 0 lets the system
        // choose a free port, which listening then reports.
        vertx.createHttpServer().requestHandler(r -> ResponseUtil.getStatusResponse(r.response(), r.getParam("body")))
                .listen(0, s -> listening.complete(s.result().actualPort()));
        int port = listening.get(10, TimeUnit.SECONDS);
        try {
            // An object with an "error" field becomes that status with an empty body. An array
            // passes through with 200 even if it holds an error, and text that is not JSON gives
            // 400.
            HttpResponse<String> error = send(port, "{\"error\":404,\"message\":\"No station\"}");
            assertEquals(404, error.statusCode());
            assertEquals("", error.body());
            HttpResponse<String> array = send(port, "[{\"error\":500}]");
            assertEquals(200, array.statusCode());
            assertEquals("[{\"error\":500}]", array.body());
            assertEquals(400, send(port, "{not json").statusCode());
        } finally {
            vertx.close();
        }
    }

    private static HttpResponse<String> send(int port, String body) throws Exception {
        // The body is URL-encoded because it holds quotes and braces.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/?body="
                + URLEncoder.encode(body, StandardCharsets.UTF_8))).build(), HttpResponse.BodyHandlers.ofString());
    }
}
