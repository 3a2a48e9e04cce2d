/*
 * Checks the station and measure routes: station type names turned into codes, path keys merged
 * with bodies, path values overriding body values, query parameters passed on, and calls refused
 * without a token.
 */
package fr.belrabex.apigateway;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Stations and measures: campaigns, hydrometry, pluviometry, water quality, cities and risks.
 */
class StationsTest extends GatewayTestBase {

    @Test
    void campaignsOfAStationTypeSendItsCode() throws Exception {
        // The station type "piezometer" is sent as code 1.
        assertEcho(call("GET", "/campaign/piezometer", null), "campaign.all.read",
                new JsonObject().put("user", "admin").put("stationType", 1));
        assertEquals(403, call("GET", "/campaign/piezometer", null, false).statusCode());
    }

    @Test
    void hydrometryRelaysTheBodyWithThePathKeys() throws Exception {
        JsonArray measures = new JsonArray().add(new JsonObject().put("value", 1.5));
        // The path gives id 12 and dataType "height", and the array body goes under "measures".
        assertEcho(call("PUT", "/hydrologicalStation/measure/12/type/height", measures.encode()), "hydrological.measures.type.update",
                new JsonObject().put("user", "admin").put("id", 12).put("dataType", "height").put("measures", measures));
        assertEquals(403, call("GET", "/hydrologicalStation/5", null, false).statusCode());
    }

    @Test
    void pluviometryReadsByIdAndRefusesANonNumericId() throws Exception {
        assertEcho(call("GET", "/pluviometer/5", null), "pluviometer.read", new JsonObject().put("id", 5));
        // A non-numeric id gives 500, not a client error status.
        assertEquals(500, call("GET", "/pluviometer/abc", null).statusCode());
    }

    @Test
    void waterQualityEventsSuperpositionsAndAnalyses() throws Exception {
        // The path values win over the body: the event number 8 replaces the body's 1, and the
        // station code 5 is added.
        assertEcho(call("PUT", "/qualitometer/5/event/8", "{\"comment\":\"x\",\"number\":1}"), "qualitometer.event.update",
                new JsonObject().put("user", "admin").put("qualitometerEvent",
                        new JsonObject().put("comment", "x").put("number", 8).put("code", 5)));
        assertEcho(call("GET", "/qualitometer/superposition/ABC", null), "superposition.read",
                new JsonObject().put("user", "admin").put("code", "ABC"));
        // one state is updated from the body, and all of a station's states from its id
        assertEcho(call("PUT", "/qualitometer/5/states", "{\"id\":1}"), "qualitometer.states.update", new JsonObject().put("id", 1));
        // There is no body, so only the path id is sent.
        assertEcho(call("PUT", "/qualitometer/5/allStates", null), "qualitometer.states.all.update", new JsonObject().put("id", 5));
        // Here the station type stays a name, unlike the campaign routes, which send a code.
        assertEcho(call("GET", "/analysis/thresholdStation/ABC/piezometer", null), "station.threshold.analysis.read",
                new JsonObject().put("code", "ABC").put("stationType", "piezometer"));
        assertEquals(403, call("GET", "/qualitometer/campaign/4/operation", null, false).statusCode());
    }

    @Test
    void citiesAndRisksTakeThePathAndTheQuery() throws Exception {
        // The city code stays the string "44109".
        assertEcho(call("GET", "/city/44109", null), "city.read", new JsonObject().put("user", "admin").put("code", "44109"));
        // the echo of a value holding the word error is still a success
        assertEcho(call("PUT", "/city/44109", "{\"name\":\"no error\"}"), "city.update",
                new JsonObject().put("code", "44109").put("city", new JsonObject().put("name", "no error")));
        // A missing country query parameter is sent as the string "null", not as JSON null.
        assertEcho(call("GET", "/risk/vigilance?departments=44,85", null), "risk.vigilance.read",
                new JsonObject().put("user", "admin").put("country", "null").put("departments", "44,85"));
        assertEquals(403, call("GET", "/risk/vigilance", null, false).statusCode());
    }
}
