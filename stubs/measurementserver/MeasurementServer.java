// Stand-in for the measurement server (outside code): a small HTTP server on 127.0.0.1 that serves
// the files under a directory (the config, the media file, the stream page) and takes uploads
// (POST or PUT to any path), answering each with 200 and its own edge and request-id headers.
// Runs start it as the README says: java stubs/measurementserver/MeasurementServer.java [port] [dir]
package measurementserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class MeasurementServer {
    private static final AtomicLong uploads = new AtomicLong();

    private MeasurementServer() {
    }

    /** Serves the directory given (the working directory without one) at the port given (8080 without one). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path root = Paths.get(args.length > 1 ? args[1] : ".").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                String method = exchange.getRequestMethod();
                if (method.equals("POST") || method.equals("PUT")) {
                    upload(exchange);
                } else {
                    serve(exchange, root, method.equals("HEAD"));
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Measurement server on http://127.0.0.1:" + port + "/ serving " + root);
    }

    // Reads the whole body, then answers with the server's own headers and no body.
    private static void upload(HttpExchange exchange) throws IOException {
        long received = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream body = exchange.getRequestBody()) {
            for (int n; (n = body.read(buffer)) > 0; ) {
                received += n;
            }
        }
        long id = uploads.incrementAndGet();
        exchange.getResponseHeaders().add("X-Amz-Cf-Pop", "LOCAL-1");
        exchange.getResponseHeaders().add("x-amz-request-id", "local-" + id);
        exchange.getResponseHeaders().add("x-amz-id-2", "received-" + received);
        exchange.getResponseHeaders().add("x-amz-cf-id", "stand-in");
        exchange.sendResponseHeaders(200, -1);
    }

    // A file under the root; anything else is not found. A HEAD gets the status alone.
    private static void serve(HttpExchange exchange, Path root, boolean head) throws IOException {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json" : name.endsWith(".mp4") ? "video/mp4" : "text/plain";
        exchange.getResponseHeaders().add("Content-Type", type);
        if (head) {
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
