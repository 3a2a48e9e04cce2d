package fr.belrabex.apigateway;

import fr.belrabex.apigateway.security.TokenSingleton;

import java.util.TimerTask;

/**
 * Task run by MainVerticle every 2 minutes: drops the tokens past their validity.
 */
public class CronTask extends TimerTask {

    @Override
    public void run() {
        TokenSingleton.removeExpiredTokens(System.currentTimeMillis());
    }
}
