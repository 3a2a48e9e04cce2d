/*
 * Builds Vert.x route handlers that send quality-superposition requests over RabbitMQ RPC. Each
 * handler checks the user, then builds a JSON message from the user, the path :code and, for
 * create, update and situation, the JSON body, and sends it on a QualityRouting key. The HTTP
 * answer is written from the reply body by getStatusResponse. Superpositions are addressed by the
 * :code string as it appears in the path, without any parsing.
 */
package fr.belrabex.apigateway.qualitometer.handler;

import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import static fr.belrabex.apigateway.ResponseUtil.getResponse;
import static fr.belrabex.apigateway.ResponseUtil.getStatusResponse;

/**
 * Relays the quality superpositions, named by their code, and the situation they compute, over
 * RabbitMQ RPC. Without a user, the handlers answer 403.
 */
public class SuperpositionHandler {

    /**
     * The single instance, created on the first getInstance call.
     */
    private static SuperpositionHandler instance;

    /**
     * The JSON body is the situation's criteria, sent with the user.
     */
    public Handler<RoutingContext> getSituation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Unlike create and update, the body is not nested: the user is added straight
                // into the criteria object, replacing any "user" field it already has.
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.QUALITY_SITUATION_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Only the user is sent; the RPC engine decides which superpositions to return.
                object.put("user", user);
                RabbitmqUtil.sendRPC(QualityRouting.SUPERPOSITION_ALL_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The code is sent as a string, so a code of "0012" keeps its leading zeros.
                object.put("code", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(QualityRouting.SUPERPOSITION_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> create(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The body is nested under "superposition", so its fields cannot clash with
                // "user".
                object.put("superposition", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(QualityRouting.SUPERPOSITION_CREATE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The code of the path replaces any "code" of the body.
     */
    public Handler<RoutingContext> update(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject superposition = r.getBodyAsJson();
                // The path code wins over the body; for example, a PUT on /ABC with {"code":"XYZ"}
                // sends code "ABC".
                superposition.put("code", r.request().getParam("code"));
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("superposition", superposition);
                RabbitmqUtil.sendRPC(QualityRouting.SUPERPOSITION_UPDATE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Delete sends only the user and the code, the same message shape as get.
                object.put("code", r.request().getParam("code"));
                RabbitmqUtil.sendRPC(QualityRouting.SUPERPOSITION_DELETE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(r.response(), body));
            } else {
                getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The handlers hold no state, so the lazily created instance is shared by every route.
     */
    public static SuperpositionHandler getInstance() {
        if (instance == null) {
            instance = new SuperpositionHandler();
        }
        return instance;
    }
}
