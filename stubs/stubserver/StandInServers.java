/*
 * Starts the stand-in servers that replace the game's and the SDK's back ends, which can't be
 * had here. They share one com.sun.net.httpserver server on 127.0.0.1, on a free port; each
 * stand-in registers its own paths.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;

public class StandInServers {

    private static HttpServer sServer = null;

    /** Starts the servers once and returns their address as "127.0.0.1:port". */
    public static synchronized String start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            AccountServer.register(sServer);
            GameServer.register(sServer);
            MapServer.register(sServer);
            AdServer.register(sServer);
            UpdateServer.register(sServer);
            PayServer.register(sServer);
            CoinServer.register(sServer);
            // a thread a request: the pay service asks the account service while it answers
            sServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            sServer.start();
        }
        return "127.0.0.1:" + sServer.getAddress().getPort();
    }

    /** A request's or an answer's body as UTF-8 text. */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /** Adds the name=value pairs of a query or a form body to p, and gives p. */
    static Map<String, String> decode(String text, Map<String, String> p) throws IOException {
        if (text == null || text.length() == 0) {
            return p;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
