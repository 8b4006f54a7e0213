// Stand-in for the Tapdaq ad server, which is an ad service and not rebuilt: a small HTTP server
// (the JDK's own) on this machine. It answers the SDK's requests from inventory.tsv beside it and
// serves the solid-colour creative images in images/. Start: TapdaqServer [port] [this folder].
package tapdaqserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;

public class TapdaqServer {
    /** Each request answered: method, URI, Authorization header and body. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "stubs/tapdaqserver"));
        System.out.println("Tapdaq server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Port 0 takes a free one. */
    public static HttpServer start(int port, File folder) throws IOException {
        List<String[]> inventory = new ArrayList<>();
        for (String line : Files.readAllLines(new File(folder, "inventory.tsv").toPath())) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                inventory.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, inventory, folder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> inventory, File folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + authorization + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(request);
        System.out.println("Tapdaq server stand-in: " + request);

        Map<String, String> parameters = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            parameters.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8),
                    nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
        }
        if (path.startsWith("/images/")) {
            File image = new File(folder, path.substring(1));
            if (image.isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
            return;
        }
        if (authorization == null || !authorization.startsWith("Basic ")) {
            send(exchange, 401, "text/plain", new byte[0]);
            return;
        }
        StringJoiner json;
        if (path.endsWith("/blocked_targeting_ids")) {
            json = new StringJoiner(",", "[", "]");
            for (String[] row : inventory) {
                if (row[0].equals("blocked")) {
                    json.add(quote(row[1]));
                }
            }
        } else if (path.endsWith("/queues")) {
            json = new StringJoiner(",", "{", "}");
            for (String creativeType : parameters.getOrDefault("creative_types", "").split(",")) {
                json.add(quote(creativeType) + ":" + quote("queue-" + creativeType));
            }
        } else if (path.endsWith("/adverts")) {
            String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
            StringJoiner adverts = new StringJoiner(",", "{\"adverts\":[", "]}");
            for (String[] row : inventory) {
                if (("queue-" + row[0]).equals(parameters.get("queue_id"))) {
                    adverts.add("{\"creativeType\":" + quote(row[0]) + ",\"creativeId\":" + quote(row[1])
                            + ",\"imageUrl\":" + quote(images + row[2]) + ",\"targetingId\":" + quote(row[3])
                            + ",\"applicationId\":" + quote(row[4]) + ",\"link\":" + quote(row[5])
                            + (row[6].equals("-") ? "" : ",\"subscriptionId\":" + quote(row[6]))
                            + (row[7].equals("-") ? "" : ",\"frequencyCap\":" + row[7]) + "}");
                }
            }
            json = adverts;
        } else if (path.contains("/analytics/") && exchange.getRequestMethod().equals("POST")) {
            json = new StringJoiner(",", "{", "}");
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
