package fr.belrabex.apigateway;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import fr.belrabex.apigateway.rabbitmq.RabbitMQFactory;
import fr.belrabex.apigateway.rabbitmq.RabbitmqUtil;
import fr.belrabex.apigateway.security.TokenSingleton;
import fr.belrabex.apigateway.util.ConfUtil;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.function.Executable;

import static org.junit.jupiter.api.Assertions.assertEquals;

import stubs.RpcEngineStub;
import stubs.UserServiceStub;

/**
 * Starts, once for all tests, the RPC engine and user service stand-ins and the gateway's
 * MainVerticle on the settings that the pom gives the tests, and logs in a user of the stand-in
 * before each test class.
 */
public abstract class GatewayTestBase {

    protected static final String MODULE = "WEB";
    protected static final HttpClient http = HttpClient.newHttpClient();
    protected static String token;
    private static String base;
    /** The RPC engine stand-in's connection */
    private static Connection engine;

    @BeforeAll
    static void startGateway() throws Exception {
        if (base == null)
            start();
        // a test of the token rules may have dropped the token
        if (token == null || TokenSingleton.getUserToken(MODULE + "-" + token) == null) {
            HttpResponse<String> login = login("admin", "admin");
            assertEquals(200, login.statusCode());
            token = login.body().replace("\"", "");
        }
    }

    private static void start() throws Exception {
        ConfUtil.initEnv();
        engine = RpcEngineStub.start();
        Vertx vertx = Vertx.vertx();
        String userHost = ConfUtil.getEnv("USER_HOST");
        UserServiceStub.start(vertx, Integer.parseInt(userHost.substring(userHost.indexOf(':') + 1)))
                .toCompletionStage().toCompletableFuture().get(10, TimeUnit.SECONDS);
        CompletableFuture<String> deployed = new CompletableFuture<>();
        vertx.deployVerticle(MainVerticle.class.getName(), r -> {
            if (r.succeeded()) deployed.complete(r.result()); else deployed.completeExceptionally(r.cause());
        });
        deployed.get(10, TimeUnit.SECONDS);
        base = "http://localhost:" + ConfUtil.getEnv("API_GATEWAY_PORT");
    }

    protected static HttpResponse<String> login(String user, String password) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create(base + "/login"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)))
                .POST(HttpRequest.BodyPublishers.ofString("{\"module\":\"" + MODULE + "\"}")).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A request with the logged-in user's token, or with none when withToken is false */
    protected static HttpResponse<String> call(String method, String path, String body, boolean withToken) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).timeout(java.time.Duration.ofSeconds(10))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (withToken)
            request.header("Authorization", "Bearer " + token).header("Module", MODULE);
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    protected static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return call(method, path, body, true);
    }

    /** Asserts that the reply is the RPC engine stand-in's echo of this key and message */
    protected static void assertEcho(HttpResponse<String> response, String routingKey, JsonObject message) {
        assertEquals(200, response.statusCode(), response.body());
        assertEquals(new JsonObject().put("routingKey", routingKey).put("request", message), new JsonObject(response.body()));
    }

    /** Runs the calls with, in place of the RPC engine stand-in, one that answers this key with this reply */
    protected static void withEngineAnswering(String routingKey, String reply, Executable calls) throws Throwable {
        engine.close();
        Connection connection = RabbitMQFactory.create();
        try {
            Channel channel = connection.createChannel();
            String queue = channel.queueDeclare().getQueue();
            channel.queueBind(queue, RabbitmqUtil.EXCHANGE, routingKey);
            channel.basicConsume(queue, true, (tag, d) -> channel.basicPublish("", d.getProperties().getReplyTo(),
                    new AMQP.BasicProperties.Builder().correlationId(d.getProperties().getCorrelationId()).build(),
                    reply.getBytes(StandardCharsets.UTF_8)), tag -> { });
            calls.execute();
        } finally {
            connection.close();
            engine = RpcEngineStub.start();
        }
    }

    /** The messages published on the exchange with this routing key, from now on */
    protected static BlockingQueue<String> listen(String routingKey) throws Exception {
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        Connection connection = RabbitMQFactory.create();
        Channel channel = connection.createChannel();
        String queue = channel.queueDeclare().getQueue();
        channel.queueBind(queue, RabbitmqUtil.EXCHANGE, routingKey);
        channel.basicConsume(queue, true, (tag, d) -> messages.add(new String(d.getBody(), StandardCharsets.UTF_8)), tag -> { });
        return messages;
    }
}
