/*
 * Checks the user, statistics, document, mail, job, integration and map layer routes through the
 * RPC echo and the exchange. It covers where the caller's login is added or put in place of a body
 * value, which routes are file downloads, and which refuse a call without a token.
 */
package fr.belrabex.apigateway;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Users, application statistics, documents, scheduled jobs, integration and map layers.
 */
class ServicesTest extends GatewayTestBase {

    @Test
    void usersReadAndUpdate() throws Exception {
        // The habilitations asked for are the caller's, under "login".
        assertEcho(call("GET", "/user/habilitations", null), "user.habilitation.read", new JsonObject().put("login", "admin"));
        JsonArray parameters = new JsonArray().add(new JsonObject().put("parameter", "x"));
        // Here the login comes from the path, and the array body goes under "data".
        assertEcho(call("PUT", "/user/parameters/bob", parameters.encode()), "user.parameter.all.update",
                new JsonObject().put("login", "bob").put("data", parameters));
        // The body names bob, but the message carries the caller.
        assertEcho(call("POST", "/user/bookmark", "{\"login\":\"bob\",\"identifiant\":\"ABC\"}"), "user.bookmark.create",
                new JsonObject().put("login", "admin").put("identifiant", "ABC"));
        // a filter delete and the message recipients' create and deletes name the caller
        assertEcho(call("DELETE", "/user/filters/station", "{\"code\":3}"), "user.filters.delete",
                new JsonObject().put("code", 3).put("user", "admin"));
        // The same body goes to the create route and both delete routes, and each adds the caller
        // as "user".
        JsonObject dest = new JsonObject().put("login", "bob").put("dest", "admin");
        assertEcho(call("POST", "/user/messagesDest", dest.encode()), "user.message.dest.create", dest.copy().put("user", "admin"));
        assertEcho(call("DELETE", "/user/messagesDest/info", dest.encode()), "user.message.dest.delete", dest.copy().put("user", "admin"));
        assertEcho(call("DELETE", "/user/messagesDest/conv", dest.encode()), "user.message.dest.conv.delete", dest.copy().put("user", "admin"));
        assertEquals(403, call("GET", "/user/habilitations", null, false).statusCode());
    }

    @Test
    void usageStatisticReachesItsTopic() throws Exception {
        // The queue is bound before the call, so the published statistic is not missed.
        BlockingQueue<String> statistics = listen("statistic.usage.create");
        assertEquals(200, call("POST", "/statisticApplication/usage/quality", "{\"function\":\"export\"}").statusCode());
        JsonObject statistic = new JsonObject(statistics.poll(10, TimeUnit.SECONDS));
        // The date is removed because it changes with each run.
        statistic.remove("statisticDate");
        // The path segment "quality" becomes the module "QUALITY", and the body's function becomes
        // the value.
        assertEquals(new JsonObject().put("login", "admin").put("eventType", "USAGE").put("module", "QUALITY").put("value", "export"), statistic);
        assertEquals(403, call("POST", "/statisticApplication/usage/quality", "{}", false).statusCode());
    }

    @Test
    void documentsFilesAndMails() throws Exception {
        assertEcho(call("GET", "/cms/category", null), "cms.category.all.read", new JsonObject().put("login", "admin"));
        // The code comes from the path alone, with no user.
        assertEcho(call("GET", "/files/picture/ABC", null), "file.pictures.station.read", new JsonObject().put("code", "ABC"));
        assertEcho(call("POST", "/mail/support", "{\"message\":\"help\"}"), "mail.support.send", new JsonObject().put("message", "help"));
        assertEcho(call("GET", "/cms/bookmark", null), "cms.bookmark.read", new JsonObject().put("login", "admin"));
        assertEquals(403, call("GET", "/cms/category", null, false).statusCode());
        assertEquals(403, call("POST", "/mail/admin", "{\"message\":\"help\"}", false).statusCode());
    }

    @Test
    void jobExportIsAFileDownloadAndNeedsAFileInTheReply() throws Throwable {
        HttpResponse<String> export = call("GET", "/job/4/export", null);
        assertEquals(200, export.statusCode());
        // The export is a download named after the job id from the path; its body is the message
        // that was echoed.
        assertEquals("attachment;filename=job-4.json", export.headers().firstValue("Content-Disposition").orElse(null));
        assertEquals(new JsonObject().put("user", "admin").put("id", 4), new JsonObject(export.body()));

        withEngineAnswering("job.export", "{\"error\":404}",
                () -> assertEquals(500, call("GET", "/job/4/export", null).statusCode()));
        assertEcho(call("POST", "/job/4/execution/9/abort", "{\"executionId\":9}"), "job.execution.abort",
                new JsonObject().put("executionId", 9).put("user", "admin"));
    }

    @Test
    void integrationRelaysTheBody() throws Exception {
        assertEcho(call("POST", "/integration/edilabo", "{\"file\":\"a.xml\"}"), "integration.edilabo.rpc", new JsonObject().put("file", "a.xml"));
        assertEquals(403, call("POST", "/integration/edilabo", "{}", false).statusCode());
    }

    @Test
    void layersOfAThemeComeInTheirOrderAndExportAsKml() throws Exception {
        HttpResponse<String> layers = call("GET", "/layer/theme/0", null);
        assertEquals(200, layers.statusCode());
        List<Object> ids = new JsonArray(layers.body()).stream().map(l -> ((JsonObject) l).getValue("id")).collect(Collectors.toList());
        // The layers must come in exactly this order.
        assertEquals(List.of(0, 1, 2, 15, 23), ids);
        HttpResponse<String> kml = call("POST", "/layer/kmlExport", "{\"layers\":[0]}");
        // The KML export is also sent as an attachment.
        assertEquals("attachment;filename=export.kml", kml.headers().firstValue("Content-Disposition").orElse(null));
        assertNotNull(kml.body());
        assertEquals(403, call("GET", "/layer/theme/0", null, false).statusCode());
    }
}
