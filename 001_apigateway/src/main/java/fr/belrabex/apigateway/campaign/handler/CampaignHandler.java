/*
 * Turns campaign HTTP requests into RabbitMQ RPC messages and writes the replies back as HTTP
 * responses. Every method returns a Vert.x handler that takes the same path. It reads the user
 * from the request headers via Authorized.getUser, and a null user ends the response after
 * ResponseUtil.getResponse is given the FORBIDDEN code. Otherwise it copies path parameters, query
 * filters or the JSON body into a JsonObject, encodes it and sends it under a CampaignRouting key.
 * The reply callback writes to the same RoutingContext's response, so a request is answered only
 * when its RPC returns. No method reads its Vertx argument.
 */
package fr.belrabex.apigateway.campaign.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.apigateway.util.HandlerUtil;
import fr.belrabex.rabbitmq.api.constant.CampaignRouting;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class CampaignHandler {
	/**
	 * Null until the first getInstance call, then shared by every caller.
	 */
	private static CampaignHandler instance;

	/**
	 * Creates the instance on the first call and returns that same object on each later call.
	 */
	public static CampaignHandler getInstance() {
		if (instance == null)
			instance = new CampaignHandler();
		return instance;
	}

	/**
	 * Lists the campaigns of one station type. The :stationType segment is converted by
	 * HandlerUtil.getStationTypeLong and sent together with the user.
	 */
	public Handler<RoutingContext> getAll(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				object.put("user", user);
				object.put("stationType", HandlerUtil.getStationTypeLong(r.request().getParam("stationType")));
				// The callback runs when the RPC reply arrives. Its routing key is ignored, and
				// the body goes to ResponseUtil.getStatusResponse, which writes this request's
				// response.
				RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_ALL_READ(), object.encode(),
					(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			} else
				ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
		};
	}

	/**
	 * Reads one campaign by :id. Integer.valueOf throws NumberFormatException on a segment such as
	 * "abc" or "3000000000", so no message is sent in that case. The station type in the path is
	 * not forwarded.
	 */
	public Handler<RoutingContext> get(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				object.put("user", user);
				object.put("id", Integer.valueOf(r.request().getParam("id")));
				RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_READ(), object.encode(),
					(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			} else
				ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
		};
	}

	/**
	 * The station type is fixed by the caller when the handler is built, not taken from the path.
	 * The :id is parsed with Double.valueOf, so "12" is sent as the JSON number 12.0 and "1.5" is
	 * accepted, while the other methods would reject it.
	 */
	public Handler<RoutingContext> getByStation(Vertx vertx, Long stationType) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				object.put("stationType", stationType);
				object.put("id", Double.valueOf(r.request().getParam("id")));
				object.put("user", user);
				RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_BY_STATION_ALL_READ(), object.encode(),
					(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			} else
				ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
		};
	}

	/**
	 * Same message shape as getAll (user plus converted station type), sent on the progress key.
	 */
	public Handler<RoutingContext> getAllProgress(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				object.put("user", user);
				object.put("stationType", HandlerUtil.getStationTypeLong(r.request().getParam("stationType")));
				RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_PROGRESS_ALL_READ(), object.encode(),
					(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			} else
				ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
		};
	}

	/**
	 * Sends the user, the integer :id and the converted :stationType. The id is parsed first, so a
	 * bad id throws before the station type is converted.
	 */
	public Handler<RoutingContext> getProgress(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				object.put("user", user);
				object.put("id", Integer.valueOf(r.request().getParam("id")));
				object.put("stationType", HandlerUtil.getStationTypeLong(r.request().getParam("stationType")));
				RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_PROGRESS_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			} else
				ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
		};
	}

	/**
	 * Creates a campaign. The request body is parsed as a JSON object and nested under "campaign",
	 * next to the user and the station type.
	 */
	public Handler<RoutingContext> insert(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				object.put("user", user);
				object.put("stationType", HandlerUtil.getStationTypeLong(r.request().getParam("stationType")));
				// A body that is not valid JSON makes getBodyAsJson throw a DecodeException, and
				// no RPC is sent.
				object.put("campaign", r.getBodyAsJson());
                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_CREATE(), object.encode(),
					(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			} else
				ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
		};
	}

	/**
	 * Sends the integer :id and the JSON body under "campaign". The route's :stationType segment
	 * is not included in the message.
	 */
	public Handler<RoutingContext> update(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				object.put("user", user);
				object.put("id", Integer.valueOf(r.request().getParam("id")));
				object.put("campaign", r.getBodyAsJson());
				RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_UPDATE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			} else
				ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
		};
	}

	/**
	 * Sends only the user and the integer :id. The station type in the path is not used.
	 */
	public Handler<RoutingContext> delete(Vertx vertx) {
		return r -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				object.put("user", user);
				object.put("id", Integer.valueOf(r.request().getParam("id")));
				RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_DELETE(), object.encode(),
						(routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
			} else
				ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
		};
	}

    /**
     * Only the integer :id goes into the message. The user acts only as the access gate and is not
     * forwarded.
     */
    public Handler<RoutingContext> getEDILABOFile(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("id", Integer.valueOf(r.request().getParam("id")));
                // The reply body is ended directly on the response from getResponse, as received,
                // instead of going through getStatusResponse.
                RabbitmqUtil.sendRPC(CampaignRouting.EDILABO_FILE_ALL_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getResponse(r.response()).end(body));
            } else
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Lists the visits of the campaign named by :idCampaign. The message carries no user.
     */
    public Handler<RoutingContext> getCampaignVisits(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("idCampaign", Integer.valueOf(r.request().getParam("idCampaign")));
                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_VISIT_ALL_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Collects optional filters from the query string. search, startDate, endDate and city are
     * copied as strings, and the others are parsed with Integer.valueOf. For
     * "?city=abc&deadline=3" the message becomes
     * {"user":..,"queryParams":{"city":"abc","deadline":3}}. With no filters, the queryParams key
     * is left out.
     */
    public Handler<RoutingContext> getInstallationCampaigns(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("user", user);
                JsonObject queryParams = new JsonObject();

                // Set by any filter that is present, so an empty queryParams object is never
                // attached.
                boolean hasQueryParams = false;
                // Presence decides, not content: a parameter given with no value still counts as a
                // filter.
                if (r.request().getParam("search") != null) {
                    queryParams.put("search", String.valueOf(r.request().getParam("search")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("startDate") != null) {
                    queryParams.put("startDate", String.valueOf(r.request().getParam("startDate")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("endDate") != null) {
                    queryParams.put("endDate", String.valueOf(r.request().getParam("endDate")));
                    hasQueryParams = true;
                }

                // A non-numeric value such as campaignType=x throws NumberFormatException here,
                // and the request gets no RPC.
                if (r.request().getParam("campaignType") != null) {
                    queryParams.put("campaignType", Integer.valueOf(r.request().getParam("campaignType")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("campaignStatus") != null) {
                    queryParams.put("campaignStatus", Integer.valueOf(r.request().getParam("campaignStatus")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("installationType") != null) {
                    queryParams.put("installationType", Integer.valueOf(r.request().getParam("installationType")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("city") != null) {
                    queryParams.put("city", String.valueOf(r.request().getParam("city")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("category") != null) {
                    queryParams.put("category", Integer.valueOf(r.request().getParam("category")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("deadline") != null) {
                    queryParams.put("deadline", Integer.valueOf(r.request().getParam("deadline")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("interventionType") != null) {
                    queryParams.put("interventionType", Integer.valueOf(r.request().getParam("interventionType")));
                    hasQueryParams = true;
                }

                // responsible and actionsStatus are also read here, in addition to the ten names
                // the route declares.
                if (r.request().getParam("responsible") != null) {
                    queryParams.put("responsible", Integer.valueOf(r.request().getParam("responsible")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("actionsStatus") != null) {
                    queryParams.put("actionsStatus", Integer.valueOf(r.request().getParam("actionsStatus")));
                    hasQueryParams = true;
                }

                // Attached only when at least one filter was found.
                if (hasQueryParams) object.put("queryParams", queryParams);

                // The same key was already set at the top of the handler; this put stores the same
                // user value again.
                object.put("user", user);
                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_INSTALLATION_ALL_READ(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }


    /**
     * Builds the same filter set as getInstallationCampaigns, with the same types and the same
     * omission of an empty queryParams, but sends it on the visit-action key. Here the user is
     * added only after the filters.
     */
    public Handler<RoutingContext> getCampaignsActions(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                JsonObject queryParams = new JsonObject();

                boolean hasQueryParams = false;
                if (r.request().getParam("search") != null) {
                    queryParams.put("search", String.valueOf(r.request().getParam("search")));
                    hasQueryParams = true;
                }
                if (r.request().getParam("startDate") != null) {
                    queryParams.put("startDate", String.valueOf(r.request().getParam("startDate")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("endDate") != null) {
                    queryParams.put("endDate", String.valueOf(r.request().getParam("endDate")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("campaignType") != null) {
                    queryParams.put("campaignType", Integer.valueOf(r.request().getParam("campaignType")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("campaignStatus") != null) {
                    queryParams.put("campaignStatus", Integer.valueOf(r.request().getParam("campaignStatus")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("installationType") != null) {
                    queryParams.put("installationType", Integer.valueOf(r.request().getParam("installationType")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("city") != null) {
                    queryParams.put("city", String.valueOf(r.request().getParam("city")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("category") != null) {
                    queryParams.put("category", Integer.valueOf(r.request().getParam("category")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("deadline") != null) {
                    queryParams.put("deadline", Integer.valueOf(r.request().getParam("deadline")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("interventionType") != null) {
                    queryParams.put("interventionType", Integer.valueOf(r.request().getParam("interventionType")));
                    hasQueryParams = true;
                }

                if (r.request().getParam("responsible") != null) {
                    queryParams.put("responsible", Integer.valueOf(r.request().getParam("responsible")));
                    hasQueryParams = true;
                }

                // Like every integer filter here, a non-numeric value throws before the message is
                // sent.
                if (r.request().getParam("actionsStatus") != null) {
                    queryParams.put("actionsStatus", Integer.valueOf(r.request().getParam("actionsStatus")));
                    hasQueryParams = true;
                }

                // Left out of the message when no filter was given.
                if (hasQueryParams) object.put("queryParams", queryParams);

                object.put("user", user);
                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_VISIT_ACTION_ALL_READ(), object.encode(),
                        (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }

    /**
     * Deletes one visit identified by both path ids. idInstallation is parsed first, so when both
     * ids are bad the NumberFormatException comes from it. The message carries no user.
     */
    public Handler<RoutingContext> deleteVisit(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                JsonObject object = new JsonObject();
                object.put("idInstallation", Integer.valueOf(r.request().getParam("idInstallation")));
                object.put("idCampaign", Integer.valueOf(r.request().getParam("idCampaign")));
                RabbitmqUtil.sendRPC(CampaignRouting.CAMPAIGN_VISIT_DELETE(), object.encode(),
                    (routingKey, body) -> ResponseUtil.getStatusResponse(r.response(), body));
            } else
                ResponseUtil.getResponse(r.response(), HttpResponseStatus.FORBIDDEN.code()).end();
        };
    }
}
