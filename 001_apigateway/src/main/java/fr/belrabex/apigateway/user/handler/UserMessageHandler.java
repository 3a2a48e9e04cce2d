/*
 * Relays the user message and message-destination REST calls to backend services over RabbitMQ
 * RPC. Each handler reads the caller from the request headers through Authorized.getUser, and a
 * missing caller ends the request with 403. Otherwise it builds a JSON payload from path
 * parameters and the request body, usually adding the caller as "user", and sends it with
 * RabbitmqUtil.sendRPC under a UserRouting key. The HTTP response is completed only from the RPC
 * callback, through ResponseUtil.getStatusResponse, so the handler returns before the reply
 * arrives. Every handler follows this shape, and they differ only in the routing key and payload
 * fields.
 */
package fr.belrabex.apigateway.user.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.UserRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class UserMessageHandler {
    /**
     * Lazy singleton that getInstance creates on first use, shared by every route bound in
     * UserRouter.
     */
    private static UserMessageHandler instance;

    public static UserMessageHandler getInstance() {
        if (instance == null) {
            instance = new UserMessageHandler();
        }
        return instance;
    }

    public Handler<RoutingContext> getMessage(Vertx vertx) {
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Integer.valueOf throws NumberFormatException for a missing or non-numeric `id`,
                // for example "abc", before any RPC is sent. The same holds wherever `id` is
                // parsed below.
                object.put("id", Integer.valueOf(context.request().getParam("id")));
                // The callback is the only place the response is written on this path, so nothing
                // is sent to the client until the RPC replies.
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * Needs an authenticated caller but sends an empty JSON object, "{}", with no "user" field.
     * The backend gets no caller identity for this call.
     */
    public Handler<RoutingContext> getLastMessages(Vertx vertx) {
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(UserRouting.USER_LAST_MESSAGES(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getMessageByLogin(Vertx vertx) {
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // An absent `login` becomes the string "null" through String.valueOf, not a JSON
                // null.
                object.put("login", String.valueOf(context.request().getParam("login")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_LOGIN_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * The path `id` goes in as an integer, as in getMessage. Only the routing key,
     * USER_MESSAGE_CMS_READ, differs.
     */
    public Handler<RoutingContext> getMessageByCms(Vertx vertx) {
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(context.request().getParam("id")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_CMS_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createMessage(Vertx vertx) {
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The request body is nested under "message". The caller stays a separate
                // top-level "user" field that the body cannot replace.
                object.put("message", context.getBodyAsJson());
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_CREATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * Payload combines the caller, the integer path `id` and the body under "message", for example
     * {"user":"u","id":7,"message":{...}}.
     */
    public Handler<RoutingContext> updateMessage(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(context.request().getParam("id")));
                object.put("message", context.getBodyAsJson());
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as getMessage, sent under the delete routing key.
     */
    public Handler<RoutingContext> deleteMessage(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(context.request().getParam("id")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * Deletes by the path `login`, with the caller added as "user" alongside it.
     */
    public Handler<RoutingContext> deleteMessageByLogin(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("login", String.valueOf(context.request().getParam("login")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_LOGIN_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as getMessageByCms, sent under USER_MESSAGE_CMS_DELETE.
     */
    public Handler<RoutingContext> deleteMessageByCms(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(context.request().getParam("id")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_CMS_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /*****
     * UserMessageDest
     *****/

    public Handler<RoutingContext> getMessageDest(Vertx vertx) {
        // Both `login` and `dest` come from the path "/messagesDest/conv/:login/:dest". Each is
        // stringified, so a missing one becomes "null".
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("login", String.valueOf(context.request().getParam("login")));
                object.put("dest", String.valueOf(context.request().getParam("dest")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DEST_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * The integer path `id` plus the caller, sent under USER_MESSAGE_DEST_ID_READ.
     */
    public Handler<RoutingContext> getMessageDestById(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(context.request().getParam("id")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DEST_ID_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };

    }

    /**
     * Sends the same {"user", "login"} payload as getMessageDestByLoginDest. Only the routing key
     * tells the backend which lookup to run.
     */
    public Handler<RoutingContext> getMessageDestByLogin(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("login", String.valueOf(context.request().getParam("login")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DEST_LOGIN_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * The path parameter is still named `login` here and is sent under the "login" key. The
     * LOGINDEST routing key alone sets this request apart from getMessageDestByLogin.
     */
    public Handler<RoutingContext> getMessageDestByLoginDest(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("login", String.valueOf(context.request().getParam("login")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DEST_LOGINDEST_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };

    }

    public Handler<RoutingContext> createMessageDest(Vertx vertx) {
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                // Unlike the nested payloads above, the body itself is sent with "user" added.
                // JsonObject.put replaces any "user" key the client supplied with the
                // authenticated caller.
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DEST_CREATE(), context.getBodyAsJson().put("user", user).encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateMessageDest(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(context.request().getParam("id")));
                // The body is nested under "messageDest", not "message" as in updateMessage, next
                // to the caller and the integer path `id`.
                object.put("messageDest", context.getBodyAsJson());
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DEST_UPDATE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteMessageDest(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                // The delete criteria come from the body, since "/messagesDest/info" has no path
                // parameter. The authenticated "user" overwrites any client value.
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DEST_DELETE(), context.getBodyAsJson().put("user", user).encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteMessageDestByConv(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                // Same body-plus-user payload as deleteMessageDest, sent under the conversation
                // delete key.
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DEST_CONV_DELETE(), context.getBodyAsJson().put("user", user).encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * Deletes one destination entry by its integer path `id`, which must parse or the request
     * throws before sending.
     */
    public Handler<RoutingContext> deleteMessageDestById(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(context.request().getParam("id")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DEST_ID_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }


    /**
     * Deletes by the path `login`, with the same payload shape as getMessageDestByLogin.
     */
    public Handler<RoutingContext> deleteMessageDestByLogin(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("login", String.valueOf(context.request().getParam("login")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DEST_LOGIN_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as deleteMessageDestByLogin. Only the LOGINDEST delete routing key differs.
     */
    public Handler<RoutingContext> deleteMessageDestByLoginDest(Vertx vertx){
        return context -> {
            String user = Authorized.getUser(context.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("login", String.valueOf(context.request().getParam("login")));
                RabbitmqUtil.sendRPC(UserRouting.USER_MESSAGE_DEST_LOGINDEST_DELETE(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body));
            } else {
                ResponseUtil.getResponse(context.response(), 403).end();
            }
        };
    }
}
