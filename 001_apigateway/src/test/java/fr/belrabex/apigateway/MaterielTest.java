/*
 * Checks the equipment routes: the keys they reach, how the path and body are merged into the
 * message, how a station type name becomes a code, and how an error reply becomes an HTTP status.
 */
package fr.belrabex.apigateway;

import io.vertx.core.json.JsonObject;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Equipment (/materiel): MaterielRouter and its *Routes, relayed over RabbitMQ.
 */
class MaterielTest extends GatewayTestBase {

    @Test
    void updateReachesItsKeyWithThePathIdAndTheBody() throws Exception {
        // The body is nested under "central", with the path id and the caller beside it.
        assertEcho(call("PUT", "/materiel/central/7", "{\"serialNumber\":\"A1\"}"), "materiel.central.update",
                new JsonObject().put("id", 7).put("user", "admin").put("central", new JsonObject().put("serialNumber", "A1")));
        assertEquals(403, call("PUT", "/materiel/central/7", "{}", false).statusCode());
    }

    @Test
    void pumpCounterAndEventRoutesReachTheirHandlers() throws Exception {
        // These list reads send an empty message, with no user.
        assertEcho(call("GET", "/materiel/pump", null), "materiel.pump.all.read", new JsonObject());
        assertEcho(call("GET", "/materiel/counter", null), "materiel.counter.all.read", new JsonObject());
        assertEcho(call("DELETE", "/materiel/events/4", null), "materiel.events.delete",
                new JsonObject().put("id", 4));
    }

    @Test
    void anErrorReplyGivesItsStatus() throws Throwable {
        // The engine is swapped for one that answers this key with an error. The expected 404 with
        // an empty body matches the rule checked in CoreRulesTest.
        withEngineAnswering("materiel.pump.all.read", "{\"error\":404,\"message\":\"No pump\"}", () -> {
            HttpResponse<String> response = call("GET", "/materiel/pump", null);
            assertEquals(404, response.statusCode());
            assertEquals("", response.body());
        });
    }

    @Test
    void situationByEventSendsTheCodeOfTheStationType() throws Exception {
        // Hydrometry is sent as code 4, while lake has no code and is sent as JSON null.
        assertEcho(call("GET", "/materiel/central/situation/hydrometry/3/event/5", null), "materiel.central.situation.event.read",
                new JsonObject().put("eventId", 5).put("stationId", 3).put("stationType", 4));
        assertEcho(call("GET", "/materiel/sensor/situation/lake/3/event/5", null), "materiel.sensor.situation.event.read",
                new JsonObject().put("eventId", 5).put("stationId", 3).putNull("stationType"));
    }
}
