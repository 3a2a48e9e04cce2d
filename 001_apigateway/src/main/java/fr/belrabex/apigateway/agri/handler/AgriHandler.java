/*
 * Builds the Vert.x route handlers for the agricultural endpoints of the API gateway, each turning
 * an HTTP request into a RabbitMQ RPC call and relaying the reply. Every handler written out in
 * this class first reads the caller from the request headers through Authorized.getUser. A null
 * caller ends the response with status 403 and nothing is sent. Otherwise a JSON payload is built
 * from the caller, path parameters and/or the request body, encoded to a string and sent on a
 * routing key from AgriRouting. The remaining handlers hand the same work to GenericHandler
 * helpers, and the class keeps one shared instance, returned by getInstance.
 */
package fr.belrabex.apigateway.agri.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.AgriRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

/**
 * Holds no per-request state, so one instance can serve every route. Each public method returns a
 * new lambda, and that lambda runs once per matching request.
 */
public class AgriHandler {

    /**
     * Lazily created shared instance. It is null until the first getInstance call.
     */
    private static AgriHandler instance;

    /**
     * Forwards only the caller's identity as {"user": ...}, so the receiving service picks which
     * operator data to return for that user.
     */
    public Handler<RoutingContext> getOperator(Vertx vertx) {
        return r -> {
            // The identity check runs before any payload is built. Unauthenticated requests
            // therefore get 403 without reading parameters or body, and a malformed id cannot
            // raise an exception for them.
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // The reply arrives asynchronously. The routing key passed to the callback is
                // ignored, and only the reply body is given to ResponseUtil.getStatusResponse
                // together with this request's response.
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_OPERATOR_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                // The 403 response is ended right here, because no RPC call follows on this branch
                // to complete it later.
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads a single exploitation. Extracting the id, building the payload and replying are all
     * left to GenericHandler.sendWithId.
     */
    public Handler<RoutingContext> getExploitationById(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_EXPLOITATION_READ());
    }

    /**
     * Unlike the id-based reads, this one goes through GenericHandler.sendWithUser, so the payload
     * is built around the caller rather than a path parameter.
     */
    public Handler<RoutingContext> getExploitationsAvailable(Vertx vertx) {
        return r -> GenericHandler.sendWithUser(vertx, r, AgriRouting.AGRI_EXPLOITATIONS_AVAILABLE_DATA_READ());
    }

    /**
     * Follows the same steps as getOperator: the payload is only {"user": ...}, and the service
     * resolves the exploitation linked to that user.
     */
    public Handler<RoutingContext> getExploitationFromUser(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_EXPLOITATION_USER_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Update and create share GenericHandler.sendWithBody under the key "exploitation" and differ
     * only in routing key. The backend must tell the two apart by that key alone.
     */
    public Handler<RoutingContext> updateExploitation(Vertx vertx) {
        return r -> GenericHandler.sendWithBody(vertx, r, AgriRouting.AGRI_EXPLOITATION_UPDATE(),
                "exploitation");
    }

    /**
     * Uses the same body key as updateExploitation. Renaming the key in one place but not the
     * other would send the services differently shaped payloads.
     */
    public Handler<RoutingContext> createExploitation(Vertx vertx) {
        return r -> GenericHandler.sendWithBody(vertx, r, AgriRouting.AGRI_EXPLOITATION_CREATE(),
                "exploitation");
    }

    /**
     * The caller is checked but not forwarded. The payload carries only the numeric id and the
     * whole request body under "params".
     */
    public Handler<RoutingContext> deleteExploitation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Integer.valueOf throws NumberFormatException when the id is missing or not a
                // decimal int. For example, "42" becomes 42, but "abc" or "3000000000" fails
                // before any message is sent.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The parsed body is nested rather than merged, so body keys can never overwrite
                // "id". A body of {"force":true} with id 42 gives
                // {"id":42,"params":{"force":true}}.
                object.put("params", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_EXPLOITATION_DELETE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Combines the caller, the path id and the request body into one payload. This is the only
     * exploitation write here that forwards the user alongside the id.
     */
    public Handler<RoutingContext> updateDossier(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // Parsing follows the user put. With user "u1", id "7" and body {"a":1}, the
                // payload becomes {"user":"u1","id":7,"dossier":{"a":1}}.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                object.put("dossier", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_EXPLOITATION_DOSSIER_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same user-only payload as getExploitationFromUser, sent on the declaration routing key
     * instead.
     */
    public Handler<RoutingContext> getDeclarationFromUser(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_DECLARATION_USER_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads one declaration by its own id through GenericHandler.sendWithId.
     */
    public Handler<RoutingContext> getDeclarationById(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_DECLARATION_READ());
    }

    /**
     * Passes the path id through the same helper as getDeclarationById. Only the routing key
     * decides that this id is treated as an exploitation id.
     */
    public Handler<RoutingContext> getDeclarationByIdExploitation(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_DECLARATION_EXPLOITATION_READ());
    }

    /**
     * Same id handling again. The routing key selects only the most recent declaration of the
     * exploitation.
     */
    public Handler<RoutingContext> getLastDeclarationByIdExploitation(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_LAST_DECLARATION_EXPLOITATION_READ());
    }

    /**
     * Identical request shape to getDeclarationByIdExploitation. Only the routing key differs, and
     * by its name it selects all declarations rather than one.
     */
    public Handler<RoutingContext> getDeclarationsByIdExploitation(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_DECLARATIONS_EXPLOITATION_READ());
    }

    /**
     * Wraps the body under "declaration" via GenericHandler.sendWithBody, in the same way as the
     * exploitation update.
     */
    public Handler<RoutingContext> updateDeclaration(Vertx vertx) {
        return r -> GenericHandler.sendWithBody(vertx, r, AgriRouting.AGRI_DECLARATION_UPDATE(),
                "declaration");
    }

    /**
     * A reference-data read. The payload is always the empty object "{}", and the user only gates
     * access.
     */
    public Handler<RoutingContext> getModesIrrigations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_MODES_IRRIGATION(), new JsonObject().encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the request body unchanged as the calculation input. Neither the user nor any path
     * parameter is added.
     */
    public Handler<RoutingContext> getCalculatedVolume(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // The parsed body itself is encoded, so whatever fields the client posted reach
                // the volume calculation service as-is.
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_ESTIMATED_VOLUME_CALCULATION(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads every contributor of a declaration through sendWithId, so the path id here is a
     * declaration id.
     */
    public Handler<RoutingContext> getUpdatedContributors(Vertx vertx) {
        return r -> GenericHandler.sendWithId(vertx, r, AgriRouting.AGRI_DECLARATION_INTERVENANT_ALL_READ());
    }

    /**
     * Forwards the raw body for a single contributor update. The caller is not added to the
     * payload.
     */
    public Handler<RoutingContext> updateUpdatedContributor(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_DECLARATION_INTERVENANT_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Plural counterpart of updateUpdatedContributor. It sends the same kind of raw body on a
     * different routing key, so the expected body shape is defined by the receiving service.
     */
    public Handler<RoutingContext> updateUpdatedContributors(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_DECLARATION_INTERVENANTS_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds {"id": n} from the path. The caller gates access but is not included.
     */
    public Handler<RoutingContext> getSurvey(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                // Same parsing rule as the other id routes: a non-integer id throws here, after
                // the 403 check has passed.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Starts from the client body and adds fields to it rather than nesting it.
     */
    public Handler<RoutingContext> updateSurvey(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // put replaces existing keys. A body {"name":"s","id":9} with path id 42 and user
                // "u1" is sent as {"name":"s","id":42,"user":"u1"}, so the path and the header
                // always win over the body.
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                // Placed after the user put, but the two keys are distinct, so the order between
                // them does not change the result.
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same merge as updateSurvey but without an id: the body plus an overriding "user" field.
     */
    public Handler<RoutingContext> createSurvey(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_CREATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends only the numeric path id. Ownership of the survey, if it matters, can only be judged
     * by the service, since no user is forwarded.
     */
    public Handler<RoutingContext> deleteSurvey(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_DELETE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The body is sent with "user" overwritten by the caller. The survey to copy must therefore be
     * identified inside the body, as no path id is read.
     */
    public Handler<RoutingContext> duplicateSurvey(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = r.getBodyAsJson();
                object.put("user", user);
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_DUPLICATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists surveys with an empty payload. The result does not depend on who the caller is, beyond
     * passing the check.
     */
    public Handler<RoutingContext> getSurveys(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same empty payload as getSurveys. Only the routing key asks for statistics alongside the
     * list.
     */
    public Handler<RoutingContext> getSurveysWithStats(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_ALL_READ_STATS(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Lists all exploitations with an empty payload. Unlike getExploitationFromUser, the caller is
     * not sent.
     */
    public Handler<RoutingContext> getExploitations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_EXPLOITATION_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Sends the caller and the target exploitation id together, so the service can link that user
     * to that exploitation.
     */
    public Handler<RoutingContext> changeAdminExploitation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_ADMIN_CONNECT_EXPLOITATION(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Uses the same payload as changeAdminExploitation. Only the routing key turns the link into a
     * removal.
     */
    public Handler<RoutingContext> deleteAdminExploitation(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_ADMIN_CONNECT_EXPLOITATION_DELETE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Builds {"user", "id"} with an int id. The same shape is reused by the survey export,
     * forecast, actual-use and consumption reads below.
     */
    public Handler<RoutingContext> getBreakdownRequirementsSubManagementUnit(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_BREAKDOWN_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Reads three query or path parameters with different parsers. Any missing or non-numeric date
     * fails before the RPC.
     */
    public Handler<RoutingContext> getSubManagementUnitVolumesByYear(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // String.valueOf on a null String resolves to the Object overload and yields the
                // text "null". A missing type is therefore sent as "null" instead of failing.
                object.put("type", String.valueOf(r.request().getParam("type")));
                // Parsed as Long, so values beyond the int range are accepted. date=100 and
                // endDate=200 become the numbers 100 and 200 in the JSON.
                object.put("date", Long.valueOf(r.request().getParam("date")));
                object.put("endDate", Long.valueOf(r.request().getParam("endDate")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEYS_VOLUMES_YEAR_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }
    /**
     * Sends a date and an id together with the caller. Both are parsed as long integers.
     */
    public Handler<RoutingContext> getUgeAllVolumesByDate(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("date", Long.valueOf(r.request().getParam("date")));
                // Unlike the other routes, id is a Long here. "3000000000" is accepted, while
                // Integer.valueOf would reject it. For values inside the int range, the encoded
                // JSON is the same either way.
                object.put("id", Long.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_UGE_VOLUMES_YEAR_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Requests the full export of one survey. The payload shape matches
     * getBreakdownRequirementsSubManagementUnit, and only the routing key differs.
     */
    public Handler<RoutingContext> getSurveyExportFullData(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_EXPORT_FULL_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same {"user","id"} payload. By its name, the id here refers to a sampling point rather than
     * a survey.
     */
    public Handler<RoutingContext> getForecastSurveyDemandBySamplingPoint(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_FORECAST_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload shape as getForecastSurveyDemandBySamplingPoint, with a different routing key.
     */
    public Handler<RoutingContext> getActualUseOnSamplePointSurveys(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_ACTUALUSE_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Same payload shape again. Only the routing key separates consumption during survey phases
     * from actual use.
     */
    public Handler<RoutingContext> getActualConsumptionDuringSurveyPhasesSamplingPoint(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_SURVEY_ACTUALCONSUMPTION_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Copies just two fields from the body. Any other body fields are dropped, and the caller is
     * added.
     */
    public Handler<RoutingContext> validateDeclarations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                // getValue keeps whatever JSON type the client sent, for example an array [1,2].
                // If the key is absent, null is stored, and JsonObject.encode writes it as a JSON
                // null.
                object.put("declarationIds", r.getBodyAsJson().getValue("declarationIds"));
                object.put("declarationVolumes", r.getBodyAsJson().getValue("declarationVolumes"));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_DECLARATIONS_VALIDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * The body here is parsed as a JSON array, not an object, and nested under "volumes" next to
     * the path id.
     */
    public Handler<RoutingContext> updateExploitationVolumes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // With path id 5 and body [{"v":1}], the payload is {"id":5,"volumes":[{"v":1}]}.
                // The user only gates access.
                object.put("volumes", r.getBodyAsJsonArray());
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_EXPLOITATION_VOLUMES_UPDATE(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Read counterpart of updateExploitationVolumes. It sends just the numeric id.
     */
    public Handler<RoutingContext> getExploitationVolumes(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_EXPLOITATION_VOLUMES_ALL_READ(), object.encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Requests the full export of all exploitations with the empty payload "{}", so the result is
     * the same for any caller who passes the check.
     */
    public Handler<RoutingContext> getDataExportFullExploitations(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(AgriRouting.AGRI_EXPLOITATIONS_EXPORT_FULL_ALL_READ(), new JsonObject().encode(), (routingKey, body) -> {
                    ResponseUtil.getStatusResponse(r.response(), body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    /**
     * Returns the shared handler. The first call creates it, and every later call returns that
     * same object.
     */
    public static AgriHandler getInstance() {
        // The check-then-assign is not synchronized. Callers that rely on exactly one instance
        // should reach it from a single thread, as route setup typically does.
        if (instance == null) {
            instance = new AgriHandler();
        }
        return instance;
    }

}
