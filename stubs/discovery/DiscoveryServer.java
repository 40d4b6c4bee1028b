// Stand-in for the discovery service. It answers each query with the entry of an entries file
// (category/subtype=<JSON object>) under the query's category and subtype, 404 where there is none.
// Run: java stubs/discovery/DiscoveryServer.java [port] [entries file]
package discovery;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DiscoveryServer {
    public static HttpServer start(int port, String entries_file) throws IOException {
        Properties entries = new Properties();
        try (Reader in = new FileReader(entries_file, StandardCharsets.UTF_8)) {
            entries.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
            String entry = entries.getProperty(query.get("category") + "/" + query.get("subtype"));
            byte[] body = (entry == null ? "no entry" : entry).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(entry == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        start(port, args.length > 1 ? args[1] : "stubs/discovery/discovery.properties");
        System.out.println("Discovery stand-in on http://localhost:" + port + "/");
    }
}
