/*
 * Turns HTTP requests for contacts and contact groups into RabbitMQ RPC calls and writes each
 * reply back as the HTTP response. Every handler first resolves the caller with Authorized.getUser
 * from the request headers. A null user ends the request with 403 and sends nothing. Otherwise the
 * handler builds a message from path parameters, the request body or nothing, and sends it on a
 * ReferencialRouting key. The response is ended only inside the reply callback, so the HTTP
 * request stays open until the reply arrives. Replies are written verbatim, mapped to a status
 * through an error key, or passed to ResponseUtil.getStatusResponse, and callers get the handlers
 * from the single object returned by getInstance.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class ContactHandler {

    /**
     * Holds the handler created by getInstance; it stays null until the first call.
     */
    private static ContactHandler instance;

    /**
     * Sends only the caller's name as {"user":name}; the reply body is written out unchanged and
     * no status is read from it.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                final JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACT_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Unlike getAll, the RPC payload is an empty string rather than a JSON object, and the user
     * name is not forwarded; the user check only gates access.
     */
    public Handler<RoutingContext> getCount(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACT_COUNT(), "", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the id path parameter as an int, so id=42 is sent as {"id":42}. A missing or
     * non-numeric id makes Integer.parseInt throw before any message is sent.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                final JsonObject object = new JsonObject();
                object.put("id", Integer.parseInt(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACT_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Differs from get by keeping id as a string: id=42 is sent as {"id":"42"}, and non-numeric
     * values pass through to the receiver unchanged.
     */
    public Handler<RoutingContext> getByIdentifiant(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                final JsonObject object = new JsonObject();
                object.put("id", r.request().getParam("id"));
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACT_IDENTIFIER_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the request body as-is, without adding the user name, and checks the reply for an
     * error code before answering.
     */
    public Handler<RoutingContext> createContact(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACT_CREATE(), r.getBodyAsJson().encode(), (routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);

                        // Only a top-level error key takes this branch. The integer under error
                        // becomes the status with an empty body: {"error":409} gives 409. If that
                        // value is not an integer, the exception lands in the catch and the
                        // client gets 400.
                        if (bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(r.response()).end();
                        } else
                            ResponseUtil.getResponse(r.response()).end(body);
                    } catch (Exception e) {
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Mirrors createContact on the CONTACT_UPDATE key. It uses the same error-key status mapping
     * and the same 400 fallback when the reply cannot be read as a JSON object or its error value
     * is not an integer.
     */
    public Handler<RoutingContext> updateContact(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACT_UPDATE(), object.encode(), (routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);

                        if (bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(r.response()).end();
                        } else
                            ResponseUtil.getResponse(r.response()).end(body);
                    } catch (Exception e) {
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the id path parameter as an integer, so id=7 gives {"id":7}; a non-numeric id throws
     * before sending. The raw reply goes to ResponseUtil.getStatusResponse, which writes the
     * response, instead of being ended here.
     */
    public Handler<RoutingContext> deleteContact(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));

                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACT_DELETE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same payload as deleteContact but sends it on CONTACT_COUNT_DELETE; both share
     * the id parsing and the getStatusResponse reply path.
     */
    public Handler<RoutingContext> getCountDeleteContact(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACT_COUNT_DELETE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(); 
            }
        };
    }

    /**
     * The payload is an empty JSON object, {}, unlike the empty string that getCount sends; it
     * carries no id and no user.
     */
    public Handler<RoutingContext> purgeContact(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACT_PURGE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the whole body and returns the reply verbatim, without the error-key check that
     * updateContact applies.
     */
    public Handler<RoutingContext> replaceContact(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACT_REPLACE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads every contact group with an empty-string payload and passes the reply to
     * getStatusResponse.
     */
    public Handler<RoutingContext> getContactGroupTable(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACTGROUP_ALL_READ(), "", (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Groups are addressed by the integer code path parameter rather than by id: code=3 is sent as
     * {"code":3}, and a non-numeric code throws before sending.
     */
    public Handler<RoutingContext> getContactGroup(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = new JsonObject();
                object.put("code", Integer.parseInt(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACTGROUP_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Wraps the body instead of forwarding it. A body {"name":"x"} from user u is sent as
     * {"contactGroup":{"name":"x"},"user":"u"}.
     */
    public Handler<RoutingContext> createContactGroup(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject jsonBody = r.getBodyAsJson();
                final JsonObject object = new JsonObject();
                object.put("contactGroup", jsonBody);
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACTGROUP_CREATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same wrapped contactGroup and user message as createContactGroup, only on the
     * CONTACTGROUP_UPDATE key.
     */
    public Handler<RoutingContext> updateContactGroup(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject jsonBody = r.getBodyAsJson();
                final JsonObject object = new JsonObject();
                object.put("contactGroup", jsonBody);
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACTGROUP_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the code path parameter as an integer, matching the addressing used by
     * getContactGroup.
     */
    public Handler<RoutingContext> deleteContactGroup(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = new JsonObject();
                object.put("code", Integer.valueOf(r.request().getParam("code")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACTGROUP_DELETE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Adds user to the request body itself, so a user field sent by the client is replaced by the
     * authenticated name. The rest of the body passes through unchanged.
     */
    public Handler<RoutingContext> getContactsTable(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTACT_TABLE_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates the handler on the first call and returns that same object on every later call.
     */
    public static ContactHandler getInstance(){
        if (instance == null)
            instance = new ContactHandler();

        return instance;
    }
}
