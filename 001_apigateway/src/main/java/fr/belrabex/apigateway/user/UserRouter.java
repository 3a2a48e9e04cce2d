/*
 * Registers the HTTP endpoints of the user module and binds each to a request handler from the
 * UserHandler or UserMessageHandler singletons. implementRoutes declares every route on the
 * SwaggerRouter it receives, along with any query or path parameter names and types and any
 * documented response codes. Each handler factory is called once, at registration time. The
 * Handler it returns then runs for every matching request. Some routes share a prefix with a
 * `:login` or `:id` catch-all, so the fixed path is registered first. getRoute supplies the
 * "/user" base path for this group.
 */
package fr.belrabex.apigateway.user;

import fr.belrabex.apigateway.IRouter;
import fr.belrabex.apigateway.user.handler.UserHandler;
import fr.belrabex.apigateway.user.handler.UserMessageHandler;
import fr.belrabex.swagger.SwaggerRouter;

import io.vertx.core.Vertx;

import javafx.util.Pair;

public class UserRouter extends IRouter {

    /**
     * The Vert.x instance goes to IRouter, and `vertx`, used in implementRoutes but not declared
     * here, is inherited from it.
     */
    public UserRouter(Vertx vertx) {
        super(vertx);
    }

    /**
     * Each `getInstance().x(vertx)` call builds the per-route Handler here, once. Only the
     * returned lambda runs per request, so per-request state must live in the lambda, not in the
     * factory call.
     */
    @Override
    protected void implementRoutes(SwaggerRouter router) {
        // Declares `module` and `code` as String query parameters of this route, passed as
        // name/type pairs through javafx.util.Pair.
        router.get("/listRight")
            .queryParameters(
                new Pair<>("module", String.class),
                new Pair<>("code", String.class)
            )
            .handler(UserHandler.getInstance().getAllUsersOfFilter(vertx));

        router.get("/applicationHabilitations")
            .handler(UserHandler.getInstance().getApplicationHabilitations(vertx));

        router.post("/setNewDevice")
            .handler(UserHandler.getInstance().setNewDevice(vertx));

        router.post("/sendNotif")
            .handler(UserHandler.getInstance().sendNotif(vertx));

        router.get("/mobileNotifications")
            .handler(UserHandler.getInstance().getAllMobileNotifications(vertx));

        // The same getHabilitations handler serves both this route and the parameterless
        // "/habilitations" below, so it receives requests both with and without a `login` path
        // parameter.
        router.get("/habilitations/:login")
            .handler(UserHandler.getInstance().getHabilitations(vertx));

        router.get("/habilitations")
            .handler(UserHandler.getInstance().getHabilitations(vertx));

        router.put("/habilitations/:login")
            .handler(UserHandler.getInstance().updateHabilitations(vertx));

        router.get("/parameters")
            .handler(UserHandler.getInstance().getParameters(vertx));

        router.put("/parameters/:login")
            .handler(UserHandler.getInstance().updateParameters(vertx));

        router.get("/bookmarks")
                .handler(UserHandler.getInstance().getBookmarks(vertx));


        // "/theme/all" goes to getLayers, while plain "/theme" goes to getLayersByLogin. The POST
        // on "/theme" uses the same path as the GET and differs only by method.
        router.get("/theme/all")
            .handler(UserHandler.getInstance().getLayers(vertx));

        router.get("/theme")
            .handler(UserHandler.getInstance().getLayersByLogin(vertx));

        router.post("/theme")
            .handler(UserHandler.getInstance().assignThemes(vertx));

        router.get("/checkAllowSites/:login")
                .handler(UserHandler.getInstance().checkAllowSites(vertx));

        router.get("/station/:login")
                .handler(UserHandler.getInstance().getStations(vertx));

        router.put("/station/:login")
            .handler(UserHandler.getInstance().updateUserStation(vertx));

        router.get("/keyfigures/:login")
            .handler(UserHandler.getInstance().getKeyFigures(vertx));

        // The fixed "/statistic/cms", "/statistic/usage" and "/statistic/station" paths are
        // registered before "/statistic/:login", which would also match them with login set to
        // "cms", "usage" or "station". New fixed two-segment statistic paths belong above that
        // route.
        router.get("/statistic/cms")
            .handler(UserHandler.getInstance().getAllCmsStatistics(vertx));

        router.get("/statistic/usage")
            .handler(UserHandler.getInstance().getAllUsageStatistics(vertx));

        router.get("/statistic/station")
            .handler(UserHandler.getInstance().getAllStationStatistics(vertx));

        router.get("/statistic/cgu/:login")
            .handler(UserHandler.getInstance().getCGUDate(vertx));

        // "/statistic/:login" has two segments, so it cannot take three-segment paths such as
        // "/statistic/station/:login" registered below it. Those are kept apart by their segment
        // count, not by their order.
        router.get("/statistic/:login")
            .handler(UserHandler.getInstance().getStatistics(vertx));

        router.get("/statistic")
            .handler(UserHandler.getInstance().getAllStatistics(vertx));

        router.get("/statistic/station/:login")
            .handler(UserHandler.getInstance().getStationStatistics(vertx));

        router.get("/statistic/usage/:login")
            .handler(UserHandler.getInstance().getUsageStatistics(vertx));

        router.get("/statistic/cms/:login")
            .handler(UserHandler.getInstance().getCmsStatistics(vertx));


        // POST, GET and PUT on "/" share the root path and are told apart only by HTTP method.
        // Only the GET documents a 200 "Ok" response.
        router.post("/")
            .handler(UserHandler.getInstance().create(vertx));

        router.get("/")
            .responses(
                new Pair<>(200, "Ok")
            )
            .handler(UserHandler.getInstance().getAll(vertx));

        router.put("/")
            .handler(UserHandler.getInstance().put(vertx));

        router.get("/filters/station")
            .handler(UserHandler.getInstance().getFilters(vertx));

        // Both `module` and `code` come from the path here. In "/listRight" the same names are
        // query parameters.
        router.get("/filters/station/:module/:code/execute")
            .handler(UserHandler.getInstance().executeFilter(vertx));

        router.post("/filters/station")
            .handler(UserHandler.getInstance().createFilter(vertx));

        router.put("/filters/station")
            .handler(UserHandler.getInstance().updateFilter(vertx));

        router.delete("/filters/station")
            .handler(UserHandler.getInstance().deleteFilter(vertx));

        router.post("/bookmark")
            .handler(UserHandler.getInstance().postBookmark(vertx));

        router.delete("/bookmark")
                .handler(UserHandler.getInstance().deleteBookmark(vertx));

        router.post("/parameter")
            .handler(UserHandler.getInstance().postParameter(vertx));

        router.put("/parameter")
            .handler(UserHandler.getInstance().putParameter(vertx));

        router.delete("/parameter")
            .handler(UserHandler.getInstance().deleteParameter(vertx));

        // The plain "/parameter/sieau" GET reads all parameters. The `:parameter` variants below
        // declare `parameter` as a String path parameter.
        router.get("/parameter/sieau")
            .handler(UserHandler.getInstance().getAllSieauParameters(vertx));

        router.get("/parameter/sieau/:parameter")
            .pathParameters(
                new Pair<>("parameter", String.class)
            )
            .handler(UserHandler.getInstance().getSieauParameter(vertx));

        router.put("/parameter/sieau/:parameter")
            .pathParameters(
                new Pair<>("parameter", String.class)
            )
            .handler(UserHandler.getInstance().updateSieauParameter(vertx));
        
        // This POST, on the trailing-slash path, goes to updateSieauParameters, which is separate
        // from the single-parameter PUT above.
        router.post("/parameter/sieau/")
            .handler(UserHandler.getInstance().updateSieauParameters(vertx));

        // DELETE "/:login" matches any single-segment DELETE path. The fixed one-segment deletes,
        // "/bookmark" and "/parameter", are therefore registered above it, and any new one must be
        // too.
        router.delete("/:login")
            .pathParameters(
                new Pair<>("login", String.class)
            )
            .responses(
                new Pair<>(200, "Ok")
            )
            .handler(UserHandler.getInstance().delete(vertx));

        router.get("/view")
            .handler(UserHandler.getInstance().getUserViews(vertx));

        router.get("/view/generic")
            .handler(UserHandler.getInstance().getGenericViews(vertx));

        router.post("/view")
            .handler(UserHandler.getInstance().postUserViews(vertx));

        router.post("/view/generic")
            .handler(UserHandler.getInstance().postGenericViews(vertx));

        // GET "/:login" catches every single-segment GET path. All fixed one-segment GETs, such as
        // "/listRight", "/bookmarks", "/parameters", "/theme", "/statistic" and "/view", are
        // registered before it, and any new one must be too, or it would be read as a login.
        router.get("/:login")
            .pathParameters(
                new Pair<>("login", String.class)
            )
            .responses(
                new Pair<>(200, "Ok")
            )
            .handler(UserHandler.getInstance().get(vertx));

        // "/password" carries no login in the path, unlike "/password/:login" below. The two go to
        // different handlers, changePassword and updatePassword.
        router.put("/password")
            .handler(UserHandler.getInstance().changePassword(vertx));

        router.put("/password/:login")
            .handler(UserHandler.getInstance().updatePassword(vertx));

        //user message
        router.get("/messages/last")
                .handler(UserMessageHandler.getInstance().getLastMessages(vertx));

        // "/messages/last" is registered just above this route. Otherwise "last" would be taken as
        // the `:id` value, and getMessage's Integer.valueOf would throw a NumberFormatException on
        // it.
        router.get("/messages/:id")
                .handler(UserMessageHandler.getInstance().getMessage(vertx));

        // The "login" and "cms" message paths have three segments, so they never collide with the
        // two-segment "/messages/:id".
        router.get("/messages/login/:login")
                .handler(UserMessageHandler.getInstance().getMessageByLogin(vertx));

        router.get("/messages/cms/:id")
                .handler(UserMessageHandler.getInstance().getMessageByCms(vertx));

        router.post("/messages")
                .handler(UserMessageHandler.getInstance().createMessage(vertx));

        router.put("/messages/:id")
                .handler(UserMessageHandler.getInstance().updateMessage(vertx));

        router.delete("/messages/:id")
                .handler(UserMessageHandler.getInstance().deleteMessage(vertx));

        router.delete("/messages/login/:login")
                .handler(UserMessageHandler.getInstance().deleteMessageByLogin(vertx));

        router.delete("/messages/cms/:id")
                .handler(UserMessageHandler.getInstance().deleteMessageByCms(vertx));

        //user messagedest
        router.get("/messagesDest/conv/:login/:dest")
                .handler(UserMessageHandler.getInstance().getMessageDest(vertx));

        // Conversation, id, login and dest lookups live under distinct fixed second segments, so
        // the `:login` and `:id` parameters never compete.
        router.get("/messagesDest/id/:id")
                .handler(UserMessageHandler.getInstance().getMessageDestById(vertx));

        router.get("/messagesDest/login/:login")
                .handler(UserMessageHandler.getInstance().getMessageDestByLogin(vertx));

        router.get("/messagesDest/dest/:login")
                .handler(UserMessageHandler.getInstance().getMessageDestByLoginDest(vertx));

        router.post("/messagesDest")
                .handler(UserMessageHandler.getInstance().createMessageDest(vertx));

        router.put("/messagesDest/:id")
                .handler(UserMessageHandler.getInstance().updateMessageDest(vertx));

        // "/messagesDest/info" and "/messagesDest/conv" carry no path parameter. Their handlers
        // take the request body as the payload instead.
        router.delete("/messagesDest/info")
                .handler(UserMessageHandler.getInstance().deleteMessageDest(vertx));

        router.delete("/messagesDest/conv")
                .handler(UserMessageHandler.getInstance().deleteMessageDestByConv(vertx));

        router.delete("/messagesDest/id/:id")
                .handler(UserMessageHandler.getInstance().deleteMessageDestById(vertx));

        router.delete("/messagesDest/login/:login")
                .handler(UserMessageHandler.getInstance().deleteMessageDestByLogin(vertx));

        router.delete("/messagesDest/dest/:login")
                .handler(UserMessageHandler.getInstance().deleteMessageDestByLoginDest(vertx));
    }

    @Override
    public String getRoute(){
        // Base path that names this router's group of routes.
        return "/user";
    }
}
