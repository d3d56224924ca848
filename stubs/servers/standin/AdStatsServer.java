/*
 * Runs one HTTPS server per process: start binds it once, then each call points the volatile
 * folder elsewhere and clears the recorded forms. Handler threads append to those forms, and count
 * scans them by key_code. The trust-store system properties also serve as the server's own key
 * store. A missing file gets a 404 with no body.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the ad service at https://www.adstats.example/ (an ad service, not rebuilt): HTTPS
 * on 127.0.0.1:443 with the self-signed certificate of stubs/adstats.p12 (the trust store named by
 * javax.net.ssl.trustStore). POST /GetAds answers the folder's ads.json, GET /images/NAME its
 * images/NAME, and POST /RegisterStatistics keeps and prints each form and answers 200.
 */
public class AdStatsServer {
    private static AdStatsServer running;

    /** The folder that is served; a test may point it elsewhere. */
    public volatile File folder;
    /** The statistics forms received, in order. */
    public final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();

    /** Starts the server once per process and serves the folder. */
    public static synchronized AdStatsServer start(File folder) throws Exception {
        if (running == null) {
            running = new AdStatsServer();
            running.listen();
        }
        running.folder = folder;
        running.forms.clear();
        return running;
    }

    private void listen() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/GetAds", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getRequestBody().readAllBytes();
                answerFile(exchange, new File(folder, "ads.json"));
            }
        });
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/images/".length());
                answerFile(exchange, new File(folder, "images/" + name));
            }
        });
        server.createContext("/RegisterStatistics", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : body.split("&")) {
                    String[] parts = pair.split("=", 2);
                    if (parts.length == 2) {
                        form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
                    }
                }
                forms.add(form);
                System.out.println("RegisterStatistics " + form);
                answer(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    private static void answerFile(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            answer(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The forms received so far whose key_code is the given one. */
    public int count(String keyCode) {
        int count = 0;
        for (Map<String, String> form : forms) {
            if (keyCode.equals(form.get("key_code"))) {
                count++;
            }
        }
        return count;
    }
}
