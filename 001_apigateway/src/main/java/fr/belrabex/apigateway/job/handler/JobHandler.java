/*
 * Builds the Vert.x Web handlers behind the job routes, each a bridge from an HTTP request to a
 * RabbitMQ RPC. Every handler first resolves the caller with Authorized.getUser from the request
 * headers and answers 403 with an empty body when none is found. Otherwise it builds a JSON
 * payload from path or query parameters or the request body, often adding the user, and sends it
 * under a JobRouting key. It then writes the response inside the reply callback. Some handlers
 * turn an "error" field in the reply into the HTTP status, delete ignores the reply content, and
 * export rebuilds a file from the reply and streams it as a download.
 */
package fr.belrabex.apigateway.job.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.apigateway.util.ConfUtil;
import fr.belrabex.rabbitmq.api.LogUtil;
import fr.belrabex.rabbitmq.api.constant.JobRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServerRequest;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;

import scala.Option;

/**
 * Holds no request state: every handler closes over its own RoutingContext r, so the one instance
 * from getInstance can serve all routes at once.
 */
public class JobHandler {
    private static JobHandler instance;

    public Handler<RoutingContext> getAllQualityJob(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {

                // The payload is an empty string, with no user or filter, and the reply body is
                // relayed unchanged.
                RabbitmqUtil.sendRPC(JobRouting.JOB_QUALITY_ALL_READ(), "", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllQualityExecution(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // jobName comes from the :name path segment; the user is checked but not sent.
                object.put("jobName", r.request().getParam("name"));

                String startDate = r.request().getParam("startDate");
                // Each date is optional, but a present value must parse as a long: startDate=1600
                // becomes the number 1600 in the payload, while "abc" throws NumberFormatException
                // before any RPC is sent.
                if (startDate != null)
                    object.put("startDate", Long.valueOf(startDate));

                String endDate = r.request().getParam("endDate");
                if (endDate != null)
                    object.put("endDate", Long.valueOf(endDate));


                RabbitmqUtil.sendRPC(JobRouting.JOB_EXECUTION_QUALITY_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }



    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                // The caller's user name travels with the request; the reply body is relayed
                // as-is, with no error mapping.
                object.put("user", user);

                RabbitmqUtil.sendRPC(JobRouting.JOB_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getTable(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                // The posted JSON body is forwarded unchanged, without the user added, unlike
                // getAll.
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(JobRouting.JOB_TABLE_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getFullJobs(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);

                RabbitmqUtil.sendRPC(JobRouting.JOB_ALL_FULL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // A missing or non-numeric id makes Long.valueOf throw NumberFormatException, so
                // no RPC is sent and nothing is written to the response here.
                object.put("id", Long.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(JobRouting.JOB_READ(), object.encode(), (routingKey, body) -> {
                    // The reply is parsed as a JSON object; an "error" key carries the HTTP status
                    // to use, so {"error":404} yields status 404 with that same body.
                    JsonObject resBody = new JsonObject(body);
                    if (resBody.containsKey("error"))
                        r.response().setStatusCode(resBody.getInteger("error"));

                    // The status has to be set before the response is ended; the reply body is
                    // written whether or not it held an error.
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getFullJob(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Long.valueOf(r.request().getParam("id")));

                // limit and excludeEmpty are copied only when present; limit must be integer text,
                // and excludeEmpty is true only for "true" in any case, so "yes" sends false.
                if (r.request().getParam("limit") != null) {
                    object.put("limit", Integer.valueOf(r.request().getParam("limit")));
                }

                if (r.request().getParam("excludeEmpty") != null) {
                    object.put("excludeEmpty", Boolean.valueOf(r.request().getParam("excludeEmpty")));
                }

                RabbitmqUtil.sendRPC(JobRouting.JOB_FULL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> execute(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Long.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(JobRouting.JOB_EXECUTE_RPC(), object.encode(), (routingKey, body) -> {
                    // Same mapping as get: an integer "error" in the reply becomes the response
                    // status, and the body is still returned.
                    JsonObject resBody = new JsonObject(body);
                    if (resBody.containsKey("error"))
                        r.response().setStatusCode(resBody.getInteger("error"));

                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> executeManually(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                // The request body is the base payload, and put replaces any "user" field the
                // client sent with the authenticated user.
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);

                RabbitmqUtil.sendRPC(JobRouting.JOB_EXECUTE_MANUALLY(), object.encode(), (routingKey, body) -> {
                    // Setting the status and ending the response are left to
                    // ResponseUtil.getStatusResponse, which receives the raw reply body.
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Long.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(JobRouting.JOB_DELETED(), object.encode(), (routingKey, body) -> {
                    // The reply content is ignored: once any reply arrives the response ends with
                    // 200 and no body.
                    r.response().setStatusCode(200).end();
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> add(Vertx vertx) {
        return r -> {
            HttpServerRequest request = r.request();
            final String user = Authorized.getUser(request.headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // The posted job JSON is forwarded with user set to the authenticated caller,
                // replacing a client-supplied value.
                object.put("user", user);

                RabbitmqUtil.sendRPC(JobRouting.JOB_CREATED(), object.encode(), (routingKey, body) -> {

                    // An integer "error" in the reply becomes the status; the reply body is
                    // returned either way.
                    JsonObject resBody = new JsonObject(body);
                    if (resBody.containsKey("error"))
                        r.response().setStatusCode(resBody.getInteger("error"));

                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> update(Vertx vertx) {
        return r -> {
            HttpServerRequest request = r.request();
            final String user = Authorized.getUser(request.headers());

            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // The payload is only the posted body plus user; the route's :id segment is not
                // added, so the body itself must identify the job.
                object.put("user", user);

                RabbitmqUtil.sendRPC(JobRouting.JOB_UPDATED(), object.encode(), (routingKey, body) -> {

                    JsonObject resBody = new JsonObject(body);
                    if (resBody.containsKey("error"))
                        r.response().setStatusCode(resBody.getInteger("error"));

                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> export(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Long.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(JobRouting.JOB_EXPORT(), object.encode(), (routingKey, body) -> {
                    try {
                        // The reply is read as a "file" object holding a "filename" string and a
                        // "content" array of integers; a missing "file" makes json null and the
                        // next line throws into the outer catch.
                        JsonObject json = new JsonObject(body).getJsonObject("file");

                        String filename = json.getString("filename");

                        // The temporary name has no link to the download name; the client sees
                        // filename only through the Content-Disposition header set below.
                        File file = File.createTempFile("test", ".txt");

                        try (FileOutputStream fileOut = new FileOutputStream(file)) {
                            // Each array entry is written as the bytes bigIntToByteArray returns
                            // for it: 65 writes the single byte 0x41, while 200 writes the two
                            // bytes 0x00 0xC8.
                            json.getJsonArray("content").getList().forEach(b -> {
                                try {
                                    fileOut.write(bigIntToByteArray((Integer) b));
                                } catch (IOException e1) {
                                    // write throws the checked IOException, which the forEach
                                    // lambda cannot declare, so it is wrapped and rethrown
                                    // unchecked.
                                    throw new UncheckedIOException(e1);
                                }
                            });
                            fileOut.flush();
                        } catch (IOException | RuntimeException ex) {
                            // A failed write, or a non-Integer entry failing the cast, removes the
                            // partial temporary file before the exception reaches the outer catch.
                            file.delete();
                            throw ex;
                        }

                        // headers must be set before sendFile writes the response head
                        r.response().headers().add("Content-Disposition", "attachment;filename=" + filename);
                        // sendFile streams the file from disk, and its completion callback deletes
                        // the temporary file whether the send succeeded or failed.
                        r.response().sendFile(file.getAbsolutePath(), ar -> file.delete());
                    }
                    catch (Exception e) {
                        // Every failure above ends here, including an undecodable reply, a missing
                        // "file" object, a bad content entry or an I/O error. It logs the message
                        // with no Throwable attached (Option.apply(null) is None) and answers 500
                        // with an empty body.
                        LogUtil.error(ConfUtil.getConf(), "UnsupportedEncodingException : " + e.getMessage(), Option.<Throwable>apply(null));
                        r.response().setStatusCode(500).end();
                    }
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Returns BigInteger's two's-complement form with the fewest bytes that keep the sign: 0 gives
     * 0x00, 127 gives 0x7F, 128 gives 0x00 0x80, and -1 gives 0xFF.
     */
    private byte[] bigIntToByteArray( int i ) {
        BigInteger bigInt = BigInteger.valueOf(i);
        return bigInt.toByteArray();
    }

    public Handler<RoutingContext> getExecutions(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {

                JsonObject object = new JsonObject();
                // Only the path id is sent, under the key jobId; the user is checked but not
                // forwarded.
                object.put("jobId", Long.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(JobRouting.JOB_EXECUTION_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getExecutionLog(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {

                JsonObject object = new JsonObject();
                // Only :executionId is forwarded; the :id segment of the same path is not read.
                object.put("executionId", Long.valueOf(r.request().getParam("executionId")));

                RabbitmqUtil.sendRPC(JobRouting.JOB_LOG_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> abortExecution(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {

                // The execution to abort is named by the posted body, not by the :id or
                // :executionId path segments, and the user is added to that body.
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);

                RabbitmqUtil.sendRPC(JobRouting.JOB_EXECUTION_ABORT(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getQesoutHistory(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {

                // The posted body is forwarded unchanged, and the user is checked but not added to
                // it.
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(JobRouting.JOB_QESOUT_HISTORY_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getExportOverview(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {

                // Same pass-through as getQesoutHistory, sent under JOB_EXPORT_OVERVIEW.
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(JobRouting.JOB_EXPORT_OVERVIEW(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> findLog(Vertx vertx) {
        return r -> {
            final String user = Authorized.getUser(r.request().headers());

            if (user != null) {

                JsonObject object = new JsonObject();
                // jobExecutionId must parse as a long or NumberFormatException is thrown;
                // stationCode is sent as the raw path text.
                object.put("jobExecutionId", Long.valueOf(r.request().getParam("jobExecutionId")));
                object.put("stationCode", r.request().getParam("stationCode"));

                RabbitmqUtil.sendRPC(JobRouting.JOB_LOG_FIND(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            }
            else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lazily creates the shared instance on first call. JobRouter calls this once per route, and
     * each later call returns the instance stored by the first.
     */
    public static JobHandler getInstance() {
        if (instance == null)
            instance = new JobHandler();
        return instance;
    }
}
