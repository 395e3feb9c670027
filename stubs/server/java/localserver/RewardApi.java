/*
 * Reward endpoint of the local server (reward_score_code_url): a POST with the Basic auth of
 * reward_basic_http_auth gets {"status":"ok","result":"<code>"}, a new code each time; a request
 * without those credentials gets 401.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

public class RewardApi implements HttpHandler {

    static final String CREDENTIALS = "reward:reward";

    private final AtomicInteger next = new AtomicInteger(1001);

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(CREDENTIALS.getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        byte[] body = ("{\"status\":\"ok\",\"result\":\"REWARD-" + next.getAndIncrement() + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
