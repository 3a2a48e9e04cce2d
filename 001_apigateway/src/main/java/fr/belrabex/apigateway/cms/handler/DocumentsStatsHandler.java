/*
 * Relays document-statistics HTTP requests to RabbitMQ RPC calls named by CmsRouting and returns
 * each reply to the client. The two lookups and the create handler check the caller through
 * Authorized.getUser and answer 403 with an empty body when it is null; getAll hands that whole
 * flow to GenericHandler.sendWithUser. Lookups send the caller plus one path value and write the
 * reply as the body, while creation forwards the request body and replies through
 * ResponseUtil.getStatusResponse.
 */
package fr.belrabex.apigateway.cms.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.CmsRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class DocumentsStatsHandler {

	/**
	 * Set by getInstance on its first call and reused afterwards.
	 */
	private static DocumentsStatsHandler instance;

	public Handler<RoutingContext> getByLogin(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("user", user);
				// String.valueOf turns a missing login parameter into the text "null", so the
				// message carries a string rather than a JSON null.
				msg.put("login", String.valueOf(routingContext.request().getParam("login")));

				RabbitmqUtil.sendRPC(CmsRouting.DOCUMENTS_STATS_LOGIN_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getResponse(routingContext.response()).end(message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};

	}

	public Handler<RoutingContext> getByModule(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("user", user);
				// Same conversion as in getByLogin, applied to the module parameter.
				msg.put("module", String.valueOf(routingContext.request().getParam("module")));

				RabbitmqUtil.sendRPC(CmsRouting.DOCUMENTS_STATS_MODULE_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getResponse(routingContext.response()).end(message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};

	}

	public Handler<RoutingContext> getAll(Vertx vertx) {

		// Authentication, the message and the reply are all handled by
		// GenericHandler.sendWithUser, which also receives vertx.
		return routingContext -> GenericHandler.sendWithUser(vertx, routingContext, CmsRouting.DOCUMENTS_STATS_ALL_READ());
	}

	public Handler<RoutingContext> createDocumentStat(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {

				// The body is encoded straight from getBodyAsJson; the caller is not added to it.
				RabbitmqUtil.sendRPC(CmsRouting.DOCUMENTS_STATS_CREATE(), routingContext.getBodyAsJson().encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Creates the handler on the first call and returns that same object afterwards.
	 */
	public static DocumentsStatsHandler getInstance() {
		if (instance == null) {
			instance = new DocumentsStatsHandler();
		}
		return instance;
	}

}
