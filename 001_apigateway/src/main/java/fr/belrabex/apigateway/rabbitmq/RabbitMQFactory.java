/*
 * Opens a new RabbitMQ connection from environment settings read through ConfUtil: host, virtual
 * host, user name and password, falling back to guest for either credential when its variable is
 * unset.
 */
package fr.belrabex.apigateway.rabbitmq;

import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import fr.belrabex.apigateway.util.ConfUtil;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class RabbitMQFactory {
    public static Connection create() throws IOException, TimeoutException {
        String username = ConfUtil.getEnv("RABBITMQ_USERNAME");
        String password = ConfUtil.getEnv("RABBITMQ_PASSWORD");
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(ConfUtil.getEnv("RABBITMQ_HOST"));
        factory.setVirtualHost(ConfUtil.getEnv("RABBITMQ_VHOST"));
        factory.setUsername(username != null ? username : "guest");
        factory.setPassword(password != null ? password : "guest");
        // A requested heartbeat of zero asks the client not to use AMQP heartbeats on this
        // connection.
        factory.setRequestedHeartbeat(0);
        return factory.newConnection();
    }
}
