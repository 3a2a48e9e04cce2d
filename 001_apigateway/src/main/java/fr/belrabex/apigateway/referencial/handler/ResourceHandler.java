/*
 * Forwards requests on resources to RabbitMQ RPC calls. getAll, getResource and deleteResource
 * resolve the caller with Authorized.getUser and end with 403 when it is null. Otherwise they send
 * a payload and write the reply body as-is. Create and update pass their work to
 * GenericHandler.sendWithBody, naming the routing key and the wrapper key "resource". getInstance
 * lazily creates the shared instance.
 */
package fr.belrabex.apigateway.referencial.handler;

import fr.belrabex.apigateway.GenericHandler;
import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.ReferencialRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

public class ResourceHandler {
    private static ResourceHandler instance;

    public Handler<RoutingContext> getAll(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                RabbitmqUtil.sendRPC(ReferencialRouting.RESOURCE_ALL_READ(), "", (routingKey, body) -> {
                    ResponseUtil.getResponse(r.response()).end(body);
                });
            } else {
                ResponseUtil.getResponse(r.response(), 403).end();
            }
        };
    }

    public Handler<RoutingContext> getResource(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            // The early return is required: without it the 403 branch would fall through and still
            // send the RPC for an unidentified caller.
            if (user == null) {
                ResponseUtil.getResponse(r.response(), 403).end();
                return;
            }
            JsonObject object = new JsonObject();
            // The id stays a string as read from the request, so id=5 gives {"id":"5"}. The
            // rotation rule handlers, by contrast, convert the id to a number. A missing id is
            // stored as null.
            object.put("id",r.request().getParam("id"));
            RabbitmqUtil.sendRPC(ReferencialRouting.RESOURCE_READ(), object.encode(), (routingKey, body) -> {
                ResponseUtil.getResponse(r.response()).end(body);
            });
        };
    }

    public Handler<RoutingContext> createResource(Vertx vertx) {
        // Authorization and the payload shape are left to GenericHandler.sendWithBody, which
        // receives "resource" as its key name.
        return r -> GenericHandler.sendWithBody(vertx, r, ReferencialRouting.RESOURCE_CREATE(), "resource");
    }

    public Handler<RoutingContext> updateResource(Vertx vertx) {
        return r -> GenericHandler.sendWithBody(vertx, r, ReferencialRouting.RESOURCE_UPDATE(), "resource");
    }

    public Handler<RoutingContext> deleteResource(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user == null) {
                ResponseUtil.getResponse(r.response(), 403).end();
                return;
            }
            JsonObject object = new JsonObject();
            // Delete sends the same string-valued {"id": ...} shape as getResource, under the
            // delete key.
            object.put("id",r.request().getParam("id"));
            RabbitmqUtil.sendRPC(ReferencialRouting.RESOURCE_DELETE(), object.encode(), (routingKey, body) -> {
                ResponseUtil.getResponse(r.response()).end(body);
            });
        };
    }

    public static ResourceHandler getInstance() {
        if (instance == null) {
            instance = new ResourceHandler();
        }
        return instance;
    }
}
