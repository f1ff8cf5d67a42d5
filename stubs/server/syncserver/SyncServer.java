// Stand-in for the game's sync server (a game's server, not rebuilt): a small HTTPS server on
// this machine that answers the app's JSON requests at /memospeed/game. The hosts file named by
// -Djdk.net.hosts.file points www.sync-server.example here; its certificate is the trust store's.
// Every answer is computed from what the app sent.
package syncserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import java.awt.image.BufferedImage;

import org.json.JSONException;
import org.json.JSONObject;

public final class SyncServer {
    private static HttpsServer server;

    /** Device id to its current label; a null label is a logged-out device. */
    private static final Map<Long, String> labels = new HashMap<>();
    /** Game key to the chronos sent for it. */
    private static final Map<Integer, List<Long>> chronos = new HashMap<>();
    private static long nextDeviceId = 1;

    /** Starts the server once per process, on port 443 of this machine. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        } catch (BindException e) {
            // Another copy of this class, in another class loader of this process, serves already.
            server = null;
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/memospeed/game", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            byte[] answer;
            int code = 200;
            try {
                answer = answer(new JSONObject(body.toString("UTF-8"))).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                code = 400;
                answer = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    static synchronized JSONObject answer(JSONObject request) throws Exception {
        String action = request.getString("ltzsd");
        switch (action) {
            case "bxxpu": {
                long id = nextDeviceId++;
                String label = newText();
                labels.put(id, label);
                return new JSONObject().put("devnz", id).put("pcykk", newText()).put("blvqn", label);
            }
            case "twlkc": {
                long id = request.getLong("devnz");
                if (!labels.containsKey(id)) {
                    return status("vaaff");
                }
                String label = newText();
                labels.put(id, label);
                return status("jvcar", "blvqn", label);
            }
            case "vrcqq": {
                long id = request.getLong("devnz");
                String label = labels.get(id);
                if (label == null || !label.equals(request.optString("blvqn", null))) {
                    return status("vaaff");
                }
                List<Long> held = chronos.computeIfAbsent(request.getInt("jbzit"), key -> new ArrayList<>());
                if (request.has("cdpix")) {
                    held.add(request.getLong("cdpix"));
                }
                long sum = 0;
                long best = 0;
                for (long chrono : held) {
                    sum += chrono;
                    best = best == 0 ? chrono : Math.min(best, chrono);
                }
                JSONObject answer = status("jvcar", "opfiu", held.isEmpty() ? 0 : sum / held.size());
                answer.getJSONObject("hkowh").put("xpdrj", best).put("lzohf", held.size());
                return answer;
            }
            case "fmwzh": {
                long id = request.getLong("devnz");
                if (labels.containsKey(id)) {
                    labels.put(id, null);
                }
                return status("jvcar");
            }
            case "ovyam":
                return status(labels.containsKey(request.getLong("devnz")) ? "jvcar" : "vaaff");
            case "tnikf": {
                long id = request.getLong("ywsmp");
                String link = "https://www.gamesite.example/ads/" + id + "?from=memospeed";
                JSONObject answer = status("jvcar", "jhcfp", id);
                answer.getJSONObject("hkowh").put("kgghw", request.getString("cfrsx"))
                        .put("abxru", URLEncoder.encode(link, "UTF-8"))
                        .put("dqesi", Base64.getEncoder().encodeToString(solidPng(id)));
                return answer;
            }
            default:
                throw new JSONException("unknown request " + action);
        }
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("hkowh", new JSONObject().put("qronc", status));
    }

    private static JSONObject status(String status, String key, Object value) throws JSONException {
        JSONObject answer = status(status);
        answer.getJSONObject("hkowh").put(key, value);
        return answer;
    }

    private static String newText() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    /** A 32x32 image of one colour, chosen by the record id. */
    private static byte[] solidPng(long id) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((id % 12) / 12f, 0.8f, 0.9f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
