package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

/**
 * Builds Vert.x route handlers for materiel requests. Each handler reads the user from the request
 * headers and answers 403 without sending anything when there is none. Otherwise it forwards a
 * JSON payload over RabbitMQ RPC on a MaterielRouting key and relays the reply to the HTTP
 * response.
 */
public class MaterielHandler {

  /**
   * Shared instance returned by getInstance and created on first use.
   */
  private static MaterielHandler instance = null;


  /**
   * Get the materiels linked to a piezometer event
   *
   * @param instance :  Vertx instance
   * @return : the materiels of the event
   */
  public Handler<RoutingContext> getMaterielByPiezometerEvent(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject body = new JsonObject();
        // Only this handler parses its params as numbers. A missing or non-numeric id or date
        // throws NumberFormatException before the RPC is sent, so this handler writes no reply.
        body.put("id", Integer.valueOf(context.request().getParam("id")));
        // date is parsed as a long, so values beyond the int range, such as 3000000000, are
        // accepted.
        body.put("date", Long.valueOf(context.request().getParam("date")));
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_PIEZOMETER_EVENT_READ(),
                body.encode(),
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        // Rejected before any payload is built, so no message reaches the broker.
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * get the types of materiel
   *
   * @param instance :  Vertx instance
   * @return : list of types
   */
  public Handler<RoutingContext> getType(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // The empty string is the whole payload, since this read sends neither user nor
        // parameters.
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_TYPE_ALL_READ(),
                "",
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Get all the types of material
   *
   * @param instance :  Vertx instance
   * @return : list of types
   */
  public Handler<RoutingContext> getAll(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject body = new JsonObject();
        // Only the user is sent, because the route supplies no parameters for this read.
        body.put("user", user);
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_TYPES_ALL_READ(),
                body.encode(),
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * create a new materiel type
   *
   * @param instance :  Vertx instance
   * @return : the state if create worked
   */
  public Handler<RoutingContext> createMatType(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject body = new JsonObject();
        body.put("user", user);
        // The request body is embedded as a parsed JSON object, not as a string, so the consumer
        // receives a nested object.
        body.put("materielType", context.getBodyAsJson());
        // String.valueOf keeps the value as text. An absent field param becomes the literal string
        // "null", not JSON null.
        body.put("field", String.valueOf(context.request().getParam("field")));
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_TYPE_CREATE(),
                body.encode(),
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Update a materiel type
   *
   * @param instance :  Vertx instance
   * @return : the state if Update worked
   */
  public Handler<RoutingContext> updateMatType(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject body = new JsonObject();
        body.put("user", user);
        // Unlike createMatType, no field parameter is sent.
        body.put("materielType", context.getBodyAsJson());
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_TYPE_UPDATE(),
                body.encode(),
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * update materiel types
   *
   * @param instance :  Vertx instance
   * @return : the state if update worked
   */
  public Handler<RoutingContext> updateType(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject body = new JsonObject();
        // Expects a JSON array body holding several types at once, whereas updateMatType sends a
        // single object.
        body.put("materielTypes", context.getBodyAsJsonArray());
        body.put("user", user);
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_TYPES_UPDATE(),
                body.encode(),
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * get the pumps
   *
   * @param instance :  Vertx instance
   * @return : the pumps of the exploitation
   */
  public Handler<RoutingContext> getExploitationPumps(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject body = new JsonObject();
        // id is sent as text, unlike the numeric id in getMaterielByPiezometerEvent. An absent id
        // becomes the literal string "null".
        body.put("id", String.valueOf(context.request().getParam("id")));
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_EXPLOITATION_PUMPS_READ(),
                body.encode(),
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * get the counters
   *
   * @param instance :  Vertx instance
   * @return : the counters of the exploitation
   */
  public Handler<RoutingContext> getExploitationCounters(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject body = new JsonObject();
        body.put("id", String.valueOf(context.request().getParam("id")));
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_EXPLOITATION_COUNTERS_READ(),
                body.encode(),
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * get the various MAT
   *
   * @param instance :  Vertx instance
   * @return : the various materiels of the exploitation
   */
  public Handler<RoutingContext> getExploitationVariousMat(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject body = new JsonObject();
        body.put("id", String.valueOf(context.request().getParam("id")));
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_EXPLOITATION_VARIOUS_MAT_READ(),
                body.encode(),
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * get the last situation
   *
   * @param instance :  Vertx instance
   * @return : the last situation of the exploitation
   */
  public Handler<RoutingContext> getExploitationLastSituation(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject body = new JsonObject();
        body.put("id", String.valueOf(context.request().getParam("id")));
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_EXPLOITATION_LAST_SITUATION_READ(),
                body.encode(),
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * get all the setting rules
   *
   * @param instance :  Vertx instance
   * @return : the list of rules
   */
  public Handler<RoutingContext> getAllSettingRule(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        // No user and no parameters are sent for this read.
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_SETTING_RULE_ALL_READ(),
                "",
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * create setting rules
   *
   * @param instance :  Vertx instance
   * @return : the state if create worked
   */
  public Handler<RoutingContext> createSettingRules(final Vertx instance) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        JsonObject body = new JsonObject();
        body.put("user", user);
        // The body must be a JSON array and is forwarded under "rules" next to the user.
        body.put("rules", context.getBodyAsJsonArray());
        RabbitmqUtil.sendRPC(
                MaterielRouting.MATERIEL_SETTING_RULE_CREATE(),
                body.encode(),
                (e, r) -> ResponseUtil.getStatusResponse(context.response(), r));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * get the single instance of MaterielHandler
   * @return : the MaterielHandler instance
   */
  public static MaterielHandler getInstance() {
    // The first call creates the instance, and later calls return that same object.
    if (instance == null) {
      instance = new MaterielHandler();
    }
    return instance;
  }
}
