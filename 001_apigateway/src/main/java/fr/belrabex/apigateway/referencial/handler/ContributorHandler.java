/*
 * Maps HTTP requests for contributors and their reference lists to RabbitMQ RPC calls on
 * ReferencialRouting keys, and answers each request from the reply callback. Each handler resolves
 * the caller with Authorized.getUser. Without a user it ends with 403: the first six handlers set
 * that status directly on the response, and the later ones go through ResponseUtil.getResponse.
 * Payloads come from the id path parameter, the request body, the user name or a fixed empty
 * object. Replies are written verbatim, checked for an error key, or passed to
 * ResponseUtil.getStatusResponse, and getInstance supplies the one shared handler.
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

public class ContributorHandler {

    /**
     * Holds the handler created by getInstance; it stays null until the first call.
     */
    private static ContributorHandler instance;

    /**
     * Forwards only {"user":name}, and writes the reply out unchanged.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                final JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_ALL_READ(),object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                // Rejects by setting the status on the raw response instead of going through
                // ResponseUtil.getResponse, as the later handlers do.
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * The payload is an encoded empty object, {}, not the empty string that the contact count
     * sends; the user is checked but not forwarded.
     */
    public Handler<RoutingContext> getCount(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_COUNT(), new JsonObject().encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Parses the id path parameter as an integer and sends it on CONTRIBUTOR_READ_ID, so id=12
     * becomes {"id":12}. A non-numeric id throws before anything is sent.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                final JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_READ_ID(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Sends the literal {} and returns the reply verbatim; the user is checked but not forwarded.
     * getAllTypePluvio and getStatut follow the same pattern on their own keys.
     */
    public Handler<RoutingContext> getAllTypePiezoOrQualito(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_PIEZO_TYPE_READ(), "{}", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> getAllTypePluvio(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_PLUVIO_TYPE_READ(), "{}", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    public Handler<RoutingContext> getStatut(Vertx vertx) {
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_STATUT_ALL_READ(), "{}", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                r.response().setStatusCode(403).end();
            }
        };
    }

    /**
     * Uses the same fixed {} lookup as the type readers, but answers a missing user through
     * ResponseUtil.getResponse with 403; getProducers does the same.
     */
    public Handler<RoutingContext> getDomain(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_DOMAIN_ALL_READ(), "{}", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    public Handler<RoutingContext> getProducers(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());
            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_PRODUCER_ALL_READ(), "{}", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The message starts from the body's own fields. It adds the integer id path parameter, which
     * replaces any id in the body, and a contributor key holding the result of a second
     * getBodyAsJson call. The reply goes through the same error-key mapping and 400 fallback as
     * createContributor.
     */
    public Handler<RoutingContext> updateContributor(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = r.getBodyAsJson();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("contributor", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_UPDATE(), object.encode(), (routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);

                        if (bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(r.response()).end();
                        } else
                            ResponseUtil.getResponse(r.response()).end(body);
                    } catch (Exception e) {
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body unchanged, without the user name, and answers only after checking the
     * reply for an error code.
     */
    public Handler<RoutingContext> createContributor(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_CREATE(), r.getBodyAsJson().encode(), (routingKey, body) -> {
                    try {
                        JsonObject bodyResponse = new JsonObject(body);

                        // Only a top-level error key in the reply selects this
                        // branch. The integer under error becomes the status with an empty body,
                        // so {"error":404} gives 404. A missing or non-integer value throws inside
                        // the try and yields 400.
                        if (bodyResponse.containsKey("error")) {
                            r.response().setStatusCode(bodyResponse.getInteger("error"));
                            ResponseUtil.getResponse(r.response()).end();
                        } else
                            ResponseUtil.getResponse(r.response()).end(body);
                    } catch (Exception e) {
                        ResponseUtil.getResponse(r.response(), 400).end();
                    }
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends {"id":n} built from the id path parameter. ResponseUtil.getStatusResponse writes the
     * response from the raw reply.
     */
    public Handler<RoutingContext> deleteContributor(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_DELETE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the same payload as deleteContributor on CONTRIBUTOR_COUNT_DELETE and uses the same
     * getStatusResponse reply path.
     */
    public Handler<RoutingContext> getCountDeleteContributor(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_COUNT_DELETE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an empty object {} with no id and no user, and passes the reply to getStatusResponse.
     */
    public Handler<RoutingContext> purgeContributor(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_PURGE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body as-is and writes the reply verbatim, with no error-key mapping and no 400
     * fallback.
     */
    public Handler<RoutingContext> replaceContributor(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_REPLACE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Puts the authenticated user into the request body, replacing any user the client sent, and
     * forwards the rest unchanged; the reply goes to getStatusResponse.
     */
    public Handler<RoutingContext> getContributorsTable(Vertx vertx){
        return (r) -> {
            final String user = Authorized.getUser(r.request().headers());

            if(user != null) {
                final JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(ReferencialRouting.CONTRIBUTOR_TABLE_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * Creates the handler on the first call and returns that same instance on later calls.
     */
    public static ContributorHandler getInstance() {
        if (instance == null)
            instance = new ContributorHandler();
        return instance;
    }
}
