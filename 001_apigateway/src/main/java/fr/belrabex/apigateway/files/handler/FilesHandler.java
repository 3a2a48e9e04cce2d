/*
 * Bridges the files HTTP endpoints to RabbitMQ request-reply calls. Each method returns a new
 * Vert.x handler that reads the caller from the request headers and answers 403 when none is
 * found. Otherwise it builds a JSON payload from path parameters or the request body and sends it
 * with RabbitmqUtil.sendRPC on a file or station routing key. The HTTP response is written only
 * from the RPC callback, so the request stays open until the reply arrives. Some methods pass the
 * reply to ResponseUtil.getStatusResponse, others end the default response with the reply text as
 * is.
 */
package fr.belrabex.apigateway.files.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.FileRouting;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class FilesHandler {

    /**
     * Created on the first getInstance call and returned by each later one.
     */
    private static FilesHandler instance;

    /**
     * Sends the :code path parameter as a one-field object; the reply body goes to
     * getStatusResponse rather than being written raw.
     */
    public Handler<RoutingContext> getStationPictures(Vertx vertx) {
        return r -> {
                String user = Authorized.getUser(r.request().headers());
                if (user != null) {
                    JsonObject object = new JsonObject();
                    object.put("code", r.request().getParam("code"));
                    RabbitmqUtil.sendRPC(FileRouting.FILE_PICTURES_STATION_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                            );
                } else
                    ResponseUtil.getResponse(r.response(), 403).end();
            };
    }

    /**
     * Same shape as getStationPictures, but sends the :name path parameter on the profile picture
     * read key.
     */
    public Handler<RoutingContext> getProfilePicture(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("name", r.request().getParam("name"));
                RabbitmqUtil.sendRPC(FileRouting.FILE_PROFILE_PICTURE_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the posted body unchanged, so the selection is whatever fields the client sent; the
     * body must parse as a JSON object.
     */
    public Handler<RoutingContext> getAllProfilePictures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(FileRouting.FILE_PROFILE_PICTURE_ALL_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the :name path parameter on the public pictures read key and hands the reply to
     * getStatusResponse.
     */
    public Handler<RoutingContext> getPublicPictures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("name", r.request().getParam("name"));
                RabbitmqUtil.sendRPC(FileRouting.FILE_PICTURES_PUBLIC_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Posted search criteria are forwarded unchanged on the FTP regex read key.
     */
    public Handler<RoutingContext> searchFiles(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(FileRouting.FILE_FTP_REGEX_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends the :code path parameter on the station documents read key.
     */
    public Handler<RoutingContext> getStationDocuments(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(FileRouting.FILE_DOCUMENTS_STATION_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getAllOperationDocuments(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The :idStation text is converted to a Double, so "42" goes out as idStation
                // 42.0; text that is not a number throws NumberFormatException out of the handler
                // before any RPC is sent.
                object.put("idStation", Double.valueOf(r.request().getParam("idStation")));
                RabbitmqUtil.sendRPC(FileRouting.FILE_DOCUMENTS_OPERATION_ALl_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getOperationDocuments(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("idStation", Double.valueOf(r.request().getParam("idStation")));
                // Converted the same way as idStation, so "7" and "3" become 7.0 and 3.0. A bad
                // second id fails after the first one was parsed, but still before sending.
                object.put("idOperation", Double.valueOf(r.request().getParam("idOperation")));
                RabbitmqUtil.sendRPC(FileRouting.FILE_DOCUMENTS_OPERATION_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Sends an empty string as the RPC body and ends the response with the reply text unchanged,
     * without getStatusResponse.
     */
    public Handler<RoutingContext> getAllPicture(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(FileRouting.FILE_ALL_READ(), "", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Uses a StationRouting key rather than a FileRouting one; like getAllPicture it sends an
     * empty body and writes the reply verbatim.
     */
    public Handler<RoutingContext> getLast(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(StationRouting.STATION_LAST_FILES_READ(), "", (routingKey, body) ->
                    ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Also a StationRouting read, with an empty payload and the reply written verbatim.
     */
    public Handler<RoutingContext> getPicto(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(StationRouting.STATION_PICTO_READ(), "", (routingKey, body) ->
                    ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Empty payload on the FTP station pictures read key; the reply is written as is.
     */
    public Handler<RoutingContext> getPictureFtp(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(FileRouting.FILE_PICTURES_STATION_READ_FTP(), "", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Only the :stationType path parameter is sent, and the reply is ended verbatim rather than
     * passed through getStatusResponse.
     */
    public Handler<RoutingContext> getModelsFtp(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("stationType",r.request().getParam("stationType"));
                RabbitmqUtil.sendRPC(FileRouting.FILE_MODELS_READ_FTP(), object.encode(), (routingKey, body) ->
                    ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> uploadPictureFtp(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // The body is parsed before the user check, so a body that does not parse as JSON
            // fails even for a caller who would otherwise get 403.
            JsonObject object = r.getBodyAsJson();
            if (user != null) {
                RabbitmqUtil.sendRPC(FileRouting.FILE_PICTURE_STATION_ADD_FTP(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the posted JSON on the public picture FTP add key and writes the reply verbatim.
     */
    public Handler<RoutingContext> uploadPicturePublicFtp(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // Parsed ahead of the user check, as in uploadPictureFtp.
            JsonObject object = r.getBodyAsJson();
            if (user != null) {
                RabbitmqUtil.sendRPC(FileRouting.FILE_PICTURE_PUBLIC_ADD_FTP(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }


    /**
     * Forwards the posted JSON on the profile picture FTP add key; the reply is written verbatim.
     */
    public Handler<RoutingContext> uploadProfilePictureFtp(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // Parsed ahead of the user check, as in uploadPictureFtp.
            JsonObject object = r.getBodyAsJson();
            if (user != null) {
                RabbitmqUtil.sendRPC(FileRouting.FILE_PROFILE_PICTURE_ADD_FTP(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the posted JSON on the models FTP add key; the reply is written verbatim.
     */
    public Handler<RoutingContext> uploadModelsFtp(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // Parsed ahead of the user check, as in uploadPictureFtp.
            JsonObject object = r.getBodyAsJson();
            if (user != null) {
                RabbitmqUtil.sendRPC(FileRouting.FILE_MODELS_ADD_FTP(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> uploadDocumentFtp(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Unlike the other FTP uploads, the body is parsed only after the user check,
                // inline in the sendRPC call.
                RabbitmqUtil.sendRPC(FileRouting.FILE_DOCUMENT_STATION_ADD_FTP(), r.getBodyAsJson().encode(), (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The posted JSON goes unchanged on the generic FTP upload key, and the reply text ends the
     * response.
     */
    public Handler<RoutingContext> uploadFtp(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // Parsed ahead of the user check, as in uploadPictureFtp.
            JsonObject object = r.getBodyAsJson();
            if (user != null) {
                RabbitmqUtil.sendRPC(FileRouting.FILE_UPLOAD_FTP(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Forwards the posted JSON on the carto upload key and writes the reply verbatim.
     */
    public Handler<RoutingContext> uploadCartoFtp(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // Parsed ahead of the user check, as in uploadPictureFtp.
            JsonObject object = r.getBodyAsJson();
            if (user != null) {
                RabbitmqUtil.sendRPC(FileRouting.FILE_CARTO_UPLOAD(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body)
                );
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Upload that is not tied to FTP: the body is parsed after the user check, and the reply goes
     * through getStatusResponse like the reads.
     */
    public Handler<RoutingContext> uploadDocument(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(FileRouting.FILE_UPLOAD(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            }
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * The deletion request is posted as JSON and forwarded unchanged; its reply also goes through
     * getStatusResponse.
     */
    public Handler<RoutingContext> deleteDocument(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(FileRouting.FILE_DELETE(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body)
                );
            }
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Returns the shared instance and creates it on first use; FilesRouter calls this once for
     * each route it registers.
     */
    public static FilesHandler getInstance() {
        if (instance == null) {
            instance = new FilesHandler();
        }
        return instance;
    }

}
