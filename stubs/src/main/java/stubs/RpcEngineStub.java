/*
 * STAND-IN for the RPC engine, the back-end server that the API Gateway relays its requests to over
 * RabbitMQ. It is not the real engine: it answers every routing key on the exchange with an echo,
 * {"routingKey": <key>, "request": <the message, parsed when it is JSON, else the text>}, except
 * the layer reads of LayerRouting, answered from utils.LayersUtils, and JobRouting's export,
 * answered with a file made from the request. It prints each topic message (logs, statistics) on
 * one line.
 */
package stubs;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Delivery;

import domain.Layer;
import domain.LayerTheme;

import fr.belrabex.rabbitmq.api.LayerRouting;
import fr.belrabex.rabbitmq.api.constant.JobRouting;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import scala.jdk.javaapi.CollectionConverters;

import utils.LayersUtils;

public class RpcEngineStub {

    /** The topic exchange of the API Gateway (RabbitmqUtil.EXCHANGE) */
    public static final String EXCHANGE = "apigateway";

    private static final List<Layer> LAYERS = CollectionConverters.asJava(LayersUtils.LAYERS());
    private static final List<LayerTheme> LINKS = CollectionConverters.asJava(LayersUtils.LAYERS_LINKS());

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("RPC engine stand-in listening on exchange " + EXCHANGE);
    }

    /**
     * Connects with the gateway's settings (RABBITMQ_HOST, RABBITMQ_VHOST, RABBITMQ_USERNAME,
     * RABBITMQ_PASSWORD) and answers on the exchange until the connection is closed.
     */
    public static Connection start() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(setting("RABBITMQ_HOST", "localhost"));
        factory.setVirtualHost(setting("RABBITMQ_VHOST", "/"));
        factory.setUsername(setting("RABBITMQ_USERNAME", "guest"));
        factory.setPassword(setting("RABBITMQ_PASSWORD", "guest"));
        Connection connection = factory.newConnection();
        Channel channel = connection.createChannel();
        channel.exchangeDeclare(EXCHANGE, BuiltinExchangeType.TOPIC);
        String queue = channel.queueDeclare().getQueue();
        channel.queueBind(queue, EXCHANGE, "#");
        channel.basicConsume(queue, true, (tag, delivery) -> {
            try {
                handle(channel, delivery);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, tag -> { });
        connection.addShutdownListener(cause -> System.err.println("RPC engine stand-in: " + cause.getMessage()));
        return connection;
    }

    private static String setting(String key, String otherwise) {
        String value = System.getenv(key);
        return value == null ? otherwise : value;
    }

    private static void handle(Channel channel, Delivery delivery) throws java.io.IOException {
        String key = delivery.getEnvelope().getRoutingKey();
        String message = new String(delivery.getBody(), StandardCharsets.UTF_8);
        AMQP.BasicProperties properties = delivery.getProperties();
        if (properties.getReplyTo() == null) {
            System.out.println("topic " + key + " " + message.replace('\n', ' '));
            return;
        }
        AMQP.BasicProperties reply = new AMQP.BasicProperties.Builder().correlationId(properties.getCorrelationId()).build();
        channel.basicPublish("", properties.getReplyTo(), reply, answer(key, message).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The reply to a message sent with this routing key.
     */
    public static String answer(String key, String message) {
        Object request = parse(message);
        JsonObject fields = request instanceof JsonObject ? (JsonObject) request : new JsonObject();
        if (key.equals(LayerRouting.LAYER_ALL_READ()))
            return layers(l -> true);
        if (key.equals(LayerRouting.LAYER_ID_READ()))
            return LAYERS.stream().filter(l -> l.id() == fields.getInteger("id")).findFirst()
                    .map(l -> layer(l).encode()).orElse(new JsonObject().put("error", 404).encode());
        if (key.equals(LayerRouting.LAYER_NAME_READ()))
            return layers(l -> l.name().equals(fields.getString("name")));
        if (key.equals(LayerRouting.LAYER_URL_READ()))
            return layers(l -> l.url().equals(fields.getString("url")));
        if (key.equals(LayerRouting.LAYER_READ()))
            return layers(l -> l.layer().contains(fields.getString("layer")));
        if (key.equals(LayerRouting.LAYER_TYPE_READ()))
            return layers(l -> l.layerType() == fields.getInteger("type"));
        if (key.equals(LayerRouting.LAYER_THEME_ID_ALL_READ()) || key.equals(LayerRouting.LAYER_THEME_ALL_READ()))
            return new JsonArray(LINKS.stream().map(RpcEngineStub::link).collect(Collectors.toList())).encode();
        if (key.equals(LayerRouting.LAYERS_BY_THEME_READ()))
            return new JsonArray(LINKS.stream()
                    .filter(t -> t.themeId().contains(fields.getInteger("id")))
                    .sorted(Comparator.comparing(t -> (Integer) t.order().getOrElse(() -> Integer.MAX_VALUE)))
                    .flatMap(t -> LAYERS.stream().filter(l -> l.id() == t.layerId()).map(RpcEngineStub::layer))
                    .collect(Collectors.toList())).encode();
        if (key.equals(JobRouting.JOB_EXPORT())) {
            JsonArray content = new JsonArray();
            for (byte b : message.getBytes(StandardCharsets.UTF_8))
                content.add((int) b);
            return new JsonObject().put("file", new JsonObject()
                    .put("filename", "job-" + fields.getValue("id") + ".json").put("content", content)).encode();
        }
        return new JsonObject().put("routingKey", key).put("request", request).encode();
    }

    private static Object parse(String message) {
        try {
            return new JsonObject(message);
        } catch (RuntimeException notAnObject) {
            try {
                return new JsonArray(message);
            } catch (RuntimeException notJson) {
                return message;
            }
        }
    }

    private static String layers(Predicate<Layer> filter) {
        return new JsonArray(LAYERS.stream().filter(filter).map(RpcEngineStub::layer).collect(Collectors.toList())).encode();
    }

    private static JsonObject layer(Layer layer) {
        return new JsonObject().put("id", layer.id()).put("name", layer.name()).put("layerType", layer.layerType())
                .put("url", layer.url()).put("layer", layer.layer().getOrElse(() -> (Object) null));
    }

    private static JsonObject link(LayerTheme link) {
        return new JsonObject().put("layerId", link.layerId()).put("themeId", link.themeId().getOrElse(() -> (Object) null))
                .put("order", link.order().getOrElse(() -> (Object) null));
    }
}
