/*
 * Forwards client log entries to a RabbitMQ topic chosen by level and stamps each entry with the
 * user taken from the headers.
 */
package fr.belrabex.apigateway.log.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.LogRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class LogHandler {

	private static LogHandler instance;

	String getQueue(String level) {
		// Any level other than "error" or "debug" falls through to the info topic, so "warn" would
		// go to LOG_INFO.
		if (level.equals("error"))
			return LogRouting.LOG_ERROR();
		else if (level.equals("debug"))
			return LogRouting.LOG_DEBUG();
		else
			return LogRouting.LOG_INFO();
	}

	public Handler<RoutingContext> sendLog(Vertx vertx, String level) {
		return (r) -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = r.getBodyAsJson();
				// put replaces any "user" field the client sent with the name from the headers.
				object.put("user", user);
				RabbitmqUtil.sendTopic(getQueue(level),object.encode());
				// The 200 is sent right after publishing, without waiting for any reply, because
				// sendTopic is called with no callback.
				ResponseUtil.getResponse(r.response(), 200).end();
			} else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}



	public static LogHandler getInstance() {
		if (instance == null) instance = new LogHandler();
		return instance;
	}
}
