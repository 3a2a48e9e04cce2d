/*
 * Builds Vert.x handlers for the operation, index, analysis and environmental-condition endpoints,
 * each turning path, query and body data into a JSON message forwarded over RabbitMQ RPC. Every
 * handler first asks Authorized.getUser for a user from the request headers and, when none is
 * found, passes 403 to ResponseUtil and ends the response with no body. Otherwise it encodes its
 * message and sends it to a routing key from QualityRouting or StationRouting. The RPC callback
 * then finishes the HTTP response with the reply body, either by ending it directly or through
 * ResponseUtil.getStatusResponse. A single instance, created lazily by getInstance, is shared by
 * all routes.
 */
package fr.belrabex.apigateway.operation.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class OperationHandler {

    private static OperationHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                // With an ids parameter the request goes to the by-ids routing key; without one,
                // an empty string body goes to the read-all key instead.
                if(r.request().getParam("ids") != null) {
                    JsonObject object = new JsonObject();
                    // Splitting ids=3,,7 gives ["3", "", "7"], and removeAll drops the empty
                    // entry, leaving [3, 7]. The ArrayList copy is needed because the fixed-size
                    // list from Arrays.asList cannot shrink and would reject removeAll.
                    List<String> splitUnit = new ArrayList<>(Arrays.asList(r.request().getParam("ids").split(",")));
                    splitUnit.removeAll(Arrays.asList(""));
                    // If nothing remains, as with ids= or ids=, the ids key is never added and the
                    // message sent is just {}. An entry that is not an integer, as in ids=3,x,
                    // makes parseInt throw before any RPC is sent.
                    if(splitUnit.size()>0) {
                        JsonArray operations = new JsonArray(
                                splitUnit.stream().map(Integer::parseInt).collect(Collectors.toList())
                        );
                        object.put("ids", operations);
                    }
                    // The reply's routing key is ignored; only its body is written back,
                    // unchanged, as the HTTP response.
                    RabbitmqUtil.sendRPC(StationRouting.STATION_OPERATION_IDS_READ(),
                            object.encode(),
                            (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
                } else {
                    RabbitmqUtil.sendRPC(StationRouting.STATION_OPERATION_ALL_READ(),
                            "",
                            (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
                }
            } else{
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getOperation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // The operation id goes under key id and the station id under code. Other handlers
                // send the same two values as operationId and qualitometerId, so the key names
                // follow the routing key the message is sent to.
                object.put("id", Integer.valueOf(r.request().getParam("operationId")));
                object.put("code", Integer.valueOf(r.request().getParam("stationId")));

                RabbitmqUtil.sendRPC(QualityRouting.STATION_OPERATION_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateOperation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // Only the JSON body and the user are forwarded; the :stationId and :operationId
                // path segments of the route are not copied into the message.
                object.put("operation", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(QualityRouting.STATION_QUALITOMETER_OPERATION_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createOperation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // As in updateOperation, the operation comes entirely from the body, wrapped under
                // operation next to the user.
                object.put("operation", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(QualityRouting.OPERATION_CREATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteOperation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("qualitometerId", Integer.valueOf(r.request().getParam("stationId")));
                // The station id is sent as an integer under qualitometerId, while the operation
                // id is a Double, so operationId=5 is encoded as 5.0 rather than 5.
                object.put("operationId", Double.valueOf(r.request().getParam("operationId")));

                RabbitmqUtil.sendRPC(QualityRouting.OPERATION_DELETE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getIndices(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // Same two path values as getOperation, but under the keys operationId and
                // qualitometerId; no user is included in this read.
                object.put("operationId", Integer.valueOf(r.request().getParam("operationId")));
                object.put("qualitometerId", Integer.valueOf(r.request().getParam("stationId")));

                RabbitmqUtil.sendRPC(QualityRouting.OPERATION_INDICES_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateIndice(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // The indices JSON body is wrapped with the user; the station and operation ids in
                // the path are not added to the message.
                object.put("indices", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(QualityRouting.OPERATION_INDICES_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createIndice(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("indices", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(QualityRouting.OPERATION_INDICES_CREATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteIndice(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // Deletion, like update and create, takes the indices from the request body rather
                // than from the path segments.
                object.put("indices", r.getBodyAsJson());
                object.put("user", user);

                RabbitmqUtil.sendRPC(QualityRouting.OPERATION_INDICES_DELETE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getOperationAnalysis(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // Builds the same id/code message as getOperation, but sends it to the analysis
                // read key. The reply goes to ResponseUtil.getStatusResponse instead of being
                // written with end(body).
                object.put("id", Integer.valueOf(r.request().getParam("operationId")));
                object.put("code", Integer.valueOf(r.request().getParam("stationId")));

                RabbitmqUtil.sendRPC(StationRouting.STATION_OPERATION_ANALYSIS_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createAnalysis(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("analysis", r.getBodyAsJson());
                // stationId is parsed as a double, so stationId=12 becomes stationCode 12.0, while
                // operationId must parse as an integer; if either parse fails, it throws before
                // the message is sent.
                object.put("stationCode", Double.valueOf(Double.parseDouble(r.request().getParam("stationId"))));
                object.put("operationId", Integer.valueOf(Integer.parseInt(r.request().getParam("operationId"))));

                RabbitmqUtil.sendRPC(QualityRouting.ANALYSIS_CREATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getGroupOperationAnalysis(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // The station code is always required; the idOperations query parameter is
                // optional and only adds an ids array to this message.
                object.put("code", Integer.valueOf(r.request().getParam("stationId")));

                if(r.request().getParam("idOperations") != null){
                    // Uses the same cleaning as getAll: idOperations=4,,9 yields ids [4, 9]. When
                    // the parameter is absent or holds only commas, the message carries code
                    // alone.
                    List<String> splitUnit = new ArrayList<>(Arrays.asList(r.request().getParam("idOperations").split(",")));
                    splitUnit.removeAll(Arrays.asList(""));
                    if(splitUnit.size()>0) {
                        JsonArray operations = new JsonArray(
                                splitUnit.stream().map(s -> Integer.parseInt(s)).collect(Collectors.toList())
                        );
                        object.put("ids", operations);
                    }
                }
                RabbitmqUtil.sendRPC(StationRouting.STATION_GROUP_OPERATION_ANALYSIS_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> operationsValidation(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                // The body must parse as a JSON array; it is forwarded unchanged, without the user
                // or any wrapping object.
                JsonArray object = r.getBodyAsJsonArray();

                RabbitmqUtil.sendRPC(QualityRouting.STATION_QUALITOMETER_OPERATION_VALIDATION_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Created on the first call and reused afterwards; the only field is this instance, so the
     * handlers share no other state.
     */
    public static OperationHandler getInstance() {
        if(instance == null) instance = new OperationHandler();
        return instance;
    }

    public Handler<RoutingContext> getEnvironmentalCondition(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // Both ids come from request parameters named idQualitometer and idOperation and
                // are sent as Doubles, so idOperation=3 encodes as 3.0. A missing or non-numeric
                // value makes parseDouble throw before the RPC.
                object.put("idQualitometer", Double.valueOf(Double.parseDouble(r.request().getParam("idQualitometer"))));
                object.put("idOperation", Double.valueOf(Double.parseDouble(r.request().getParam("idOperation"))));

                RabbitmqUtil.sendRPC(QualityRouting.OPERATION_ENVIRONMENT_ALL_READ(),
                        object.encode(),
                        (routingKey, body) ->  ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createEnvironmentalCondition(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // The condition body is sent under environmentalCondition, together with the two
                // ids parsed as in getEnvironmentalCondition.
                object.put("environmentalCondition", r.getBodyAsJson());
                object.put("idQualitometer", Double.valueOf(Double.parseDouble(r.request().getParam("idQualitometer"))));
                object.put("idOperation", Double.valueOf(Double.parseDouble(r.request().getParam("idOperation"))));

                RabbitmqUtil.sendRPC(QualityRouting.OPERATION_ENVIRONMENT_CREATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateEnvironmentalCondition(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                object.put("environmentalCondition", r.getBodyAsJson());
                object.put("idQualitometer", Double.valueOf(Double.parseDouble(r.request().getParam("idQualitometer"))));
                object.put("idOperation", Double.valueOf(Double.parseDouble(r.request().getParam("idOperation"))));
                // Update also requires idCondition, parsed the same way as the other two ids, to
                // go with the body.
                object.put("idCondition", Double.valueOf(Double.parseDouble(r.request().getParam("idCondition"))));

                RabbitmqUtil.sendRPC(QualityRouting.OPERATION_ENVIRONMENT_UPDATE(),
                        object.encode(),
                        (routingKey, body) ->  ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteEnvironmentalCondition(Vertx vertx){
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if(user != null){
                JsonObject object = new JsonObject();
                // No body is read here; the three ids taken from the request parameters make up
                // the whole message.
                object.put("idQualitometer", Double.valueOf(Double.parseDouble(r.request().getParam("idQualitometer"))));
                object.put("idOperation", Double.valueOf(Double.parseDouble(r.request().getParam("idOperation"))));
                object.put("idCondition", Double.valueOf(Double.parseDouble(r.request().getParam("idCondition"))));

                RabbitmqUtil.sendRPC(QualityRouting.OPERATION_ENVIRONMENT_DELETE(),
                        object.encode(),
                        (routingKey, body) ->  ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

}
