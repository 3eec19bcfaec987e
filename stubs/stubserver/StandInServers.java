/*
 * Starts the stand-in servers that replace the game's and the SDK's back ends, which can't be
 * had here. They share one com.sun.net.httpserver server on 127.0.0.1, on a free port; each
 * stand-in registers its own paths.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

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
}
