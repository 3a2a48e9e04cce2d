/*
 * Serves an AEP export as a file download. The handler adds the caller's name to the posted JSON,
 * sends it as an RPC on the AEP export routing key, decodes the Base64 content of the reply into a
 * temporary file and streams that file back as an attachment. A single shared instance is handed
 * out by getInstance.
 */
package fr.belrabex.apigateway.files.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.apigateway.util.ConfUtil;
import fr.belrabex.rabbitmq.api.LogUtil;
import fr.belrabex.rabbitmq.api.constant.ExportRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Base64;

import scala.Option;

public class AepFileHandler {

    /**
     * Set on the first getInstance call and returned by every later one.
     */
    private static AepFileHandler instance;

    public Handler<RoutingContext> getAepExport(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The posted body must parse as a JSON object; the user name is added to it so
                // that it travels in the RPC payload.
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ExportRouting.EXPORT_AEP_FILE(), object.encode(), (routingKey, body) -> {
                    try {
                        JsonObject json = new JsonObject(body).getJsonObject("file");
                        String filename = json.getString("filename");
                        File file = File.createTempFile("test", ".txt");
                        FileOutputStream fileOut = new FileOutputStream(file);


                        // Arrays.asList on a byte array yields a one-element list holding the
                        // whole array, so write runs once with every decoded byte; the IOException
                        // is wrapped because the lambda cannot throw checked exceptions, and the
                        // catch below still receives it.
                        Arrays.asList(Base64.getDecoder().decode(json.getString("content")))
                                .forEach(b -> {
                                    try {
                                        fileOut.write(b);
                                    } catch (IOException e) {
                                        throw new UncheckedIOException(e);
                                    }
                                });
                        fileOut.flush();
                        fileOut.close();
                        // The temp file is deleted in the sendFile completion callback, which runs
                        // once sending ends, whether the transfer succeeded or failed.
                        r.response().putHeader("Content-Disposition", "attachment;filename=" + filename).sendFile(file.getAbsolutePath(), ar -> file.delete());
                    } catch (Exception e) {
                        LogUtil.error(ConfUtil.getConf(), "UnsupportedEncodingException : " + e.getMessage(), Option.apply(null));
                        ResponseUtil.getResponse(r.response(), 500).end();
                    }
                });
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public static AepFileHandler getInstance() {
        if (instance == null) {
            instance = new AepFileHandler();
        }
        return instance;
    }

}
