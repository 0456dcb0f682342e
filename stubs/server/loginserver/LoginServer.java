package loginserver;

import com.lorvevio.chuangqi.api.GameApiHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for the game's login server, which is not part of this project. It listens on a free
 * loopback port and is reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the
 * app's URLs for login.example and login-backup.example stay as they are.
 * - .../Home/Login/login checks the sign, the MD5 of key=value for the keys that LOGIN_PARAM
 *   lists, in its order, joined with &, then its salt; it answers code 0 and the sid, or code 1.
 * - any other path is a file from the folder it is given, or 404.
 * A host in downHosts answers 503 to everything.
 */
public class LoginServer {
    public final Set<String> downHosts = new HashSet<>();
    public String salt;
    private final String[] signKeys;
    private final File files;
    private final HttpServer server;

    public LoginServer(File files) throws IOException {
        this.files = files;
        String[] params = GameApiHelper.LOGIN_PARAM.split("&");
        signKeys = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            signKeys[i] = params[i].substring(0, params[i].indexOf('='));
        }
        salt = GameApiHelper.LOGIN_PARAM.substring(GameApiHelper.LOGIN_PARAM.lastIndexOf("$s") + 2);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (downHosts.contains(exchange.getRequestHeaders().getFirst("Host"))) {
            status = 503;
            body = "down".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/Home/Login/login")) {
            body = login(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(files, path);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        System.out.println("LoginServer: " + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String login(Map<String, String> query) {
        StringBuilder text = new StringBuilder();
        for (String key : signKeys) {
            text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(query.getOrDefault(key, ""));
        }
        text.append(salt);
        Map<String, Object> answer = new HashMap<>();
        if (md5(text.toString()).equals(query.get("sign"))) {
            answer.put("code", 0);
            answer.put("sid", query.get("sid"));
        } else {
            answer.put("code", 1);
            answer.put("msg", "sign error");
        }
        return new JSONObject(answer).toString();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
