package fr.belrabex.apigateway;

import fr.belrabex.apigateway.util.ConfUtil;

import io.vertx.core.AbstractVerticle;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.Timer;

/**
 * Main Verticle, the main class of API Gateway
 */
public class MainVerticle extends AbstractVerticle {
    private Timer timer;

    /**
     * ConfUtil.initEnv must run before getEnv reads API_GATEWAY_PORT. A missing or non-numeric
     * port makes Integer.valueOf throw, and start fails.
     */
    @Override
    public void start(Future<Void> future) throws Exception {

        // gets env variables
        ConfUtil.initEnv();

        // Get port from env variable
        DeploymentOptions options = new DeploymentOptions().setConfig(
                new JsonObject().put("port", Integer.valueOf(ConfUtil.getEnv("API_GATEWAY_PORT")))
        ).setInstances(1);

        // Deploy router verticle
        vertx.deployVerticle(RouterVerticle.class.getName(), options, deployed -> future.handle(deployed.mapEmpty()));

        // Run the cron task every 2 minutes
        timer = new Timer();
        CronTask myTask = new CronTask();
        // A delay of 0 runs the task at once, then every 2 * 60 * 1000 = 120000 ms on the Timer's
        // own thread, outside the Vert.x event loop.
        timer.scheduleAtFixedRate(myTask, 0L, 2 * 60 * 1000L);
    }

    @Override
    public void stop() throws Exception {
        if (timer != null) {
            timer.cancel();
        }
    }
}
