/*
 * Sends GET requests carrying an Authorization header to a base URL read from the environment. All
 * calls go through one lazily built Apache HttpClient that they share.
 */
package fr.belrabex.apigateway.util;

import fr.belrabex.rabbitmq.api.LogUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;

import scala.Option;

public class Aqua6BOUtil {

    private static HttpClient client = null;

    /**
     * Synchronized so that two racing first calls cannot each build a client. Every later call
     * returns the same instance.
     */
    private static synchronized HttpClient getInstance(){
      if(client == null) client = HttpClientBuilder.create().build();
      return client;
    }

    public static HttpResponse get(String endPoint){
      try {
        HttpGet request = new HttpGet(ConfUtil.getEnv("AQUA6BO_URL") + endPoint);
        request.addHeader("Authorization", ConfUtil.getEnv("APPLICATION_TOKEN"));
        HttpResponse response = getInstance().execute(request);
        return response;
      } catch (IOException e) {
        // On an I/O failure the message is logged and null is returned, so callers must check for
        // null.
        LogUtil.error(ConfUtil.getConf(),e.getMessage(), Option.apply(null));
        return null;
      }
    }


}
