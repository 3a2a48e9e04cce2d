/*
 * Maps each files endpoint to a handler from the shared FilesHandler instance and reports /files
 * from getRoute. Every handler checks the caller from the request headers and forwards the request
 * as a RabbitMQ RPC, so this class only decides which path and HTTP method reaches which
 * forwarding handler. Several paths share a prefix, so the order and shape of the patterns below
 * matter when one is added or renamed.
 */
package fr.belrabex.apigateway.files;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.files.handler.FilesHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class FilesRouter extends IRouter {

    /**
     * The Vert.x instance goes to the IRouter constructor; implementRoutes passes the inherited
     * vertx field to every handler factory.
     */
    public FilesRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Each call to getInstance returns the same FilesHandler, so all routes here share one
        // handler object, which holds no per-request state.
        router.get("/last").handler(FilesHandler.getInstance().getLast(vertx));
        router.get("/picto").handler(FilesHandler.getInstance().getPicto(vertx));
        // Declared ahead of /picture/:code, whose :code parameter would also match the literal
        // segment piezometer.
        router.get("/picture/piezometer").handler(FilesHandler.getInstance().getAllPicture(vertx));
        router.get("/picture/:code").handler(FilesHandler.getInstance().getStationPictures(vertx));
        router.get("/publicPicture/:name").handler(FilesHandler.getInstance().getPublicPictures(vertx));
        router.get("/profilePicture/:name").handler(FilesHandler.getInstance().getProfilePicture(vertx));
        router.post("/search").handler(FilesHandler.getInstance().searchFiles(vertx));
        router.get("/document/:code").handler(FilesHandler.getInstance().getStationDocuments(vertx));
        // The extra operation segment keeps this pattern apart from /document/:code, which matches
        // only one segment after document.
        router.get("/document/:idStation/operation").handler(FilesHandler.getInstance().getAllOperationDocuments(vertx));
        router.get("/document/:idStation/operation/:idOperation").handler(FilesHandler.getInstance().getOperationDocuments(vertx));
        router.get("/pictureftp").handler(FilesHandler.getInstance().getPictureFtp(vertx));
        router.get("/modelsftp/:stationType").handler(FilesHandler.getInstance().getModelsFtp(vertx));
        // Differs from the GET on /profilePicture/:name both by method and by segment count; this
        // one takes its selection from a JSON body instead of a path name.
        router.post("/profilePicture").handler(FilesHandler.getInstance().getAllProfilePictures(vertx));
        router.post("/uploadPictureFtp").handler(FilesHandler.getInstance().uploadPictureFtp(vertx));
        router.post("/uploadPicturePublicFtp").handler(FilesHandler.getInstance().uploadPicturePublicFtp(vertx));
        router.post("/uploadProfilePictureFtp").handler(FilesHandler.getInstance().uploadProfilePictureFtp(vertx));
        router.post("/uploadModelsFtp").handler(FilesHandler.getInstance().uploadModelsFtp(vertx));
        router.post("/uploadDocumentFtp").handler(FilesHandler.getInstance().uploadDocumentFtp(vertx));
        router.post("/uploadCartoFtp").handler(FilesHandler.getInstance().uploadCartoFtp(vertx));
        router.post("/upload").handler(FilesHandler.getInstance().uploadDocument(vertx));
        router.post("/delete").handler(FilesHandler.getInstance().deleteDocument(vertx));
        router.post("/uploadFtp").handler(FilesHandler.getInstance().uploadFtp(vertx));
    }

    @Override
    public String getRoute() {
        return "/files";
    }
}
