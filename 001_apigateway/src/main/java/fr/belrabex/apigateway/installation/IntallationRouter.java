/*
 * Maps the installation API's HTTP methods and paths onto handler functions. Each handler function
 * comes from a shared handler instance obtained through getInstance() and is given the Vert.x
 * instance passed to the constructor. implementRoutes registers every path on the SwaggerRouter it
 * receives. Most paths go to InstallationHandler, while cavity, industrial site, polluted soil,
 * flow obstruction and activity lookups use their own handlers. Registration order matters because
 * one-segment literal paths and "/:id" can match the same URL.
 */
package fr.belrabex.apigateway.installation;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.installation.handler.CavityHandler;
import fr.belrabex.apigateway.installation.handler.FlowObstructionHandler;
import fr.belrabex.apigateway.installation.handler.IndustrialSiteHandler;
import fr.belrabex.apigateway.installation.handler.InstallationHandler;
import fr.belrabex.apigateway.installation.handler.InstallationReferentialHandler;
import fr.belrabex.apigateway.installation.handler.PollutedSoilHandler;
import fr.belrabex.apigateway.installation.model.Installation;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class IntallationRouter extends IRouter {

  /**
   * The Vertx given here reaches the handler factories below through the inherited vertx field.
   */
  public IntallationRouter(Vertx vertx){
    super(vertx);
  }

  @Override
  protected void implementRoutes(SwaggerRouter router) {
    // This is the only route here that declares typed query parameters: limit as Integer, and
    // search and position as String.
    router.get("/").queryParameters(new Pair<>("limit", Integer.class), new Pair<>("search", String.class),
      new Pair<>("position", String.class))
      .handler(InstallationHandler.getInstance().getAll(vertx));
    router.get("/geoOutput")
      .handler(InstallationHandler.getInstance().getAllWithGeoOutput(vertx));
    router.post("/byIds")
      .handler(InstallationHandler.getInstance().getAllByIds(vertx));
    router.get("/allEvents")
      .handler(InstallationHandler.getInstance().getAllEvents(vertx));
    router.get("/eventsToClose")
      .handler(InstallationHandler.getInstance().getEventsToClose(vertx));
    router.get("/types")
      .handler(InstallationHandler.getInstance().getInstallationTypes(vertx));
    // Takes two path parameters, fromInstallationId then toInstallationId, in that order.
    router.post("/merge/:fromInstallationId/:toInstallationId")
      .handler(InstallationHandler.getInstance().mergeInstallation(vertx));
    router.put("/changeBssCode")
      .handler(InstallationHandler.getInstance().changeBssCode(vertx));
    router.post("/testRabbit")
      .handler(InstallationHandler.getInstance().testRabbit(vertx));
    router.get("/cavity/:id")
      .handler(CavityHandler.getInstance().get(vertx));
    router.get("/industrialSite/:id")
      .handler(IndustrialSiteHandler.getInstance().get(vertx));
    router.get("/industrialSite")
      .handler(IndustrialSiteHandler.getInstance().getAll(vertx));
    router.get("/pollutedSoil/:id")
      .handler(PollutedSoilHandler.getInstance().get(vertx));
    router.get("/pollutedSoil")
      .handler(PollutedSoilHandler.getInstance().getAll(vertx));
    router.get("/flowObstruction/:id")
      .handler(FlowObstructionHandler.getInstance().get(vertx));
    router.get("/activity")
      .handler(InstallationReferentialHandler.getInstance().get(vertx));
    // Each borehole subresource (casings, lithology, aquifer, boreholeComment, drilling) has a PUT
    // and a DELETE on the same path, both keyed by the borehole :id. Only the HTTP method selects
    // update or delete.
    router.put("/borehole/:id/casings")
      .handler(InstallationHandler.getInstance().updateBoreholeCasings(vertx));
    router.delete("/borehole/:id/casings")
      .handler(InstallationHandler.getInstance().deleteBoreholeCasings(vertx));
    router.put("/borehole/:id/lithology")
      .handler(InstallationHandler.getInstance().updateBoreholeLithologies(vertx));
    router.delete("/borehole/:id/lithology")
      .handler(InstallationHandler.getInstance().deleteBoreholeLithologies(vertx));
    router.put("/borehole/:id/aquifer")
      .handler(InstallationHandler.getInstance().updateBoreholeAquifers(vertx));
    router.delete("/borehole/:id/aquifer")
      .handler(InstallationHandler.getInstance().deleteBoreholeAquifers(vertx));
    router.put("/borehole/:id/boreholeComment")
      .handler(InstallationHandler.getInstance().updateBoreholeComments(vertx));
    router.delete("/borehole/:id/boreholeComment")
      .handler(InstallationHandler.getInstance().deleteBoreholeComments(vertx));
    router.put("/borehole/:id/drilling")
      .handler(InstallationHandler.getInstance().updateBoreholeDrillings(vertx));
    router.delete("/borehole/:id/drilling")
      .handler(InstallationHandler.getInstance().deleteBoreholeDrillings(vertx));
    // "/borehole" must stay above "/:id" for the same reason as the other literal paths. The
    // two-segment GET "/borehole/:id" further down is not affected, because "/:id" matches a
    // single segment only.
    router.get("/borehole")
      .handler(InstallationHandler.getInstance().getAllBoreholes(vertx));
    // This route is registered after every one-segment literal GET path such as "/geoOutput",
    // "/types", "/industrialSite" and "/borehole". The reason is that "/:id" also matches
    // "/types", with id set to "types", so new literal GET paths belong above this line. It is
    // also the only route that declares a response model, Installation.
    router.get("/:id")
      .response(Installation.class)
      .handler(InstallationHandler.getInstance().get(vertx));
    // Installation subresources (usages, contributors, arrangements, cartographyData) use the same
    // PUT/DELETE pairing, keyed by the installation :id.
    router.put("/:id/usages")
      .handler(InstallationHandler.getInstance().updateInstallationUsages(vertx));
    router.delete("/:id/usages")
      .handler(InstallationHandler.getInstance().deleteInstallationUsages(vertx));
    router.put("/:id/contributors")
      .handler(InstallationHandler.getInstance().updateInstallationContributorLinks(vertx));
    router.delete("/:id/contributors")
      .handler(InstallationHandler.getInstance().deleteInstallationContributorLinks(vertx));
    router.put("/:id/arrangements")
      .handler(InstallationHandler.getInstance().updateInstallationArrangements(vertx));
    router.delete("/:id/arrangements")
      .handler(InstallationHandler.getInstance().deleteInstallationArrangements(vertx));
    router.put("/:id/cartographyData")
      .handler(InstallationHandler.getInstance().updateInstallationCartographyData(vertx));
    router.delete("/:id/cartographyData")
      .handler(InstallationHandler.getInstance().deleteInstallationCartographyData(vertx));
    // Event routes nest the event id under the installation id. GET, PUT and DELETE on
    // "/:id/event/:eventId" act on one event, while GET and POST on "/:id/event" act on the
    // collection.
    router.get("/:id/event")
      .handler(InstallationHandler.getInstance().getEvents(vertx));
    router.get("/:id/event/:eventId")
      .handler(InstallationHandler.getInstance().getEvent(vertx));
    router.delete("/:id/event/:eventId")
      .handler(InstallationHandler.getInstance().deleteEvent(vertx));
    // Unlike the neighbouring event routes, this path names its first parameter stationId rather
    // than id.
    router.post("/:stationId/event/:eventId/mail")
      .handler(InstallationHandler.getInstance().sendEvent(vertx));
    router.put("/:id/contact")
      .handler(InstallationHandler.getInstance().updateContact(vertx));
    router.put("/:id/localisation")
      .handler(InstallationHandler.getInstance().updateLocalisation(vertx));
    router.put("/:id/event/:eventId")
      .handler(InstallationHandler.getInstance().updateEvent(vertx));
    router.post("/:id/event")
      .handler(InstallationHandler.getInstance().createEvent(vertx));
    router.get("/:id/analysis")
      .handler(InstallationHandler.getInstance().getAnalysis(vertx));
    router.get("/borehole/:id")
      .handler(InstallationHandler.getInstance().getBorehole(vertx));
    router.get("/associated/:id")
      .handler(InstallationHandler.getInstance().getAssociated(vertx));
    // POST, PUT and DELETE on "/" take no path parameter, so the URL itself does not identify the
    // installation being changed.
    router.post("/")
      .handler(InstallationHandler.getInstance().create(vertx));
    router.put("/")
      .handler(InstallationHandler.getInstance().update(vertx));
    router.put("/borehole")
      .handler(InstallationHandler.getInstance().updateBorehole(vertx));
    router.get("/infoTerre/import/:department")
      .handler(InstallationHandler.getInstance().infoTerreImport(vertx));
    router.delete("/")
      .handler(InstallationHandler.getInstance().delete(vertx));
  }

  @Override
  public String getRoute() {
    // Returns the fixed string "/installation". Every path registered above starts with "/" and
    // omits this segment.
    return "/installation";
  }
}
