// Stand-in for the app's HTTP services (ad configuration, web pages, scene covers and pictures, the cloud and AI
// APIs): a loopback HTTP server on the JDK's com.sun.net.httpserver, seeded from the "http" object of the same data
// file as CloudServer. It keeps what is posted to it and answers from its routes.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Routes are matched on the request path (without the query). A seeded route answers its JSON (or string).
 * A GET of an unknown ".html" path gets a plain page naming it, one under "/live/" a camera's live picture, any other
 * unknown path a 404. Every request body is kept per path ({@link #posted}).
 */
public class HttpStandIn {

    static class Answer {
        final String contentType;
        final byte[] body;

        Answer(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /**
     * Routes answered by another stand-in's state (such as AiStore's), matched on a path prefix.
     */
    public interface Service {
        /**
         * @param host the Host the request was sent to
         * @return null for a 404
         */
        Answer answer(String path, String host, byte[] body) throws IOException;
    }

    private final Map<String, Answer> routes = new HashMap<>();
    private final Map<String, Service> services = new HashMap<>();
    private final Map<String, List<String>> posted = new HashMap<>();
    private HttpServer server;
    private CloudApi cloud;

    public HttpStandIn(JsonObject http) {
        if (http != null) {
            for (Map.Entry<String, JsonElement> e : http.entrySet()) {
                JsonElement value = e.getValue();
                String text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
                String type = value.isJsonPrimitive() ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
                routes.put(e.getKey(), new Answer(type, text.getBytes(StandardCharsets.UTF_8)));
            }
        }
    }

    public static HttpStandIn fromFile(String path) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            HttpStandIn standIn = new HttpStandIn(seed.has("http") ? seed.getAsJsonObject("http") : null);
            standIn.cloud = new CloudApi(seed);
            return standIn;
        }
    }

    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        // recordings are sent at their rate: requests are answered side by side
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        // outside the lock: stopping waits for the exchange in progress, which takes the lock
        if (running != null) {
            running.stop(0);
        }
    }

    /**
     * The cloud-storage part (its routes and their state).
     */
    public CloudApi cloud() {
        return cloud;
    }

    public synchronized void serve(String prefix, Service service) {
        services.put(prefix, service);
    }

    public synchronized List<String> posted(String path) {
        List<String> bodies = posted.get(path);
        return bodies == null ? new ArrayList<>() : new ArrayList<>(bodies);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Answer answer;
        synchronized (this) {
            if (body.length > 0) {
                posted.computeIfAbsent(path, k -> new ArrayList<>()).add(new String(body, StandardCharsets.UTF_8));
            }
            answer = routes.get(path);
        }
        if (cloud != null && cloud.handle(exchange, path, body)) {
            return;
        }
        Service service = service(path);
        if (answer == null && service != null) {
            answer = service.answer(path, exchange.getRequestHeaders().getFirst("Host"), body);
        }
        if (answer == null && "GET".equals(method) && path.endsWith(".html")) {
            answer = new Answer("text/html; charset=utf-8",
                    ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        if (answer == null && "GET".equals(method) && path.startsWith("/live/")) {
            answer = new Answer("image/png", livePicture());
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            exchange.sendResponseHeaders(200, answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        }
        exchange.close();
    }

    private synchronized Service service(String path) {
        for (Map.Entry<String, Service> service : services.entrySet()) {
            if (path.startsWith(service.getKey())) {
                return service.getValue();
            }
        }
        return null;
    }

    /**
     * A camera's live picture (the device stand-in's snapshot): a plain grey 16:9 frame.
     */
    private static byte[] livePicture() throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
