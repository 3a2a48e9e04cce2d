/*
 * Exposes HTTP endpoints for various-equipment situations and their types by turning each Vert.x
 * web request into a RabbitMQ RPC call. Every factory method returns a request handler that first
 * resolves the caller from the request headers through Authorized.getUser. A null result ends the
 * response with 403 Forbidden, and nothing is sent. Otherwise the handler builds a payload from
 * path parameters, the request body or the user name. It sends that payload to a MaterielRouting
 * key via RabbitmqUtil.sendRPC and hands the reply body, with the response, to
 * ResponseUtil.getStatusResponse.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.apigateway.util.HandlerUtil;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

/**
 * Each factory method returns a new lambda per call, and the lambdas work only on the
 * RoutingContext they receive, so nothing is kept between requests.
 */
public class VariousSituationHandler
{
  /**
   * Set by getInstance on its first call and reused afterwards.
   */
  private static VariousSituationHandler instance = null;

  /**
   * Reads every situation of one various item: an id parameter of "42" yields the payload
   * {"idVarious":42}.
   */
  public Handler<RoutingContext> getAll(Vertx vertx)
  {
    return routingContext ->
    {
      // Authorization is only a null check: any non-null user name lets the request through, and
      // this handler does not send the name on.
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        // Integer.valueOf throws NumberFormatException when the parameter is missing or not a
        // decimal integer, so such a request fails before any RPC is sent; the same holds for
        // every id parsed below.
        object.put("idVarious", Integer.valueOf(routingContext.request().getParam("id")));

        // The callback runs when the RPC reply arrives; its routing key is ignored, and only the
        // reply body is passed on together with the HTTP response.
        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_SITUATION_ALL_READ(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        // end() completes the 403 reply with no body; without it the HTTP exchange would stay
        // open.
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Reads one situation: the id parameter is sent as idVariousSituation, the key also used by
   * update and delete, not idVarious as in getAll.
   */
  public Handler<RoutingContext> get(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        object.put("idVariousSituation", Integer.valueOf(routingContext.request().getParam("id")));

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_SITUATION_READ(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * The five getLastSituation handlers keyed by site share MATERIEL_VARIOUS_LAST_SITUATION_READ
   * and differ only in the typeSite constant sent with siteId; this one sends 1, so adding another
   * kind means copying one and changing that constant.
   */
  public Handler<RoutingContext> getLastSituationPiezometer(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        // The value comes from a parameter named siteId, not id, so the route must declare that
        // name.
        object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
        // typeSite is fixed here and never taken from the request.
        object.put("typeSite", Integer.valueOf(1));

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_LAST_SITUATION_READ(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Same shape as getLastSituationPiezometer, sending typeSite 3.
   */
  public Handler<RoutingContext> getLastSituationQualitometer(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
        object.put("typeSite", Integer.valueOf(3));


        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_LAST_SITUATION_READ(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Same shape as getLastSituationPiezometer, sending typeSite 7.
   */
  public Handler<RoutingContext> getLastSituationInstallation(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
        object.put("typeSite", Integer.valueOf(7));

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_LAST_SITUATION_READ(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Same shape as getLastSituationPiezometer, sending typeSite 4.
   */
  public Handler<RoutingContext> getLastSituationHydrometer(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
        object.put("typeSite", Integer.valueOf(4));

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_LAST_SITUATION_READ(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Same shape as getLastSituationPiezometer, sending typeSite 2.
   */
  public Handler<RoutingContext> getLastSituationPluviometer(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        object.put("siteId", Integer.valueOf(routingContext.request().getParam("siteId")));
        object.put("typeSite", Integer.valueOf(2));

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_LAST_SITUATION_READ(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Looks up the last situation by the various item rather than by site: the id parameter goes out
   * as id on MATERIEL_VARIOUS_LAST_SITUATION_BY_VARIOUS_READ, with no typeSite.
   */
  public Handler<RoutingContext> getLastSituation(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(routingContext.request().getParam("id")));

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_LAST_SITUATION_BY_VARIOUS_READ(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Lists all various types; no filter exists, so the RPC payload is the empty string instead of a
   * JSON object.
   */
  public Handler<RoutingContext> getTypes(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_TYPE_ALL_READ(), "",
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Reads one type by the id parameter, sent under the plain key id.
   */
  public Handler<RoutingContext> getType(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(routingContext.request().getParam("id")));

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_TYPE_READ(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Deletes a type; the payload pairs the parsed id with the user name from the headers, for
   * example {"id":5,"user":name}.
   */
  public Handler<RoutingContext> deleteType(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
        object.put("user", user);

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_TYPE_DELETE(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Creates a type: the request body parsed as JSON is nested under input, with the user name
   * beside it, so the body's own fields do not sit at the top level of the message.
   */
  public Handler<RoutingContext> createType(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        // The body is read from the RoutingContext, so the route needs the request body collected,
        // as by a Vert.x BodyHandler, before this handler runs.
        object.put("input", routingContext.getBodyAsJson());
        object.put("user", user);

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_TYPE_CREATE(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Mirrors createType with the same {"input": body, "user": name} shape sent to
   * MATERIEL_VARIOUS_TYPE_UPDATE; no path parameter is read, so any identifier must travel inside
   * the body.
   */
  public Handler<RoutingContext> updateType(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        object.put("input", routingContext.getBodyAsJson());
        object.put("user", user);

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_TYPE_UPDATE(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Forwards the raw body string unchanged, so the backend receives exactly what the client sent,
   * and no user name is attached.
   */
  public Handler<RoutingContext> createVariousSituation(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_SITUATION_CREATE(), routingContext.getBodyAsString(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Same as createVariousSituation, forwarding the raw body unchanged, but on
   * MATERIEL_VARIOUS_SITUATION_ALL_CREATE.
   */
  public Handler<RoutingContext> createAllVariousSituation(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_SITUATION_ALL_CREATE(), routingContext.getBodyAsString(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Unlike the other handlers, this one starts the message from the parsed body itself rather than
   * from an empty object.
   */
  public Handler<RoutingContext> updateVariousSituation(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        // The body's fields stay at the top level of the outgoing message.
        JsonObject object = routingContext.getBodyAsJson();
        // The path id is added as idVariousSituation and replaces any field of that name taken
        // from the body.
        object.put("idVariousSituation", Integer.valueOf(routingContext.request().getParam("id")));
        // A second getBodyAsJson call supplies the variousSituation entry, so the message carries
        // the body both at the top level and nested under this key.
        object.put("variousSituation", routingContext.getBodyAsJson());

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_SITUATION_UPDATE(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Deletes one situation by the id parameter sent as idVariousSituation; unlike deleteType, the
   * payload holds no user name.
   */
  public Handler<RoutingContext> deleteVariousSituation(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        object.put("idVariousSituation", Integer.valueOf(routingContext.request().getParam("id")));

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_SITUATION_DELETE(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Reads the last situations with no path parameter: the only payload field is the user name
   * taken from the headers.
   */
  public Handler<RoutingContext> getAllLastSituation(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        object.put("user", user);

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_LAST_SITUATION_ALL_READ(),object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Reads the situations linked to an event at one station, built from three path parameters:
   * eventId, stationId and stationType.
   */
  public Handler<RoutingContext> getByEvent(Vertx vertx)
  {
    return routingContext ->
    {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null)
      {
        JsonObject object = new JsonObject();
        // eventId and stationId are parsed like the other ids, so if either is missing or
        // non-numeric the request fails before sending.
        object.put("eventId", Integer.valueOf(routingContext.request().getParam("eventId")));
        object.put("stationId", Integer.valueOf(routingContext.request().getParam("stationId")));
        // stationType is passed through HandlerUtil.getStationType instead of being parsed as an
        // integer, so the values it accepts are set there.
        object.put("stationType", HandlerUtil.getStationType(routingContext.request().getParam("stationType")));

        RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_VARIOUS_SITUATION_EVENT_READ(), object.encode(),
          (routingKey, body) -> ResponseUtil.getStatusResponse(routingContext.response(), body));
      }
      else
      {
        ResponseUtil.getResponse(routingContext.response(), HttpResponseStatus.FORBIDDEN.code()).end();
      }
    };
  }

  /**
   * Creates the handler on the first call and returns that same object on every later call.
   */
  public static VariousSituationHandler getInstance()
  {
    if (instance == null)
      instance = new VariousSituationHandler();

    return instance;
  }
}
