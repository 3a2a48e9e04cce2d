package fr.belrabex.apigateway.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import io.vertx.core.Context;
import io.vertx.core.Vertx;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Sends the requests of the API Gateway to the RPC engine, on one topic exchange.
 */
public class RabbitmqUtil {

    /** The topic exchange shared with the RPC engine */
    public static final String EXCHANGE = "apigateway";

    private static Channel channel;
    private static String replyQueue;
    private static final Map<String, BiConsumer<String, String>> callbacks = new ConcurrentHashMap<>();

    /**
     * Opens the connection, once, with the exclusive queue that receives the replies. Called under
     * publish's lock.
     */
    private static Channel getChannel() throws Exception {
        if (channel == null) {
            Connection connection = RabbitMQFactory.create();
            try {
                Channel c = connection.createChannel();
                c.exchangeDeclare(EXCHANGE, BuiltinExchangeType.TOPIC);
                replyQueue = c.queueDeclare().getQueue();
                c.basicConsume(replyQueue, true, (consumerTag, delivery) -> {
                    BiConsumer<String, String> callback = callbacks.remove(delivery.getProperties().getCorrelationId());
                    if (callback != null)
                        callback.accept(delivery.getEnvelope().getRoutingKey(), new String(delivery.getBody(), StandardCharsets.UTF_8));
                }, consumerTag -> { });
                channel = c;
            } catch (Exception e) {
                try {
                    connection.close();
                } catch (Exception closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
        }
        return channel;
    }

    /**
     * Publishes the message and calls back with the reply's routing key and body. When called from
     * Vert.x, the callback runs on the caller's context.
     */
    public static void sendRPC(String routingKey, String message, BiConsumer<String, String> callback) {
        Context context = Vertx.currentContext();
        String correlationId = UUID.randomUUID().toString();
        callbacks.put(correlationId, context == null ? callback
                : (key, body) -> context.runOnContext(v -> callback.accept(key, body)));
        try {
            publish(routingKey, correlationId, message);
        } catch (IllegalStateException e) {
            callbacks.remove(correlationId);
            throw e;
        }
    }

    /**
     * Publishes the message, with no reply awaited.
     */
    public static void sendTopic(String routingKey, String message) {
        publish(routingKey, null, message);
    }

    /**
     * Publishes on the exchange; with a correlation id, the message asks for a reply on the reply
     * queue.
     */
    private static synchronized void publish(String routingKey, String correlationId, String message) {
        try {
            Channel c = getChannel();
            AMQP.BasicProperties properties = correlationId == null ? null
                    : new AMQP.BasicProperties.Builder().correlationId(correlationId).replyTo(replyQueue).build();
            c.basicPublish(EXCHANGE, routingKey, properties, message.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("RabbitMQ: " + e.getMessage(), e);
        }
    }
}
