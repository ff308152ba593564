/*
 * Stand-in servers for the tests (test code, not part of the app): plain stand-ins of the
 * maker's HTTPS hosts (trading.example, trading-api.example, service.example, backend.example,
 * rates.example) on 127.0.0.1:443 (com.sun.net.httpserver.HttpsServer) and of
 * http://steamcommunity.com and steamcommunity-a.akamaihd.net on 127.0.0.1:80 (a plain socket
 * server, see Http.serve), routed by Host header and path, over the state loaded from
 * stubs/data/seed.json. The JVM reaches them through -Djdk.net.hosts.file=stubs/hosts
 * and trusts stubs/tls/standin.jks (pom.xml property standin.args).
 *
 * start() is idempotent; reset() goes back to the seed state; the other static methods are test
 * hooks. Robolectric may load this class once per sandbox class loader: a copy that finds the
 * ports taken by another copy sends its hooks to that one over http://127.0.0.1/__standin/.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServers {

    private static final String PASSWORD = "standin";
    private static final String CONTROL = "/__standin/";

    /** This class loader's servers, or null while they run in another copy (or not at all). */
    private static Servers local;
    private static boolean remote;

    private StandInServers() {
    }

    /** Starts both servers with the seed state unless they already run. */
    public static synchronized void start() {
        if (local != null || remote && ping())
            return;
        try {
            local = new Servers(stubsDir());
            remote = false;
        } catch (BindException e) {
            if (!ping())
                throw new IllegalStateException("ports 80/443 are taken by something else", e);
            remote = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers failed to start", e);
        }
    }

    /** Back to the seed state: sessions, offers, comments, favourites, push queue, 429s. */
    public static void reset() {
        control("reset", null, null);
    }

    /**
     * Signs a seeded user in as login.php?user= does and returns the session id (the PHPSESSID
     * the app stores as its LAST_SESSION_ID).
     */
    public static String signIn(String steamId) {
        return control("signIn", "user", steamId);
    }

    /** The next count steamcommunity.com/market/ calls answer 429 Too Many Requests. */
    public static void tooManyRequests(int count) {
        control("tooManyRequests", "count", String.valueOf(count));
    }

    /** The next count steamcommunity.com/market/ or getInventory.php calls answer the status. */
    public static void failNext(int count, int status) {
        control("failNext", "next", count + "," + status);
    }

    /**
     * Takes the push messages the server queued for a push token (the data maps a
     * RemoteMessage carries: id, commentId, tradeOfferId), oldest first.
     */
    public static List<Map<String, String>> takePushMessages(String token) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(control("takePushMessages", "token", token));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Map<String, String> data = new LinkedHashMap<>();
                for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String key = it.next();
                    data.put(key, o.getString(key));
                }
                list.add(data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** The push token the server keeps for a user (saveToken.php), or null. */
    public static String pushTokenOf(String steamId) {
        String token = control("pushTokenOf", "user", steamId);
        return token.isEmpty() ? null : token;
    }

    // ----- control: runs here, or in the copy that holds the ports

    private static String control(String command, String name, String value) {
        start();
        Servers servers;
        synchronized (StandInServers.class) {
            servers = local;
        }
        if (servers != null)
            return servers.control(command, value);
        try {
            String query = name == null ? "" : "?" + name + "=" + java.net.URLEncoder.encode(value == null ? "" : value, "UTF-8");
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + CONTROL + command + query).openConnection(Proxy.NO_PROXY);
            InputStream in = c.getInputStream();
            String body = new String(Http.readAll(in), StandardCharsets.UTF_8);
            in.close();
            return body;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in control call " + command + " failed", e);
        }
    }

    private static boolean ping() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + CONTROL + "ping").openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }

    /** The stubs folder: beside the trust store named in the JVM's arguments, else ./stubs. */
    private static File stubsDir() {
        String dir = System.getProperty("standin.dir");
        if (dir != null)
            return new File(dir);
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        if (trustStore != null && trustStore.endsWith("standin.jks"))
            return new File(trustStore).getAbsoluteFile().getParentFile().getParentFile();
        return new File("stubs").getAbsoluteFile();
    }

    private static final class Servers {

        private final String seed;
        private final byte[] png;
        private Store store;
        private TradingApi api;
        private SteamCommunity steam;

        Servers(File stubs) throws Exception {
            seed = new String(Files.readAllBytes(new File(stubs, "data/seed.json").toPath()), StandardCharsets.UTF_8);
            png = Files.readAllBytes(new File(stubs, "data/placeholder.png").toPath());
            load();

            KeyStore keyStore = KeyStore.getInstance("JKS");
            FileInputStream in = new FileInputStream(new File(stubs, "tls/standin.jks"));
            try {
                keyStore.load(in, PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            final ServerSocket http = new ServerSocket(80, 50, loopback);
            final HttpsServer https;
            try {
                https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            } catch (IOException e) {
                http.close();
                throw e;
            }
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            https.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    Http.send(ex, answer(Http.Request.of(ex), true));
                }
            });
            https.setExecutor(pool);
            final Http.Handler plain = new Http.Handler() {
                @Override
                public Http.Answer handle(Http.Request r) {
                    return answer(r, false);
                }
            };
            // the dispatcher threads take the daemon flag of the thread that starts them
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    https.start();
                }
            }, "stand-in-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            Thread acceptor = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket socket = http.accept();
                            pool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Http.serve(socket, plain);
                                }
                            });
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }, "stand-in-server-http");
            acceptor.setDaemon(true);
            acceptor.start();
        }

        private synchronized void load() throws Exception {
            store = Store.load(seed);
            api = new TradingApi(store);
            steam = new SteamCommunity(store, png);
        }

        /** secure: from the HTTPS server (the maker's hosts), else from the plain one (Steam). */
        Http.Answer answer(Http.Request r, boolean secure) {
            try {
                if (r.path.startsWith(CONTROL))
                    return Http.text(control(r.path.substring(CONTROL.length()), r.param(firstKey(r))));
                synchronized (this) {
                    if (store.failCount > 0 && (secure ? r.path.endsWith("/getInventory.php") : r.path.startsWith("/market/"))) {
                        store.failCount--;
                        return Http.status(store.failStatus, "Failed as a test asked");
                    }
                    return secure ? api.handle(r) : steam.handle(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return Http.status(500, "Internal error: " + e);
            }
        }

        private static String firstKey(Http.Request r) {
            return r.params.isEmpty() ? "" : r.params.keySet().iterator().next();
        }

        synchronized String control(String command, String value) {
            try {
                switch (command) {
                    case "ping":
                        return "ok";
                    case "reset":
                        load();
                        return "0";
                    case "signIn": {
                        Store.User u = store.findUser(value);
                        if (u == null)
                            throw new IllegalArgumentException("no seeded user " + value);
                        return store.newSession(u);
                    }
                    case "tooManyRequests":
                        store.tooManyRequests = Integer.parseInt(value);
                        return "0";
                    case "failNext":
                        store.failCount = Integer.parseInt(value.split(",")[0]);
                        store.failStatus = Integer.parseInt(value.split(",")[1]);
                        return "0";
                    case "takePushMessages": {
                        JSONArray array = new JSONArray();
                        List<Map<String, String>> queue = store.pushQueue.remove(value);
                        if (queue != null)
                            for (Map<String, String> data : queue)
                                array.put(new JSONObject(data));
                        return array.toString();
                    }
                    case "pushTokenOf": {
                        Store.User u = store.findUser(value);
                        return u == null || u.pushToken == null ? "" : u.pushToken;
                    }
                    default:
                        throw new IllegalArgumentException("unknown control call " + command);
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
