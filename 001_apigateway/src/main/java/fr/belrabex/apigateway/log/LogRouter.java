/*
 * Mounts three POST endpoints under "/log", one per level, each backed by LogHandler.sendLog with
 * its level string fixed when the route is registered.
 */
package fr.belrabex.apigateway.log;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.log.handler.LogHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class LogRouter extends IRouter {

	public LogRouter(Vertx vertx) {
		super(vertx);
	}

	@Override
	protected void implementRoutes(SwaggerRouter router) {
		router.post("/error").handler(LogHandler.getInstance().sendLog(vertx,"error"));
		router.post("/debug").handler(LogHandler.getInstance().sendLog(vertx,"debug"));
		router.post("/info").handler(LogHandler.getInstance().sendLog(vertx,"info"));
	}

	@Override
	public String getRoute() {
		return "/log";
	}
}
