package fr.belrabex.apigateway;

import fr.belrabex.apigateway.util.ConfUtil;
import fr.belrabex.rabbitmq.api.LogUtil;

import io.vertx.core.http.HttpHeaders;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Base64;

import scala.Option;

/**
 * Util for responses, it is used to manage and create responses for API Gateway
 */
public class ResponseUtil {

    /**
     * Default method for getting a response. It redirect automatically the content of body
     * @param routingKey The routing key of the request (not used)
     * @param body The body of the response
     * @param r The routing context. it contains the HttpServerRequest and the HttpServerResponse
     */
    public static void defaultConsumer(String routingKey, String body, RoutingContext r){
        // A body that is not JSON, or an "error" value that is not an integer, lands in the catch
        // and is answered with 400 and no body.
        try {
            JsonObject bodyResponse = new JsonObject(body);
            if (bodyResponse.containsKey("error")) {
                // The status is set first because getResponse(response) keeps the current status
                // code. The error body itself is not forwarded.
                r.response().setStatusCode(bodyResponse.getInteger("error"));
                getResponse(r.response())
                        .end();
            } else {
                getResponse(r.response())
                        .end(body);
            }
        } catch (Exception e){
            getResponse(r.response(), 400)
                    .end();
        }
    }

    /**
     * Get an HttpServerResponse with default header (with default statusCode, which is 200)
     * @param response The HttpServerResponse
     * @return Return the response set with default headers
     */
    public static HttpServerResponse getResponse(HttpServerResponse response){
        // Reuses the status already on the response, which is 200 unless set earlier.
        return getResponse(response, response.getStatusCode());
    }

    /**
     * Get an HttpServerResponse with default header
     * @param response The HttpServerResponse
     * @param status The statusCode to set
     * @return Return the response set with default headers
     */
    public static HttpServerResponse getResponse(HttpServerResponse response, int status){
        return response.putHeader(HttpHeaders.CONTENT_TYPE, "application/json")
                .putHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_ORIGIN, "*")
                .putHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_METHODS, "GET, POST,PUT,DELETE OPTIONS")
                .putHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_CREDENTIALS, "true")
                .putHeader(HttpHeaders.ACCESS_CONTROL_ALLOW_HEADERS, "*")
                .putHeader(HttpHeaders.ACCESS_CONTROL_EXPOSE_HEADERS, "*")
                .putHeader(HttpHeaders.ACCESS_CONTROL_REQUEST_HEADERS, "*")
                .putHeader(HttpHeaders.ACCESS_CONTROL_REQUEST_METHOD, "*")
                .setStatusCode(status);
    }

    /**
     * Set the response body with the default header and set the statusCode if there is an error in the body
     * @param response The HttpServerResponse
     * @param body The body of the response
     */
    public static void getStatusResponse(HttpServerResponse response, String body){
        try {
            // Only text starting with "{" is parsed. Anything else, such as a JSON array or plain
            // text, is sent unchanged with the current status.
            if (body.startsWith("{")) {
                JsonObject bodyResponse = new JsonObject(body);
                if (bodyResponse.containsKey("error")) {
                    response.setStatusCode(bodyResponse.getInteger("error"));
                    // This tests the raw text, not the parsed keys, so "message" appearing
                    // anywhere in the body triggers the lookup.
                    if (body.contains("message"))
                        response.setStatusMessage(bodyResponse.getString("message"));
                    getResponse(response)
                            .end();
                } else {
                    getResponse(response)
                            .end(body);
                }
            } else {
                getResponse(response)
                        .end(body);
            }
        } catch (Exception e){
            getResponse(response, 400)
                    .end();
        }
    }

    /**
     * Set a file as the response body.
     * @param r The routingContext
     * @param file The file to send
     * @param data The content written to the file
     * @param filename The filename used
     */
    public static void getFileResponseWithData(RoutingContext r, File file, String data, String filename) {
        try (FileOutputStream fos = new FileOutputStream(file); BufferedOutputStream bos = new BufferedOutputStream(fos)) {

            // getBytes uses the platform default charset.
            byte[] bytes = data.getBytes();
            bos.write(bytes);
        } catch (IOException e) {
            // A write failure is printed and answered with 500.
            e.printStackTrace();
            getResponse(r.response(), 500)
                    .end();
            return;
        }

        r.response()
            .putHeader("Content-Disposition", "attachment;filename=" + filename)
            .sendFile(file.getAbsolutePath());
    }

    /**
     * Set a file as the response body
     * @param r The routingContext
     * @param body The body which contains the informations for the response
     */
    public static void getFileResponseWithJson(RoutingContext r, String body) {
        try {
            // The body must hold a "file" object with "filename", "extension" and Base64
            // "content". Without "file", getJsonObject returns null, and the next line throws into
            // the 500 branch.
            JsonObject json = new JsonObject(body).getJsonObject("file");
            String filename = json.getString("filename");
            String extension = json.getString("extension");

            // The extension gives the temp file its suffix, e.g. "pdf" gives a name ending in
            // ".pdf". The download name comes from "filename".
            File file = File.createTempFile("test", "." + extension);

            FileOutputStream fileOut = new FileOutputStream(file);
            try {
                // Il ne reste plus qu’à écrire notre tableau d’octets dans notre fichier
                Arrays.asList(Base64.getDecoder().decode(json.getString("content"))).forEach((b) -> {
                            try {
                                fileOut.write(b);
                            } catch (IOException e1) {
                                throw new UncheckedIOException(e1);
                            }
                        }
                );

                fileOut.flush();
            } finally {
                fileOut.close();
            }

            // Set content of response
            r.response()
                    .putHeader("Content-Disposition", "attachment;filename=" + filename)
                    .sendFile(file.getAbsolutePath(), ar -> file.delete());

        } catch (Exception e){
            // Every failure, not only encoding ones, is logged here and answered with 500.
            LogUtil.error(ConfUtil.getConf(), "UnsupportedEncodingException : " + e.getMessage(), Option.apply(null));

            getResponse(r.response(), 500)
                    .end();
        }
    }
}
