// Stand-in for the school's API server and for the outside services the app calls: FCM send
// (Firebase Cloud Messaging), India Post's pin-code lookup, Razorpay's IFSC lookup, the upload host
// and its file downloads, the blog list, Plivo's SMS and voice-call OTP, and Firebase Storage's
// file store. One small HTTP server on 127.0.0.1 at the port of BuildConfig.SERVER_URL: /api/<method>
// is the school's API (SchoolApi, records from stubs/seed.json or -Dstub.seed), the other paths are
// the services, and GET /outbox lists everything sent out (SMS, calls, pushes).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilavia.myschoolrteacher.BuildConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static SchoolApi api;
    /** Everything sent out, in order: {"kind":"sms"|"call"|"push","to","body","title","data",...}. */
    private static final List<Map<String, Object>> outbox = new ArrayList<>();
    /** Uploaded files ("files/<name>") and stored objects ("storage/<path>"): {bytes, content type}. */
    private static final Map<String, Object[]> stored = new HashMap<>();
    private static int uploads;

    private StubServer() {
    }

    /**
     * Starts the server once. When the port is already bound by a StubServer (another class loader of
     * the same JVM, or the README's running one), that server is used.
     */
    public static synchronized void start() {
        if (server != null) return;
        int port = URI.create(BuildConfig.SERVER_URL).getPort();
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (BindException e) {
            if (answers(port)) return;
            throw new IllegalStateException("Port " + port + " is taken by something that is not the stub server", e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        api = new SchoolApi(seed(), BuildConfig.SERVICES_URL);
        s.createContext("/", StubServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread, so that its dispatcher thread is a daemon too and never keeps a test JVM alive
        Thread starter = new Thread(s::start, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }

    /** Starts the server and blocks (the README's start command). */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stub server at " + BuildConfig.SERVER_URL + " (services at " + BuildConfig.SERVICES_URL + ")");
        new CountDownLatch(1).await();
    }

    private static String seed() {
        Path path = Paths.get(System.getProperty("stub.seed", "stubs/seed.json"));
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("No seed at " + path.toAbsolutePath() + " (run from the project root or set -Dstub.seed)", e);
        }
    }

    private static boolean answers(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/outbox").openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            boolean ok = c.getResponseCode() == 200 && JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).isJsonArray();
            c.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- routing ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            String apiPath = URI.create(BuildConfig.SERVER_URL).getPath();
            if (path.startsWith(apiPath)) {
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                JsonObject answer = api.call(path.substring(apiPath.length()), p);
                if (answer == null) json(ex, 404, SchoolApi.fail("No such method: " + path));
                else json(ex, 200, answer);
            } else if (method.equals("POST") && path.equals("/fcm/send")) {
                push(ex, body);
            } else if (method.equals("POST") && (path.equals("/sms") || path.equals("/call"))) {
                otp(ex, path.substring(1), form(new String(body, StandardCharsets.UTF_8)));
            } else if (method.equals("POST") && path.equals("/uploadImages")) {
                upload(ex, body);
            } else if (method.equals("PUT") && path.startsWith("/storage/")) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                synchronized (StubServer.class) {
                    stored.put(path.substring(1), new Object[]{body, type != null ? type : contentType(path)});
                }
                json(ex, 200, GSON.toJsonTree(Map.of("name", path.substring("/storage/".length()), "size", body.length,
                        "downloadUrl", BuildConfig.SERVICES_URL + ex.getRequestURI().getRawPath().substring(1))));
            } else if (method.equals("GET") && (path.startsWith("/storage/") || path.startsWith("/files/"))) {
                Object[] file;
                synchronized (StubServer.class) {
                    file = stored.get(path.substring(1));
                }
                if (file == null) send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, (String) file[1], (byte[]) file[0]);
            } else if (method.equals("GET") && path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else if (method.equals("GET") && path.startsWith("/pincode/")) {
                json(ex, 200, api.pinCode(path.substring("/pincode/".length())));
            } else if (method.equals("GET") && path.equals("/blogList")) {
                json(ex, 200, api.blog(form(ex.getRequestURI().getRawQuery()).get("site")));
            } else if (method.equals("GET") && path.equals("/outbox")) {
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                List<Map<String, Object>> list = new ArrayList<>();
                synchronized (StubServer.class) {
                    for (Map<String, Object> m : outbox)
                        if ((q.get("kind") == null || q.get("kind").equals(m.get("kind"))) && (q.get("to") == null || q.get("to").equals(m.get("to")))) list.add(m);
                }
                json(ex, 200, GSON.toJsonTree(list));
            } else if (method.equals("GET") && path.matches("/[^/]+")) {
                // Razorpay's IFSC lookup: GET /<IFSC>
                JsonObject branch = api.ifsc(path.substring(1));
                if (branch == null) send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                else json(ex, 200, branch);
            } else {
                json(ex, 404, SchoolApi.fail("Not Found: " + method + " " + path));
            }
        } catch (SchoolApi.BadRequest e) {
            json(ex, 400, SchoolApi.fail(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, SchoolApi.fail(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // ---- outside services ----

    /** FCM's legacy send: {to, data{title, body, img, uid}} to a token or a /topics/ name. */
    private static void push(HttpExchange ex, byte[] body) throws IOException {
        // No Authorization header is read, so any request is accepted, whereas FCM's legacy send
        // answers 401 when the server key is missing or wrong.
        JsonObject n;
        try {
            n = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            json(ex, 400, SchoolApi.fail("The body is not a JSON message"));
            return;
        }
        // Only "to" is taken as the target: a message that names its devices with
        // "registration_ids" or a "condition", which FCM's legacy send also accepts, gets a 400
        // here.
        if (!n.has("to") || n.get("to").getAsString().isEmpty()) {
            json(ex, 400, SchoolApi.fail("Missing \"to\""));
            return;
        }
        JsonObject data = n.has("data") && n.get("data").isJsonObject() ? n.getAsJsonObject("data") : new JsonObject();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kind", "push");
        m.put("to", n.get("to").getAsString());
        m.put("title", data.has("title") ? data.get("title").getAsString() : "");
        m.put("body", data.has("body") ? data.get("body").getAsString() : "");
        m.put("data", GSON.fromJson(data, Map.class));
        long id = record(m);
        // one answer that reads both as a topic send (message_id) and as a token send (results)
        JsonObject answer = GSON.toJsonTree(Map.of("message_id", String.valueOf(id), "multicast_id", id, "success", 1,
                "failure", 0, "canonical_ids", 0, "results", List.of(Map.of("message_id", "0:" + id)))).getAsJsonObject();
        json(ex, 200, answer);
    }

    /** Plivo: an SMS or a voice call carrying the OTP text. */
    private static void otp(HttpExchange ex, String kind, Map<String, String> f) throws IOException {
        // Only the "to" and "body" form fields are read; no credentials or sender number are
        // checked, while Plivo's own API needs HTTP Basic auth with the account's auth ID and
        // token.
        String to = f.get("to"), text = f.get("body");
        if (to == null || to.isEmpty() || text == null || text.isEmpty()) {
            json(ex, 400, SchoolApi.fail("Both \"to\" and \"body\" are needed"));
            return;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kind", kind);
        m.put("to", to);
        m.put("body", text);
        record(m);
        json(ex, 200, GSON.toJsonTree(Map.of("api_id", UUID.randomUUID().toString(),
                "message", kind.equals("sms") ? "message(s) queued" : "call fired", "phlo_id", UUID.randomUUID().toString())));
    }

    /** Multipart upload: part "file", part "filetype" (the file's name), part "filename" (its size). Answers the file's URL. */
    private static void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        if (type != null && type.contains("boundary=")) parts = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fileNames);
        byte[] file = parts.get("file");
        if (file == null) {
            send(ex, 400, "text/plain", "No file part".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String size = parts.containsKey("filename") ? new String(parts.get("filename"), StandardCharsets.UTF_8).trim() : "";
        if (size.matches("\\d+") && Long.parseLong(size) != file.length) {
            send(ex, 400, "text/plain", ("The file has " + file.length + " bytes, not " + size).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = parts.containsKey("filetype") ? new String(parts.get("filetype"), StandardCharsets.UTF_8) : fileNames.getOrDefault("file", "upload");
        name = name.trim().replaceAll("[^A-Za-z0-9._-]", "_");
        synchronized (StubServer.class) {
            name = ++uploads + "-" + (name.isEmpty() ? "upload" : name);
            stored.put("files/" + name, new Object[]{file, contentType(name)});
        }
        send(ex, 200, "text/plain", (BuildConfig.SERVICES_URL + "files/" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The seed's pictures (a small PNG coloured by the name) and videos (an MP4 header naming it). */
    private static void media(HttpExchange ex, String name) throws IOException {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            send(ex, 200, "image/png", png(name.hashCode()));
        } else if (lower.endsWith(".mp4")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'});
            out.write(name.getBytes(StandardCharsets.UTF_8));
            send(ex, 200, "video/mp4", out.toByteArray());
        } else {
            send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- helpers ----

    private static synchronized long record(Map<String, Object> m) {
        m.put("id", outbox.size() + 1);
        m.put("time", LocalDateTime.now().toString());
        outbox.add(m);
        return outbox.size();
    }

    private static Map<String, byte[]> multipart(byte[] body, String boundary, Map<String, String> fileNames) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headStart = at + delimiter.length + 2; // past "\r\n" (or "--" at the end)
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0 || next < 0 || headEnd > next) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            String name = attribute(head, "name");
            if (name != null) {
                byte[] content = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                parts.put(name, content);
                String fileName = attribute(head, "filename");
                if (fileName != null) fileNames.put(name, fileName);
            }
            at = next + 2;
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A 16x16 PNG in a colour taken from seed. */
    private static byte[] png(int seed) throws IOException {
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int shade = (x + y) * 4;
                raw.write(((seed >> 16) & 0xff) ^ shade);
                raw.write((seed >> 8) & 0xff);
                raw.write(seed & 0xff);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        if (type == null && name.toLowerCase().endsWith(".mp4")) type = "video/mp4";
        return type != null ? type : "application/octet-stream";
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> p = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
