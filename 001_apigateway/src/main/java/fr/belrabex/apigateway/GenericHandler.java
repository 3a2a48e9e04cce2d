package fr.belrabex.apigateway;

import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.List;

/**
 * Handler which simply redirects the request from user to the RPC Engine
 */
public class GenericHandler {

    /**
     * The user comes from the request headers through Authorized.getUser. When it returns null,
     * the request ends with 403 and nothing is sent to the queue. The RPC reply body is written
     * back unchanged, with the status the response already holds.
     */
    public static void sendWithId(Vertx vertx, RoutingContext r, String queue){
        String user = Authorized.getUser(r.request().headers());

        if(user != null) {

            JsonObject object = new JsonObject();
            object.put("user", user);
            // A missing or non-numeric "id" path parameter makes Integer.valueOf throw
            // NumberFormatException here, before any message is sent.
            object.put("id", Integer.valueOf(r.request().getParam("id")));

            RabbitmqUtil.sendRPC(queue, object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }


    /**
     * Same flow as sendWithId, but the message carries only the user.
     */
    public static void sendWithUser(Vertx vertx, RoutingContext r, String queue){
        String user = Authorized.getUser(r.request().headers());

        if(user != null) {

            JsonObject object = new JsonObject();
            object.put("user", user);

            RabbitmqUtil.sendRPC(queue, object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }

    /**
     * This method checks if user is authorized (from the request headers) and then send the request to the rpc engine
     *
     * @param r The routing context of the request (user token, id, body)
     * @param queue Queue where the request will be sent
     * @param bodyKeyName Key on RPC engine which contain the body of the request
     */
    public static void sendWithIdAndBody(Vertx vertx, RoutingContext r, String queue, String bodyKeyName){
        String user = Authorized.getUser(r.request().headers());

        if(user != null) {
            JsonObject object = new JsonObject();
            object.put("user", user);
            object.put("id", Integer.valueOf(r.request().getParam("id")));

            // The request body must be a JSON array. It travels under bodyKeyName next to "user"
            // and "id".
            object.put(bodyKeyName, r.getBodyAsJsonArray());

            RabbitmqUtil.sendRPC(queue, object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }

    /**
     * This method checks if user is authorized (from the request headers) and then send the request to the rpc engine
     *
     * @param r The routing context of the request (user token, body)
     * @param queue Queue where the request will be sent
     * @param bodyKeyName Key on RPC engine which contain the body of the request
     */
    public static void sendWithBody(Vertx vertx, RoutingContext r, String queue, String bodyKeyName){
        String user = Authorized.getUser(r.request().headers());

        if(user != null) {
            JsonObject object = new JsonObject();
            object.put("user", user);

            // Unlike sendWithIdAndBody, the body here is read as a JSON object, not an array.
            object.put(bodyKeyName, r.getBodyAsJson());

            RabbitmqUtil.sendRPC(queue, object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }


    /**
     * This method checks if user is authorized (from the request headers) and then send the request to the rpc engine
     *
     * @param r The routing context of the request (user token, and body content)
     * @param queue Queue where the request will be sent
     */
    public static void sendBody(Vertx vertx, RoutingContext r, String queue) {
        String user = Authorized.getUser(r.request().headers());

        if(user != null) {
            // The client's own JSON object becomes the message, so a "user" field sent by the
            // client is replaced by the authenticated user.
            JsonObject object = r.getBodyAsJson();
            object.put("user", user);

            RabbitmqUtil.sendRPC(queue, object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }

    /**
     * Each name in integerKeys is read as a path parameter and parsed to an integer. A missing or
     * non-numeric value throws NumberFormatException before anything is sent.
     */
    public static void sendBodyWithKeys(Vertx vertx, RoutingContext r, String queue, List<String> integerKeys)
    {
        String user = Authorized.getUser(r.request().headers());

        if(user != null) {
            JsonObject object = r.getBodyAsJson();
            object.put("user", user);

            // Parameters are put after the body and "user", so a parameter with the same name as a
            // body field replaces that field.
            for (String key : integerKeys)
                object.put(key, Integer.valueOf(r.request().getParam(key)));

            RabbitmqUtil.sendRPC(queue, object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }

    public static void sendBodyWithKeys(Vertx vertx, RoutingContext r, String queue, List<String> integerKeys, List<String> stringKeys)
    {
        String user = Authorized.getUser(r.request().headers());

        if(user != null) {
            JsonObject object = r.getBodyAsJson();
            object.put("user", user);

            for (String key : integerKeys)
                object.put(key, Integer.valueOf(r.request().getParam(key)));
            for (String key : stringKeys)
                object.put(key, r.request().getParam(key));

            RabbitmqUtil.sendRPC(queue, object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }

    /**
     * Puts run in the order integer, string, double keys, so a name listed twice takes the value
     * from the last list. Double.valueOf throws NumberFormatException on a missing or non-numeric
     * value.
     */
    public static void sendBodyWithKeys(Vertx vertx, RoutingContext r, String queue, List<String> integerKeys, List<String> stringKeys, List<String> doubleKeys)
    {
        String user = Authorized.getUser(r.request().headers());

        if(user != null) {
            JsonObject object = r.getBodyAsJson();
            object.put("user", user);

            for (String key : integerKeys)
                object.put(key, Integer.valueOf(r.request().getParam(key)));
            for (String key : stringKeys)
                object.put(key, r.request().getParam(key));
            for (String key : doubleKeys)
                object.put(key, Double.valueOf(r.request().getParam(key)));

            RabbitmqUtil.sendRPC(queue, object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }

    /**
     * This method checks if user is authorized (from the request headers) and then send the request to the rpc engine
     *
     * @param r The routing context of the request (user token, body)
     * @param queue Queue where the request will be sent
     * @param bodyKeyName Key on RPC engine which contain the body of the request
     */
    public static void sendWithBodyAndKeys(Vertx vertx, RoutingContext r, String queue, String bodyKeyName, List<String> integerKeys){
        // The message is built from scratch: first "user", then the integer path parameters, then
        // the body array under bodyKeyName.
        String user = Authorized.getUser(r.request().headers());

        if(user != null) {
            JsonObject object = new JsonObject();
            object.put("user", user);

            for(String key : integerKeys)
                object.put(key, Integer.valueOf(r.request().getParam(key)));

            // Put last, so the body array wins over any path parameter with the same name as
            // bodyKeyName.
            object.put(bodyKeyName, r.getBodyAsJsonArray());

            RabbitmqUtil.sendRPC(queue, object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }

    public static void sendWithBodyAndKeys(Vertx vertx, RoutingContext r, String queue, String bodyKeyName, List<String> integerKeys, List<String> stringKeys){
        String user = Authorized.getUser(r.request().headers());

        if(user != null) {
            JsonObject object = new JsonObject();
            object.put("user", user);

            for(String key : integerKeys)
                object.put(key, Integer.valueOf(r.request().getParam(key)));
            // String parameters are copied as they are, and a missing one is stored as null.
            for(String key : stringKeys)
                object.put(key, r.request().getParam(key));

            object.put(bodyKeyName, r.getBodyAsJsonArray());

            RabbitmqUtil.sendRPC(queue, object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }

    public static void sendWithBodyAndKeys(Vertx vertx, RoutingContext r, String queue, String bodyKeyName, List<String> integerKeys, List<String> stringKeys, List<String> doubleKeys){
        String user = Authorized.getUser(r.request().headers());

        if(user != null) {
            JsonObject object = new JsonObject();
            object.put("user", user);

            for(String key : integerKeys)
                object.put(key, Integer.valueOf(r.request().getParam(key)));
            for(String key : stringKeys)
                object.put(key, r.request().getParam(key));
            for(String key : doubleKeys)
                object.put(key, Double.valueOf(r.request().getParam(key)));

            object.put(bodyKeyName, r.getBodyAsJsonArray());

            RabbitmqUtil.sendRPC(queue, object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
        } else {
            ResponseUtil.getResponse(r.response(), 403).end();
        }
    }
}
