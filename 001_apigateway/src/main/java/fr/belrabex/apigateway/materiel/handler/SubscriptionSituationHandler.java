/*
 * Forwards HTTP requests about subscription situations to RabbitMQ RPC, following the pattern of
 * the other materiel handlers. Each handler resolves the user from the headers and answers 403
 * with no body when there is none. Otherwise it builds a payload, sends it under a MaterielRouting
 * key, and lets getStatusResponse write the reply. Payload keys differ per operation, and only
 * getAllLastSituation puts the user into the message. Routes get their handlers from the shared
 * object returned by getInstance.
 */
package fr.belrabex.apigateway.materiel.handler;

import static fr.belrabex.apigateway.ResponseUtil.getResponse;
import static fr.belrabex.apigateway.ResponseUtil.getStatusResponse;

import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.apigateway.util.HandlerUtil;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class SubscriptionSituationHandler {

    /**
     * Created by getInstance on its first call and then reused for every later call.
     */
    private static SubscriptionSituationHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // The path id names the parent subscription and is sent as idSubscription, so this
                // read is scoped to a single subscription. A non-numeric id throws before anything
                // is sent.
                object.put("idSubscription", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllLastSituation(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
				JsonObject object = new JsonObject();
				// A user-only payload, so the result depends on the caller rather than on any path
				// parameter.
				object.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_LAST_SITUATION_ALL_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> createSubscriptionSituation(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                // The request body is passed on as text exactly as received, without parsing or
                // wrapping. No user or path value is added, and malformed JSON is not detected at
                // this point.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_CREATE(), routingContext.getBodyAsString(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> updateSubscriptionSituation(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // For path id 5 the payload becomes
                // {"idSubscriptionSituation":5,"subscriptionSituation":{...body...}}, keeping the
                // target id outside the body.
                object.put("idSubscriptionSituation", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("subscriptionSituation", routingContext.getBodyAsJson());
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_UPDATE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> deleteSubscriptionSituation(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // This key is all lowercase, unlike idSubscriptionSituation in the update payload.
                // JSON keys are case-sensitive, so the message carries exactly this spelling.
                object.put("idsubscriptionsituation", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_DELETE(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getByEvent(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // eventId and stationId must both parse as integers, or the request fails before
                // sending. stationType is converted by HandlerUtil.getStationType rather than
                // passed on as raw text.
                object.put("eventId", Integer.valueOf(routingContext.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(routingContext.request().getParam("stationId")));
                object.put("stationType", HandlerUtil.getStationType(routingContext.request().getParam("stationType")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_SITUATION_EVENT_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Creates the handler on the first call and returns that same object on every later call.
     */
    public static SubscriptionSituationHandler getInstance() {
        if (instance == null)
            instance = new SubscriptionSituationHandler();
        return instance;
    }

}
