package fr.belrabex.apigateway.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of the API Gateway, read from the environment by initEnv.
 */
public class ConfUtil {

    /** The settings the gateway reads */
    private static final List<String> KEYS = Arrays.asList("API_GATEWAY_PORT", "RABBITMQ_HOST", "RABBITMQ_VHOST",
            "RABBITMQ_USERNAME", "RABBITMQ_PASSWORD", "USER_HOST", "AQUA6BO_URL", "APPLICATION_TOKEN");

    private static final Map<String, String> conf = new HashMap<>();

    /**
     * Reads the settings from the environment. A setting that is not set is left out.
     */
    public static void initEnv() {
        for (String key : KEYS) {
            String value = System.getenv(key);
            if (value != null)
                conf.put(key, value);
        }
    }

    /**
     * @param key the name of the setting
     * @return its value, or null when it is not set
     */
    public static String getEnv(String key) {
        return conf.get(key);
    }

    /**
     * @return every setting, as given to LogUtil
     */
    public static Map<String, String> getConf() {
        return Collections.unmodifiableMap(conf);
    }
}
