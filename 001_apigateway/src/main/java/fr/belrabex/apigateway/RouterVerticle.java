/*
 * Starts the gateway's HTTP server. One Vert.x router gets a body handler on every route, then
 * each IRouter is mounted under its own route prefix, and the routes of each are added to one
 * Swagger JSON document under that same prefix. The document is encoded once and served at GET
 * /swagger.json. The start future completes only when the server is listening on the configured
 * port, and fails with the listen error otherwise.
 */
package fr.belrabex.apigateway;

import fr.belrabex.apigateway.analysis.AnalysisRouter;
import fr.belrabex.apigateway.auth.AuthRouter;
import fr.belrabex.apigateway.campaign.CampaignRouter;
import fr.belrabex.apigateway.city.CityRouter;
import fr.belrabex.apigateway.cms.CmsRouter;
import fr.belrabex.apigateway.files.FilesRouter;
import fr.belrabex.apigateway.hydrologicalStation.HydrologicalStationRouter;
import fr.belrabex.apigateway.installation.IntallationRouter;
import fr.belrabex.apigateway.integration.IntegrationRouter;
import fr.belrabex.apigateway.job.JobRouter;
import fr.belrabex.apigateway.layer.LayerRouter;
import fr.belrabex.apigateway.log.LogRouter;
import fr.belrabex.apigateway.mail.MailRouter;
import fr.belrabex.apigateway.materiel.MaterielRouter;
import fr.belrabex.apigateway.operation.OperationRouter;
import fr.belrabex.apigateway.pluviometry.PluviometryRouter;
import fr.belrabex.apigateway.productionUnit.ProductionUnitRouter;
import fr.belrabex.apigateway.qualitometer.QualitometerRouter;
import fr.belrabex.apigateway.risk.RiskRouter;
import fr.belrabex.apigateway.sector.SectorRouter;
import fr.belrabex.apigateway.statisticApplication.StatisticApplicationRouter;
import fr.belrabex.apigateway.territory.TerritoryRouter;
import fr.belrabex.apigateway.user.UserRouter;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.handler.BodyHandler;

import java.util.Arrays;
import java.util.List;

/**
 * The HTTP server of the API Gateway: every IRouter mounted at its route, and the Swagger document
 * of them all at GET /swagger.json.
 */
public class RouterVerticle extends AbstractVerticle {

    @Override
    public void start(Future<Void> future) {
        Router router = Router.router(vertx);
        // Registered before any sub-router, so the body is read before the handlers run and their
        // getBodyAsJson and getBodyAsJsonArray calls have something to decode.
        router.route().handler(BodyHandler.create());

        // Each router is built with the same vertx instance, and the list order is the order in
        // which they are mounted and added to the Swagger document.
        List<IRouter> routers = Arrays.asList(
                new AuthRouter(vertx),
                new LogRouter(vertx),
                new MaterielRouter(vertx),
                new CampaignRouter(vertx),
                new HydrologicalStationRouter(vertx),
                new PluviometryRouter(vertx),
                new QualitometerRouter(vertx),
                new AnalysisRouter(vertx),
                new OperationRouter(vertx),
                new CityRouter(vertx),
                new RiskRouter(vertx),
                new IntallationRouter(vertx),
                new ProductionUnitRouter(vertx),
                new SectorRouter(vertx),
                new TerritoryRouter(vertx),
                new UserRouter(vertx),
                new StatisticApplicationRouter(vertx),
                new CmsRouter(vertx),
                new FilesRouter(vertx),
                new MailRouter(vertx),
                new JobRouter(vertx),
                new IntegrationRouter(vertx),
                new LayerRouter(vertx)
        );

        // The Swagger root object is filled in by the loop below, one sub-router at a time.
        JsonObject swagger = SwaggerRouter.document();
        for (IRouter subRouter : routers) {
            Router sub = subRouter.getRouter();
            // The same getRoute value is used both as the mount prefix and as the prefix in the
            // Swagger paths, so the document matches the real URLs; the cast on the next line
            // requires every getRouter to return a SwaggerRouter, otherwise it throws
            // ClassCastException during start.
            router.mountSubRouter(subRouter.getRoute(), sub);
            ((SwaggerRouter) sub).addTo(swagger, subRouter.getRoute());
        }
        // Encoded once at start-up, so each request for /swagger.json gets the same string without
        // rebuilding it.
        String document = swagger.encode();
        router.get("/swagger.json").handler(r -> ResponseUtil.getResponse(r.response(), 200).end(document));

        // The port comes from the verticle's config under "port", not from a fixed value.
        vertx.createHttpServer()
                .requestHandler(router)
                .listen(config().getInteger("port"), result -> {
                    // Deployment waits on this future, so a port already in use surfaces as a
                    // failed start carrying the bind error.
                    if (result.succeeded())
                        future.complete();
                    else
                        future.fail(result.cause());
                });
    }
}
