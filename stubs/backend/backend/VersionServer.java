// Stand-in for the app's backend (not reachable here): see the README.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Answers GET /api/version/last on this machine with the newest (highest code) version record of
 * a JSON array read from the data file at each request; an empty array gives an empty body, and a
 * data file that can't be read gives a 500.
 * Run: VersionServer PORT DATA_FILE
 */
public final class VersionServer {
    private final HttpServer server;

    public VersionServer(int port, Path dataFile) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/version/last", exchange -> {
            int status = 200;
            byte[] body;
            try {
                body = newest(dataFile).getBytes(StandardCharsets.UTF_8);
            } catch (IOException | RuntimeException e) {
                status = 500;
                body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String newest(Path dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
        JsonArray records = new JsonParser().parse(text).getAsJsonArray();
        JsonElement newest = null;
        for (JsonElement record : records) {
            if (newest == null || code(record) > code(newest)) {
                newest = record;
            }
        }
        return newest == null ? "" : newest.toString();
    }

    private static int code(JsonElement record) {
        return record.getAsJsonObject().get("code").getAsInt();
    }

    public static void main(String[] args) throws IOException {
        new VersionServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("serving http://127.0.0.1:" + args[0] + "/api/version/last from " + args[1]);
    }
}
