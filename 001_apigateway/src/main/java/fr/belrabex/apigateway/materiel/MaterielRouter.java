/*
 * Builds the route table for the materiel area of the gateway. implementRoutes binds each HTTP
 * verb and path to a handler obtained from a handler singleton, then passes the same SwaggerRouter
 * to eleven static route helpers that add the per-equipment route families. Every handler factory
 * receives the same vertx instance, and getRoute reports /materiel as this router's path.
 */
package fr.belrabex.apigateway.materiel;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.materiel.handler.MaterielCampaignHandler;
import fr.belrabex.apigateway.materiel.handler.MaterielHandler;
import fr.belrabex.apigateway.materiel.handler.MonitoredMaterielHandler;
import fr.belrabex.apigateway.materiel.handler.ProviderHandler;
import fr.belrabex.apigateway.materiel.handler.StateHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

public class MaterielRouter extends IRouter {

    ////////////////////
    //    ROUTING     //
    ////////////////////

    public MaterielRouter(Vertx vertx) {
        // The vertx that implementRoutes reads is not declared in this class, so it comes from
        // IRouter, which receives the instance here.
        super(vertx);
    }

    @Override
    protected void implementRoutes(final SwaggerRouter router) {
        // The provider and state routes share a prefix but differ in segment count, so
        // /provider/:id and /provider can never match the same request path.
        router.get("/provider/:id").handler(ProviderHandler.getInstance().get(vertx));
        router.get("/provider").handler(ProviderHandler.getInstance().getAll(vertx));
        router.get("/state/:id").handler(StateHandler.getInstance().get(vertx));
        router.get("/state").handler(StateHandler.getInstance().getAll(vertx));
        // /type and /types are separate paths with different handlers: GET /type goes to getType
        // and GET /types to getAll. The PUT pair splits the same way, between updateMatType and
        // updateType.
        router.get("/type").handler(MaterielHandler.getInstance().getType(vertx));
        router.get("/types").handler(MaterielHandler.getInstance().getAll(vertx));
        // The segment after /type is bound under the parameter name field, not id, so
        // createMatType must read it by that name.
        router.post("/type/:field").handler(MaterielHandler.getInstance().createMatType(vertx));
        router.put("/type").handler(MaterielHandler.getInstance().updateMatType(vertx));
        router.put("/types").handler(MaterielHandler.getInstance().updateType(vertx));

        router.get("/setting/rule").handler(MaterielHandler.getInstance().getAllSettingRule(vertx));
        router.post("/setting/rule").handler(MaterielHandler.getInstance().createSettingRules(vertx));

        router.get("/monitored").handler(MonitoredMaterielHandler.getInstance().getMonitoredMateriels(vertx));

        router.get("/campaign/:id").handler(MaterielCampaignHandler.getInstance().getMaterielCampaign(vertx));

        // Two path parameters, id and date, are both passed through to
        // getMaterielByPiezometerEvent.
        router.get("/piezometer/:id/event/:date").handler(MaterielHandler.getInstance().getMaterielByPiezometerEvent(vertx));

        router.get("/exploitation/pumps/:id").handler(MaterielHandler.getInstance().getExploitationPumps(vertx));
        router.get("/exploitation/counters/:id").handler(MaterielHandler.getInstance().getExploitationCounters(vertx));
        router.get("/exploitation/variousMat/:id").handler(MaterielHandler.getInstance().getExploitationVariousMat(vertx));
        router.get("/exploitation/lastSituation/:id").handler(MaterielHandler.getInstance().getExploitationLastSituation(vertx));

        // Like PowerSupplyRoutes and SensorRoutes below, these helpers add their routes, each
        // under its own prefix, to this same router using this router's vertx.
        CentralRoutes.getRoutes(router, vertx);
        PowerSupplyRoutes.getRoutes(router, vertx);
        SensorRoutes.getRoutes(router, vertx);
        SimRoutes.getRoutes(router, vertx);
        SubscriptionRoutes.getRoutes(router, vertx);
        VariousRoutes.getRoutes(router, vertx);
        TelecomRoutes.getRoutes(router, vertx);
        EquipmentRoutes.getRoutes(router, vertx);
        PumpRoutes.getRoutes(router, vertx);
        CounterRoutes.getRoutes(router, vertx);
        EventRoutes.getRoutes(router, vertx);
    }

    @Override
    public String getRoute() {
        return "/materiel";
    }
}
