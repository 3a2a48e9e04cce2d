/*
 * Maps the campaign HTTP routes onto handlers taken from four singleton handler classes. Each
 * handler is built once, with the inherited vertx, at the moment its route is registered. The two
 * filtered list routes declare their accepted query parameters as name/type pairs before their
 * handler is attached. Some literal paths (/installations, /visits/actions, /visits/:idCampaign)
 * also fit the generic /:stationType or /:stationType/:id patterns, and each is registered ahead
 * of the pattern it overlaps.
 */
package fr.belrabex.apigateway.campaign;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.campaign.handler.CampaignHandler;
import fr.belrabex.apigateway.campaign.handler.CampaignParameterHandler;
import fr.belrabex.apigateway.campaign.handler.CampaignPlanningHandler;
import fr.belrabex.apigateway.campaign.handler.CampaignStationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class CampaignRouter extends IRouter {

	/**
	 * The Vertx is handed to IRouter, and implementRoutes uses the vertx it inherits from there
	 * for every handler factory.
	 */
	public CampaignRouter(Vertx vertx) { super(vertx); }

	@Override
    protected void implementRoutes(SwaggerRouter router) {
        // Declares ten typed query parameters for the installation listing. The handler reads
        // these with getParam, and it also reads responsible and actionsStatus, which this list
        // does not include.
        router.get("/installations")
                .queryParameters(new Pair("search", String.class),
                        new Pair("startDate", String.class),
                        new Pair("endDate", String.class),
                        new Pair("campaignType", Integer.class),
                        new Pair("campaignStatus", Integer.class),
                        new Pair("installationType", Integer.class),
                        new Pair("city", String.class),
                        new Pair("category", Integer.class),
                        new Pair("deadline", Integer.class),
                        new Pair("interventionType", Integer.class))
                .handler(CampaignHandler.getInstance().getInstallationCampaigns(vertx));

		// GET /installations also fits this one-segment pattern, and it is registered earlier.
		router.get("/:stationType").handler(CampaignHandler.getInstance().getAll(vertx));
		router.get("/:stationType/station").handler(CampaignStationHandler.getInstance().getAll(vertx));

		router.get("/:stationType/progress").handler(CampaignHandler.getInstance().getAllProgress(vertx));
		router.get("/:stationType/:id/progress").handler(CampaignHandler.getInstance().getProgress(vertx));

        router.delete("/visit/:idCampaign/:idInstallation").handler(CampaignHandler.getInstance().deleteVisit(vertx));
        // Uses the same ten filter declarations as /installations, but its handler sends them on a
        // different routing key.
        router.get("/visits/actions")
                .queryParameters(new Pair("search", String.class),
                        new Pair("startDate", String.class),
                        new Pair("endDate", String.class),
                        new Pair("campaignType", Integer.class),
                        new Pair("campaignStatus", Integer.class),
                        new Pair("installationType", Integer.class),
                        new Pair("city", String.class),
                        new Pair("category", Integer.class),
                        new Pair("deadline", Integer.class),
                        new Pair("interventionType", Integer.class))
                .handler(CampaignHandler.getInstance().getCampaignsActions(vertx));
        // Both /visits/:idCampaign and /visits/actions fit the generic /:stationType/:id GET
        // pattern, and both are registered before it.
        router.get("/visits/:idCampaign").handler(CampaignHandler.getInstance().getCampaignVisits(vertx));

        // A generic id lookup that comes after the literal /visits paths, so those literal paths
        // are not given to it.
        router.get("/:stationType/:id").handler(CampaignHandler.getInstance().get(vertx));
        router.get("/:stationType/:id/station").handler(CampaignStationHandler.getInstance().get(vertx));
		router.post("/:stationType").handler(CampaignHandler.getInstance().insert(vertx));
		router.put("/:stationType/:id").handler(CampaignHandler.getInstance().update(vertx));
		router.post("/:stationType/:id/station").handler(CampaignStationHandler.getInstance().insert(vertx));
		router.delete("/:stationType/:id").handler(CampaignHandler.getInstance().delete(vertx));
		router.delete("/:stationType/:id/station").handler(CampaignStationHandler.getInstance().delete(vertx));

        // Quality routes have a literal first segment, and their last segments (parameter,
        // planning, file/edilabo) are not station or progress.
        router.get("/quality/:id/parameter").handler(CampaignParameterHandler.getInstance().get(vertx));
        router.post("/quality/:id/parameter").handler(CampaignParameterHandler.getInstance().insert(vertx));
        router.get("/quality/:id/planning").handler(CampaignPlanningHandler.getInstance().get(vertx));
        router.post("/quality/:id/planning").handler(CampaignPlanningHandler.getInstance().insert(vertx));

        // The reply from this route is written without getStatusResponse; see getEDILABOFile.
        router.get("/quality/:id/file/edilabo").handler(CampaignHandler.getInstance().getEDILABOFile(vertx));
	}

	@Override
	public String getRoute() {
		return "/campaign";
	}
}
