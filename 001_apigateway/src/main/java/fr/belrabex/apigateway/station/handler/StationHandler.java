/*
 * Turns authenticated HTTP requests about stations into RabbitMQ RPC calls and relays each reply
 * body as the HTTP response. Each method returns a Vert.x lambda that first reads the user from
 * the request headers through Authorized.getUser; a null user gets an empty 403 and no message is
 * sent. Otherwise the lambda builds a JsonObject from request parameters, the JSON body or both,
 * encodes it and sends it with a StationRouting key, and the reply callback writes the body back.
 * The handlers share no state apart from the single lazily created instance.
 */
package fr.belrabex.apigateway.station.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.StationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class StationHandler {

  /**
   * Holds the shared handler returned by getInstance; it stays null until the first call there.
   */
  private static StationHandler instance = null;

  /**
   * Builds the handler that reads every station type: the payload carries only the user, and the
   * reply body is written unchanged with ResponseUtil's default response.
   */
  public Handler<RoutingContext> getAllTypes(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      // A null user means the headers did not identify anyone, so the request ends here with 403
      // and nothing goes to RabbitMQ.
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("user", user);
        // The reply arrives asynchronously, so the HTTP response is ended inside the callback
        // rather than after sendRPC returns.
        RabbitmqUtil.sendRPC(StationRouting.STATION_TYPES_ALL_READ(), object.encode(),
            (routingKey, body) -> ResponseUtil.getResponse(context.response()).end(body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Same flow as getAllTypes, but sent on the qualitometer ESU read key, with only the user in the
   * payload.
   */
  public Handler<RoutingContext> getStationEsu(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("user", user);
        RabbitmqUtil.sendRPC(StationRouting.STATION_QUALITOMETER_ESU_READ(), object.encode(),
            (routingKey, body) -> ResponseUtil.getResponse(context.response()).end(body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Reads links for one station, identified by the code and stationType request parameters
   * together.
   */
  public Handler<RoutingContext> getStationLink(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("user", user);
        object.put("code", context.request().getParam("code"));
        // stationType is parsed as a long, so a missing or non-numeric value makes parseLong throw
        // before any message is built or sent.
        object.put("stationType",
            Long.valueOf(Long.parseLong(context.request().getParam("stationType"))));
        // lightMode is optional and added only when present; Boolean.valueOf yields true only for
        // "true" in any case, so "yes" or "1" become false.
        if (context.request().getParam("lightMode") != null) {
          object.put("lightMode", Boolean.valueOf(context.request().getParam("lightMode")));
        }
        RabbitmqUtil.sendRPC(StationRouting.STATION_LINK_READ(), object.encode(),
            (routingKey, body) -> ResponseUtil.getResponse(context.response()).end(body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Creates a link: the JSON body is the base payload and user, code and stationType are written
   * over it, so body fields with those names are replaced by the header and parameter values.
   */
  public Handler<RoutingContext> addStationLink(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = context.getBodyAsJson();
        object.put("user", user);
        object.put("code", context.request().getParam("code"));
        object.put("stationType",
            Long.valueOf(Long.parseLong(context.request().getParam("stationType"))));
        RabbitmqUtil.sendRPC(StationRouting.STATION_LINK_CREATE(), object.encode(),
            (routingKey, body) -> ResponseUtil.getResponse(context.response()).end(body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Deletes a link with the same payload shape as addStationLink: body fields plus user, code and
   * a long stationType; only the routing key differs.
   */
  public Handler<RoutingContext> deleteStationLink(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = context.getBodyAsJson();
        object.put("user", user);
        object.put("code", context.request().getParam("code"));
        object.put("stationType",
            Long.valueOf(Long.parseLong(context.request().getParam("stationType"))));
        RabbitmqUtil.sendRPC(StationRouting.STATION_LINK_DELETE(), object.encode(),
            (routingKey, body) -> ResponseUtil.getResponse(context.response()).end(body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Reads events of stations linked to one station; unlike the other link handlers it sends no
   * user, and stationType is parsed as an int rather than a long.
   */
  public Handler<RoutingContext> getLinkedStationsEvents(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("code", context.request().getParam("code"));
        object.put("stationType",
            Integer.valueOf(Integer.parseInt(context.request().getParam("stationType"))));
        RabbitmqUtil.sendRPC(StationRouting.STATION_ASSOCIATED_EVENTS_READ(), object.encode(),
            (routingKey, body) -> ResponseUtil.getResponse(context.response()).end(body));
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }


  /**
   * Replaces the contributor links of one station: the body must be a JSON array, which is nested
   * under contributorLinks next to the user and the id.
   */
  public Handler<RoutingContext> setContributorLinks(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("user", user);
        // The id parameter is parsed as a Double, so "12" is sent as the number 12.0, and a
        // missing or non-numeric id throws before sending.
        object.put("id", Double.valueOf(context.request().getParam("id")));
        object.put("contributorLinks", context.getBodyAsJsonArray());
        RabbitmqUtil.sendRPC(StationRouting.STATION_QUALITOMETER_CONTRIBUTOR_UPDATE(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Reads every piezometer contributor link; the payload carries only the user.
   */
  public Handler<RoutingContext> getPiezometryContributorLinks(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("user", user);
        RabbitmqUtil.sendRPC(StationRouting.STATION_PIEZOMETER_CONTRIBUTOR_LINK_ALL_READ(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Reads the monitored stations; the payload carries only the user.
   */
  public Handler<RoutingContext> getMonitoredStations(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("user", user);
        RabbitmqUtil.sendRPC(StationRouting.STATION_MONITORED_READ(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Reads every station problem; the payload carries only the user.
   */
  public Handler<RoutingContext> getProblems(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("user", user);
        RabbitmqUtil.sendRPC(StationRouting.STATION_PROBLEM_ALL_READ(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Reads every station solution; the payload carries only the user.
   */
  public Handler<RoutingContext> getSolutions(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("user", user);
        RabbitmqUtil.sendRPC(StationRouting.STATION_SOLUTION_ALL_READ(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Reads every link between problems and solutions; the payload carries only the user.
   */
  public Handler<RoutingContext> getProblemSolutionLinks(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("user", user);
        RabbitmqUtil.sendRPC(StationRouting.STATION_PROBLEM_SOLUTION_LINKS_ALL_READ(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Updates problems and solutions from the JSON body, with the user written over any body field
   * of the same name.
   */
  public Handler<RoutingContext> updateProblemsSolutions(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = context.getBodyAsJson();
        object.put("user", user);
        RabbitmqUtil.sendRPC(StationRouting.STATION_PROBLEM_SOLUTION_UPDATE(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Reads all contributor links for one station type; the payload holds only stationType as an
   * int, without the user.
   */
  public Handler<RoutingContext> getAllContributorLinks(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("stationType", Integer.valueOf(context.request().getParam("stationType")));
        RabbitmqUtil.sendRPC(StationRouting.STATION_CONTRIBUTOR_LINK_ALL_READ(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Reads all accessibility links for one station type, built the same way as
   * getAllContributorLinks and sent on its own key.
   */
  public Handler<RoutingContext> getAllAccessibilitiesLinks(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("stationType", Integer.valueOf(context.request().getParam("stationType")));
        RabbitmqUtil.sendRPC(StationRouting.STATION_ACCESSIBILITIES_LINK_ALL_READ(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getResponse(context.response()).end(body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Reads IAEau learning data for one station; the request parameters stationType and stationId
   * are renamed to typeStation and idStation and sent as longs.
   */
  public Handler<RoutingContext> getIAEauLearning(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("typeStation", Long.valueOf(
            Long.parseLong(context.request().getParam("stationType"))));
        object.put("idStation", Long.valueOf(
            Long.parseLong(context.request().getParam("stationId"))));
        RabbitmqUtil.sendRPC(StationRouting.STATION_IAEAU_LEARNING_READ(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Creates IAEau learning data from the JSON body; the user is stored under login instead of
   * user, as the receiver of this key reads it there.
   */
  public Handler<RoutingContext> addIAEauLearning(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = context.getBodyAsJson();
        object.put("login", user);
        RabbitmqUtil.sendRPC(StationRouting.STATION_IAEAU_LEARNING_CREATE(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Updates IAEau learning data; the payload is built the same way as in addIAEauLearning, with
   * login set from the headers.
   */
  public Handler<RoutingContext> updateIAEauLearning(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = context.getBodyAsJson();
        object.put("login", user);
        RabbitmqUtil.sendRPC(StationRouting.STATION_IAEAU_LEARNING_UPDATE(),
            object.encode(), (routingKey, body) ->
                ResponseUtil.getStatusResponse(context.response(), body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Lists temporary exports; the payload is built before the authorization check, but it is sent
   * only when the user is known.
   */
  public Handler<RoutingContext> getAllExportTmp(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      JsonObject object = new JsonObject();
      // stationType is optional and, unlike most handlers here, is forwarded as the raw string
      // without parsing.
      if (context.request().getParam("stationType") != null) {
        object.put("stationType", context.request().getParam("stationType"));
      }
      object.put("user", user);
      if (user != null) {
        RabbitmqUtil.sendRPC(StationRouting.EXPORT_TMP_ALL_READ(), object.encode(),
            (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Starts a temporary export: the JSON body is forwarded as is, with no user or parameter fields
   * added.
   */
  public Handler<RoutingContext> launchExportTmp(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = context.getBodyAsJson();
        RabbitmqUtil.sendRPC(StationRouting.EXPORT_TMP_RUN(), object.encode(),
            (routingKey, body) -> ResponseUtil.getStatusResponse(context.response(), body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Adds a station contact: the body fields sit at the top level, and the body is also nested
   * under contact, next to a numeric id, the stationType string and the user.
   */
  public Handler<RoutingContext> updateStationNewContact(Vertx vertx) {
    return context -> {
      final String user = Authorized.getUser(context.request().headers());
      if (user != null) {
        final JsonObject object = context.getBodyAsJson();
        object.put("id", Integer.valueOf(context.request().getParam("id")));
        object.put("contact", context.getBodyAsJson());
        // String.valueOf on the parameter turns a missing stationType into the text "null" rather
        // than a JSON null.
        object.put("stationType", String.valueOf(context.request().getParam("stationType")));
        object.put("user", user);
        RabbitmqUtil.sendRPC(StationRouting.STATION_CONTACT_CREATE_OFFLINE(),
            object.encode(), (routingKey, body)
                -> ResponseUtil.getStatusResponse(context.response(), body)
        );
      } else {
        ResponseUtil.getResponse(context.response(), 403).end();
      }
    };
  }

  /**
   * Creates the handler on the first call and returns that same instance on every later call.
   */
  public static StationHandler getInstance() {
    if (instance == null) {
      instance = new StationHandler();
    }
    return instance;
  }
}
