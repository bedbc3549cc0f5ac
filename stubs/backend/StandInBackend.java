/*
 * Stand-in for the app's servers: the fixed hosts the code names (news.example, api.example, user.example,
 * app.newsportal.example, ... all placeholders) with their JSON APIs (main version /api/..., old version /ios/...wb),
 * the upload service, the web pages the screens load and the pictures they show. It answers by path whatever the
 * host: the app's JVM reaches it through -Dhttp.proxyHost/-Dhttp.proxyPort (and https.proxyHost/https.proxyPort with
 * -Djavax.net.ssl.trustStore=stubs/backend/stand-in.p12 for the few https URLs, tunnelled here by CONNECT).
 * State is kept in memory (Store), seeded from stubs/backend/seed.json.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInBackend {

    static final String KEYSTORE = "stubs/backend/stand-in.p12";
    static final char[] KEYSTORE_PASSWORD = "stand-in".toCharArray();

    /** A request: path, query and form fields in one map, and the file parts of a multipart body. */
    static class Req {
        String method, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }
    }

    /** A file part of a multipart body. */
    static class Part {
        String fileName;
        byte[] data;
    }

    /** A ready response: status, type and body. */
    static class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp html(String html) {
            return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Resp text(int status, String text) {
            return new Resp(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Handler {
        /** Returns a Resp, or any other object to be sent as JSON. */
        Object handle(Req r) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final int wantedPort;
    final Store store;
    /** Routes by lower-case path; old-version ".wb" endpoints by their last path segment. */
    private final Map<String, Handler> routes = new HashMap<>();
    private ServerSocket front;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService pool;

    public StandInBackend(int port) {
        this.wantedPort = port;
        this.store = new Store(new File("stubs/backend/seed.json"));
        new MainApi(store).register(routes);
        new OldApi(store).register(routes);
        new Pages(store).register(routes);
    }

    public void start() throws IOException {
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        InetSocketAddress local = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        http = HttpServer.create(local, 0);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        http.start();
        File ks = new File(KEYSTORE);
        if (ks.isFile()) {
            try (InputStream in = new FileInputStream(ks)) {
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(in, KEYSTORE_PASSWORD);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, KEYSTORE_PASSWORD);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                https = HttpsServer.create(local, 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", this::exchange);
                https.setExecutor(pool);
                https.start();
            } catch (Exception e) {
                throw new IOException("cannot start TLS with " + KEYSTORE, e);
            }
        }
        front = new ServerSocket(wantedPort, 50, InetAddress.getLoopbackAddress());
        pool.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket s = front.accept();
                    pool.execute(() -> dispatch(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandInBackend backend = new StandInBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        backend.start();
        System.out.println("stand-in backend on port " + backend.getPort());
    }

    /** A proxy connection: CONNECT goes to the TLS server, anything else to the plain one. */
    private void dispatch(Socket s) {
        try {
            InputStream in = s.getInputStream();
            byte[] first = readLine(in);
            String line = new String(first, StandardCharsets.ISO_8859_1);
            if (line.startsWith("CONNECT ")) {
                while (readLine(in).length > 2) {
                    // skip the CONNECT request's headers
                }
                if (https == null) {
                    s.getOutputStream().write("HTTP/1.1 502 No TLS\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    s.close();
                    return;
                }
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // The host and port named in the CONNECT line are never read: every tunnel goes to
                // the local TLS server, unlike a standard HTTP proxy, which opens the tunnel to
                // the host the client asked for.
                tunnel(s, https.getAddress().getPort(), new byte[0]);
            } else {
                tunnel(s, http.getAddress().getPort(), first);
            }
        } catch (IOException e) {
            close(s);
        }
    }

    private static byte[] readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            line.write(c);
            if (c == '\n') break;
        }
        return line.toByteArray();
    }

    private void tunnel(Socket client, int port, byte[] first) throws IOException {
        Socket inner = new Socket(InetAddress.getLoopbackAddress(), port);
        inner.getOutputStream().write(first);
        pool.execute(() -> copy(inner, client));
        copy(client, inner);
    }

    private static void copy(Socket from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Object out = route(parse(ex));
            resp = out instanceof Resp ? (Resp) out
                    : new Resp(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(resp.body);
        }
    }

    private Object route(Req r) throws Exception {
        String key = r.path.toLowerCase(Locale.ROOT);
        if (key.endsWith(".wb")) key = key.substring(key.lastIndexOf('/') + 1);
        Handler h = routes.get(key);
        if (h == null && key.startsWith("/apppage/")) h = routes.get("/apppage/");
        if (h != null) {
            synchronized (store) {
                return h.handle(r);
            }
        }
        if (r.path.startsWith("/stub/upload/")) return file(r.path);
        if (r.path.startsWith("/stub/pic/")) return new Resp(200, "image/png", Store.picture(r.path.substring(10)));
        return Resp.text(404, "no such path: " + r.path);
    }

    private Resp file(String path) throws IOException {
        File f = store.uploaded(path);
        if (f == null) return Resp.text(404, "no such file: " + path);
        String type = URLConnection.guessContentTypeFromName(f.getName());
        return new Resp(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void form(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2; // past the delimiter and its CRLF
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName == null) {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.fileName = fileName.isEmpty() ? name : fileName;
                part.data = data;
                r.files.put(name, part);
            }
            at = next;
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
