package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the game operator's HTTP server, which can't be had, on this machine only
 * (127.0.0.1). It answers plain requests and, as an HTTP proxy, absolute-URI requests, so a JVM
 * started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT reaches it under the fixed host
 * of AppConfig. Requests are told apart by their path, whatever the host:
 * - .../certification.do (membership check): a licence service, so it always refuses, with an
 *   error code (100 and up) that CertificationCheck reads as a refusal;
 * - .../bin/res/NAME (additional data): the chunk NAME from the data folder (the chunks that the
 *   JAR's /f1 names; F-files as ResourceLoader2 and AppHost read them);
 * - any other path with mode=0..4 (ranking upload, PuyoDataLoader): stores the uploaded records
 *   and answers code 0, the date, then for mode 0 the number of entrants, of those who cleared
 *   with every character and of those who cleared every character this player can use, or for
 *   modes 1-4 per table the rank of the sent score among the stored ones, the number of stored
 *   scores, the score and the character; a request it can't read gets code 101 and a message.
 * Properties: standin.port (default 8765), standin.data (default stubs/server/data, looked up
 * from the working folder and the folders above the class files). The stored ranking lasts as
 * long as the server runs.
 */
public final class StandInServer {
    private static final String[] TABLES = { "puyo", "puyo2", "puyof" };
    // the fields sent per table: character, score, then three more (mode 1; modes 2-3; mode 4)
    private static final String[][] KEYS = { { "ch", "sc", "rl", "mc", "tm" }, { "uc", "sc", "lv", "pt", "tm" },
            { "uc", "sc", "lv", "cp", "tm" } };

    private static HttpServer server;
    private static ExecutorService pool;
    private static File dataDir;
    // mode 0: int[22] first keys per entrant; modes 1-4: three lists of scores, one per table
    private static List entrants;
    private static List[][] scores;

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8765).intValue();
        port = start(port);
        System.out.println("StandInServer on 127.0.0.1:" + port + ", data " + dataDir);
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with an empty ranking; returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        dataDir = findDataDir();
        entrants = new ArrayList();
        scores = new List[5][3];
        for (int m = 1; m < 5; m++) {
            for (int t = 0; t < 3; t++) {
                scores[m][t] = new ArrayList();
            }
        }
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }
        });
        s.setExecutor(pool);
        s.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        s.start();
        server = s;
        return s.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
            pool = null;
        }
    }

    private static File findDataDir() {
        String name = System.getProperty("standin.data");
        if (name != null) {
            return new File(name);
        }
        File dir = new File("stubs/server/data");
        if (dir.isDirectory()) {
            return dir.getAbsoluteFile();
        }
        try {
            File base = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; base != null; base = base.getParentFile()) {
                dir = new File(base, "stubs/server/data");
                if (dir.isDirectory()) {
                    return dir;
                }
            }
        } catch (Exception e) {
        }
        return new File("stubs/server/data").getAbsoluteFile();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int code = 404;
        byte[] body = "not found".getBytes("US-ASCII");
        String type = "text/plain";
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (path.endsWith("/certification.do")) {
                code = 200;
                body = "100,Membership could not be confirmed.".getBytes("US-ASCII");
            } else if (path.indexOf("/bin/res/") >= 0) {
                byte[] chunk = readChunk(path.substring(path.lastIndexOf('/') + 1));
                if (chunk != null) {
                    code = 200;
                    body = chunk;
                    type = "application/octet-stream";
                }
            } else {
                Map query = parseQuery(uri.getRawQuery());
                if (query.containsKey("mode")) {
                    code = 200;
                    body = ranking(query).getBytes("US-ASCII");
                }
            }
        } catch (Exception e) {
            code = 500;
            body = "error".getBytes("US-ASCII");
        }
        System.out.println("standin: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readChunk(String name) throws IOException {
        if (name.length() == 0 || name.charAt(0) == '.') {
            return null;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-')) {
                return null;
            }
        }
        File file = new File(dataDir, name);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
        } finally {
            in.close();
        }
        return data;
    }

    private static Map parseQuery(String raw) throws IOException {
        Map map = new HashMap();
        if (raw == null) {
            return map;
        }
        String[] pairs = raw.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static long number(Map query, String key) {
        String value = (String) query.get(key);
        if (value == null) {
            throw new IllegalArgumentException(key);
        }
        return Long.parseLong(value.trim());
    }

    private static int clamp(long value) {
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) value;
    }

    private static synchronized String ranking(Map query) {
        Calendar now = Calendar.getInstance();
        String date = now.get(Calendar.YEAR) + "," + (now.get(Calendar.MONTH) + 1) + "," + now.get(Calendar.DAY_OF_MONTH);
        try {
            int mode = (int) number(query, "mode");
            number(query, "ver");
            if (mode == 0) {
                int[] firsts = new int[22];
                for (int i = 0; i < 22; i++) {
                    String value = (String) query.get("chcl" + i);
                    int slash = value == null ? -1 : value.indexOf('/');
                    if (slash < 0) {
                        throw new IllegalArgumentException("chcl" + i);
                    }
                    firsts[i] = Integer.parseInt(value.substring(0, slash).trim());
                    Integer.parseInt(value.substring(slash + 1).trim());
                }
                entrants.add(firsts);
                int all = 0;
                int likeYou = 0;
                for (int e = 0; e < entrants.size(); e++) {
                    int[] other = (int[]) entrants.get(e);
                    boolean clearedAll = true;
                    boolean clearedYours = true;
                    for (int i = 0; i < 22; i++) {
                        if (other[i] < 0) {
                            clearedAll = false;
                            if (firsts[i] != -2) {
                                clearedYours = false;
                            }
                        }
                    }
                    all += clearedAll ? 1 : 0;
                    likeYou += clearedYours ? 1 : 0;
                }
                return "0," + date + "," + entrants.size() + "," + all + "," + likeYou;
            }
            if (mode < 1 || mode > 4) {
                throw new IllegalArgumentException("mode");
            }
            String[] keys = KEYS[mode == 1 ? 0 : mode == 4 ? 2 : 1];
            long[][] sent = new long[3][keys.length];
            for (int t = 0; t < 3; t++) {
                for (int k = 0; k < keys.length; k++) {
                    sent[t][k] = mode == 1 ? number(query, TABLES[t] + keys[k]) : number(query, keys[k] + t);
                }
            }
            StringBuffer answer = new StringBuffer("0,").append(date);
            for (int t = 0; t < 3; t++) {
                List list = scores[mode][t];
                list.add(Long.valueOf(sent[t][1]));
                int rank = 1;
                for (int i = 0; i < list.size(); i++) {
                    if (((Long) list.get(i)).longValue() > sent[t][1]) {
                        rank++;
                    }
                }
                answer.append(',').append(rank).append(',').append(list.size())
                        .append(',').append(clamp(sent[t][1])).append(',').append(clamp(sent[t][0]));
            }
            return answer.toString();
        } catch (RuntimeException e) {
            return "101,The ranking data could not be read./Please try again later.";
        }
    }
}
