// Stand-in for the gas analyser: serves the snapshot in a JSON file over HTTP on this machine,
// with timeStamp set to the time of each request.
// Run: java stubs/DeviceStub.java [stubs/device.json] [port, default 55000]
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class DeviceStub {
    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "stubs/device.json";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 55000;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)
                    .replaceFirst("\"timeStamp\"\\s*:\\s*\"[^\"]*\"", "\"timeStamp\": \"" + now + "\"");
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("device stand-in serving " + file + " on port " + port);
    }
}
