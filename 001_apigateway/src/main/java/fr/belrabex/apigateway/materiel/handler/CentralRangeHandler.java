/*
 * Serves one route that reads the ranges of a central through a RabbitMQ RPC, forwarding the
 * result with getStatusResponse and answering 403 when the headers identify no user.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.security.Authorized;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import static fr.belrabex.apigateway.ResponseUtil.getResponse;
import static fr.belrabex.apigateway.ResponseUtil.getStatusResponse;
import static fr.belrabex.apigateway.rabbitmq.RabbitmqUtil.sendRPC;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_RANGE_ALL_READ;

/**
 * Class use to handle range central
 */
public class CentralRangeHandler {

  /**
   * Shared instance filled on the first getInstance call.
   */
  private static CentralRangeHandler instance;

  public Handler<RoutingContext> getCentralRange(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if(user != null) {
        final JsonObject object = new JsonObject();
        // The path parameter named id is sent under the key centralId; a missing or non-numeric
        // value throws NumberFormatException before the RPC is sent.
        object.put("centralId", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_RANGE_ALL_READ(), object.encode(), (routingKey, body) -> getStatusResponse(r.response(), body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Lazily creates the single instance and returns it on later calls, without synchronization.
   */
  public static CentralRangeHandler getInstance(){
    if(instance == null){
      instance = new CentralRangeHandler();
    }
    return instance;
  }
}
