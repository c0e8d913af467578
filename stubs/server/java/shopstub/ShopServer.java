// Stand-in for the web shop's mobile API server behind the app's .../kancart/index.php URLs: one process
// on 127.0.0.1 ports 80 (http) and 443 (https) for every host name of stubs/hosts, routing on `method`.
// Usage: java -cp <classpath with Gson> shopstub.ShopServer <dataDir=stubs/server> <workDir=target/stub-server>
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    static final String PASSWORD = "changeit";

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]).toAbsolutePath(), work = Paths.get(args[1]).toAbsolutePath();
        Store store = new Store(data.resolve("catalog.json"));
        Path images = data.resolve("images");
        HttpHandler handler = ex -> handle(ex, store, images);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        Files.createDirectories(work);
        https.setHttpsConfigurator(new HttpsConfigurator(certificate(work, hosts(data.resolveSibling("hosts")))));
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", handler);
            s.start();
        }
        System.out.println("shop server ready");
    }

    /** The host names of the hosts file (every name after the address on each line). */
    static List<String> hosts(Path file) throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            names.addAll(Arrays.asList(f).subList(1, f.length));
        }
        return names;
    }

    /** Makes a self-signed certificate for the names, writes workDir/truststore.jks for the app's JVM. */
    static SSLContext certificate(Path work, List<String> names) throws Exception {
        Path keys = work.resolve("server.p12"), cert = work.resolve("server.cer"), trust = work.resolve("truststore.jks");
        for (Path f : new Path[] {keys, cert, trust}) Files.deleteIfExists(f);
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String n : names) san.append(",dns:").append(n);
        keytool("-genkeypair", "-alias", "shop", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=shopstub", "-ext", san, "-storetype", "PKCS12",
                "-keystore", keys, "-storepass", PASSWORD);
        keytool("-exportcert", "-alias", "shop", "-keystore", keys, "-storepass", PASSWORD, "-file", cert);
        keytool("-importcert", "-noprompt", "-alias", "shop", "-file", cert, "-storetype", "JKS",
                "-keystore", trust, "-storepass", PASSWORD);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    static void keytool(Object... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString());
        for (Object a : args) cmd.add(a.toString());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
    }

    /** GET /images/x.png serves a file of stubs/server/images; anything else is an API call. */
    static void handle(HttpExchange ex, Store store, Path images) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/images/")) {
            Path f = images.resolve(path.substring(8));
            if (!Files.isRegularFile(f)) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            body = Files.readAllBytes(f);
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            Map<String, String> params = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            form(new String(ex.getRequestBody().readAllBytes(), UTF_8), params);
            synchronized (store) {
                body = store.call(params).toString().getBytes(UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Decodes a form-urlencoded string. */
    static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
    }
}
