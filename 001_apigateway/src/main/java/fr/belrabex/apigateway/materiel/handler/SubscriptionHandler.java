/*
 * Turns HTTP requests about subscriptions and their links to SIMs into RabbitMQ RPC calls, and
 * relays each reply as the HTTP response. Each handler factory returns a lambda that first
 * resolves the caller from the request headers through Authorized.getUser and answers 403 with an
 * empty body when that yields null. Otherwise the lambda packs path parameters, the JSON body and
 * often the user name into a JsonObject. It sends the encoded text under a MaterielRouting key and
 * ends the response from the reply callback. Routes get their handlers from the shared object
 * returned by getInstance.
 */
package fr.belrabex.apigateway.materiel.handler;

import static fr.belrabex.apigateway.ResponseUtil.getResponse;
import static fr.belrabex.apigateway.ResponseUtil.getStatusResponse;

import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class SubscriptionHandler {

	/**
	 * Created by getInstance on its first call and then reused; nothing else in this class assigns
	 * it.
	 */
	private static SubscriptionHandler instance;

	public Handler<RoutingContext> getAll(Vertx vertx) {
		// The lambda runs once per request. sendRPC takes a callback, so the lambda returns right
		// after sending, and the HTTP response is completed only when the reply arrives.
		return routingContext -> {
			String user = Authorized.getUser(routingContext.request().headers());
			if(user != null) {
				// The payload carries only the user, so the same route can return different data
				// depending on who asks.
				JsonObject object = new JsonObject();
				object.put("user", user);
				// getStatusResponse gets the raw reply body and works out the HTTP answer from it,
				// whereas the assignment reads further down end the response with the body as is.
				RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_ALL_READ(), object.encode(),
						(routingKey, body) -> getStatusResponse(routingContext.response(), body));
			} else {
				// Authorization is checked before any parameter is parsed, so an anonymous request
				// gets 403 even when its id is malformed.
				getResponse(routingContext.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> get(Vertx vertx) {
		return routingContext -> {
			String user = Authorized.getUser(routingContext.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// Integer.valueOf turns the path text into a number, so id "12" is sent as
				// {"id":12,"user":...} rather than as a string. A missing or non-numeric id throws
				// NumberFormatException here, before any message is sent.
				object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
				object.put("user", user);
				RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_READ(), object.encode(),
						(routingKey, body) -> getStatusResponse(routingContext.response(), body));
			} else {
				getResponse(routingContext.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getAllSim(Vertx vertx) {
		return routingContext -> {
			String user = Authorized.getUser(routingContext.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// Unlike get, this payload holds only the id and no user, so the user lookup
				// serves only as an access gate for this read.
				object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
				RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_SUBSCRIPTION_READ(), object.encode(),
						(routingKey, body) -> getStatusResponse(routingContext.response(), body));
			} else {
				getResponse(routingContext.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> deleteSimSubscription(Vertx vertx) {
		return routingContext -> {
			String user = Authorized.getUser(routingContext.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// Both ids come from separate path parameters: with idSim 3 and idSubscription 7
				// the payload is {"idSim":3,"idSubscription":7}. If either value fails to parse,
				// the request stops before the delete is sent.
				object.put("idSim", Integer.valueOf(routingContext.request().getParam("idSim")));
				object.put("idSubscription", Integer.valueOf(routingContext.request().getParam("idSubscription")));
				RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_SIM_DELETE(), object.encode(),
						(routingKey, body) -> getStatusResponse(routingContext.response(), body));
			} else {
				getResponse(routingContext.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> createSubscription(Vertx vertx) {
		return routingContext -> {
			String user = Authorized.getUser(routingContext.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				object.put("user", user);
				// The whole request body is nested under "subscription" next to the user, so the
				// receiver gets {"user":...,"subscription":{...}} rather than the body's fields at
				// top level.
				object.put("subscription", routingContext.getBodyAsJson());
				RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_CREATE(), object.encode(),
						(routingKey, body) -> getStatusResponse(routingContext.response(), body));
			} else {
				getResponse(routingContext.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> updateSubscription(Vertx vertx) {
		return routingContext -> {
			String user = Authorized.getUser(routingContext.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// The record id comes from the path and travels beside the body, so this handler
				// does not read any id field inside the body.
				object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
				object.put("user", user);
				object.put("subscription", routingContext.getBodyAsJson());
				RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_UPDATE(), object.encode(),
						(routingKey, body) -> getStatusResponse(routingContext.response(), body));
			} else {
				getResponse(routingContext.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> deleteSubscription(Vertx vertx) {
		return routingContext -> {
			String user = Authorized.getUser(routingContext.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// The path parameter id is renamed idSubscription in the payload, and no user is
				// included.
				object.put("idSubscription", Integer.valueOf(routingContext.request().getParam("id")));
				RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_DELETE(), object.encode(),
						(routingKey, body) -> getStatusResponse(routingContext.response(), body));
			} else {
				getResponse(routingContext.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> createSimSubscription(Vertx vertx) {
		return routingContext -> {
			String user = Authorized.getUser(routingContext.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// The body is wrapped under "input" rather than "subscription", so creating a SIM
				// link uses a different envelope from createSubscription.
				object.put("input", routingContext.getBodyAsJson());
				object.put("user", user);
				RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_SUBSCRIPTION_CREATE(), object.encode(),
						(routingKey, body) -> getStatusResponse(routingContext.response(), body));
			} else {
				getResponse(routingContext.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> closeLastSimSubscription(Vertx vertx) {
		return routingContext -> {
			String user = Authorized.getUser(routingContext.request().headers());
			if(user != null) {
				JsonObject object = new JsonObject();
				// Sends both the path id and the user, like get, but under the routing key that
				// closes the last SIM subscription.
				object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
				object.put("user", user);
				RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SIM_SUBSCRIPTION_CLOSE_LAST(), object.encode(),
						(routingKey, body) -> getStatusResponse(routingContext.response(), body));
			} else {
				getResponse(routingContext.response(), 403).end();
			}
		};
	}

    /**
     * The five assignment reads differ only in their routing key. They reply through
     * getResponse(response).end(body), which writes the reply body straight out instead of passing
     * it to getStatusResponse.
     */
    public Handler<RoutingContext> getAssignmentHydrometrySubscriptions(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                // Only the numeric id is sent; the user is not forwarded for any of the assignment
                // reads.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_ASSIGNMENT_HYDROMETRY_ID_READ(), object.encode(),
                        (routingKey, body) -> getResponse(routingContext.response()).end(body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAssignmentPiezometerSubscriptions(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_ASSIGNMENT_PIEZOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> getResponse(routingContext.response()).end(body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAssignmentPluviometerSubscriptions(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_ASSIGNMENT_PLUVIOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> getResponse(routingContext.response()).end(body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAssignmentQualitometerSubscriptions(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_ASSIGNMENT_QUALITOMETER_ID_READ(), object.encode(),
                        (routingKey, body) -> getResponse(routingContext.response()).end(body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAssignmentInstallationSubscriptions(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_ASSIGNMENT_INSTALLATION_ID_READ(), object.encode(),
                        (routingKey, body) -> getResponse(routingContext.response()).end(body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllType(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if(user != null) {
                // No JSON payload is built, so the result depends only on the routing key and not
                // on the caller or any parameter.
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_SUBSCRIPTION_TYPE_ALL_READ(), "",
                        (routingKey, body) -> getResponse(routingContext.response()).end(body));
            } else {
                getResponse(routingContext.response(), 403).end();
            }
        };
    }

    /**
     * Creates the handler on the first call and returns that same object on every later call.
     */
    public static SubscriptionHandler getInstance() {
        if (instance == null)
            instance = new SubscriptionHandler();
        return instance;
    }

}
