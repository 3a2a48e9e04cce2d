/*
 * Turns authenticated CMS HTTP requests into RabbitMQ RPC calls and relays each reply back to the
 * HTTP client. Each handler method returns a Vert.x route handler that follows one path: read the
 * caller with Authorized.getUser, answer 403 with an empty body when that is null, otherwise build
 * a JSON message from path parameters and/or the request body, send it with RabbitmqUtil.sendRPC
 * under a CmsRouting key, and finish the response inside the reply callback. Most reads end the
 * response with the raw reply string, while creates, updates, deletes, posts and the bookmark
 * listing hand the reply to ResponseUtil.getStatusResponse. getInstance supplies one shared
 * object.
 */
package fr.belrabex.apigateway.cms.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.CmsRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class CmsHandler {

	/**
	 * Set by getInstance on its first call and returned on every later call.
	 */
	private static CmsHandler instance;

	/**
	 * Sends the caller under "user" and the numeric path id to CMS_READ; the reply string becomes
	 * the response body unchanged.
	 */
	public Handler<RoutingContext> get(Vertx vertx) {
		return routingContext -> {

			// Authorized.getUser reads only the request headers; a null result is what sends the
			// request to the 403 branch below.
			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("user", user);
				// A missing or non-numeric id makes Integer.parseInt throw NumberFormatException
				// here, so no RPC is sent for that request.
				msg.put("id", Integer.parseInt(routingContext.request().getParam("id")));

				// The callback runs when the RPC reply arrives, so the HTTP response stays open
				// until then; routingKey is ignored and the message string is written as the body.
				RabbitmqUtil.sendRPC(CmsRouting.CMS_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getResponse(routingContext.response()).end(message)
				);
			} else {
				// No message is sent for unauthenticated callers.
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Unlike get, this puts the caller under "login" and the number under "idCategory", so the
	 * CMS_IDCATEGORY_READ consumer reads different keys.
	 */
	public Handler<RoutingContext> getByCategory(Vertx vertx) {
		return routingContext -> {

			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("login", user);
				// A path value of "12" is sent as the JSON number 12, not as the string "12".
				msg.put("idCategory", Integer.parseInt(routingContext.request().getParam("idCategory")));

				RabbitmqUtil.sendRPC(CmsRouting.CMS_IDCATEGORY_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getResponse(routingContext.response()).end(message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * The message carries only the caller's login; no filter is taken from the request.
	 */
	public Handler<RoutingContext> getAllWithoutWP(Vertx vertx) {
		return routingContext -> {

			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("login", user);
				RabbitmqUtil.sendRPC(CmsRouting.CMS_WITHOUT_WP_ALL_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getResponse(routingContext.response()).end(message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Same message shape as getAllWithoutWP, routed to CMS_ALL_READ instead.
	 */
	public Handler<RoutingContext> getAll(Vertx vertx) {
		return routingContext -> {

			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("login", user);
				RabbitmqUtil.sendRPC(CmsRouting.CMS_ALL_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getResponse(routingContext.response()).end(message)
				);

			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Forwards the client's JSON body with "login" added.
	 */
	public Handler<RoutingContext> postCms(Vertx vertx) {
		return routingContext -> {

			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				// The object returned by getBodyAsJson is modified in place and then encoded, so
				// every client field travels on to CMS_CREATE.
				final JsonObject msg = routingContext.getBodyAsJson();
				// JsonObject.put replaces an existing key, so a "login" sent by the client is
				// overwritten by the authenticated user.
				msg.put("login", user);

				// Passes the reply to ResponseUtil.getStatusResponse rather than ending the
				// response with it directly, leaving status and body to that helper.
				RabbitmqUtil.sendRPC(CmsRouting.CMS_CREATE(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);

			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Sends only the caller and the path id to CMS_FACEBOOK_POST; the request body is not read.
	 */
	public Handler<RoutingContext> facebookPostCms(Vertx vertx) {
		return routingContext -> {

			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("user", user);
				msg.put("id", Integer.parseInt(routingContext.request().getParam("id")));

				RabbitmqUtil.sendRPC(CmsRouting.CMS_FACEBOOK_POST(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);

			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> mailPostCms(Vertx vertx) {
		return routingContext -> {

			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("user", user);
				msg.put("id", Integer.parseInt(routingContext.request().getParam("id")));
				// The body is read as a JSON array and nested under "mails" beside the id and
				// caller.
				msg.put("mails", routingContext.getBodyAsJsonArray());

				RabbitmqUtil.sendRPC(CmsRouting.CMS_MAIL_POST(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);

			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Wraps the body under "cms" next to the path id instead of merging them, so the consumer gets
	 * {"id": 5, "cms": {...}} for id 5.
	 */
	public Handler<RoutingContext> putCms(Vertx vertx) {
		return routingContext -> {
			// Here the caller is used only for the 403 check; the message built below does not
			// include it.
			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = new JsonObject();

				msg.put("id", Integer.parseInt(routingContext.request().getParam("id")));
				msg.put("cms", routingContext.getBodyAsJson());

				RabbitmqUtil.sendRPC(CmsRouting.CMS_UPDATE(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Deletion is keyed by the path id plus the caller's login; no body is read.
	 */
	public Handler<RoutingContext> deleteCms(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("id", Integer.parseInt(routingContext.request().getParam("id")));
				msg.put("login", user);

				RabbitmqUtil.sendRPC(CmsRouting.CMS_DELETE(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);

			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Forwards the request body unchanged; no user field is added, so the caller only gates
	 * access.
	 */
	public Handler<RoutingContext> postCmsCategory(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = routingContext.getBodyAsJson();

				RabbitmqUtil.sendRPC(CmsRouting.CMS_CATEGORY_CREATE(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);

			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Same as postCmsCategory but routed to CMS_CATEGORY_UPDATE; since no path parameter is read,
	 * any identifier has to come in the body.
	 */
	public Handler<RoutingContext> putCmsCategory(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = routingContext.getBodyAsJson();

				RabbitmqUtil.sendRPC(CmsRouting.CMS_CATEGORY_UPDATE(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Takes what to delete from the JSON body rather than the path, then adds the caller as
	 * "login", replacing any client value.
	 */
	public Handler<RoutingContext> deleteCmsCategory(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = routingContext.getBodyAsJson();
				msg.put("login", user);

				RabbitmqUtil.sendRPC(CmsRouting.CMS_CATEGORY_DELETE(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Lists categories for the caller, sending only the login.
	 */
	public Handler<RoutingContext> getAllCategory(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("login", user);

				RabbitmqUtil.sendRPC(CmsRouting.CMS_CATEGORY_ALL_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getResponse(routingContext.response()).end(message)
				);

			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Sends only the numeric path id; the caller is not included in the message.
	 */
	public Handler<RoutingContext> getCmsCategory(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("id", Integer.parseInt(routingContext.request().getParam("id")));

				RabbitmqUtil.sendRPC(CmsRouting.CMS_CATEGORY_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getResponse(routingContext.response()).end(message)
				);

			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Lists scheduler entries with a message holding just the caller's login.
	 */
	public Handler<RoutingContext> getAllCmsScheduler(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("login", user);

				RabbitmqUtil.sendRPC(CmsRouting.CMS_SCHEDULER_ALL_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getResponse(routingContext.response()).end(message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getCmsScheduler(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("login", user);
				// The id is parsed to an int, so a non-numeric value throws before the RPC is
				// sent.
				msg.put("id", Integer.parseInt(routingContext.request().getParam("id").toString()));

				RabbitmqUtil.sendRPC(CmsRouting.CMS_SCHEDULER_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getResponse(routingContext.response()).end(message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Builds the same message as getCmsScheduler; only the routing key CMS_SCHEDULER_LAST_READ
	 * differs, so the consumer decides which entry is returned.
	 */
	public Handler<RoutingContext> getLastCmsScheduler(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = new JsonObject();
				msg.put("login", user);
				msg.put("id", Integer.parseInt(routingContext.request().getParam("id").toString()));

				RabbitmqUtil.sendRPC(CmsRouting.CMS_SCHEDULER_LAST_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getResponse(routingContext.response()).end(message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Bookmark listing answers through getStatusResponse, unlike the other reads in this class.
	 */
	public Handler<RoutingContext> getAllCmsBookmark(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject body = routingContext.getBodyAsJson();
				// When getBodyAsJson returns null an empty object is used instead, so a request
				// without a body sends just {"login": user}.
				final JsonObject msg = body != null ? body : new JsonObject();
				msg.put("login", user);

				RabbitmqUtil.sendRPC(CmsRouting.CMS_BOOKMARK_READ(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * The bookmark to delete is described by the body fields; "login" is added or replaced with
	 * the caller.
	 */
	public Handler<RoutingContext> deleteCmsBookmark(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());
			if (user != null) {
				final JsonObject msg = routingContext.getBodyAsJson();
				msg.put("login", user);

				RabbitmqUtil.sendRPC(CmsRouting.CMS_BOOKMARK_DELETE(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);
			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * The body is forwarded to CMS_BOOKMARK_CREATE with the caller set as "login".
	 */
	public Handler<RoutingContext> postCmsBookmark(Vertx vertx) {
		return routingContext -> {
			final String user = Authorized.getUser(routingContext.request().headers());

			if (user != null) {
				final JsonObject msg = routingContext.getBodyAsJson();
				msg.put("login", user);

				RabbitmqUtil.sendRPC(CmsRouting.CMS_BOOKMARK_CREATE(), msg.encode(), (routingKey, message) ->
					ResponseUtil.getStatusResponse(routingContext.response(), message)
				);

			} else {
				ResponseUtil.getResponse(routingContext.response(), 403).end();
			}
		};
	}

	/**
	 * Creates the handler on the first call and returns that same object on every later call.
	 */
	public static CmsHandler getInstance() {
		if (instance == null) {
			instance = new CmsHandler();
		}
		return instance;
	}

}
