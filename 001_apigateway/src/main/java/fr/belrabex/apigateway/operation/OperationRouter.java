/*
 * Registers the gateway's operation endpoints on a SwaggerRouter, mapping each HTTP method and
 * path to a handler built by the shared OperationHandler instance. implementRoutes wires the
 * listing, validation, indices, single-operation and analysis routes, and getRoute supplies the
 * path reported for this router.
 */
package fr.belrabex.apigateway.operation;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.operation.handler.OperationHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class OperationRouter extends IRouter {

    public OperationRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Operation

        router.get("/").handler(OperationHandler.getInstance().getAll(vertx));

        router.put("/validation").handler(OperationHandler.getInstance().operationsValidation(vertx));

        // Operation Indices

        router.get("/indices/:stationId/:operationId").handler(OperationHandler.getInstance().getIndices(vertx));
        router.put("/indices/:stationId/:operationId").handler(OperationHandler.getInstance().updateIndice(vertx));
        router.post("/indices/:stationId/:operationId").handler(OperationHandler.getInstance().createIndice(vertx));
        router.delete("/indices/:stationId/:operationId").handler(OperationHandler.getInstance().deleteIndice(vertx));

        router.get("/:stationId/:operationId").handler(OperationHandler.getInstance().getOperation(vertx));
        router.put("/:stationId/:operationId").handler(OperationHandler.getInstance().updateOperation(vertx));
        // The handler does not read the :stationId segment of this path; the operation to create
        // is taken only from the request body.
        router.post("/:stationId").handler(OperationHandler.getInstance().createOperation(vertx));
        router.delete("/:stationId/:operationId").handler(OperationHandler.getInstance().deleteOperation(vertx));

        // Operation Analysis

        router.get("/:stationId/analysis/:operationId").handler(OperationHandler.getInstance().getOperationAnalysis(vertx));
        router.post("/:stationId/analysis/:operationId").handler(OperationHandler.getInstance().createAnalysis(vertx));

        // Declares idOperations as a string-array query parameter; the handler receives it as one
        // comma-separated value such as idOperations=4,9 and splits it itself.
        router.get("/:stationId/analysis/").queryParameters(new Pair("idOperations", String[].class)).handler(OperationHandler.getInstance().getGroupOperationAnalysis(vertx));

    }

    @Override
    public String getRoute() {
        return "/operation";
    }
}
