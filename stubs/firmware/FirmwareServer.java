package firmware;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the GARDIA firmware server: serves the files under stubs/firmware (release.ini and
 * the firmware it names, in /device/gardia and /device/gardia_acme) over HTTP on this machine's
 * loopback, with the JDK's HTTP server. The app reaches it through the "gardia.ota.server"
 * setting. Run alone: java stubs/firmware/FirmwareServer.java [port]
 */
public final class FirmwareServer {

    private final HttpServer server;

    private FirmwareServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the folder on the given loopback port until stop(). */
    public static FirmwareServer start(int port, Path root) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Path base = root.toAbsolutePath().normalize();
        server.createContext("/", exchange -> {
            Path file = base.resolve(URI.create(exchange.getRequestURI().getPath()).getPath().substring(1)).normalize();
            boolean found = file.startsWith(base) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new FirmwareServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8770;
        start(port, Paths.get("stubs/firmware"));
        System.out.println("Firmware server on http://127.0.0.1:" + port);
    }
}
