/*
 * Registers the territory endpoints on a SwaggerRouter, tying each method and path to a handler
 * produced by one of four handler classes. Assolements and surface zones both go to
 * AssolementsHandler, while territories, matrices and scenarios each have their own handler. For
 * several resources the routes come in pairs: one acts on the whole collection and one is scoped
 * to a territory or matrix through the :id segment. Handler factories are invoked here at
 * registration and receive the router's Vert.x instance.
 */
package fr.belrabex.apigateway.territory;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.territory.handler.AssolementsHandler;
import fr.belrabex.apigateway.territory.handler.MatricesHandler;
import fr.belrabex.apigateway.territory.handler.ScenariosHandler;
import fr.belrabex.apigateway.territory.handler.TerritoiresHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class TerritoryRouter extends IRouter {

    /**
     * Passes the Vert.x instance up to IRouter; implementRoutes hands the inherited vertx field to
     * every handler factory.
     */
    public TerritoryRouter(Vertx vertx) {
        super(vertx);
    }

    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Updates and the scoped delete identify rows by territory id through /territoires/:id,
        // while DELETE /assolements carries no id. Upload is a POST without an id, and export is a
        // GET with one.
        router.get("/assolements")
                .handler(AssolementsHandler.getInstance().getAllAssolements(vertx));
        router.get("/assolements/territoires/:id")
                .handler(AssolementsHandler.getInstance().getAssolementsByTerritoryId(vertx));
        router.post("/assolements")
                .handler(AssolementsHandler.getInstance().createAssolements(vertx));
        router.put("/assolements/territoires/:id")
                .handler(AssolementsHandler.getInstance().updateAssolements(vertx));
        router.delete("/assolements")
                .handler(AssolementsHandler.getInstance().deleteAssolements(vertx));
        router.delete("/assolements/territoires/:id")
                .handler(AssolementsHandler.getInstance().deleteAssolementsByTerritoryId(vertx));
        router.post("/assolements/upload")
                .handler(AssolementsHandler.getInstance().uploadAssolementExcel(vertx));
        router.get("/assolements/export/:id")
                .handler(AssolementsHandler.getInstance().exportAssolementExcel(vertx));

        // Surface zones reuse AssolementsHandler and mirror the assolement layout without upload
        // or export: list all, list, update or delete by territory, create, and delete without an
        // id.
        router.get("/zonesSurfaces")
                .handler(AssolementsHandler.getInstance().getAllZonesSurfaces(vertx));
        router.get("/zonesSurfaces/territoires/:id")
                .handler(AssolementsHandler.getInstance().getZonesSurfacesByTerritoryId(vertx));
        router.post("/zonesSurfaces")
                .handler(AssolementsHandler.getInstance().createZonesSurfaces(vertx));
        router.put("/zonesSurfaces/territoires/:id")
                .handler(AssolementsHandler.getInstance().updateZonesSurfaces(vertx));
        router.delete("/zonesSurfaces")
                .handler(AssolementsHandler.getInstance().deleteZonesSurfaces(vertx));
        router.delete("/zonesSurfaces/territoires/:id")
                .handler(AssolementsHandler.getInstance().deleteZonesSurfacesByTerritoryId(vertx));

        // Territory updates are split across three PUT paths on the same id: the whole record, its
        // descriptif, and its users through addUsers.
        router.get("/territoires")
                .handler(TerritoiresHandler.getInstance().getAll(vertx));
        router.get("/territoires/:id")
                .handler(TerritoiresHandler.getInstance().get(vertx));
        router.put("/territoires/:id")
                .handler(TerritoiresHandler.getInstance().update(vertx));
        router.put("/territoires/descriptif/:id")
                .handler(TerritoiresHandler.getInstance().updateDescriptif(vertx));
        router.put("/territoires/users/:id")
                .handler(TerritoiresHandler.getInstance().addUsers(vertx));
        router.post("/territoires")
                .handler(TerritoiresHandler.getInstance().create(vertx));
        router.delete("/territoires/:id")
                .handler(TerritoiresHandler.getInstance().deleteTerritoire(vertx));

        // Matrices are addressed both by their own id and by territory id. The values, upload and
        // export routes all take the matrix id, and values and upload use POST.
        router.get("/matrices")
                .handler(MatricesHandler.getInstance().getAll(vertx));
        router.get("/matrices/:id")
                .handler(MatricesHandler.getInstance().get(vertx));
        router.get("/matrices/territoires/:id")
                .handler(MatricesHandler.getInstance().getByTerritoryId(vertx));
        router.delete("/matrices/territoires/:id")
                .handler(MatricesHandler.getInstance().deleteMatricesByTerritory(vertx));
        router.post("/matrices")
                .handler(MatricesHandler.getInstance().create(vertx));
        router.put("/matrices/:id")
                .handler(MatricesHandler.getInstance().update(vertx));
        router.post("/matrices/values/:id")
                .handler(MatricesHandler.getInstance().insertValues(vertx));
        router.post("/matrices/upload/:id")
                .handler(MatricesHandler.getInstance().uploadExcel(vertx));
        router.get("/matrices/export/:id")
                .handler(MatricesHandler.getInstance().exportExcel(vertx));
        router.delete("/matrices/:id")
                .handler(MatricesHandler.getInstance().deleteMatrice(vertx));

        // Scenarios can be read or deleted by matrix id as well as by their own id. Starting a
        // scenario is a GET on /scenarios/start/:id.
        router.get("/scenarios/matrice/:id")
                .handler(ScenariosHandler.getInstance().getByMatriceId(vertx));
        router.get("/scenarios/:id")
                .handler(ScenariosHandler.getInstance().get(vertx));
        router.get("/scenarios")
                .handler(ScenariosHandler.getInstance().getAll(vertx));
        router.post("/scenarios")
                .handler(ScenariosHandler.getInstance().create(vertx));
        router.put("/scenarios/:id")
                .handler(ScenariosHandler.getInstance().update(vertx));
        router.delete("/scenarios/matrice/:id")
                .handler(ScenariosHandler.getInstance().deleteByMatriceId(vertx));
        router.delete("/scenarios/:id")
                .handler(ScenariosHandler.getInstance().delete(vertx));
        router.get("/scenarios/start/:id")
                .handler(ScenariosHandler.getInstance().start(vertx));
    }

    @Override
    public String getRoute() {
        return "/territory";
    }
}
