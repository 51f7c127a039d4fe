// Stand-in for the app's servers (host ads.example), reached as the JVM's http proxy: it serves the files
// under stubs/server/data by the request's path and logs every call; a path ending in "report" is a report.
// Run it alone with: java stubs/server/adserver/AdServer.java PORT
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
    /** every request's path and query, in the order they came */
    public static final List<String> log = new CopyOnWriteArrayList<String>();
    private static final File DATA = new File("stubs/server/data");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        log.add(query == null ? path : path + "?" + query);
        System.out.println("ad server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        File file = new File(DATA, path);
        byte[] body = path.endsWith("report") ? "ok".getBytes("UTF-8")
                : file.isFile() && !path.contains("..") ? Files.readAllBytes(file.toPath()) : null;
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("ad server on port " + server.getAddress().getPort());
    }
}
