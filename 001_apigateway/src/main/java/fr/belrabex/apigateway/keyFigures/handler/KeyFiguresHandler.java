/*
 * Exposes three HTTP handlers that each fetch a set of key figures over a RabbitMQ RPC and pass
 * the reply body back to the caller unchanged. Each handler first looks up the user from the
 * request headers with Authorized.getUser and answers 403 with an empty body when that gives null.
 * All callers share the one instance returned by getInstance.
 */
package fr.belrabex.apigateway.keyFigures.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.PiezometryRouting;
import fr.belrabex.rabbitmq.api.constant.QualityRouting;
import fr.belrabex.rabbitmq.api.constant.UserRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class KeyFiguresHandler {

	private static KeyFiguresHandler instance;

	public Handler<RoutingContext> getQualityKeyFigures(Vertx vertx) {
		return (r) -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				// An empty JSON object is sent, so the request body encodes as "{}" and the remote
				// side gets no filter.
				JsonObject object = new JsonObject();
				// The reply callback ends the response with the delivered text, so the HTTP answer
				// is written only when the RPC reply arrives.
				RabbitmqUtil.sendRPC(QualityRouting.QUALITY_KEYFIGURES(), object.encode(), (deliveryTag,delivery) ->
						ResponseUtil.getResponse(r.response()).end(delivery)
				);
			} else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getUserKeyFigures(Vertx vertx) {
		return (r) -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();

					RabbitmqUtil.sendRPC(UserRouting.USER_KEYFIGURES_ALL_READ(), object.encode(), (deliveryTag, delivery) ->
							ResponseUtil.getResponse(r.response()).end(delivery));

			} else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getPiezometryKeyFigures(Vertx vertx) {
		return (r) -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();

				RabbitmqUtil.sendRPC(PiezometryRouting.PIEZOMETER_KEYFIGURES(), object.encode(), (deliveryTag, delivery) ->
						ResponseUtil.getResponse(r.response()).end(delivery));

			} else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public static KeyFiguresHandler getInstance() {
		// Created on the first call and reused after that.
		if(instance == null) instance = new KeyFiguresHandler();
		return instance;
	}


}
