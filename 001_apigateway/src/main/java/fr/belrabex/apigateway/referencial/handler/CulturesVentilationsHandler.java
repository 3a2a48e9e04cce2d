/*
 * Relays culture ventilation reads and writes from HTTP to RabbitMQ request-reply calls. Every
 * route handler gets the user from the headers via Authorized and answers HTTP_FORBIDDEN if there
 * is none. Otherwise it builds a JSON message, sends it with RabbitmqUtil.sendRPC, and writes the
 * reply to the captured routing context. The two write handlers wrap the body array together with
 * the user, and turn an "error" code in the reply into the HTTP status. One lazily created
 * instance is shared by all callers.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.net.HttpURLConnection;

import static fr.belrabex.apigateway.ResponseUtil.getResponse;
import static fr.belrabex.apigateway.ResponseUtil.getStatusResponse;

public class CulturesVentilationsHandler {

    /**
     * Filled on the first getInstance call; it is the only state the class keeps.
     */
    private static CulturesVentilationsHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // Reads all ventilations with an empty JSON object as the message.
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_VENTILATION_ALL_READ(), new JsonObject().encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));

            } else {
                routingContext.response().setStatusCode(HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> get(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Both id and year come from path parameters and are parsed as integers, so id "4"
                // gives "id":4. If either is missing or non-numeric, NumberFormatException is
                // thrown before sending.
                object.put("id", Integer.valueOf(routingContext.request().getParam("id")));
                object.put("year", Integer.valueOf(routingContext.request().getParam("year")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_VENTILATION_READ(), object.encode(),
                        (routingKey, body) -> getStatusResponse(routingContext.response(), body));

            } else {
                routingContext.response().setStatusCode(HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> updateCulturesVentilations(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // The body is read as a JSON array and placed under ventilations beside the user,
                // giving {"user":...,"ventilations":[...]}.
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("ventilations", routingContext.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_VENTILATION_UPDATE(), object.encode(),
                        (routingKey, body) -> {
                            try {
                                // A reply that does not parse as a JSON object also ends in the
                                // catch, and the client gets 400.
                                JsonObject bodyResponse = new JsonObject(body);
                                // This tests for an "error" key in the reply. The status is then
                                // read from the integer "error" field, and a non-integer field
                                // ends in the catch with 400.
                                if (bodyResponse.containsKey("error")) {
                                    routingContext.response().setStatusCode(bodyResponse.getInteger("error"));
                                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                                } else {
                                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                                }
                            } catch (Exception e) {
                                getResponse(routingContext.response(), HttpURLConnection.HTTP_BAD_REQUEST).end();
                            }
                        });

            } else {
                getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    public Handler<RoutingContext> createCulturesVentilations(Vertx vertx) {
        return routingContext -> {
            String user = Authorized.getUser(routingContext.request().headers());
            if (user != null) {
                // Same message shape as updateCulturesVentilations; only the routing key differs.
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("ventilations", routingContext.getBodyAsJsonArray());

                RabbitmqUtil.sendRPC(ReferencialRouting.CULTURE_VENTILATION_CREATE(), object.encode(),
                        (routingKey, body) -> {
                            try {
                                JsonObject bodyResponse = new JsonObject(body);
                                // Example: a reply {"error":409,...} sets 409 before the body is
                                // written; with no error key the status is left to
                                // getStatusResponse.
                                if (bodyResponse.containsKey("error")) {
                                    routingContext.response().setStatusCode(bodyResponse.getInteger("error"));
                                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                                } else {
                                    ResponseUtil.getStatusResponse(routingContext.response(), body);
                                }
                            } catch (Exception e) {
                                getResponse(routingContext.response(), HttpURLConnection.HTTP_BAD_REQUEST).end();
                            }
                        });

            } else {
                getResponse(routingContext.response(), HttpURLConnection.HTTP_FORBIDDEN).end();
            }
        };
    }

    /**
     * Creates the instance on first use and returns that same one afterwards.
     */
    public static CulturesVentilationsHandler getInstance() {
        if (instance == null) {
            instance = new CulturesVentilationsHandler();
        }
        return instance;
    }
}
