/*
 * Relays survey HTTP requests to RabbitMQ RPC calls named by CmsRouting and hands each reply to
 * ResponseUtil.getStatusResponse. Every handler first resolves the caller with Authorized.getUser
 * and answers 403 with an empty body when it is null; otherwise it builds a JSON message from
 * numeric path parameters and, for answer updates, the JSON array body. The caller's name gates
 * access only and goes into none of the messages. getInstance supplies one shared instance.
 */
package fr.belrabex.apigateway.cms.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.CmsRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class SurveyHandler {

	/**
	 * Set by getInstance on its first call and returned on every later call.
	 */
	private static SurveyHandler instance;

	/**
	 * Sends id, type and code from the path plus the answer array to SURVEY_ANSWER_UPDATE.
	 */
	public Handler<RoutingContext> updateSurveyAnswersByUser(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = new JsonObject();
				// Each of the three path parameters is parsed as an int; any one missing or
				// non-numeric makes Integer.parseInt throw, so nothing is sent.
				msg.put("id", Integer.parseInt(routingContext.request().getParam("id")));
				msg.put("type", Integer.parseInt(routingContext.request().getParam("type")));
				msg.put("code", Integer.parseInt(routingContext.request().getParam("code")));
				// The body is read as a JSON array and nested under "answers" next to the three
				// numbers.
				msg.put("answers", routingContext.getBodyAsJsonArray());

				RabbitmqUtil.sendRPC(CmsRouting.SURVEY_ANSWER_UPDATE(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};

	}

	/**
	 * Both idSurvey and idInstallation must be numeric path values; the pair is sent together to
	 * SURVEY_INSTALLATION_READ.
	 */
	public Handler<RoutingContext> getRestrictedCMSSurvey(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("idSurvey", Integer.parseInt(routingContext.request().getParam("idSurvey")));
				msg.put("idInstallation", Integer.parseInt(routingContext.request().getParam("idInstallation")));

				RabbitmqUtil.sendRPC(CmsRouting.SURVEY_INSTALLATION_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);

			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getCMSSurveyId(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = new JsonObject();
				// Long.parseLong accepts values beyond the int range, so 3000000000 is sent as a
				// number where Integer.parseInt would throw.
				msg.put("visitDate", Long.parseLong(routingContext.request().getParam("visitDate")));

				RabbitmqUtil.sendRPC(CmsRouting.CMS_SURVEY_VISIT(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Reads one survey by numeric path id; the reply goes through getStatusResponse like the other
	 * survey handlers.
	 */
	public Handler<RoutingContext> getCMSSurvey(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("id", Integer.parseInt(routingContext.request().getParam("id")));

				RabbitmqUtil.sendRPC(CmsRouting.SURVEY_READ(), msg.encode(), (routingKey, message) ->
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
	public static SurveyHandler getInstance() {
		if (instance == null) {
			instance = new SurveyHandler();
		}
		return instance;
	}
}
