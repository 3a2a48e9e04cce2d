/*
 * Mounts the content endpoints under /cms and binds each HTTP method and path to a handler taken
 * from one of three shared instances. Scheduler, category, bookmark and item routes go to
 * CmsHandler, document statistics go to DocumentsStatsHandler, and survey routes go to
 * SurveyHandler. Literal paths are registered ahead of parameterised paths that could otherwise
 * capture them.
 */
package fr.belrabex.apigateway.cms;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.cms.handler.CmsHandler;
import fr.belrabex.apigateway.cms.handler.DocumentsStatsHandler;
import fr.belrabex.apigateway.cms.handler.SurveyHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class CmsRouter extends IRouter {

    public CmsRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        router.get("/scheduler").handler(CmsHandler.getInstance().getAllCmsScheduler(vertx));
        router.get("/scheduler/:id").handler(CmsHandler.getInstance().getCmsScheduler(vertx));
        // The last segment is a literal, so this route does not overlap /scheduler/:id.
        router.get("/scheduler/last/:id").handler(CmsHandler.getInstance().getLastCmsScheduler(vertx));
        //CMS
        router.get("/category").handler(CmsHandler.getInstance().getAllCategory(vertx));
        // Category create, update and delete take no id in the path, so whatever identifies the
        // target must come from the request itself.
        router.post("/category").handler(CmsHandler.getInstance().postCmsCategory(vertx));
        router.put("/category").handler(CmsHandler.getInstance().putCmsCategory(vertx));
        router.delete("/category").handler(CmsHandler.getInstance().deleteCmsCategory(vertx));
        router.get("/category/:id").handler(CmsHandler.getInstance().getCmsCategory(vertx));
        router.get("/bookmark").handler(CmsHandler.getInstance().getAllCmsBookmark(vertx));
        router.post("/bookmark").handler(CmsHandler.getInstance().postCmsBookmark(vertx));
        router.delete("/bookmark").handler(CmsHandler.getInstance().deleteCmsBookmark(vertx));
        // /withoutWP, /category and /bookmark come before /:id, which would otherwise take those
        // words as an id.
        router.get("/withoutWP").handler(CmsHandler.getInstance().getAllWithoutWP(vertx));
        router.get("/:id").handler(CmsHandler.getInstance().get(vertx));
        router.put("/:id").handler(CmsHandler.getInstance().putCms(vertx));
        router.delete("/:id").handler(CmsHandler.getInstance().deleteCms(vertx));
        // This path has two segments, so it does not clash with the single-segment /:id routes.
        router.get("/:idCategory/category").handler(CmsHandler.getInstance().getByCategory(vertx));
        router.get("/").handler(CmsHandler.getInstance().getAll(vertx));
        router.post("/").handler(CmsHandler.getInstance().postCms(vertx));
        // Facebook and mail each act on one item chosen by id through a POST with a fixed last
        // segment.
        router.post("/:id/facebook").handler(CmsHandler.getInstance().facebookPostCms(vertx));
        router.post("/:id/mail").handler(CmsHandler.getInstance().mailPostCms(vertx));
        //Documents stats
        router.get("/documents/stats/user/:login").handler(DocumentsStatsHandler.getInstance().getByLogin(vertx));
        router.get("/documents/stats/module/:module").handler(DocumentsStatsHandler.getInstance().getByModule(vertx));
        router.get("/documents/stats").handler(DocumentsStatsHandler.getInstance().getAll(vertx));
        router.post("/documents/stats").handler(DocumentsStatsHandler.getInstance().createDocumentStat(vertx));
        //CMS Survey
        router.put("/survey/:id/answers/:type/:code").handler(SurveyHandler.getInstance().updateSurveyAnswersByUser(vertx));
        // Declared before /survey/:idSurvey/:idInstallation, which would also match
        // /survey/date/something and read date as a survey id.
        router.get("/survey/date/:visitDate").handler(SurveyHandler.getInstance().getCMSSurveyId(vertx));
        router.get("/survey/:idSurvey/:idInstallation").handler(SurveyHandler.getInstance().getRestrictedCMSSurvey(vertx));
        // The single-id survey route comes after the two-parameter route; the two differ in
        // segment count, so their order does not matter.
        router.get("/survey/:id").handler(SurveyHandler.getInstance().getCMSSurvey(vertx));
    }

    @Override
    public String getRoute() {
        return "/cms";
    }

}
