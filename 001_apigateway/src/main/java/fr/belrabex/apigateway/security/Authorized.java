package fr.belrabex.apigateway.security;

import io.vertx.core.MultiMap;

/**
 * Finds the user of a request from its headers.
 */
public class Authorized {

    /**
     * @param headers the request headers: "Authorization: Bearer <token>" and "Module"
     * @return the login of the user the token was given to at login, or null
     */
    public static String getUser(MultiMap headers) {
        String authorization = headers.get("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer "))
            return null;
        String module = headers.get("Module");
        return TokenSingleton.getUserToken((module == null ? "" : module) + "-" + authorization.substring("Bearer ".length()));
    }
}
