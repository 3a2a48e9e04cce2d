/*
 * Builds the Vert.x route handlers for parameters, installation parameters, calculated parameters,
 * groups, group links, group usages, selections and CSV or XML imports. Each handler forwards an
 * HTTP request as an RPC message on a ReferencialRouting key and writes the reply back. Every
 * handler first reads a user from the request headers, and when it is null it answers 403 with
 * nothing sent. Unlike NetworkHandler, the "code" path parameter is kept as a string here. Reads,
 * replace and createSelection pass the reply through unchanged; update, create and both imports
 * turn an "error" field into the status; delete, count-delete and both purge calls hand the reply
 * to ResponseUtil.getStatusResponse.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import static fr.belrabex.rabbitmq.api.constant.ReferencialRouting.*;

/**
 * Keeps no per-request state; the static instance is the only field.
 */
public class ParameterHandler {
    /**
     * Set by the first getInstance call and reused from then on.
     */
    private static ParameterHandler instance;

    /**
     * Sends an empty string as the payload, as do getAllInstallationParameters and the group,
     * group-link, group-usage and selection lists; getCount and getCalculateParameter send "{}"
     * instead.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(PARAMETER_ALL_READ(), "", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same flow as getAll but on the installation-parameter key: an empty payload out, and the
     * reply body written back unchanged.
     */
    public Handler<RoutingContext> getAllInstallationParameters(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(INSTALLATION_PARAMETER_ALL_READ(), "", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The code stays a string, so the path value P1 goes out as {"code":"P1"} with no
                // numeric parsing and no NumberFormatException.
                object.put("code", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(PARAMETER_READ(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getCount(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Sends the text "{}" rather than the empty string used by getAll.
                RabbitmqUtil.sendRPC(PARAMETER_COUNT(), "{}", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getCalculateParameter(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Also sends "{}"; the reply body goes out unchanged, with no "error" check.
                RabbitmqUtil.sendRPC(PARAMETER_CALCULATE_ALL_READ(), "{}", (routingKey, body) ->
                        ResponseUtil.getResponse(r.response()).end(body));
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> updateParameter(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Unlike updateNetwork, this starts from a fresh object: the string code plus the
                // body nested under "parameter", so code P1 with body {"v":2} gives
                // {"code":"P1","parameter":{"v":2}}.
                JsonObject object = new JsonObject();
                object.put("code", r.request().getParam("code"));
                object.put("parameter", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(PARAMETER_UPDATE(), object.encode(),
                        (routingKey, body) -> {
                            try {
                                // The reply is parsed inside the try, so a reply that is not a
                                // JSON object also ends with 400.
                                JsonObject bodyResponse = new JsonObject(body);
                                // Any reply with an "error" key counts as a failure, and its
                                // "error" field becomes the status: {"error":409} gives 409. A
                                // non-integer field throws into the catch and gives 400.
                                if (bodyResponse.containsKey("error")) {
                                    r.response().setStatusCode(bodyResponse.getInteger("error"));
                                    ResponseUtil.getResponse(r.response()).end();
                                }
                                else {
                                    ResponseUtil.getResponse(r.response()).end(body);
                                }
                            }catch (Exception e){ResponseUtil.getResponse(r.response(), 400).end();}

                                });
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> createParameter(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {

                // The body is forwarded as it is, with no code or user added.
                RabbitmqUtil.sendRPC(PARAMETER_CREATE(), r.getBodyAsJson().encode(),
                        (routingKey, body) -> {
                            try {
                            JsonObject bodyResponse = new JsonObject(body);
                                if (bodyResponse.containsKey("error")) {
                                    // A reply such as {"error":500} ends with status 500 and an
                                    // empty body; a non-JSON reply or a non-integer "error" falls
                                    // into the catch and gives 400.
                                    r.response().setStatusCode(bodyResponse.getInteger("error"));
                                    ResponseUtil.getResponse(r.response()).end();
                                }
                                else {
                                    ResponseUtil.getResponse(r.response()).end(body);
                                }
                            }catch (Exception e){ResponseUtil.getResponse(r.response(), 400).end();}
                            });
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> deleteParameter(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // String.valueOf keeps the code a string; for a missing parameter it yields the
                // text "null", so the message becomes {"code":"null"} rather than failing here.
                object.put("code", String.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(PARAMETER_DELETE(), object.encode(), (routingKey, body) ->
                        ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> getCountDeleteParameter(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Same payload as deleteParameter, including the "null" text for a missing code,
                // but on the count-delete key; the reply goes to getStatusResponse with no end
                // call here.
                object.put("code", String.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(PARAMETER_COUNT_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> purgeParameter(Vertx vertx) {
        return (r)-> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Unlike the network purge, the caller's name is sent: user u1 gives
                // {"user":"u1"}.
                object.put("user", user);
                RabbitmqUtil.sendRPC(PARAMETER_PURGE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> purgeParameterIsRunning(Vertx vertx) {
        return (r)-> {
        String user = Authorized.getUser(r.request().headers());
        if (user != null) {
            JsonObject object = new JsonObject();
            // Same {"user":...} payload as purgeParameter, but on the is-running key, with the
            // reply likewise handed to getStatusResponse.
            object.put("user", user);
            RabbitmqUtil.sendRPC(PARAMETER_PURGE_IS_RUNNING(), object.encode(), (routingKey, body) ->{
                ResponseUtil.getStatusResponse(r.response(), body);
            });
        } else
            ResponseUtil.getResponse(r.response(), 403).end();};
    }

    public Handler<RoutingContext> replaceParameter(Vertx vertx) {
        return (r)-> {
        String user = Authorized.getUser(r.request().headers());
        if (user != null) {
            // The body is forwarded unchanged and the reply written as is, without the "error"
            // mapping that updateParameter uses.
            JsonObject object = r.getBodyAsJson();

            RabbitmqUtil.sendRPC(PARAMETER_REPLACE(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else
            ResponseUtil.getResponse(r.response(), 403).end();};
    }





    /**
     * This and the group-link, group-usage and selection lists below share getAll's flow: an empty
     * payload, and the reply passed through untouched.
     */
    public Handler<RoutingContext> getAllGroup(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null)
                RabbitmqUtil.sendRPC(PARAMETER_GROUP_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same flow as getAllGroup, on the group-link key.
     */
    public Handler<RoutingContext> getAllGroupLink(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null)
                RabbitmqUtil.sendRPC(PARAMETER_GROUP_LINK_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same flow as getAllGroup, on the group-usage key.
     */
    public Handler<RoutingContext> getAllGroupUsages(Vertx vertx) {
        return (r) -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null)
                RabbitmqUtil.sendRPC(PARAMETER_GROUP_USAGES_ALL_READ(), "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    /**
     * Same flow as getAllGroup, on the selection key.
     */
    public Handler<RoutingContext> getAllSelection(Vertx vertx) {
        return (r)-> {
        String user = Authorized.getUser(r.request().headers());
        if (user != null)
            RabbitmqUtil.sendRPC(PARAMETER_SELECTION_ALL_READ(), "",
                    (routingKey, body) ->ResponseUtil.getResponse(r.response()).end(body));
        else
            ResponseUtil.getResponse(r.response(), 403).end();};
    }

    public Handler<RoutingContext> createSelection(Vertx vertx) {
        return (r)-> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null){
                // Forwards the body without the "error" check that createParameter applies, so the
                // reply body goes out unchanged whatever it holds.
                JsonObject json = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(PARAMETER_SELECTION_CREATE(), json.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));}
            else
                ResponseUtil.getResponse(r.response(), 403).end();};
    }






    /**
     * Creates the shared instance on the first call, and every later call returns that same
     * object.
     */
    public static ParameterHandler getInstance() {
        if (instance == null) {
            instance = new ParameterHandler();
        }
        return instance;
    }

    public Handler<RoutingContext> uploadCSV(Vertx vertx) {
        return (r)-> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The JSON body is forwarded unchanged on the CSV import key; a missing or
                // non-JSON body would fail here, before any message is sent.
                JsonObject object = r.getBodyAsJson();

                RabbitmqUtil.sendRPC(REFERENTIAL_PARAMETER_IMPORT_CSV(), object.encode(),
                        (routingKey,body) -> {
                            try {
                                JsonObject bodyResponse = new JsonObject(body);
                                if (bodyResponse.containsKey("error")) {
                                    // An "error" field in the reply becomes the status, with an
                                    // empty body, as in updateParameter; a non-JSON reply or a
                                    // non-integer error ends with 400.
                                    r.response().setStatusCode(bodyResponse.getInteger("error"));
                                    ResponseUtil.getResponse(r.response()).end();
                                }
                                else {
                                    ResponseUtil.getResponse(r.response()).end(body);
                                }
                            } catch (Exception e){
                                ResponseUtil.getResponse(r.response(), 400).end();
                            }
                        }
                );

            } else
                ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    public Handler<RoutingContext> uploadXML(Vertx vertx) {
        return (r)-> {
        String user = Authorized.getUser(r.request().headers());
        if (user != null) {
            // Same as uploadCSV but on the XML import key, with the same "error" handling of the
            // reply.
            JsonObject object = r.getBodyAsJson();

            RabbitmqUtil.sendRPC(REFERENTIAL_PARAMETER_IMPORT_XML(), object.encode(),
                    (routingKey,body) -> {
                        try {
                            JsonObject bodyResponse = new JsonObject(body);
                            if (bodyResponse.containsKey("error")) {
                                r.response().setStatusCode(bodyResponse.getInteger("error"));
                                ResponseUtil.getResponse(r.response()).end();
                            }
                            else {
                                ResponseUtil.getResponse(r.response()).end(body);
                            }
                        } catch (Exception e){
                            ResponseUtil.getResponse(r.response(), 400).end();
                        }
                    }
            );

        } else
            ResponseUtil.getResponse(r.response(), 403).end();
    };

}
}
