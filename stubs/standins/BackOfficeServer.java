/*
 * Stand-in for the back-office server that the catalogue sync asks for
 * http://HOST:9095/items/list. It answers that path with the bytes of the catalogue JSON file
 * named on its command line, read again on each request, and any other path with 404.
 * Start: java stubs/standins/BackOfficeServer.java stubs/catalogue.json
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class BackOfficeServer {

    public static final int PORT = 9095;

    /**
     * Starts the server on 127.0.0.1:9095; stop it with stop(0).
     */
    public static HttpServer start(Path file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> answer(exchange, file));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path file) throws IOException {
        if ("/items/list".equals(exchange.getRequestURI().getPath())) {
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args[0]);
        start(file);
        System.out.println("Serving " + file + " on http://127.0.0.1:" + PORT + "/items/list");
    }
}
