/*
 * Exposes Vert.x route handlers that turn HTTP requests about centrals, their assignments,
 * pictures and files into RabbitMQ RPC calls and relay the reply to the client. Each method
 * returns a fresh Handler closure: it resolves the caller from the request headers, answers 403
 * when no user is found, otherwise builds a small JSON payload from path or query parameters and
 * the body and sends it with sendRPC under a MaterielRouting key. The reply callback writes the
 * HTTP response, so the response stays open until the broker answers. Create, read, update and
 * delete replies go through getStatusResponse, while every other handler writes the reply body
 * unchanged.
 */
package fr.belrabex.apigateway.materiel.handler;

import fr.belrabex.apigateway.security.Authorized;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import static fr.belrabex.apigateway.ResponseUtil.getResponse;
import static fr.belrabex.apigateway.ResponseUtil.getStatusResponse;
import static fr.belrabex.apigateway.rabbitmq.RabbitmqUtil.sendRPC;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ALL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_CREATE;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_UPDATE;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_DELETE;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ASSIGNMENT_HYDROMETRY_ALL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ID_ASSIGNMENT_HYDROMETRY_ALL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ASSIGNMENT_HYDROMETRY_ID_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ID_ASSIGNMENT_HYDROMETRY_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ASSIGNMENT_PIEZOMETER_ALL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ID_ASSIGNMENT_PIEZOMETER_ALL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ASSIGNMENT_PIEZOMETER_ID_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ID_ASSIGNMENT_PIEZOMETER_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ASSIGNMENT_PLUVIOMETER_ALL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ID_ASSIGNMENT_PLUVIOMETER_ALL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ASSIGNMENT_PLUVIOMETER_ID_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ID_ASSIGNMENT_PLUVIOMETER_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ASSIGNMENT_QUALITOMETER_ALL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ID_ASSIGNMENT_QUALITOMETER_ALL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ASSIGNMENT_QUALITOMETER_ID_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ID_ASSIGNMENT_QUALITOMETER_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ASSIGNMENT_INSTALLATION_ALL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ID_ASSIGNMENT_INSTALLATION_ALL_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ASSIGNMENT_INSTALLATION_ID_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_ID_ASSIGNMENT_INSTALLATION_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_PICTURE_READ;
import static fr.belrabex.rabbitmq.api.constant.MaterielRouting.MATERIEL_CENTRAL_FILES_READ;

/**
 * Class use to handle central
 */
public class CentralHandler {

  /**
   * Lazily created shared instance returned by getInstance; nothing else assigns it.
   */
  private static CentralHandler instance;

  /**
   * Lists all centrals for an authenticated caller; the payload always carries the user and
   * carries withEquipment only when that query parameter is present.
   */
  public Handler<RoutingContext> getAll(Vertx vertx){
    return r -> {
      // A null user means the headers did not identify anyone, so the handler skips the RPC and
      // answers 403; every handler below repeats this gate.
      final String user = Authorized.getUser(r.request().headers());
      if(user != null) {
        final JsonObject object = new JsonObject();
        object.put("user", user);
        String param = r.request().getParam("withEquipment");
        // Boolean.valueOf yields true only for "true" in any letter case, so withEquipment=yes is
        // forwarded as false, while leaving the parameter out omits the key entirely.
        if(param != null) object.put("withEquipment", Boolean.valueOf(param));
        // The callback runs once the RPC reply arrives and hands its body to getStatusResponse,
        // which writes the HTTP response; the handler itself returns without ending it.
        sendRPC(MATERIEL_CENTRAL_ALL_READ(), object.encode(), (routingKey, body) ->
            getStatusResponse(r.response(), body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Reads one central, sending its numeric id together with the user.
   */
  public Handler<RoutingContext> get(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if(user != null) {
        final JsonObject object = new JsonObject();
        // Integer.valueOf throws NumberFormatException for a missing or non-numeric id, for
        // example id=abc, so the exception escapes before anything is sent; every id and siteId
        // parse in this class behaves the same way.
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        object.put("user", user);
        sendRPC(MATERIEL_CENTRAL_READ(), object.encode(), (routingKey, body) -> 
            getStatusResponse(r.response(), body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Creates a central from the request body, wrapped with the user.
   */
  public Handler<RoutingContext> createCentral(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if(user != null) {
        final JsonObject object = new JsonObject();
        object.put("user", user);
        // The parsed JSON body is nested under "central" rather than merged, so the receiving side
        // reads user and central as two separate keys.
        object.put("central", r.getBodyAsJson());
        sendRPC(MATERIEL_CENTRAL_CREATE(), object.encode(), (routingKey, body) -> 
            getStatusResponse(r.response(), body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Updates a central, sending the path id, the user and the new JSON body in one payload.
   */
  public Handler<RoutingContext> updateCentral(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if(user != null) {
        final JsonObject object = new JsonObject();
        // The id comes from the path, so the target is chosen by the URL even if the body also
        // contains an id.
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        object.put("user", user);
        object.put("central", r.getBodyAsJson());
        sendRPC(MATERIEL_CENTRAL_UPDATE(), object.encode(), (routingKey, body) ->
            getStatusResponse(r.response(), body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Deletes a central; after the user check only the parsed id is forwarded.
   */
  public Handler<RoutingContext> deleteCentral(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if(user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_DELETE(), object.encode(), (routingKey, body) ->
            getStatusResponse(r.response(), body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Lists every hydrometry assignment; there are no parameters, so the RPC payload is an empty
   * string instead of encoded JSON.
   */
  public Handler<RoutingContext> getAssignmentHydrometries(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        // Assignment, picture and file replies are written unchanged with
        // getResponse(...).end(body), not passed through getStatusResponse like the CRUD replies
        // above.
        sendRPC(MATERIEL_CENTRAL_ASSIGNMENT_HYDROMETRY_ALL_READ(), "", (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Sends only the id under the ID_ASSIGNMENT_HYDROMETRY_ALL_READ routing key and returns the raw
   * reply.
   */
  public Handler<RoutingContext> getAssignmentHydrometry(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_ID_ASSIGNMENT_HYDROMETRY_ALL_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Same single-id payload as getAssignmentHydrometry, but sent under the
   * ASSIGNMENT_HYDROMETRY_ID_READ routing key.
   */
  public Handler<RoutingContext> getAssignmentHydrometryCentrales(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_ASSIGNMENT_HYDROMETRY_ID_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Narrows the lookup to one pair: both id and siteId must parse as integers, for example id=4
   * and siteId=12 encode as {"id":4,"siteId":12}.
   */
  public Handler<RoutingContext> getAssignmentHydrometryCentrale(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
        sendRPC(MATERIEL_CENTRAL_ID_ASSIGNMENT_HYDROMETRY_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Piezometer version of getAssignmentHydrometries: empty payload, raw reply.
   */
  public Handler<RoutingContext> getAssignmentPiezometers(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        sendRPC(MATERIEL_CENTRAL_ASSIGNMENT_PIEZOMETER_ALL_READ(), "", (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Sends the id alone under ID_ASSIGNMENT_PIEZOMETER_ALL_READ.
   */
  public Handler<RoutingContext> getAssignmentPiezometer(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_ID_ASSIGNMENT_PIEZOMETER_ALL_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Sends the id alone under ASSIGNMENT_PIEZOMETER_ID_READ, the counterpart key to the handler
   * above.
   */
  public Handler<RoutingContext> getAssignmentPiezometerCentrales(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_ASSIGNMENT_PIEZOMETER_ID_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Sends both id and siteId, so a missing siteId fails the parse just as a missing id does.
   */
  public Handler<RoutingContext> getAssignmentPiezometerCentrale(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
        sendRPC(MATERIEL_CENTRAL_ID_ASSIGNMENT_PIEZOMETER_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Pluviometer version of the parameterless assignment listing, sending an empty payload.
   */
  public Handler<RoutingContext> getAssignmentPluviometers(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        sendRPC(MATERIEL_CENTRAL_ASSIGNMENT_PLUVIOMETER_ALL_READ(), "", (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Forwards the id under ID_ASSIGNMENT_PLUVIOMETER_ALL_READ and relays the reply body as is.
   */
  public Handler<RoutingContext> getAssignmentPluviometer(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_ID_ASSIGNMENT_PLUVIOMETER_ALL_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Forwards the id under ASSIGNMENT_PLUVIOMETER_ID_READ.
   */
  public Handler<RoutingContext> getAssignmentPluviometerCentrales(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_ASSIGNMENT_PLUVIOMETER_ID_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Forwards the id and siteId pair under ID_ASSIGNMENT_PLUVIOMETER_READ.
   */
  public Handler<RoutingContext> getAssignmentPluviometerCentrale(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
        sendRPC(MATERIEL_CENTRAL_ID_ASSIGNMENT_PLUVIOMETER_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Qualitometer version of the parameterless assignment listing.
   */
  public Handler<RoutingContext> getAssignmentQualitometers(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if(user != null) {
        sendRPC(MATERIEL_CENTRAL_ASSIGNMENT_QUALITOMETER_ALL_READ(), "", (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Forwards the id under ID_ASSIGNMENT_QUALITOMETER_ALL_READ.
   */
  public Handler<RoutingContext> getAssignmentQualitometer(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if(user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_ID_ASSIGNMENT_QUALITOMETER_ALL_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Forwards the id under ASSIGNMENT_QUALITOMETER_ID_READ.
   */
  public Handler<RoutingContext> getAssignmentQualitometerCentrales(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if(user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_ASSIGNMENT_QUALITOMETER_ID_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Forwards the id and siteId pair under ID_ASSIGNMENT_QUALITOMETER_READ.
   */
  public Handler<RoutingContext> getAssignmentQualitometerCentrale(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if(user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
        sendRPC(MATERIEL_CENTRAL_ID_ASSIGNMENT_QUALITOMETER_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Installation version of the parameterless assignment listing.
   */
  public Handler<RoutingContext> getAssignmentInstallations(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        sendRPC(MATERIEL_CENTRAL_ASSIGNMENT_INSTALLATION_ALL_READ(), "", (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Forwards the id under ID_ASSIGNMENT_INSTALLATION_ALL_READ.
   */
  public Handler<RoutingContext> getAssignmentInstallation(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_ID_ASSIGNMENT_INSTALLATION_ALL_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Forwards the id under ASSIGNMENT_INSTALLATION_ID_READ.
   */
  public Handler<RoutingContext> getAssignmentInstallationCentrales(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        sendRPC(MATERIEL_CENTRAL_ASSIGNMENT_INSTALLATION_ID_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Forwards the id and siteId pair under ID_ASSIGNMENT_INSTALLATION_READ; this is the last of the
   * assignment handlers.
   */
  public Handler<RoutingContext> getAssignmentInstallationCentrale(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("id", Integer.valueOf(r.request().getParam("id")));
        object.put("siteId", Integer.valueOf(r.request().getParam("siteId")));
        sendRPC(MATERIEL_CENTRAL_ID_ASSIGNMENT_INSTALLATION_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Requests a central's picture by its code, which is passed on as text rather than parsed, so no
   * number format is enforced here.
   */
  public Handler<RoutingContext> getPictureCentral(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("code", r.request().getParam("code"));
        sendRPC(MATERIEL_CENTRAL_PICTURE_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Requests a central's files by code, built the same way as getPictureCentral but under
   * MATERIEL_CENTRAL_FILES_READ.
   */
  public Handler<RoutingContext> getFilesCentral(Vertx vertx){
    return r -> {
      final String user = Authorized.getUser(r.request().headers());
      if (user != null) {
        final JsonObject object = new JsonObject();
        object.put("code", r.request().getParam("code"));
        sendRPC(MATERIEL_CENTRAL_FILES_READ(), object.encode(), (routingKey, body) ->
            getResponse(r.response()).end(body));
      } else getResponse(r.response(), 403).end();
    };
  }

  /**
   * Creates the instance on the first call and returns that same object on every later call; the
   * check and assignment are not synchronized.
   */
  public static CentralHandler getInstance() {
    if(instance == null) {
      instance = new CentralHandler();
    }
    return instance;
  }

}
