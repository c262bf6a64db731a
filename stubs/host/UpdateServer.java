// Stand-in for the outside web service the update checker asks: a local HTTP server that answers with the version list in a file.
package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

final class UpdateServer {
    /** The file served: the property goingnuclear.updateList, read at each request. */
    static final String LIST = "goingnuclear.updateList";

    private UpdateServer() {}

    /** Starts the server on a free local port; returns its address. */
    static String start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ex -> {
                Path file = Path.of(System.getProperty(LIST, "stubs/host/updates.json"));
                byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
                ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            });
            // Started from a daemon thread, so its dispatcher thread is a daemon too and never holds the JVM open.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
