/*
 * Exposes model export downloads and model listings over RabbitMQ RPC. The two export handlers add
 * the caller's name to the posted JSON and send it on an export routing key. They then decode the
 * Base64 content of the reply into a temporary file, stream it back as an attachment, and delete
 * it once sending ends or when any step fails. The two listing handlers send an empty or
 * stationType payload and pass the reply to getStatusResponse. Callers without a user in the
 * request headers get 403 from every handler.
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

public class ModelFileHandler {

    /**
     * Set on the first getInstance call and reused afterwards.
     */
    private static ModelFileHandler instance;

    public Handler<RoutingContext> getModelExport(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ExportRouting.EXPORT_MODEL_FILE(), object.encode(), (routingKey, body) -> {
                    // Declared outside the try so the catch can remove a temp file that was
                    // already created when a later step fails; null means there is nothing to
                    // delete.
                    File file = null;
                    try {
                        JsonObject json = new JsonObject(body).getJsonObject("file");
                        String filename = json.getString("filename");

                        file = File.createTempFile("test", ".txt");
                        FileOutputStream fileOut = new FileOutputStream(file);


                        // The list holds a single element, the whole decoded array, so write runs
                        // once. An IOException comes out as UncheckedIOException and lands in the
                        // catch below, which deletes the partial file.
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
                        // The lambda needs this copy because file is assigned twice and so is not
                        // effectively final.
                        File sent = file;
                        // The temp file is removed in the completion callback, after the transfer
                        // finishes either way.
                        r.response().putHeader("Content-Disposition", "attachment;filename=" + filename).sendFile(file.getAbsolutePath(), ar -> sent.delete());
                    } catch (Exception e) {
                        if (file != null)
                            file.delete();
                        LogUtil.error(ConfUtil.getConf(), "UnsupportedEncodingException : " + e.getMessage(), Option.apply(null));
                        ResponseUtil.getResponse(r.response(), 500).end();
                    }
                });
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getModelResearchExport(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // Unlike getModelExport, the user goes into the nested researchCriterias object,
                // which the posted body must contain. Without it getJsonObject yields null and put
                // throws before any RPC is sent.
                object.getJsonObject("researchCriterias").put("user", user);
                RabbitmqUtil.sendRPC(ExportRouting.EXPORT_MODEL_FILE_RESEARCH(), object.encode(), (routingKey, body) -> {
                    File file = null;
                    try {
                        JsonObject json = new JsonObject(body).getJsonObject("file");
                        String filename = json.getString("filename");

                        file = File.createTempFile("test", ".txt");
                        FileOutputStream fileOut = new FileOutputStream(file);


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
                        // This copy exists for the same reason as in getModelExport: file is
                        // reassigned and cannot be captured directly.
                        File sent = file;
                        r.response().putHeader("Content-Disposition", "attachment;filename=" + filename).sendFile(file.getAbsolutePath(), ar -> sent.delete());
                    } catch (Exception e) {
                        // A temp file created before the failure is removed here; the deletion in
                        // the sendFile callback never runs on this path.
                        if (file != null)
                            file.delete();
                        LogUtil.error(ConfUtil.getConf(), "UnsupportedEncodingException : " + e.getMessage(), Option.apply(null));
                        ResponseUtil.getResponse(r.response(), 500).end();
                    }
                });
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * No payload is needed, so an empty string is sent and the reply goes to getStatusResponse.
     */
    public Handler<RoutingContext> getModelFiles(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null)
                RabbitmqUtil.sendRPC(ExportRouting.GET_ALL_MODELS_IN_ENVIRONMENT(), "", (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body));
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getModelFilesByType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The :stationType path parameter is the only field sent.
                object.put("stationType", r.request().getParam("stationType"));
                RabbitmqUtil.sendRPC(ExportRouting.GET_TYPE_MODELS_IN_ENVIRONMENT(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Returns the shared instance and creates it on the first call.
     */
    public static ModelFileHandler getInstance() {
        if (instance == null) {
            instance = new ModelFileHandler();
        }
        return instance;
    }

}
