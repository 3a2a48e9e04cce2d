/*
 * Exposes installation-related HTTP endpoints by turning each Vert.x request into a RabbitMQ RPC
 * message and relaying the reply to the client. The inline handlers first resolve the caller's
 * name from the request headers through Authorized.getUser, and answer 403 without publishing
 * anything when it is null. Otherwise they build a JSON payload from request parameters, the
 * request body or both, often adding the caller's name, encode it and pass it to
 * RabbitmqUtil.sendRPC with a routing key from InstallationRouting, or from MaterielRouting in one
 * case. The reply callback ends the HTTP response, either by writing the body directly or through
 * ResponseUtil.getStatusResponse. The remaining handlers hand the whole request to GenericHandler
 * helpers, and callers obtain the shared handler object through getInstance.
 */
package fr.belrabex.apigateway.installation.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.InstallationRouting;
import fr.belrabex.rabbitmq.api.constant.MaterielRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.util.Arrays;

/**
 * Keeps no per-request state: each handler built by its methods captures only the RoutingContext
 * it receives, so the single instance from getInstance can back every route at once.
 */
public class InstallationHandler {

    /**
     * Filled lazily by getInstance and returned by it on later calls; no other code in this class
     * assigns it.
     */
    private static InstallationHandler instance;

    /**
     * Reads one installation: the numeric id parameter and the caller's name go out on the
     * installation read key, and the reply body is written straight into the HTTP response.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            // Every inline handler starts with this lookup; a null name takes the else branch, so
            // no message is published for an unidentified caller.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Integer.valueOf throws NumberFormatException for a missing or non-numeric id
                // before sendRPC runs, so id=abc publishes nothing, while id=42 is sent as the
                // JSON number 42 rather than the text "42".
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The callback ignores the reply's routing key and ends the response with the raw
                // reply body, keeping whatever status ResponseUtil.getResponse sets up.
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                // The denial ends with no body; the request is never forwarded to the broker.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists installation types; the payload is an empty string instead of an encoded JSON object,
     * and the caller's name is checked but not forwarded.
     */
    public Handler<RoutingContext> getInstallationTypes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_TYPE_ALL_READ(), "", (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Replaces installation types from the request body; unlike most write handlers here, the user
     * name is not added, and the reply goes through getStatusResponse instead of being written
     * directly.
     */
    public Handler<RoutingContext> updateInstallationTypes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The body is read as a JSON array and re-encoded as is, so the message payload is
                // an array, not an object with named fields.
                JsonArray object = r.getBodyAsJsonArray();
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_TYPES_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Asks for an import covering one department; only that number is sent, with no user name.
     */
    public Handler<RoutingContext> infoTerreImport(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // department=35 becomes {"department":35}; a missing or non-numeric value throws
                // before anything is published.
                object.put("department", Integer.valueOf(r.request().getParam("department")));
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_INFOTERRE_IMPORT(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Merges one installation into another, both ids taken from request parameters and sent
     * together with the caller's name.
     */
    public Handler<RoutingContext> mergeInstallation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Both ids are parsed before the send, so if either is missing or non-numeric
                // nothing is published; fromInstallationId=3 and toInstallationId=9 yield the JSON
                // numbers 3 and 9.
                object.put("fromInstallationId", Integer.valueOf(r.request().getParam("fromInstallationId")));
                object.put("toInstallationId", Integer.valueOf(r.request().getParam("toInstallationId")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_MERGE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Updates a BSS code: the JSON body is forwarded after the caller's name is added to it.
     */
    public Handler<RoutingContext> changeBssCode(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // JsonObject.put replaces any user key the client put in the body, so the
                // forwarded name is the one taken from the headers.
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_BSS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the JSON body unchanged on the RabbitMQ test key, without the user name, and writes
     * back whatever reply arrives.
     */
    public Handler<RoutingContext> testRabbit(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_TEST_RABBITMQ(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists installations with optional filters: limit, search, position and lightMode are each
     * copied from the query into a nested queryParams object only when the parameter is present.
     */
    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                JsonObject queryParams = new JsonObject();
                // Records whether any filter was found so that an empty queryParams object is
                // never attached; with no filters the payload holds only user.
                boolean hasQueryParams = false;

                if (r.request().getParam("limit") != null) {
                    // limit=20 is sent as the number 20; limit=abc throws NumberFormatException
                    // and the request stops before sendRPC.
                    queryParams.put("limit", Integer.valueOf(r.request().getParam("limit")));
                    hasQueryParams = true;
                }
                if (r.request().getParam("search") != null) {
                    // String.valueOf on a non-null String returns that same text, so the search
                    // term is forwarded exactly as received.
                    queryParams.put("search", String.valueOf(r.request().getParam("search")));
                    hasQueryParams = true;
                }
                if (r.request().getParam("position") != null) {
                    // position must read x,y with integer parts: position=12,34 gives positionX 12
                    // and positionY 34. A value without a comma makes index 1 out of bounds and
                    // throws, and a non-integer part throws NumberFormatException.
                    queryParams.put("positionX", Integer.valueOf(r.request().getParam("position").split(",")[0]));
                    queryParams.put("positionY", Integer.valueOf(r.request().getParam("position").split(",")[1]));
                    hasQueryParams = true;
                }
                if (r.request().getParam("lightMode") != null) {
                    // Boolean.valueOf yields true only for the text true in any letter case, so
                    // lightMode=1 or lightMode=yes are sent as false.
                    queryParams.put("lightMode", Boolean.valueOf(r.request().getParam("lightMode")));
                    hasQueryParams = true;
                }
                if (hasQueryParams) {
                    // Example: ?limit=10&lightMode=true yields
                    // {"user":name,"queryParams":{"limit":10,"lightMode":true}}.
                    object.put("queryParams", queryParams);
                }
                // Unlike get, the reply is passed to getStatusResponse rather than written with
                // end.
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends an empty JSON object, with no user name, and hands the reply to getStatusResponse.
     */
    public Handler<RoutingContext> getListSpecific(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_LIST_SPECIFIC(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the JSON body with the caller's name added under user, for a table view; the reply
     * goes through getStatusResponse.
     */
    public Handler<RoutingContext> getInstallationTable(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_TABLE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The caller's name is checked but not sent; the message is an empty JSON object on the
     * geographic listing key.
     */
    public Handler<RoutingContext> getAllWithGeo(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_ALL_READ_GEO(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same shape as getAllWithGeo: the user must be known, yet the message carries an empty JSON
     * object, here on the BSS code listing key.
     */
    public Handler<RoutingContext> getAllBssCode(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_ALL_READ_BSS_CODE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Unlike getAllWithGeo, this sends the caller's name, and its routing key is one of the
     * STATION-prefixed constants of InstallationRouting.
     */
    public Handler<RoutingContext> getAllWithGeoOutput(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.STATION_INSTALLATION_GEO_OUTPUT(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends only the numeric id parameter, without the user, and a bad id throws before
     * publishing.
     */
    public Handler<RoutingContext> getExploitationInstallationWithGeo(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_EXPLOITATION_READ_GEO(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Empty JSON object payload; the user is checked but not forwarded.
     */
    public Handler<RoutingContext> getAllAAC(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_AAC_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Passes the body through with only user added, replacing any user key the client supplied.
     */
    public Handler<RoutingContext> getAllByIds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.STATION_INSTALLATION_BY_IDS_READ(), json.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The only handler in this class whose routing key comes from MaterielRouting rather than
     * InstallationRouting; the body plus user is sent there.
     */
    public Handler<RoutingContext> getMaterielsByInstallations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject json = r.getBodyAsJson();
                json.put("user", user);
                RabbitmqUtil.sendRPC(MaterielRouting.MATERIEL_BY_INSTALLATIONS_READ(), json.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists boreholes for the caller; only user is sent and the reply is written directly, unlike
     * getAll.
     */
    public Handler<RoutingContext> getAllBoreholes(Vertx vertx) {
        return r -> {
             String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_BOREHOLE_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads the events of one installation; the id parameter travels under the key code, not id.
     */
    public Handler<RoutingContext> getEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // id=7 produces {"user":name,"code":7}.
                object.put("code", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_EVENT_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Only user is sent; the reply goes through getStatusResponse.
     */
    public Handler<RoutingContext> getAllEvents(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_EVENTS_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload as getAllEvents, on the key for events still to close.
     */
    public Handler<RoutingContext> getEventsToClose(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_EVENT_TO_CLOSE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one event: the id parameter is renamed installationId and eventId keeps its name, both
     * parsed as integers.
     */
    public Handler<RoutingContext> getEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("installationId", Integer.valueOf(r.request().getParam("id")));
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_EVENT_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds the same payload as getEvent, so id=5 and eventId=8 give installationId 5 and eventId
     * 8, but publishes on the delete key.
     */
    public Handler<RoutingContext> deleteEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("installationId", Integer.valueOf(r.request().getParam("id")));
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_EVENT_DELETE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * No header check is written here; the request, the update key and the key name event are all
     * handed to GenericHandler.sendWithBody.
     */
    public Handler<RoutingContext> updateEvent(Vertx vertx) {
        return r -> GenericHandler.sendWithBody(vertx, r, InstallationRouting.INSTALLATION_EVENT_UPDATE(), "event");
    }

    /**
     * Same delegation as updateEvent, differing only in the create routing key.
     */
    public Handler<RoutingContext> createEvent(Vertx vertx) {
        return r -> GenericHandler.sendWithBody(vertx, r, InstallationRouting.INSTALLATION_EVENT_CREATE(), "event");
    }

    /**
     * Publishes on the send-by-mail event key a payload of eventId, stationId and the request
     * body; the user name is not included.
     */
    public Handler<RoutingContext> sendEvent(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("eventId", Integer.valueOf(r.request().getParam("eventId")));
                object.put("stationId", Integer.valueOf(r.request().getParam("stationId")));
                // The body is read as a JSON array and nested under email, so eventId=3,
                // stationId=4 and body ["a"] give {"eventId":3,"stationId":4,"email":["a"]}.
                object.put("email", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_EVENT_SEND_BY_MAIL(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Like getEvents, the id parameter is sent under code together with user, here on the analysis
     * read key.
     */
    public Handler<RoutingContext> getAnalysis(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("code", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_ANALYSIS_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the body re-encoded, without user, and writes the reply directly.
     */
    public Handler<RoutingContext> getAnalysisByType(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_ANALYSIS_TYPE_READ(), r.getBodyAsJson().encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Forwards the body with user added, replacing any user key the client sent.
     */
    public Handler<RoutingContext> getAnalysisByIds(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_ANALYSIS_READ_BY_IDS(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Wraps the JSON array body under installationAnalysis next to user, so one message can carry
     * several entries; the reply goes through getStatusResponse.
     */
    public Handler<RoutingContext> createAnalysis(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("installationAnalysis", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_ANALYSIS_CREATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Creates an installation from the JSON body; the caller's name is stored under updateLogin
     * rather than user.
     */
    public Handler<RoutingContext> create(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                // put overwrites any updateLogin the client supplied, so the recorded login comes
                // from the headers.
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_CREATE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                // Unlike every handler above, this 403 carries a body built with Json.encode;
                // update, delete, the links handlers and the STEP territory handlers use the same
                // denial.
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Same payload rule as create, with updateLogin set from the headers, on the update key.
     */
    public Handler<RoutingContext> update(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("updateLogin", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Nests the JSON body under links next to user instead of adding user into it, so the body's
     * own keys are left as sent.
     */
    public Handler<RoutingContext> updateLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_LINKS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Forwards the body unchanged; the caller's name is checked but not sent.
     */
    public Handler<RoutingContext> delete(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_DELETE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Sends the numeric id and user on the associated-sites listing key and writes the reply
     * directly.
     */
    public Handler<RoutingContext> getAssociated(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_ASSOCIATED_SITE_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Sends the numeric id and user on the event-by-campaign listing key; the reply goes through
     * getStatusResponse.
     */
    public Handler<RoutingContext> getEventsByCampaign(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_EVENT_BY_CAMPAIGN_ALL_READ(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }


    // --- Boreholes

    public Handler<RoutingContext> getBorehole(Vertx vertx) {
        // Delegates to GenericHandler.sendWithId with no header check here; the capture, lifting,
        // pumping, STEP, tank and treatment reads below follow the same pattern.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_READ());
    }

    /**
     * Forwards the body with user added and writes the reply directly, unlike
     * getInstallationTable.
     */
    public Handler<RoutingContext> getBoreholeTable(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_BOREHOLE_TABLE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Nests the body under data next to user; the capture, lifting, pumping, STEP, tank and
     * treatment updates build the same data/user envelope and differ only in routing key.
     */
    public Handler<RoutingContext> updateBorehole(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_BOREHOLE_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                // Unlike updateBoreholeLinks, this denial ends with no body.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Uses the links/user envelope of updateLinks and replies through getStatusResponse, as do the
     * matching links handlers for the other sub-records.
     */
    public Handler<RoutingContext> updateBoreholeLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_BOREHOLE_LINKS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    // --- Captures

    public Handler<RoutingContext> getCapture(Vertx vertx) {
        // Single-record read delegated to GenericHandler.sendWithId on the capture key.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_CAPTURE_READ());
    }

    /**
     * data/user envelope as in updateBorehole; the reply is written directly.
     */
    public Handler<RoutingContext> updateCapture(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_CAPTURE_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * links/user envelope; reply through getStatusResponse and a 403 that carries a body.
     */
    public Handler<RoutingContext> updateCaptureLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_CAPTURE_LINKS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    // --- Liftings

    public Handler<RoutingContext> getLifting(Vertx vertx) {
        // Single-record read delegated to GenericHandler.sendWithId on the lifting key.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_LIFTING_READ());
    }

    /**
     * data/user envelope on the lifting update key.
     */
    public Handler<RoutingContext> updateLifting(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_LIFTING_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * links/user envelope on the lifting links key.
     */
    public Handler<RoutingContext> updateLiftingLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_LIFTING_LINKS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    // --- Pumping

    public Handler<RoutingContext> getPumping(Vertx vertx) {
        // Single-record read delegated to GenericHandler.sendWithId on the pumping key.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_PUMPING_READ());
    }

    /**
     * data/user envelope on the pumping update key.
     */
    public Handler<RoutingContext> updatePumping(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_PUMPING_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * links/user envelope on the pumping links key.
     */
    public Handler<RoutingContext> updatePumpingLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_PUMPING_LINKS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    // --- STEPs

    public Handler<RoutingContext> getSTEP(Vertx vertx) {
        // Single-record read delegated to GenericHandler.sendWithId on the STEP key.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_STEP_READ());
    }

    /**
     * data/user envelope on the STEP update key.
     */
    public Handler<RoutingContext> updateSTEP(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_STEP_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * links/user envelope on the STEP links key.
     */
    public Handler<RoutingContext> updateSTEPLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_STEP_LINKS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    // --- Agri tanks

    public Handler<RoutingContext> getAllAgriTanks(Vertx vertx) {
        // GenericHandler.sendWithUser receives only the listing key; this handler reads no
        // parameter or body itself.
        return r -> GenericHandler.sendWithUser(vertx, r, InstallationRouting.INSTALLATION_AGRI_TANKS_ALL_READ());
    }

    public Handler<RoutingContext> createAgriTank(Vertx vertx) {
        // Delegates with the key name tank, the same helper updateEvent uses with event.
        return r -> GenericHandler.sendWithBody(vertx, r, InstallationRouting.INSTALLATION_AGRI_TANK_CREATE(), "tank");
    }

    // --- Tanks

    public Handler<RoutingContext> getTank(Vertx vertx) {
        // Single-record read delegated to GenericHandler.sendWithId on the tank key.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_TANK_READ());
    }

    /**
     * data/user envelope on the tank update key.
     */
    public Handler<RoutingContext> updateTank(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_TANK_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * links/user envelope on the tank links key.
     */
    public Handler<RoutingContext> updateTankLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_TANK_LINKS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    // --- Treatments

    public Handler<RoutingContext> getTreatment(Vertx vertx) {
        // Single-record read delegated to GenericHandler.sendWithId on the treatments key.
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_TREATMENTS_READ());
    }

    /**
     * data/user envelope on the treatments update key.
     */
    public Handler<RoutingContext> updateTreatment(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("data", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_TREATMENTS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * links/user envelope on the treatments links key.
     */
    public Handler<RoutingContext> updateTreatmentLinks(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("links", r.getBodyAsJson());
                object.put("user", user);
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_TREATMENTS_LINKS_UPDATE(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    // --- Misc

    public Handler<RoutingContext> updateInstallationUsages(Vertx vertx) {
        // The update/delete pairs from here on share one pattern: updates go through
        // sendWithIdAndBody with a key naming the collection, deletes through sendWithId, each
        // pair on its own routing keys.
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_USAGES_UPDATE(), "usages");
    }

    public Handler<RoutingContext> deleteInstallationUsages(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_USAGES_DELETE());
    }

    public Handler<RoutingContext> updateInstallationContributorLinks(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_CONTRIBUTORS_UPDATE(), "contributorLinks");
    }

    public Handler<RoutingContext> deleteInstallationContributorLinks(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_CONTRIBUTORS_DELETE());
    }

    public Handler<RoutingContext> updateInstallationArrangements(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_ARRANGEMENTS_UPDATE(), "arrangements");
    }

    public Handler<RoutingContext> deleteInstallationArrangements(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_ARRANGEMENTS_DELETE());
    }

    public Handler<RoutingContext> updateInstallationCartographyData(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_CARTOGRAPHY_DATA_UPDATE(), "cartographyData");
    }

    public Handler<RoutingContext> deleteInstallationCartographyData(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_CARTOGRAPHY_DATA_DELETE());
    }

    public Handler<RoutingContext> updateBoreholeCasings(Vertx vertx) {
        // Same pair pattern applied to borehole sub-collections, with casings as the key name
        // here.
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_CASINGS_UPDATE(), "casings");
    }

    public Handler<RoutingContext> deleteBoreholeCasings(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_CASINGS_DELETE());
    }

    public Handler<RoutingContext> updateBoreholeLithologies(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_LITHOLOGY_UPDATE(), "lithologies");
    }

    public Handler<RoutingContext> deleteBoreholeLithologies(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_LITHOLOGY_DELETE());
    }

    public Handler<RoutingContext> updateBoreholeAquifers(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_AQUIFERS_UPDATE(), "aquifers");
    }

    public Handler<RoutingContext> deleteBoreholeAquifers(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_AQUIFERS_DELETE());
    }

    public Handler<RoutingContext> updateBoreholeComments(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_COMMENTS_UPDATE(), "boreholeComments");
    }

    public Handler<RoutingContext> deleteBoreholeComments(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_COMMENTS_DELETE());
    }

    public Handler<RoutingContext> updateBoreholeDrillings(Vertx vertx) {
        return r -> GenericHandler.sendWithIdAndBody(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_DRILLING_UPDATE(), "drillings");
    }

    public Handler<RoutingContext> deleteBoreholeDrillings(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, InstallationRouting.INSTALLATION_BOREHOLE_DRILLING_DELETE());
    }

    public Handler<RoutingContext> updateContact(Vertx vertx) {
        // sendBodyWithKeys receives the one-element list ["id"] built by Arrays.asList;
        // updateLocalisation passes the same list on its own key.
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, InstallationRouting.INSTALLATION_CONTACT_UPDATE(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> updateLocalisation(Vertx vertx) {
        return r -> GenericHandler.sendBodyWithKeys(vertx, r, InstallationRouting.INSTALLATION_LOCALISATION_UPDATE(), Arrays.asList("id"));
    }

    public Handler<RoutingContext> getContrbutorLink(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // Sends an empty string payload like getInstallationTypes, but replies through
                // getStatusResponse and uses the 403 that carries a body.
                RabbitmqUtil.sendRPC(InstallationRouting.INSTALLATION_CONTRIBUTOR_LINK_ALL_READ(), "", (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    // STEP

    public Handler<RoutingContext> getArtisansEmissions(Vertx vertx) {
        // The four STEP territory handlers send code as a string rather than an integer: id=12
        // gives {"code":"12"}, and a missing id is not rejected, since String.valueOf turns null
        // into the text null.
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", String.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(InstallationRouting.STEP_TERRITORY_ARTISANS_EMISSIONS(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Same code payload as getArtisansEmissions, on the industries emissions key.
     */
    public Handler<RoutingContext> getIndustriesEmissions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", String.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(InstallationRouting.STEP_TERRITORY_INDUSTRIES_EMISSIONS(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Same code payload, on the domestic subscribers key.
     */
    public Handler<RoutingContext> getDomesticSubscribersEmissions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", String.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(InstallationRouting.STEP_TERRITORY_SUBSRIBERS(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Same code payload, on the territory diagnosis key; the reply goes through getStatusResponse
     * like the other three.
     */
    public Handler<RoutingContext> getSTEPTerritoryDiagnosis(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("code", String.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(InstallationRouting.STEP_TERRITORY_DIAGNOSIS(), object.encode(), (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else {
                ResponseUtil.getResponse(r.response(), 403).end(Json.encode(new JsonObject().put("", "").toString()));
            }
        };
    }

    /**
     * Creates the handler when the field is still null and returns the stored instance on later
     * calls.
     */
    public static InstallationHandler getInstance () {
        if (instance == null) {
            instance = new InstallationHandler();
        }
        return instance;
    }
}
