/*
 * Turns layer HTTP requests into RabbitMQ RPC calls and relays each reply. Each handler checks for
 * a user in the request headers and returns 403 if there is none. It then builds a JSON payload
 * from path or query parameters, picks a routing key, and writes the RPC reply as the response
 * body. The KML export instead saves the reply to a temporary file and streams that file as a
 * download.
 */
package fr.belrabex.apigateway.layer.handler;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.apigateway.util.ConfUtil;
import fr.belrabex.rabbitmq.api.LayerRouting;
import fr.belrabex.rabbitmq.api.LogUtil;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.lang3.StringUtils;

import scala.Option;

public class LayerHandler {

	private static LayerHandler instance;

	public Handler<RoutingContext> getById(Vertx vertx) {
		return (r) -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				// The path id must be a decimal integer; otherwise Integer.parseInt throws
				// NumberFormatException before any RPC is sent.
				object.put("id", Integer.parseInt(r.request().getParam("id")));
				RabbitmqUtil.sendRPC(LayerRouting.LAYER_ID_READ(), object.encode(), (deliveryTag, delivery) ->
						ResponseUtil.getResponse(r.response()).end(delivery));
			} else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getLayersByTheme(Vertx vertx) {
		return (r) -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				object.put("id", Integer.parseInt(r.request().getParam("id")));
				RabbitmqUtil.sendRPC(LayerRouting.LAYERS_BY_THEME_READ(), object.encode(), (deliveryTag, delivery) ->
						ResponseUtil.getResponse(r.response()).end(delivery));
			} else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}


	public Handler<RoutingContext> getLayersWithId(Vertx vertx) {
		return (r) -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				// This read takes no parameters, so an empty body is sent instead of encoded JSON.
				RabbitmqUtil.sendRPC(LayerRouting.LAYER_THEME_ID_ALL_READ(),"", (deliveryTag, delivery) ->
						ResponseUtil.getResponse(r.response()).end(delivery));
			} else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> getByIdAndThemeWithAuthorizations(Vertx vertx) {
		return (r) -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				object.put("id", Integer.parseInt(r.request().getParam("id")));

				if (r.request().getParam("idtheme") != null) {
					String idTheme = r.request().getParam("idtheme").toString();

					Integer idThemeInt = null;

					// The literal "None" in the path means no theme, and idtheme is then put as
					// JSON null; for example, /layer/5/theme/None/authorizations sends
					// {"id":5,"idtheme":null}.
					if ("None".equals(idTheme)) {
						idThemeInt = null;
					} else {
						idThemeInt = Integer.parseInt(r.request().getParam("idtheme"));
					}

					object.put("idtheme", idThemeInt);

					RabbitmqUtil.sendRPC(LayerRouting.LAYER_AUTHORIZATION_READ(), object.encode(), (deliveryTag, delivery) ->
							ResponseUtil.getResponse(r.response()).end(delivery));
				}
			} else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}


	public Handler<RoutingContext> get(Vertx vertx) {
		return (r) -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = new JsonObject();
				String name = r.request().getParam("name");
				String url = r.request().getParam("url");
				String layer = r.request().getParam("layer");
				Integer typeLayer = null;

				// type is parsed before a branch is chosen, so an unparsable type gives 400 even
				// when name, url or layer would have won; for example, ?name=a&type=x ends with
				// 400.
				if (r.request().getParam("type") != null) {
					try {
						typeLayer = Integer.parseInt(r.request().getParam("type").toString());
					} catch (Exception e) {
						ResponseUtil.getResponse(r.response(), 400).end();
						return;
					}
				}

				// Only one filter is used, in the order name, url, layer, then type; isNotEmpty
				// treats an empty value such as ?name= as absent. For ?url=u&layer=l, only
				// {"url":"u"} is sent, on LAYER_URL_READ.
				if (StringUtils.isNotEmpty(name)) {
					object.put("name", String.valueOf(name));
					RabbitmqUtil.sendRPC(LayerRouting.LAYER_NAME_READ(), object.encode(), (deliveryTag, delivery) ->
							ResponseUtil.getResponse(r.response()).end(delivery));
				} else if (StringUtils.isNotEmpty(url)) {
					object.put("url", String.valueOf(url));
					RabbitmqUtil.sendRPC(LayerRouting.LAYER_URL_READ(), object.encode(), (deliveryTag, delivery) ->
							ResponseUtil.getResponse(r.response()).end(delivery));
				} else if (StringUtils.isNotEmpty(layer)) {
					object.put("layer", String.valueOf(layer));
					RabbitmqUtil.sendRPC(LayerRouting.LAYER_READ(), object.encode(), (deliveryTag, delivery) ->
							ResponseUtil.getResponse(r.response()).end(delivery));
				} else if (typeLayer != null) {
					object.put("type", typeLayer);
					RabbitmqUtil.sendRPC(LayerRouting.LAYER_TYPE_READ(), object.encode(), (deliveryTag, delivery) ->
							ResponseUtil.getResponse(r.response()).end(delivery));
				} else {
					RabbitmqUtil.sendRPC(LayerRouting.LAYER_ALL_READ(), "", (deliveryTag, delivery) ->
							ResponseUtil.getResponse(r.response()).end(delivery));

				}

			} else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public Handler<RoutingContext> exportKML(Vertx vertx) {
		return (r) -> {
			String user = Authorized.getUser(r.request().headers());
			if (user != null) {
				JsonObject object = r.getBodyAsJson();
				// The client's JSON body is re-encoded and forwarded unchanged as the RPC request.
				RabbitmqUtil.sendRPC(LayerRouting.LAYER_KML_EXPORT(), object.encode(), (deliveryTag, delivery) -> {
					try {
						File file = File.createTempFile("export", ".kml");
						try (FileOutputStream fileOut = new FileOutputStream(file)) {
							// String.getBytes uses the platform default charset to turn the reply
							// text into file bytes.
							fileOut.write(delivery.getBytes());
						}
						// Headers are set before sendFile so the client receives an attachment
						// named export.kml with the KML media type.
						r.response().headers().add("Content-Disposition", "attachment;filename=export.kml").add("Content-Type", "application/vnd.google-earth.kml+xml");
						// The completion handler deletes the temporary file once sending finishes,
						// whether it succeeded or failed.
						r.response().sendFile(file.getAbsolutePath(), ar -> file.delete());
					} catch (Exception e) {
						// A failure while creating or writing the file is logged and answered with
						// a bare 500.
						LogUtil.error(ConfUtil.getConf(), "UnsupportedEncodingException : " + e.getMessage(), Option.apply(null));
						r.response().setStatusCode(500).end();
					}
				});
			} else {
				ResponseUtil.getResponse(r.response(), 403).end();
			}
		};
	}

	public static LayerHandler getInstance() {
		if (instance == null) instance = new LayerHandler();
		return instance;
	}
}
