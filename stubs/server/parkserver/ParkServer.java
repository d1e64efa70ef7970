// Stands in for the park's server: every host the app calls (reached through the JVM's http.proxyHost/Port, and for
// https through https.proxyHost/Port, whose CONNECT tunnels end at a TLS server with a self-signed certificate for the
// app's https hosts, so the host is ignored and requests are routed by the path after /park/public/). Users, store,
// tours, books, purchases, transactions, support and pictures are held in memory, seeded from seed.json beside this
// class. It never activates a user or credits a balance (that is the payment service's part): tests do it through
// setActive/setBalance.
package parkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Answers each request through handle, which, under the instance lock, logs URIs that came over
 * plain http and routes by path: outside /park/public/ a bare page, NEEDS_TOKEN paths without a
 * token from authenticate in the query a 401, POSTs by exact path, other methods by path pattern,
 * anything else from uploads or classpath resources, and any exception from routing a 400.
 * Handlers change the JSON loaded from seed.json in place and page lists newest first, 18 rows to
 * a page. Both servers and the CONNECT relay share one thread pool, which stop ends.
 */
public class ParkServer implements HttpHandler {

    private static final int PAGE = 18;
    private static final String ROOT = "/park/public/";
    private static final String HOSTS = "dns:www.park-server.example,dns:www.park-service.example,dns:www.parkapp.example,"
            + "dns:www.content-host.example,dns:www.park-backend.example,dns:www.tourserver.example,"
            + "dns:www.parkportal.example,dns:www.appserver.example,dns:www.shop-server.example,dns:www.childpark.example,dns:api.example";
    private static final char[] PASS = "parkserver".toCharArray();
    private static final Pattern NEEDS_TOKEN =
            Pattern.compile("api/(get/all/.*|get/store/.*|get/tour/.*|get/user/.*|get/book(/.*)?|buy/.*|change/pass|user/get/.*|update/user)");

    private final JSONObject db;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final HttpServer server;
    private final HttpsServer tls;
    private final ServerSocket tunnels;
    private final X509Certificate certificate;
    private final List<String> plain = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private int uploads;

    private ParkServer() throws Exception {
        try (InputStream in = ParkServer.class.getResourceAsStream("seed.json")) {
            db = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
        KeyStore keys = selfSigned();
        certificate = (X509Certificate) keys.getCertificate("park");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                // TLS 1.2, as the uploads' client library does not finish a TLS 1.3 handshake
                SSLParameters tls12 = ssl.getDefaultSSLParameters();
                tls12.setProtocols(new String[]{"TLSv1.2"});
                params.setSSLParameters(tls12);
            }
        });
        tls.createContext("/", this);
        tls.setExecutor(executor);
        tls.start();
        tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::tunnel);
    }

    /** A key and a self-signed certificate for the app's https hosts, made by the JDK's keytool. */
    private static KeyStore selfSigned() throws Exception {
        File file = File.createTempFile("parkserver", ".p12");
        file.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASS), "-alias", "park",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=park server stand-in",
                "-ext", "SAN=" + HOSTS).redirectErrorStream(true).start();
        String said = utf8(readAll(keytool.getInputStream()));
        if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + said);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, PASS);
        }
        file.delete();
        return ks;
    }

    /** The proxy's side for https: each CONNECT, whatever host it names, is joined to the TLS server. */
    private void tunnel() {
        while (true) {
            try {
                Socket client = tunnels.accept();
                executor.execute(() -> connect(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connect(Socket client) {
        try {
            InputStream in = client.getInputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int c = in.read();
                if (c < 0) throw new IOException("closed before the CONNECT ended");
                last = last << 8 | c;
            }
            Socket upstream = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort());
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            executor.execute(() -> pipe(upstream, client));
            pipe(client, upstream);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = from.getInputStream().read(buf)) >= 0; ) to.getOutputStream().write(buf, 0, n);
        } catch (IOException ignored) {
            // either end closed
        }
        close(from);
        close(to);
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Starts a server on a free loopback port, seeded afresh. */
    public static ParkServer start() {
        try {
            return new ParkServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The port of the plain http proxy. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** The port of the https proxy, which takes CONNECT. */
    public int tlsProxyPort() {
        return tunnels.getLocalPort();
    }

    /** The certificate that the TLS server shows, for the client to trust. */
    public X509Certificate certificate() {
        return certificate;
    }

    /** The requests that came in the clear since the last call, as their URIs. */
    public synchronized List<String> takePlainRequests() {
        List<String> taken = new ArrayList<>(plain);
        plain.clear();
        return taken;
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
        close(tunnels);
        executor.shutdownNow();
    }

    /** What the payment service would do after a top-up. */
    public synchronized void setBalance(String email, long amount) {
        set(user(email), "amount", amount);
    }

    /** What the payment service would do after an activation. */
    public synchronized void setActive(String email, boolean active) {
        set(user(email), "is_active", active ? 1 : 0);
    }

    /** The live record of a user (email, password, amount, is_active, picture, profile fields), or null. */
    public synchronized JSONObject user(String email) {
        return first(rows("users", u -> u.optString("email").equals(email), u -> u));
    }

    /** The live record of the newest product with that name (approved, amount, price, seller_id, pic), or null. */
    public synchronized JSONObject product(String name) {
        return first(rows("products", p -> p.optString("name").equals(name), p -> p));
    }

    /** The bytes served at a path under /park/public/ (an uploaded or seed file), or null. */
    public synchronized byte[] file(String path) throws IOException {
        if (files.containsKey(path)) return files.get(path);
        try (InputStream in = path.contains("..") ? null : ParkServer.class.getResourceAsStream(path)) {
            return in == null ? null : readAll(in);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        Reply r;
        try {
            synchronized (this) {
                if (!(ex instanceof HttpsExchange)) plain.add(ex.getRequestURI().toString());
                r = route(ex.getRequestMethod(), path, query(ex.getRequestURI().getRawQuery()), body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = json(400, new JSONObject());
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        if (r.code == 401) ex.getResponseHeaders().set("WWW-Authenticate", "Token realm=\"park\"");
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        ex.getResponseBody().write(r.body);
        ex.close();
    }

    private Reply route(String method, String path, Map<String, String> q, byte[] body, String type) throws Exception {
        if (!path.startsWith(ROOT)) return html(200, path, "");
        String p = path.substring(ROOT.length());
        JSONObject me = tokens.get(q.get("token"));
        if (me == null && NEEDS_TOKEN.matcher(p).matches()) return json(401, new JSONObject());
        String[] m;
        if (method.equals("POST")) {
            switch (p) {
                case "api/authenticate": return authenticate(new JSONObject(utf8(body)));
                case "api/register": return register(new JSONObject(utf8(body)));
                case "api/forgot/pass": return forgotPass(new JSONObject(utf8(body)).optString("email"));
                case "api/change/pass":
                    set(me, "password", new JSONObject(utf8(body)).getString("password"));
                    return ok();
                case "api/update/user": return updateUser(multipart(body, type));
                case "api/shop/add/new": return addProduct(multipart(body, type));
                case "api/request/new": return newRequest(new JSONObject(utf8(body)));
                default: return json(404, new JSONObject());
            }
        }
        if ((m = match("api/user/get/(\\d+)", p)) != null) return profile(byId("users", m[1]));
        if (p.equals("api/get/all/store"))
            return paged(rows("products", x -> x.optBoolean("approved"), this::productView), q);
        if ((m = match("api/get/store/(\\d+)", p)) != null) {
            JSONObject x = byId("products", m[1]);
            if (x == null || !x.optBoolean("approved")) return json(404, new JSONObject());
            return json(200, obj("data", new JSONArray().put(productView(x))));
        }
        if (p.equals("api/get/all/tour")) return paged(rows("tours", x -> true, x -> x), q);
        if ((m = match("api/get/tour/(\\d+)", p)) != null) {
            JSONObject x = byId("tours", m[1]);
            return x == null ? json(404, new JSONObject()) : json(200, obj("data", new JSONArray().put(x)));
        }
        if (p.equals("api/get/books")) return paged(rows("books", x -> true, this::bookView), q);
        if (p.equals("api/get/book")) {
            List<JSONObject> mine = rows("books", x -> owns(me, "book", x), this::bookView);
            return mine.isEmpty() ? json(404, new JSONObject()) : json(200, obj("data", new JSONArray(page(mine, q))));
        }
        if ((m = match("api/get/book/section/(\\d+)", p)) != null) return sections(me, byId("books", m[1]));
        if ((m = match("api/get/book/content/(\\d+)", p)) != null) return content(me, m[1]);
        if ((m = match("api/buy/(store|tour|book)/(\\d+)/(\\d+)", p)) != null)
            return buy(m[1], byId(table(m[1]), m[2]), byId("users", m[3]));
        if ((m = match("api/get/user/(buy|charge)/(\\d+)", p)) != null) return transactions(m[1], byId("users", m[2]), q);
        if ((m = match("api/request/user/(\\d+)", p)) != null) {
            String uid = m[1];
            return json(200, obj("data", new JSONArray(page(rows("messages", x -> x.optString("user_id").equals(uid),
                    x -> pick(x, "id", "type", "title", "text", "date")), q))));
        }
        if ((m = match("(getVedu|getCategory|getMessage|getNet|getClub)/(.*)", p)) != null) {
            JSONObject u = tokens.get(m[2]);
            return u == null ? html(401, m[1], "") : html(200, m[1], u.optString("firstname") + " " + u.optString("lastname"));
        }
        byte[] f = file(p);
        return f == null ? json(404, new JSONObject()) : new Reply(200, mime(p), f);
    }

    private Reply authenticate(JSONObject in) {
        JSONObject u = user(in.optString("email"));
        if (u == null || !u.optString("password").equals(in.optString("password"))) return json(401, new JSONObject());
        tokens.values().removeIf(x -> x == u);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return json(200, obj("token", token, "info", obj("id", u.opt("id"), "amount", u.opt("amount"),
                "firstName", u.opt("firstname"), "lastName", u.opt("lastname"), "is_active", u.opt("is_active"))));
    }

    private Reply register(JSONObject in) {
        if (user(in.optString("email")) != null) return json(409, new JSONObject());
        db.optJSONArray("users").put(obj("id", nextId("users", "id"), "email", in.optString("email"),
                "password", in.optString("password"), "firstname", in.optString("firstName"),
                "lastname", in.optString("lastName"), "father_name", "", "mobile", "", "phone", "", "national_number", "",
                "birthday", "", "address", "", "gender", "", "picture", "", "amount", 0, "is_active", 0));
        return ok();
    }

    private Reply forgotPass(String email) {
        if (user(email) == null) return json(404, new JSONObject());
        System.out.println("ParkServer: password reset link for " + email + " (mail not sent)");
        return ok();
    }

    private Reply profile(JSONObject u) {
        if (u == null) return json(404, new JSONObject());
        return json(200, obj("data", new JSONArray().put(pick(u, "id", "firstname", "lastname", "father_name", "mobile",
                "phone", "national_number", "birthday", "address", "email", "gender", "picture"))));
    }

    private Reply updateUser(Map<String, Part> parts) {
        JSONObject u = parts.containsKey("id") ? byId("users", parts.get("id").text()) : null;
        if (u == null) return json(404, new JSONObject());
        for (String k : new String[]{"firstname", "lastname", "father_name", "phone", "mobile", "birthday", "address", "gender"})
            if (parts.containsKey(k)) set(u, k, parts.get(k).text());
        if (parts.containsKey("pic")) set(u, "picture", store(parts.get("pic")));
        return ok();
    }

    private Reply addProduct(Map<String, Part> parts) {
        JSONObject seller = parts.containsKey("seller_id") ? byId("users", parts.get("seller_id").text()) : null;
        if (seller == null || !parts.containsKey("pic")) return json(400, new JSONObject());
        db.optJSONArray("products").put(obj("id", nextId("products", "id"), "name", parts.get("name").text(),
                "about", parts.get("about").text(), "add_date", LocalDate.now().toString(),
                "price", Long.parseLong(parts.get("price").text().trim()),
                "amount", Integer.parseInt(parts.get("amount").text().trim()), "seller_id", seller.opt("id"),
                "pic", store(parts.get("pic")), "approved", false));
        return ok();
    }

    private Reply newRequest(JSONObject in) {
        db.optJSONArray("messages").put(obj("id", nextId("messages", "id"), "user_id", in.optString("user_id"),
                "type", in.optString("type"), "title", in.optString("title"), "text", in.optString("text"),
                "date", LocalDate.now().toString()));
        return ok();
    }

    private Reply sections(JSONObject me, JSONObject book) {
        if (book == null || !owns(me, "book", book) || book.optJSONArray("sections").length() == 0)
            return json(404, new JSONObject());
        JSONArray out = new JSONArray();
        JSONArray sections = book.optJSONArray("sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONArray subs = sections.optJSONObject(i).optJSONArray("subsections");
            JSONArray names = new JSONArray();
            for (int j = 0; j < subs.length(); j++) names.put(pick(subs.optJSONObject(j), "id", "name"));
            out.put(obj("name", sections.optJSONObject(i).optString("name"), "subsections", names));
        }
        return json(200, obj("data", out));
    }

    private Reply content(JSONObject me, String subId) {
        for (JSONObject book : rows("books", x -> owns(me, "book", x), x -> x)) {
            JSONArray sections = book.optJSONArray("sections");
            for (int i = 0; i < sections.length(); i++) {
                JSONArray subs = sections.optJSONObject(i).optJSONArray("subsections");
                for (int j = 0; j < subs.length(); j++)
                    if (subs.optJSONObject(j).optString("id").equals(subId))
                        return json(200, obj("data", subs.optJSONObject(j).optJSONArray("content")));
            }
        }
        return json(404, new JSONObject());
    }

    private Reply buy(String kind, JSONObject item, JSONObject u) {
        if (item == null || u == null || kind.equals("store") && !item.optBoolean("approved"))
            return json(404, new JSONObject());
        long price = item.optLong(kind.equals("book") ? "amount" : "price");
        if (u.optLong("amount") < price) return json(405, new JSONObject());
        if (owns(u, kind, item)) return json(kind.equals("tour") ? 407 : 406, new JSONObject());
        if (kind.equals("store") && item.optInt("amount") < 1
                || kind.equals("tour") && item.optInt("current") >= item.optInt("capacity_max"))
            return json(409, new JSONObject());
        set(u, "amount", u.optLong("amount") - price);
        if (kind.equals("store")) set(item, "amount", item.optInt("amount") - 1);
        if (kind.equals("tour")) set(item, "current", item.optInt("current") + 1);
        db.optJSONArray("orders").put(obj("id", nextId("orders", "id"), "user_id", u.opt("id"), "kind", kind,
                "item_id", item.opt("id"), "amount", price, "date", LocalDate.now().toString()));
        return ok();
    }

    private Reply transactions(String kind, JSONObject u, Map<String, String> q) {
        if (u == null) return json(404, new JSONObject());
        String id = u.optString("id");
        List<JSONObject> list = kind.equals("buy")
                ? rows("orders", x -> x.optString("user_id").equals(id), x -> obj("id", x.opt("id"), "date", x.opt("date"),
                        "amount", x.opt("amount"), "name", byId(table(x.optString("kind")), x.optString("item_id")).optString("name")))
                : rows("charges", x -> x.optString("user_id").equals(id), x -> pick(x, "ref_id", "order_date", "amount", "is_ok"));
        if (list.isEmpty()) return json(404, new JSONObject());
        return json(200, obj("user_amount", u.opt("amount"),
                kind.equals("buy") ? "order" : "amount", obj("data", new JSONArray(page(list, q)))));
    }

    private JSONObject productView(JSONObject x) {
        JSONObject seller = byId("users", x.optString("seller_id"));
        JSONObject v = pick(x, "id", "name", "about", "add_date", "price", "amount", "pic");
        set(v, "seller_name", seller == null ? "" : seller.optString("firstname") + " " + seller.optString("lastname"));
        return v;
    }

    private JSONObject bookView(JSONObject x) {
        return pick(x, "id", "name", "image_url", "amount");
    }

    private boolean owns(JSONObject u, String kind, JSONObject item) {
        return !rows("orders", o -> o.optString("user_id").equals(u.optString("id")) && o.optString("kind").equals(kind)
                && o.optString("item_id").equals(item.optString("id")), o -> o).isEmpty();
    }

    private static String table(String kind) {
        return kind.equals("store") ? "products" : kind.equals("tour") ? "tours" : "books";
    }

    // Newest first (each table's rows are kept in the order they were added).
    private List<JSONObject> rows(String table, Predicate<JSONObject> keep, Function<JSONObject, JSONObject> view) {
        JSONArray a = db.optJSONArray(table);
        List<JSONObject> out = new ArrayList<>();
        for (int i = a.length() - 1; i >= 0; i--) if (keep.test(a.optJSONObject(i))) out.add(view.apply(a.optJSONObject(i)));
        return out;
    }

    private JSONObject byId(String table, String id) {
        return first(rows(table, x -> x.optString("id").equals(id), x -> x));
    }

    private long nextId(String table, String key) {
        long max = 0;
        for (JSONObject x : rows(table, x -> true, x -> x)) max = Math.max(max, x.optLong(key));
        return max + 1;
    }

    private String store(Part pic) {
        String path = "uploads/" + (++uploads) + "-" + (pic.file == null || pic.file.isEmpty() ? "pic.jpg" : pic.file);
        files.put(path, pic.data);
        return path;
    }

    private static int pageNo(Map<String, String> q) {
        return Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
    }

    private static List<JSONObject> page(List<JSONObject> rows, Map<String, String> q) {
        int page = pageNo(q);
        return rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE));
    }

    private static Reply paged(List<JSONObject> rows, Map<String, String> q) {
        List<JSONObject> page = page(rows, q);
        if (page.isEmpty() && pageNo(q) == 1) return json(404, new JSONObject());
        return json(200, obj("data", obj("data", new JSONArray(page))));
    }

    private static JSONObject first(List<JSONObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static JSONObject pick(JSONObject x, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) set(o, k, x.opt(k));
        return o;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) set(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    private static void set(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String[] match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        if (!m.matches()) return null;
        String[] g = new String[m.groupCount() + 1];
        for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i);
        return g;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static Map<String, Part> multipart(byte[] body, String type) {
        Map<String, Part> parts = new HashMap<>();
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = chunk.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : chunk.substring(0, h));
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(chunk.substring(0, h));
            String data = chunk.substring(h + 4, chunk.endsWith("\r\n") ? chunk.length() - 2 : chunk.length());
            parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, data.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    private static String mime(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "jpg": case "jpeg": return "image/jpeg";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static Reply json(int code, Object body) {
        return new Reply(code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply ok() {
        return json(200, new JSONObject());
    }

    private static Reply html(int code, String title, String text) {
        return new Reply(code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static class Part {
        final String file;
        final byte[] data;

        Part(String file, byte[] data) {
            this.file = file;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }
}
