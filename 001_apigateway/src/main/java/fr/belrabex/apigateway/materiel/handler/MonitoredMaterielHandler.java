/*
 * Resolves the caller from the request headers and, when a user is found, sends a JSON body
 * holding that user as an RPC to the monitored-materiel read route, writing the reply straight
 * into the HTTP response; otherwise it answers 403. One shared instance is built on first use and
 * returned by getInstance.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class MonitoredMaterielHandler {
  private static MonitoredMaterielHandler instance = null;
  /**
   * get monitored materiels
   *
   * @param instance :  Vertx instance
   * @return : list of materiels
   */
  public Handler<RoutingContext> getMonitoredMateriels(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      // With no resolved user, no RPC is sent and the request ends with status 403.
      if (user != null) {
        JsonObject body = new JsonObject();
        body.put("user", user);
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_MONITORED_ALL_READ(),
                body.encode(),
                (e, r) -> ResponseUtil.getResponse(context.response()).end(r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }
  public static MonitoredMaterielHandler getInstance() {
    // The instance is created on the first call; later calls reuse it.
    if (instance == null) {
      instance = new MonitoredMaterielHandler();
    }
    return instance;
  }
}
