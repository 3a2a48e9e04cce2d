/*
 * Declares the job API under the base path "/job". Each route pairs an HTTP method and path with a
 * handler from the shared JobHandler instance, which does the user check and the RabbitMQ RPC. The
 * Pair arguments attach parameter names with Java types, response codes and body classes to a
 * route before its handler is set. The handlers still parse the raw parameter strings themselves.
 */
package fr.belrabex.apigateway.job;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.job.handler.JobHandler;
import fr.belrabex.apigateway.job.model.Job;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class JobRouter extends IRouter {
    public JobRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        router.get("/").handler(JobHandler.getInstance().getAll(vertx));
        router.post("/table").handler(JobHandler.getInstance().getTable(vertx));
        // Literal paths such as "/full" and "/quality" are declared ahead of the "/:id" pattern,
        // because GET /job/full also fits "/:id" with id "full", which get cannot parse as a
        // number.
        router.get("/full").handler(JobHandler.getInstance().getFullJobs(vertx));
        router.get("/quality").handler(JobHandler.getInstance().getAllQualityJob(vertx));
        // Both dates are optional, and getAllQualityExecution forwards each only when present,
        // with the :name segment sent as jobName.
        router.get("/execution/quality/:name").queryParameters(new Pair<String, Class<?>>("startDate", Long.class), new Pair<String, Class<?>>("endDate", Long.class)).handler(JobHandler.getInstance().getAllQualityExecution(vertx));
        // excludeEmpty is parsed with Boolean.valueOf, so any value other than "true" (in any
        // case) becomes false.
        router.get("/full/:id").queryParameters(new Pair<String, Class<?>>("limit", Integer.class), new Pair<String, Class<?>>("excludeEmpty", Boolean.class)).handler(JobHandler.getInstance().getFullJob(vertx));

        router.get("/:id").pathParameters(new Pair<String, Class<?>>("id", Integer.class)).responses(new Pair<Integer, String>(200, "Ok")).handler(JobHandler.getInstance().get(vertx));
        router.post("/:id/execute").responses(new Pair<Integer, String>(200, "Ok")).pathParameters(new Pair<String, Class<?>>("id", Integer.class)).handler(JobHandler.getInstance().execute(vertx));
        router.delete("/:id").responses(new Pair<Integer, String>(200, "Ok")).pathParameters(new Pair<String, Class<?>>("id", Integer.class)).handler(JobHandler.getInstance().delete(vertx));
        router.post("/").responses(new Pair<Integer, String>(200, "Ok")).bodyParameter(Job.class).handler(JobHandler.getInstance().add(vertx));
        router.put("/:id").responses(new Pair<Integer, String>(200, "Ok")).pathParameters(new Pair<String, Class<?>>("id", Integer.class)).bodyParameter(Job.class).handler(JobHandler.getInstance().update(vertx));
        router.get("/:id/export").responses(new Pair<Integer, String>(500, "Unsupported Encoding Exception")).pathParameters(new Pair<String, Class<?>>("id", Integer.class)).handler(JobHandler.getInstance().export(vertx));

        //execution
        router.get("/:id/execution").pathParameters(new Pair<String, Class<?>>("id", Integer.class)).handler(JobHandler.getInstance().getExecutions(vertx));
        router.get("/:id/execution/:executionId/log").pathParameters(new Pair<String, Class<?>>("id", Integer.class),new Pair<String, Class<?>>("executionId", Integer.class)).handler(JobHandler.getInstance().getExecutionLog(vertx));

        // abortExecution takes its data from the posted JSON body; the path segments are not read
        // by it.
        router.post("/:id/execution/:executionId/abort").handler(JobHandler.getInstance().abortExecution(vertx));
        // Does not collide with "/:id/execute", whose second segment must be "execute".
        router.post("/execute/manually").handler(JobHandler.getInstance().executeManually(vertx));
        router.post("/qesout/history").handler(JobHandler.getInstance().getQesoutHistory(vertx));
        router.post("/exportOverview").handler(JobHandler.getInstance().getExportOverview(vertx));

        router.get("/log/find/:jobExecutionId/:stationCode").handler(JobHandler.getInstance().findLog(vertx));
    }

    @Override
    public String getRoute() {
        return "/job";
    }
}
