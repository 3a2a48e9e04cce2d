/*
 * Mounts the layer endpoints under "/layer" and binds each path to a handler built by the shared
 * LayerHandler instance.
 */
package fr.belrabex.apigateway.layer;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.layer.handler.LayerHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class LayerRouter extends IRouter {

	public LayerRouter(Vertx vertx) {
		super(vertx);
	}

	@Override
	protected void implementRoutes(SwaggerRouter router) {
		// A one-segment path such as /layer/theme fits both "/theme" and "/:id", and "/theme" is
		// declared first.
		router.get("/theme").handler(LayerHandler.getInstance().getLayersWithId(vertx));
		router.get("/theme/:id").handler(LayerHandler.getInstance().getLayersByTheme(vertx));
		// Declares the four optional query parameters that LayerHandler.get reads; type is
		// declared as a String and converted to an integer there.
		router.get("/").queryParameters(new Pair<>("layer", String.class), new Pair<>("url", String.class), new Pair<>("name", String.class), new Pair<>("type", String.class)).handler(LayerHandler.getInstance().get(vertx));
		router.get("/:id").handler(LayerHandler.getInstance().getById(vertx));
		router.get("/:id/theme/:idtheme/authorizations").handler(LayerHandler.getInstance().getByIdAndThemeWithAuthorizations(vertx));
		router.post("/kmlExport").handler(LayerHandler.getInstance().exportKML(vertx));
	}

	@Override
	public String getRoute() {
		return "/layer";
	}

}
