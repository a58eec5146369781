/*
 * Stand-in for the shop's server, which can't be had here: an HTTPS server on localhost:8443 (the
 * app's BaseURL) that answers the app's routes from the state kept by Shop. Transport only: it decodes
 * the query and the form body and hands both to Shop.
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {

    public static final int PORT = 8443;
    private static final char[] KEYSTORE_PASSWORD = "localhost".toCharArray();

    private final HttpsServer server;
    private final Shop shop;

    private ShopServer(HttpsServer server, Shop shop) {
        this.server = server;
        this.shop = shop;
    }

    /** Starts a server on localhost:8443 with state fresh from stubs/server/data.json. */
    public static ShopServer start() throws Exception {
        File dir = new File(System.getProperty("shop.dir", "stubs/server"));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "localhost.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ShopServer shopServer = new ShopServer(server, new Shop(dir));
        server.createContext("/", shopServer::handle);
        server.start();
        return shopServer;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) {
        try {
            Map<String, String> params = new LinkedHashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null)
                for (String pair : query.split("&"))
                    put(params, pair);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!body.isEmpty())
                for (String pair : body.split("&"))
                    put(params, pair);

            Shop.Reply reply = shop.answer(exchange.getRequestURI().getPath(), params);
            System.out.println("[server] " + exchange.getRequestURI().getPath() + " " + params.getOrDefault("route", "") + " -> " + reply.status);
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            exchange.getResponseBody().write(reply.body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** Form decoding; the app's unencoded Base64 values get their '+' back in Shop.b64. */
    private static void put(Map<String, String> params, String pair) {
        int eq = pair.indexOf('=');
        String key = eq < 0 ? pair : pair.substring(0, eq);
        String value = eq < 0 ? "" : pair.substring(eq + 1);
        params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("shop server on https://localhost:" + PORT + "/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
