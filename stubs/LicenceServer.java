// Stand-in for the carrier's licence server, which is outside code and not rebuilt here. It
// answers every subscription check with a refusal, so no phone ever passes the check through it.
// Start it on this machine with: java stubs/LicenceServer.java [port]   (port 8765 by default)
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class LicenceServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] reply = "return=1;msg=This phone has no subscription;".getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        System.out.println("licence stand-in refusing checks on port " + port);
    }
}
