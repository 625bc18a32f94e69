package configserver;

import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's config server, on this machine's loopback: GET /gamec answers
 * {"code":0,"data":{"log":<log>}}, "open" turning the SDK's logging on.
 */
public class ConfigServer {

    public static HttpServer start(int port, String log) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gamec", exchange -> {
            Log.i("ConfigServer", exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = ("{\"code\":0,\"data\":{\"log\":\"" + log + "\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
