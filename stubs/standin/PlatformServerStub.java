package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game platform server (https://api.game-platform.example), on this machine:
 * the hosts file stubs/hosts, given to the JVM as -Djdk.net.hosts.file, points the host here, and
 * the self-signed certificate that the build makes (-Dstub.keystore) is also the trust store. It
 * keeps each createlog form it receives and serves a small file as the service installer.
 */
public final class PlatformServerStub {
    public static final byte[] INSTALLER = "stand-in installer".getBytes(StandardCharsets.UTF_8);
    /** The createlog forms, in order of arrival. */
    public static final BlockingQueue<Map<String, String>> logs = new LinkedBlockingQueue<Map<String, String>>();
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(System.getProperty("stub.keystore")), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/game/log/createlog", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<String, String>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                logs.add(form);
                boolean signed = form.get("sign") != null && !form.get("sign").isEmpty();
                respond(exchange, (signed ? "{\"code\":200}" : "{\"code\":400,\"message\":\"no sign\"}").getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/game/service/installer.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange, INSTALLER);
            }
        });
        server.start();
    }

    private static void respond(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
