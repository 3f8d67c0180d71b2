// Stand-in for the mobile-OA server, for the start and the tests on this machine: HTTP GET and
// HEAD from a folder of files (404 when one is missing), and the push port 2196, where each
// device's first line is read and each pushed line goes to every connected device.
package oaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OaServer {

    public static final int HTTP_PORT = 8096;
    public static final int PUSH_PORT = 2196;

    private static OaServer running;

    /** The served folder: stubs/oaserver/www as the build copies it. */
    public final File root = new File("target/test-classes/www");
    /** The first line each device sent, in the order they connected. */
    public final List<String> devices = new CopyOnWriteArrayList<>();
    private final List<Socket> links = new CopyOnWriteArrayList<>();

    /** Starts the server on this machine's loopback address, once. */
    public static synchronized OaServer start() throws IOException {
        if (running == null) {
            running = new OaServer();
        }
        return running;
    }

    private OaServer() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        http.createContext("/", this::serve);
        http.start();
        ServerSocket push = new ServerSocket(PUSH_PORT, 50, loopback);
        Thread accepter = new Thread(() -> accept(push), "oa-push");
        accepter.setDaemon(true);
        accepter.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                exchange.getResponseBody().write(body);
            }
        }
        exchange.close();
    }

    private void accept(ServerSocket push) {
        while (true) {
            try {
                Socket link = push.accept();
                devices.add(new BufferedReader(new InputStreamReader(link.getInputStream(),
                        StandardCharsets.UTF_8)).readLine());
                links.add(link);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Sends the line to every connected device; a device whose link is gone is dropped. */
    public void push(String line) {
        for (Socket link : links) {
            try {
                OutputStream out = link.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                links.remove(link);
            }
        }
    }
}
