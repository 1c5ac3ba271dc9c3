package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's servers, on this machine only: the image server (pack images under
 * stubs/server/www, for GET and POST), the statistics server (reg.php, sets.php, loc.php,
 * newvers.php), the location lookup (/csv/) and the store page the connection check opens. The
 * game reaches it when the setting mixedpuzzles.server names its address.
 */
public class GameServer {
    public final HttpServer http;
    public final Path root;
    /** The version the statistics server reports as active; above the app's own, an update is offered. */
    public volatile int activeVersion = 1;
    /** The fields code handed out for the location lookup, or -1 to skip it. */
    public volatile int ipApiFields = -1;
    /** Every request received, as "METHOD path body", for a test to read. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> installs = Collections.synchronizedSet(new HashSet<>());

    public GameServer(Path root) throws IOException {
        this.root = root;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port that serves stubs/server/www. */
    public static GameServer start() throws IOException {
        return new GameServer(Paths.get("stubs/server/www"));
    }

    /** The address to put in the mixedpuzzles.server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + path + " " + (query != null ? query : body));
        Map<String, String> params = parse(query != null ? query : body);
        if (path.endsWith("/reg.php")) {
            String id = Long.toHexString(System.nanoTime()) + installs.size();
            installs.add(id);
            reply(ex, 200, ("INSTID#" + id + "#INSTID").getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/sets.php")) {
            if (!installs.contains(params.get("instId"))) {
                reply(ex, 403, new byte[0]);
                return;
            }
            String answer = "ACTVRS#" + activeVersion + "#ACTVRS";
            if (ipApiFields != -1) answer += " IPAPI#" + ipApiFields + "#IPAPI";
            reply(ex, 200, answer.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/csv")) {
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            reply(ex, 200, ("success," + ip).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/newvers.php")) {
            // The play-time statistics are taken; the answer confirms them.
            reply(ex, 200, "SSOK#1#SSOK".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".php")) {
            reply(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/") || path.isEmpty()) {
            reply(ex, 200, "<html>store</html>".getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = root.resolve(path.substring(1));
            if (Files.isRegularFile(file)) {
                reply(ex, 200, Files.readAllBytes(file));
            } else {
                reply(ex, 404, new byte[0]);
            }
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
