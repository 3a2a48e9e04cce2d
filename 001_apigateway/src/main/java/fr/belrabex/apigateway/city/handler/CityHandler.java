/*
 * Supplies Vert.x handlers that forward city requests from the gateway to a referential service
 * over RabbitMQ RPC and write the reply back as the HTTP response. Every handler checks the caller
 * with Authorized.getUser and answers 403 without sending anything when no user is found. Read
 * handlers end the response with the raw reply body. Create and update inspect the reply for an
 * error field. Delete, count-delete and purge let ResponseUtil.getStatusResponse interpret the
 * reply. All handlers come from one lazily created shared instance.
 */
package fr.belrabex.apigateway.city.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class CityHandler {

  /**
   * Filled by getInstance on first use and reused for every route afterwards.
   */
  private static CityHandler instance;

  public Handler<RoutingContext> get(Vertx vertx) {
    return routingContext -> {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        object.put("user", user);
        // The code is passed as the raw path string, not converted to a number.
        object.put("code", routingContext.request().getParam("code"));

        RabbitmqUtil.sendRPC(ReferencialRouting.CITY_READ(), object.encode(), (routingKey, body) -> {
          // The reply body is written as is, with whatever status ResponseUtil.getResponse sets by
          // default.
          ResponseUtil.getResponse(routingContext.response()).end(body);
        });
      } else {
        ResponseUtil.getResponse(routingContext.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> getAll(Vertx vertx) {
    return routingContext -> {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null) {
        // The payload is an empty string, so the service receives neither the user nor any filter.
        RabbitmqUtil.sendRPC(ReferencialRouting.CITY_ALL_READ(), "", (routingKey, body) -> {
          ResponseUtil.getResponse(routingContext.response()).end(body);
        });
      } else {
        ResponseUtil.getResponse(routingContext.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> getCount(Vertx vertx) {
    return routingContext -> {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        // Only the user goes into the payload; no filter is sent.
        object.put("user", user);
        RabbitmqUtil.sendRPC(ReferencialRouting.CITY_COUNT(), object.encode(), (routingKey, body) -> {
          ResponseUtil.getResponse(routingContext.response()).end(body);
        });
      } else {
        ResponseUtil.getResponse(routingContext.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> getCitiesHisto(Vertx vertx) {
    return routingContext -> {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null) {
        // Like getAll, this sends an empty string rather than a JSON object.
        RabbitmqUtil.sendRPC(ReferencialRouting.CITY_HISTO_ALL_READ(), "", (routingKey, body) -> {
          ResponseUtil.getResponse(routingContext.response()).end(body);
        });
      } else {
        ResponseUtil.getResponse(routingContext.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> getCedex(Vertx vertx) {
    return routingContext -> {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        object.put("user", user);
        RabbitmqUtil.sendRPC(ReferencialRouting.CITY_CEDEX_ALL_READ(), object.encode(), (routingKey, body) -> {
          ResponseUtil.getResponse(routingContext.response()).end(body);
        });
      } else {
        ResponseUtil.getResponse(routingContext.response(), 403).end();
      }
    };
  }


  /**
   * The payload nests the request body under city next to the code from the path. The user is
   * checked but not added to the message.
   */
  public Handler<RoutingContext> updateCity(Vertx vertx) {
    return routingContext -> {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        object.put("code", routingContext.request().getParam("code"));
        object.put("city", routingContext.getBodyAsJson());

        RabbitmqUtil.sendRPC(ReferencialRouting.CITY_UPDATE(), object.encode(), (routingKey, body) -> {
              try {
                // The reply must be JSON. A reply such as {"error":404} sets status 404 and ends
                // with an empty body, a reply without an error key is returned unchanged, and a
                // non-JSON reply or a non-integer error value falls into the catch below and
                // yields 400.
                JsonObject bodyResponse = new JsonObject(body);
                if (bodyResponse.containsKey("error")) {
                  routingContext.response().setStatusCode(bodyResponse.getInteger("error"));
                  ResponseUtil.getResponse(routingContext.response()).end();
                } else {
                  ResponseUtil.getResponse(routingContext.response()).end(body);
                }
              } catch (Exception e) {
                ResponseUtil.getResponse(routingContext.response(), 400).end();
              }
            }
        );
      } else {
        ResponseUtil.getResponse(routingContext.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> createCity(Vertx vertx) {
    return routingContext -> {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null) {
        // The request body is re-encoded and sent as the whole payload, with no code or user
        // wrapped around it.
        RabbitmqUtil.sendRPC(ReferencialRouting.CITY_CREATE(), routingContext.getBodyAsJson().encode(), (routingKey, body) -> {
              try {
                // Error handling matches updateCity: an integer error field becomes the status,
                // and a reply that cannot be parsed gives 400.
                JsonObject bodyResponse = new JsonObject(body);
                if (bodyResponse.containsKey("error")) {
                  routingContext.response().setStatusCode(bodyResponse.getInteger("error"));
                  ResponseUtil.getResponse(routingContext.response()).end();
                } else {
                  ResponseUtil.getResponse(routingContext.response()).end(body);
                }
              } catch (Exception e) {
                ResponseUtil.getResponse(routingContext.response(), 400).end();
              }
            }
        );
      } else {
        ResponseUtil.getResponse(routingContext.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> deleteCity(Vertx vertx) {
    return routingContext -> {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        // String.valueOf turns a missing code into the text null instead of failing.
        object.put("code", String.valueOf(routingContext.request().getParam("code")));
        RabbitmqUtil.sendRPC(ReferencialRouting.CITY_DELETE(), object.encode(), (routingKey, body) -> {
          // Status handling is left to ResponseUtil.getStatusResponse, unlike the read handlers,
          // which write the body directly.
          ResponseUtil.getStatusResponse(routingContext.response(), body);
        });
      } else {
        ResponseUtil.getResponse(routingContext.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> getCountDeleteCity(Vertx vertx) {
    return routingContext -> {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        object.put("code", String.valueOf(routingContext.request().getParam("code")));
        // Sends the same code-only payload as deleteCity but on the count-delete key, so the
        // service can report what a delete would affect.
        RabbitmqUtil.sendRPC(ReferencialRouting.CITY_COUNT_DELETE(), object.encode(), (routingKey, body) -> {
          ResponseUtil.getStatusResponse(routingContext.response(), body);
        });
      } else {
        ResponseUtil.getResponse(routingContext.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> purgeCity(Vertx vertx) {
    return routingContext -> {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        // An empty JSON object is sent; the purge carries no code, user or filter.
        RabbitmqUtil.sendRPC(ReferencialRouting.CITY_PURGE(), object.encode(), (routingKey, body) -> {
          ResponseUtil.getStatusResponse(routingContext.response(), body);
        });
      } else {
        ResponseUtil.getResponse(routingContext.response(), 403).end();
      }
    };
  }

  public Handler<RoutingContext> replaceCity(Vertx vertx) {
    return routingContext -> {
      String user = Authorized.getUser(routingContext.request().headers());
      if (user != null) {
        // The request body becomes the payload unchanged.
        JsonObject object = routingContext.getBodyAsJson();
        RabbitmqUtil.sendRPC(ReferencialRouting.CITY_REPLACE(), object.encode(), (routingKey, body) -> {
          ResponseUtil.getResponse(routingContext.response()).end(body);
        });
      } else {
        ResponseUtil.getResponse(routingContext.response(), 403).end();
      }
    };
  }


  /**
   * Check-then-create on a static field; each later call returns the same handler object.
   */
  public static CityHandler getInstance() {
    if (instance == null) {
      instance = new CityHandler();
    }
    return instance;
  }

}
