/*
 * Exposes user-related HTTP endpoints as Vert.x route handlers that forward each request to a
 * back-end service through RabbitmqUtil.sendRPC. Most factory methods return a
 * Handler<RoutingContext> that first resolves the caller with Authorized.getUser on the request
 * headers and answers 403 when that yields null. Otherwise the handler builds a payload from
 * request parameters, the request body and the caller's login. It encodes that payload and sends
 * it on a routing key from UserRouting, ApplicationHabilitationRouting or
 * ApplicationStatisticRouting. The reply callback then writes the answer to the same
 * RoutingContext through one of three ResponseUtil helpers, and getInstance hands out the one
 * shared object.
 */
package fr.belrabex.apigateway.user.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ApplicationHabilitationRouting;
import fr.belrabex.rabbitmq.api.constant.ApplicationStatisticRouting;
import fr.belrabex.rabbitmq.api.constant.UserRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import org.apache.commons.lang3.StringUtils;

/**
 * Handlers keep no per-request state: every factory method only builds and returns a lambda, and
 * each lambda captures the RoutingContext r it runs for, so a reply callback always writes to the
 * response of the request that triggered it.
 */
public class UserHandler {

    /**
     * Shared object created lazily by getInstance; it stays null until the first call.
     */
    private static UserHandler instance;

    /**
     * Reads one user record. The looked-up login comes from the login request parameter, and the
     * caller from the headers is used only to choose between forwarding and 403.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            // A null result from Authorized.getUser is the only condition that leads to 403 in
            // this handler; any non-null value lets the request through.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Concatenating with an empty string turns a missing parameter (null from
                // getParam) into the text "null", so the payload becomes {"login":"null"} rather
                // than dropping the key.
                object.put("login", r.request().getParam("login") + "");
                // Nothing is written to the client until the RPC reply arrives; the reply body is
                // then sent as the HTTP body unchanged.
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                // Ends the response with status 403 and no body; no message is sent to the broker
                // on this branch.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The message carries both the targeted login, from the request parameter, and the caller
     * under "user". This lets it state who asked for the deletion as well as whom it targets.
     */
    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_DELETE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Nests the whole request body under "data" beside the caller under "updateLogin". Because the
     * body is nested and not merged, its own keys cannot clash with updateLogin.
     */
    public Handler<RoutingContext> create(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("updateLogin", user);
                object.put("data", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_CREATED(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same shape as create, but the body is nested under "user" instead of "data". These key names
     * make up the message that goes out on USER_UPDATED, so renaming one changes what the receiver
     * gets.
     */
    public Handler<RoutingContext> put(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("updateLogin", user);
                object.put("user", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_UPDATED(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The payload is the empty string, not an encoded empty object; the caller only gates the
     * request and is not sent.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_ALL_READ(),
                        "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Bookmarks are read for the caller only. The login comes from the headers, and no request
     * parameter is consulted.
     */
    public Handler<RoutingContext> getBookmarks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if ( user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_BOOKMARKS_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads layers for the caller, whose login from the headers is the only payload field.
     */
    public Handler<RoutingContext> getLayers(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_LAYER_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds exactly the same payload as getLayers, the caller's login from the headers, and
     * differs only in sending on USER_LAYER_READ.
     */
    public Handler<RoutingContext> getLayersByLogin(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_LAYER_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Starts from the parsed request body instead of a fresh object, so every client-supplied key
     * is forwarded along with login.
     */
    public Handler<RoutingContext> assignThemes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // JsonObject.put replaces an existing key, so a login sent in the body is
                // overwritten by the caller. For example, body {"themes":[1],"login":"x"} from
                // caller u goes out as {"themes":[1],"login":"u"}.
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_THEME_ASSIGN(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads parameters for the caller taken from the headers.
     */
    public Handler<RoutingContext> getParameters(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_PARAMETERS_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Unlike getParameters, the target login comes from the request parameter, with "null" when
     * absent. The body is parsed as a JSON array and nested under "data", e.g.
     * {"login":"v","data":[...]}.
     */
    public Handler<RoutingContext> updateParameters(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                object.put("data", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_PARAMETER_ALL_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * Lists filters for the caller's login from the headers.
     */
    public Handler<RoutingContext> getFilters(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_FILTERS_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the caller under "user" and the body nested under "filter". Note the key "user" here,
     * where the read handlers use "login".
     */
    public Handler<RoutingContext> createFilter(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("filter", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_FILTERS_CREATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload shape as createFilter, {"user":..., "filter":{...}}; only the routing key
     * differs.
     */
    public Handler<RoutingContext> updateFilter(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("filter", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_FILTERS_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Unlike create and update, the body itself is the payload and "user" is added to it, so a
     * "user" key sent by the client is replaced by the caller.
     */
    public Handler<RoutingContext> deleteFilter(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_FILTERS_DELETE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an empty string on a routing key from ApplicationHabilitationRouting; the caller only
     * decides between forwarding and 403.
     */
    public Handler<RoutingContext> getApplicationHabilitations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        ApplicationHabilitationRouting.HABILITATION_ALL_READ(),
                        "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Registers a device for the caller by sending a payload assembled from one body field plus
     * fixed values.
     */
    public Handler<RoutingContext> setNewDevice(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                // getValue keeps the registrationId with whatever JSON type it has in the body.
                // When the key is absent, mobileId is stored as null.
                object.put("mobileId", r.getBodyAsJson().getValue("registrationId"));
                // The platform is always the literal "Android", whatever client sent the request.
                object.put("plateforme", "Android");
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_SET_DEVICE(),
                        object.encode(),
                        (routingKey, body) -> {
                            // The reply body goes to ResponseUtil.getStatusResponse together with
                            // the response, so the status that is written is decided by that
                            // helper and not by this handler.
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the request body re-encoded as it is. The caller is checked only for the 403
     * decision and is not added to the message.
     */
    public Handler<RoutingContext> sendNotif(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_SEND_NOTIF(),
                        r.getBodyAsJson().encode(),
                        (routingKey, body) -> {
                            // Same reply path as setNewDevice: the body is handed to
                            // getStatusResponse.
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Payload is the empty string; the caller only gates the request.
     */
    public Handler<RoutingContext> getAllMobileNotifications(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_NOTIFICATIONS_ALL_READ(),
                        "",
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads habilitations for a chosen login, or for the caller when none is given.
     */
    public Handler<RoutingContext> getHabilitations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // isNotEmpty is false both for a missing parameter and for an empty one, so no
                // login and ?login= both fall back to the caller. For example, caller u with no
                // parameter sends {"login":"u"}, and with login=v sends {"login":"v"}.
                if (StringUtils.isNotEmpty(r.request().getParam("login"))) {
                    object.put("login", r.request().getParam("login") + "");
                } else {
                    object.put("login", user);
                }
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_HABILITATION_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The target login comes from the request parameter ("null" when absent), and the new
     * habilitations come from the body parsed as a JSON array under "data".
     */
    public Handler<RoutingContext> updateHabilitations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                object.put("data", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_HABILITATION_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Changes the caller's own password: the body is forwarded with login forced to the caller
     * from the headers, overwriting any login in the body.
     */
    public Handler<RoutingContext> changePassword(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_CHANGE_PASSWORD(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Targets the login in the request parameter, while loginMaj records the caller. For example,
     * caller u updating v sends the body plus {"login":"v","loginMaj":"u"}; both keys overwrite
     * body keys with the same name.
     */
    public Handler<RoutingContext> updatePassword(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("login", r.request().getParam("login") + "");
                object.put("loginMaj", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_UPDATE_PASSWORD(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Runs a saved filter identified by the module and code request parameters, each turned into
     * "null" when absent, together with the caller's login.
     */
    public Handler<RoutingContext> executeFilter(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                object.put("module", r.request().getParam("module") + "");
                object.put("code", r.request().getParam("code") + "");
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_FILTER_EXECUTE_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Bookmark, parameter and view writes hand the reply to ResponseUtil.defaultConsumer with the
     * routing key and the whole context, not just the response. The body is forwarded with login
     * set to the caller.
     */
    public Handler<RoutingContext> postBookmark(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_BOOKMARK_CREATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, r)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same pattern as postBookmark: body plus the caller's login, sent on USER_PARAMETER_CREATE
     * and answered through defaultConsumer.
     */
    public Handler<RoutingContext> postParameter(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_PARAMETER_CREATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, r)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Identical payload construction to postParameter; only the routing key,
     * USER_PARAMETER_UPDATE, differs.
     */
    public Handler<RoutingContext> putParameter(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_PARAMETER_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, r)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Deletion also reads its data from the request body, which is forwarded with the caller's
     * login added.
     */
    public Handler<RoutingContext> deleteParameter(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_PARAMETER_DELETE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, r)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Removes a bookmark described by the request body, with login forced to the caller.
     */
    public Handler<RoutingContext> deleteBookmark(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("login", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_BOOKMARK_DELETE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, r)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * This handler does not call Authorized.getUser, so it has no 403 branch and forwards whatever
     * the headers are.
     */
    public Handler<RoutingContext> getAllSieauParameters(Vertx vertx) {
        return r -> {
            // Encoding an empty JsonObject gives "{}", unlike the empty-string payload used by
            // getAll and getAllMobileNotifications.
            JsonObject object = new JsonObject();
            RabbitmqUtil.sendRPC(
                    UserRouting.SIEAU_PARAMETER_ALL_READ(),
                    object.encode(),
                    (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
            );
        };
    }

    /**
     * Also forwards without reading the caller from the headers.
     */
    public Handler<RoutingContext> getSieauParameter(Vertx vertx) {
        return r -> {
            JsonObject object = new JsonObject();
            // The module is always "SIEAU". Only the parameter name comes from the request ("null"
            // when absent), and the reply goes through defaultConsumer.
            object.put("module", "SIEAU");
            object.put("parameter", r.request().getParam("parameter") + "");

            RabbitmqUtil.sendRPC(
                    UserRouting.SIEAU_PARAMETER_READ(),
                    object.encode(),
                    (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, r)
            );
        };
    }

    /**
     * Updates one parameter: its name comes from the request parameter and its new value from the
     * body.
     */
    public Handler<RoutingContext> updateSieauParameter(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // The value is read from the body key "parameter", while the name comes from the
                // path or query parameter of the same name. For example, parameter=p with body
                // {"parameter":"x"} sends {"value":"x","module":"SIEAU","parameter":"p"}.
                object.put("value", r.getBodyAsJson().getString("parameter"));
                object.put("module", "SIEAU");
                object.put("parameter", r.request().getParam("parameter") + "");
                RabbitmqUtil.sendRPC(
                        UserRouting.SIEAU_PARAMETER_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, r)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Bulk update: the body array is forwarded as the whole message, with no module or login
     * added, and the reply is handled by getStatusResponse.
     */
    public Handler<RoutingContext> updateSieauParameters(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonArray object = r.getBodyAsJsonArray();
                RabbitmqUtil.sendRPC(
                        UserRouting.SIEAU_PARAMETERS_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> {
                            ResponseUtil.getStatusResponse(r.response(), body);
                        }
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    /**
     * Statistics for one login from the request parameter, read through
     * ApplicationStatisticRouting; the caller only gates the request.
     */
    public Handler<RoutingContext> getStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                RabbitmqUtil.sendRPC(
                        ApplicationStatisticRouting.STATISTIC_USER_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an empty object, "{}", to read statistics for all users.
     */
    public Handler<RoutingContext> getAllStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        ApplicationStatisticRouting.STATISTIC_USER_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Station statistics for the login in the request parameter ("null" when absent).
     */
    public Handler<RoutingContext> getStationStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                RabbitmqUtil.sendRPC(
                        ApplicationStatisticRouting.STATISTIC_STATION_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Payload "{}" for the station statistics of all users.
     */
    public Handler<RoutingContext> getAllStationStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        ApplicationStatisticRouting.STATISTIC_STATION_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Usage statistics for the login in the request parameter.
     */
    public Handler<RoutingContext> getUsageStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                RabbitmqUtil.sendRPC(
                        ApplicationStatisticRouting.STATISTIC_USAGE_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Payload "{}" for the usage statistics of all users.
     */
    public Handler<RoutingContext> getAllUsageStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        ApplicationStatisticRouting.STATISTIC_USAGE_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * CMS statistics for the login in the request parameter.
     */
    public Handler<RoutingContext> getCmsStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                RabbitmqUtil.sendRPC(
                        ApplicationStatisticRouting.STATISTIC_CMS_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Payload "{}" for the CMS statistics of all users.
     */
    public Handler<RoutingContext> getAllCmsStatistics(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(
                        ApplicationStatisticRouting.STATISTIC_CMS_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );

            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists the users who hold a right on one filter, identified by module and code.
     */
    public Handler<RoutingContext> getAllUsersOfFilter(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // These parameters are stored without the + "" used elsewhere, so a missing module
                // or code goes out as JSON null, e.g. {"module":null,"code":null}, not the string
                // "null".
                object.put("module", r.request().getParam("module"));
                object.put("code", r.request().getParam("code"));

                RabbitmqUtil.sendRPC(
                        UserRouting.USER_FILTER_RIGHT_ALL_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Key figures for the login in the request parameter; the caller only gates the request.
     */
    public Handler<RoutingContext> getKeyFigures(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_KEYFIGURES(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the CGU date for the login in the request parameter.
     */
    public Handler<RoutingContext> getCGUDate(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_CGU_DATE_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the stations linked to the login in the request parameter.
     */
    public Handler<RoutingContext> getStations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_STATION_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Replaces the stations of the login in the request parameter with the body, which is parsed
     * as a JSON array under "data".
     */
    public Handler<RoutingContext> updateUserStation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {

                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                object.put("data", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_STATION_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the request-parameter login on USER_CHECK_ALLOW_SITES and returns the reply body
     * unchanged.
     */
    public Handler<RoutingContext> checkAllowSites(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", r.request().getParam("login") + "");
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_CHECK_ALLOW_SITES(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The first call creates the instance and later calls return that same object; the constructor
     * takes no arguments and sets up nothing.
     */
    public static UserHandler getInstance() {
        if (instance == null) {
            instance = new UserHandler();
        }
        return instance;
    }

    /**
     * Reads views for the caller, who is sent under the key "user". Note that postUserViews sends
     * the caller under "login" instead.
     */
    public Handler<RoutingContext> getUserViews(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_VIEW_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Saves the caller's views: the body array goes under "data" and the caller under "login", and
     * the reply goes through defaultConsumer.
     */
    public Handler<RoutingContext> postUserViews(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("login", user);
                object.put("data", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_VIEW_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, r)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the caller under "user" and answers through getStatusResponse, like getUserViews, but
     * on the generic-view routing key.
     */
    public Handler<RoutingContext> getGenericViews(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_VIEW_GENERIC_READ(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Only the body array is sent, under "data". The caller is checked for the 403 branch but is
     * not part of the message.
     */
    public Handler<RoutingContext> postGenericViews(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(
                        UserRouting.USER_VIEW_GENERIC_UPDATE(),
                        object.encode(),
                        (routingKey, body) -> ResponseUtil.defaultConsumer(routingKey, body, r)
                );
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
}
