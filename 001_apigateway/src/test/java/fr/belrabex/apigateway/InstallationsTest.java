/*
 * Checks how the gateway turns installation, production unit, sector and territory calls into RPC
 * messages: which path segment becomes which field, how array bodies are wrapped, and how ids are
 * typed.
 */
package fr.belrabex.apigateway;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Installations, production units, sectors and territory.
 */
class InstallationsTest extends GatewayTestBase {

    @Test
    void installationsProductionUnitsAndSectors() throws Exception {
        assertEcho(call("GET", "/installation/7", null), "installation.read", new JsonObject().put("user", "admin").put("id", 7));
        // The body's updateLogin "other" is replaced by the caller, admin.
        assertEcho(call("POST", "/installation", "{\"name\":\"well\",\"updateLogin\":\"other\"}"), "installation.create",
                new JsonObject().put("name", "well").put("updateLogin", "admin"));
        assertEcho(call("GET", "/productionUnit/3", null), "production.unit.read", new JsonObject().put("user", "admin").put("id", 3));
        // The sector id stays the string "2", while installation and production unit ids arrive as
        // numbers.
        assertEcho(call("GET", "/sector/2", null), "sector.read", new JsonObject().put("user", "admin").put("id", "2"));
        assertEquals(403, call("GET", "/installation/7", null, false).statusCode());
        JsonObject definitions = new JsonObject(call("GET", "/swagger.json", null, false).body()).getJsonObject("definitions");
        // The Swagger document built at start must hold these model definitions.
        assertTrue(definitions.containsKey("Installation") && definitions.containsKey("ProductionUnit"), definitions.encode());
    }

    @Test
    void territoryRelaysAnArrayWithThePathId() throws Exception {
        JsonArray assolements = new JsonArray().add(new JsonObject().put("culture", 4));
        // The array body is wrapped under "assolements" next to the path id 3. The expected
        // message has no user field.
        assertEcho(call("PUT", "/territory/assolements/territoires/3", assolements.encode()), "assolements.update",
                new JsonObject().put("id", 3).put("assolements", assolements));
        assertEquals(403, call("PUT", "/territory/assolements/territoires/3", "[]", false).statusCode());
    }

    @Test
    void genericRelaysPutArrayBodiesAndIntegerOrDoublePathKeys() throws Exception {
        JsonArray usages = new JsonArray().add(new JsonObject().put("usage", 1));
        // The array goes under "usages", a key matching the last path segment, beside the caller
        // and the path id.
        assertEcho(call("PUT", "/installation/7/usages", usages.encode()), "installation.usages.update",
                new JsonObject().put("user", "admin").put("id", 7).put("usages", usages));
        // The path id 7 replaces the id 99 sent in the body.
        assertEcho(call("PUT", "/installation/7/localisation", "{\"x\":1,\"id\":99}"), "installation.localisation.update",
                new JsonObject().put("x", 1).put("id", 7).put("user", "admin"));
        // Here the path id arrives as the double 5.0, not the integer 5.
        assertEcho(call("PUT", "/hydrologicalStation/5/localisation", "{\"x\":1}"), "hydrological.station.localisation.update",
                new JsonObject().put("x", 1).put("user", "admin").put("id", 5.0));
    }
}
