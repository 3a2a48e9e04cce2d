package fr.belrabex.apigateway.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache of the tokens given at login: "<module>-<token>" to the user's login.
 */
public class TokenSingleton {

    /** How long a token that expires stays valid after login: 12 hours */
    public static final long VALIDITY = 12 * 60 * 60 * 1000L;

    private static final Map<String, Token> tokens = new ConcurrentHashMap<>();

    private static class Token {
        final String login;
        final String source;
        final boolean expires;
        final long creation = System.currentTimeMillis();

        Token(String login, String source, boolean expires) {
            this.login = login;
            this.source = source;
            this.expires = expires;
        }
    }

    /**
     * @param token       the complete token, "<module>-<token>"
     * @param login       the user's login
     * @param source      the module the user logged in from
     * @param application the application that asked for the token (not kept)
     * @param expires     whether the token is dropped once past VALIDITY
     */
    public static void setToken(String token, String login, String source, String application, boolean expires) {
        tokens.put(token, new Token(login, source, expires));
    }

    /**
     * @return the login of the token's user, or null when the token is unknown
     */
    public static String getUserToken(String token) {
        Token t = tokens.get(token);
        return t == null ? null : t.login;
    }

    public static void removeToken(String token) {
        tokens.remove(token);
    }

    /**
     * Drops the tokens of the user that came from this module, so that a new login replaces them.
     */
    public static void removeTokenWithSource(String login, String source) {
        tokens.values().removeIf(t -> t.login.equals(login) && t.source.equals(source));
    }

    /**
     * Drops the tokens that expire and were given more than VALIDITY before now.
     */
    public static void removeExpiredTokens(long now) {
        tokens.values().removeIf(t -> t.expires && now - t.creation > VALIDITY);
    }
}
