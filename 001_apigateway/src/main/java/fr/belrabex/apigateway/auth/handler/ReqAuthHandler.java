/*
 * Guards the AUTHORIZATION_SQL RPCs behind two checks: a user resolved from the headers, and a
 * six-digit time-based code sent as "token" in the JSON body. verifToken accepts the code when it
 * equals the HMAC-SHA1 code of any 30-second step within two steps of now, and verify_code
 * computes the code for one step. Requests that pass are sent over RabbitMQ with the caller and
 * the code under "jeton"; a missing user gives 403 and a rejected code gives 401.
 */
package fr.belrabex.apigateway.auth.handler;

import com.auth0.jwt.internal.org.apache.commons.lang3.StringUtils;

import fr.belrabex.apigateway.ResponseUtil;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.Authorized;
import fr.belrabex.rabbitmq.api.constant.AuthorizationRouting;

import io.vertx.core.Handler;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.RoutingContext;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;

public class ReqAuthHandler {

    /**
     * Lazily created by getInstance.
     */
    private static ReqAuthHandler instance;

    /**
     * Sends the body's "request" text, with the caller and the code, to the exec routing key.
     */
    public Handler<RoutingContext> exec(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                // String.valueOf turns a missing body or missing token into the text "null", which
                // never equals a digit code, so such requests end with 401.
                String token = String.valueOf(r.getBodyAsJson() == null ? null : r.getBodyAsJson().getString("token")) ;
                if(token!=null && verifToken(token, vertx)){
                    JsonObject object = new JsonObject();
                    object.put("user", user);
                    object.put("jeton", token);
                    // A missing "request" key is sent as the text "null".
                    object.put("request", String.valueOf(r.getBodyAsJson().getString("request")));
                    RabbitmqUtil.sendRPC(AuthorizationRouting.AUTHORIZATION_SQL_EXEC(), object.encode(), (routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    });
                }
                else ResponseUtil.getResponse(r.response(), 401).end();
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Same checks as exec, sending "request" to the select routing key.
     */
    public Handler<RoutingContext> select(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                String token = String.valueOf(r.getBodyAsJson() == null ? null : r.getBodyAsJson().getString("token")) ;
                if(token!=null &&verifToken(token, vertx)){
                    JsonObject object = new JsonObject();
                    object.put("user", user);
                    object.put("jeton", token);
                    object.put("request", String.valueOf(r.getBodyAsJson().getString("request")));
                    RabbitmqUtil.sendRPC(AuthorizationRouting.AUTHORIZATION_SQL_SELECT(), object.encode(), (routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    });
                }
                else ResponseUtil.getResponse(r.response(), 401).end();
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Same checks, but forwards "numberOfRequest" instead of "request", as text, to the list
     * routing key.
     */
    public Handler<RoutingContext> selectInList(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                String token = String.valueOf(r.getBodyAsJson() == null ? null : r.getBodyAsJson().getString("token")) ;
                if(token!=null && verifToken(token, vertx)){
                    JsonObject object = new JsonObject();
                    object.put("user", user);
                    object.put("jeton", token);
                    object.put("numberOfRequest", String.valueOf(r.getBodyAsJson().getString("numberOfRequest")));
                    RabbitmqUtil.sendRPC(AuthorizationRouting.AUTHORIZATION_SQL_SELECT_LIST(), object.encode(), (routingKey, body) -> {
                        ResponseUtil.getResponse(r.response()).end(body);
                    });
                }
                else ResponseUtil.getResponse(r.response(), 401).end();
            } else ResponseUtil.getResponse(r.response(),403).end();
        };
    }

    /**
     * Sends only the caller and the code; the reply is parsed so that an "error" value sets the
     * status, while its body is still relayed.
     */
    public Handler<RoutingContext> get(Vertx vertx) {
        return r -> {
            String user = Authorized.getUser(r.request().headers());
            if (user != null) {
                String token = String.valueOf(r.getBodyAsJson() == null ? null : r.getBodyAsJson().getString("token")) ;
                if(token != null && verifToken(token, vertx)){
                    JsonObject object = new JsonObject();
                    object.put("user", user);
                    object.put("jeton", token);
                    RabbitmqUtil.sendRPC(AuthorizationRouting.AUTHORIZATION_SQL_GET(), object.encode(), (routingKey, body) -> {
                        JsonObject resBody = new JsonObject(body);
                        if( resBody.containsKey("error") ) {
                            // e.g. a reply {"error":404} is sent with status 404 and the same JSON
                            // as the body.
                            r.response().setStatusCode(resBody.getInteger("error"));
                        }
                        ResponseUtil.getResponse(r.response()).end(body);
                    });
                }
                else ResponseUtil.getResponse(r.response(), 401).end();
            } else ResponseUtil.getResponse(r.response(), 403).end();
        };
    }

    // Accepts a 6-digit TOTP code within +/- window_size 30-second steps
    private boolean verifToken(String code, Vertx vertx) {
        Base32 codec = new Base32();
        byte[] decodedKey = "TOTP_SECRET_PLACEHOLDER".getBytes();
        long timeMsec = System.currentTimeMillis();
        // Unix seconds divided by 30 give the step counter, e.g. 90,000 seconds gives step 3000.
        long timeNo = (timeMsec / 1000L) / 30L;
        int window_size = 2;
        // Tries steps from timeNo-2 to timeNo+2, five codes in all, so one code is accepted for
        // about 150 seconds.
        for (int i = -window_size; i <= window_size; ++i) {
            long hash;
            try {
                hash = verify_code(decodedKey, timeNo + i);
            } catch (Exception e) {
                e.printStackTrace();
                // An HMAC setup failure is rethrown unchecked with only its message, so the
                // handler fails instead of answering 401.
                throw new RuntimeException(e.getMessage());
            }

            // Codes under 100000 are zero-padded, so 4213 becomes "004213" and can equal
            // six-character input.
            String hashStr = StringUtils.leftPad(String.valueOf(hash), 6, '0');
            if (code.equals(hashStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computes the six-digit code for one time step: HMAC-SHA1 over the step counter, then dynamic
     * truncation to 31 bits and six decimal digits.
     */
    private static int verify_code(
            byte[] key,
            long timeNo)
            throws NoSuchAlgorithmException, InvalidKeyException
    {
        byte[] data = new byte[8];
        long value = timeNo;
        // Writes the counter big-endian into 8 bytes, e.g. step 3000 (0xBB8) gives 00 00 00 00 00
        // 00 0B B8.
        for (int i = 8; i-- > 0; value >>>= 8) {
            data[i] = (byte) value;
        }

        SecretKeySpec signKey = new SecretKeySpec(key, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signKey);
        byte[] hash = mac.doFinal(data);

        // The low four bits of the last of the 20 SHA-1 bytes choose an offset from 0 to 15; the
        // four bytes read from there end at most at byte 18.
        int offset = hash[20 - 1] & 0xF;

        long truncatedHash = 0;
        for (int i = 0; i < 4; ++i) {
            truncatedHash <<= 8;
            truncatedHash |= (hash[offset + i] & 0xFF);
        }

        // Clearing the top bit keeps the value non-negative, and the remainder keeps six digits,
        // e.g. 1,357,924,680 becomes 924680.
        truncatedHash &= 0x7FFFFFFF;
        truncatedHash %= 1000000;

        return (int) truncatedHash;
    }

    /**
     * The first call creates the shared instance, and every later call returns that same object.
     */
    public static ReqAuthHandler getInstance() {
        if(instance == null)
            instance = new ReqAuthHandler();
        return instance;
    }

}
