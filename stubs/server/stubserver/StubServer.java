/*
 * Stand-in for the app's backend, which can't be had; the README names it.
 * One server for every host name the app calls (the names are pointed at 127.0.0.1 by stubs/hosts):
 * TLS on 127.0.0.1:443 with the keystore named by -Dstub.keystore, plain HTTP on 127.0.0.1:80 (other ports
 * with -Dstub.httpsPort / -Dstub.httpPort).
 * It answers the app's API (Backend), the AWS Cognito Identity calls of the AWS Android SDK, S3 object
 * PUT/GET (path-style and virtual-host style, single PUT and multipart) and serves the stored objects at
 * the media/CDN URLs the app builds. Plain JDK only.
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final String ID = "voicy-stubserver";
    private static final Pattern S3_HOST = Pattern.compile("^(?:(.+)\\.)?s3(?:[.-][a-z0-9-]+)*\\.amazonaws\\.com$");

    private static final int HTTP_PORT = Integer.getInteger("stub.httpPort", 80);
    private static final int HTTPS_PORT = Integer.getInteger("stub.httpsPort", 443);
    private static boolean started;
    private static HttpServer http;
    private static HttpsServer https;

    /** Stored objects by "bucket/key", with their content types. */
    static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    static final Map<String, String> objectTypes = new ConcurrentHashMap<>();
    /** Multipart uploads in progress: uploadId -> (bucket/key, parts). */
    private static final Map<String, Object[]> multiparts = new ConcurrentHashMap<>();

    static final Backend backend = new Backend();

    private StubServer() { }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println(ID + " listening on 127.0.0.1:" + HTTPS_PORT + " (TLS) and 127.0.0.1:" + HTTP_PORT);
        new CountDownLatch(1).await();
    }

    /** Starts both listeners once; skips if another stub already holds the ports. */
    public static synchronized void start() {
        if (started) return;
        final Throwable[] failure = new Throwable[1];
        // started from a daemon thread so that the servers' dispatcher threads are daemons too
        Thread t = new Thread(() -> {
            try {
                startListeners();
            } catch (Throwable e) {
                failure[0] = e;
            }
        }, "stubserver-start");
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("stub server failed to start", failure[0]);
        started = true;
    }

    private static void startListeners() throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "stubserver-worker");
            th.setDaemon(true);
            return th;
        });
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 64);
        } catch (BindException e) {
            if (otherStubRunning()) return;
            throw e;
        }
        http.createContext("/", StubServer::handle);
        http.setExecutor(pool);

        String ksPath = System.getProperty("stub.keystore");
        if (ksPath != null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ksPath)) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StubServer::handle);
            https.setExecutor(pool);
            https.start();
        } else {
            System.err.println(ID + ": no -Dstub.keystore given, TLS listener not started");
        }
        http.start();
    }

    private static boolean otherStubRunning() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HTTP_PORT + "/stub/ping").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            return c.getResponseCode() == 200 && new String(readAll(c.getInputStream()), StandardCharsets.UTF_8).contains(ID);
        } catch (IOException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ dispatch

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            Matcher s3 = S3_HOST.matcher(host);
            if ("/stub/ping".equals(path)) {
                send(ex, 200, "text/plain", ID.getBytes(StandardCharsets.UTF_8));
            } else if (host.startsWith("cognito-identity.")) {
                cognito(ex, new String(body, StandardCharsets.UTF_8), host);
            } else if (s3.matches()) {
                s3(ex, method, s3.group(1), decode(path), query, body);
            } else if ("/privacy.html".equals(path) || "/terms.html".equals(path)) {
                String title = path.startsWith("/privacy") ? "Privacy Policy" : "Terms of Use";
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>Voicy " + title + "</title></head><body><h1>" + title
                        + "</h1><p>The " + title + " of Voicy.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Map<String, Object> req = Json.parseObject(new String(body, StandardCharsets.UTF_8));
                for (Map.Entry<String, String> q : query.entrySet()) req.putIfAbsent(q.getKey(), q.getValue());
                Object answer = backend.handle(name, decode(path), req);
                if (answer instanceof Map) {
                    send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
                } else if (answer instanceof String) {
                    ex.getResponseHeaders().set("Location", (String) answer);
                    send(ex, 302, "text/plain", new byte[0]);
                } else if (!media(ex, method, decode(path))) {
                    send(ex, 404, "application/json", Json.write(Json.obj("Status", 0, "Message", "Not found: " + path)).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", Json.write(Json.obj("Status", 0, "Message", "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Serves a stored object at the media/CDN URL forms the app builds. */
    private static boolean media(HttpExchange ex, String method, String path) throws IOException {
        if (!"GET".equals(method) && !"HEAD".equals(method)) return false;
        String p = path.startsWith("/") ? path.substring(1) : path;
        String[] candidates = {
                "ntik/" + p,                                                  // media.example/videos/<k>, /videothumburl/<k>
                "prirotix-user/" + p,                                         // <cdn host>/profilepic/<k>
                "clonedubshootfiles/" + p,                                    // media.example/<k>.m4a
                "ntik/videos/" + p.replaceFirst("^transcodedvideos/", ""),    // transcoded-cdn / video-cdn rewrites
        };
        for (String c : candidates) {
            byte[] data = objects.get(c);
            if (data != null) {
                sendObject(ex, method, c, data);
                return true;
            }
        }
        return false;
    }

    private static void sendObject(HttpExchange ex, String method, String id, byte[] data) throws IOException {
        Headers h = ex.getResponseHeaders();
        // The ETag is always the MD5 of the full stored bytes, even for an object built by a
        // multipart upload, where S3 gives the combined "<md5>-<parts>" form that the completion
        // response returns.
        h.set("ETag", "\"" + md5Hex(data) + "\"");
        h.set("Accept-Ranges", "bytes");
        String type = objectTypes.getOrDefault(id, contentType(id));
        int from = 0, to = data.length - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && data.length > 0) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, data.length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from > to) {
                h.set("Content-Range", "bytes */" + data.length);
                send(ex, 416, type, new byte[0]);
                return;
            }
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            code = 206;
        }
        byte[] slice = java.util.Arrays.copyOfRange(data, from, to + 1);
        if ("HEAD".equals(method)) {
            h.set("Content-Type", type);
            h.set("Content-Length", String.valueOf(slice.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            send(ex, code, type, slice);
        }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".mov")) return "video/quicktime";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".m4a")) return "audio/mp4";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".log") || n.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    // ------------------------------------------------------------------ AWS Cognito Identity (JSON 1.1)

    private static void cognito(HttpExchange ex, String body, String host) throws IOException {
        String target = String.valueOf(ex.getRequestHeaders().getFirst("X-Amz-Target"));
        Map<String, Object> req = Json.parseObject(body);
        String region = host.replaceFirst("^cognito-identity\\.", "").replaceFirst("\\.amazonaws\\.com.*$", "");
        Object answer;
        String op = target.substring(target.indexOf('.') + 1);
        switch (op) {
            case "GetId":
                // Cognito requires an IdentityPoolId; here the request body is ignored and each
                // call gives a fresh id, e.g. us-east-1:<random uuid> for host
                // cognito-identity.us-east-1.amazonaws.com.
                answer = Json.obj("IdentityId", region + ":" + UUID.randomUUID());
                break;
            case "GetCredentialsForIdentity":
                // Any IdentityId is echoed back, even an absent one, with credentials that last
                // one hour from now, the Expiration given in epoch seconds; Cognito rejects
                // identities it does not know.
                answer = Json.obj("IdentityId", req.get("IdentityId"), "Credentials", Json.obj(
                        "AccessKeyId", "ASIASTUB" + Long.toHexString(System.nanoTime()).toUpperCase(),
                        "SecretKey", UUID.randomUUID().toString().replace("-", ""),
                        "SessionToken", UUID.randomUUID().toString() + UUID.randomUUID(),
                        "Expiration", System.currentTimeMillis() / 1000 + 3600));
                break;
            case "GetOpenIdToken":
                // The token is a random UUID, not the signed JWT that Cognito issues.
                answer = Json.obj("IdentityId", req.get("IdentityId"), "Token", UUID.randomUUID().toString());
                break;
            default:
                byte[] err = Json.write(Json.obj("__type", "InvalidParameterException", "message", "Unsupported operation " + target))
                        .getBytes(StandardCharsets.UTF_8);
                send(ex, 400, "application/x-amz-json-1.1", err);
                return;
        }
        ex.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        send(ex, 200, "application/x-amz-json-1.1", Json.write(answer).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ S3

    private static void s3(HttpExchange ex, String method, String hostBucket, String path, Map<String, String> q, byte[] body)
            throws IOException {
        String p = path.startsWith("/") ? path.substring(1) : path;
        String bucket = hostBucket;
        String key = p;
        if (bucket == null) {
            int slash = p.indexOf('/');
            bucket = slash < 0 ? p : p.substring(0, slash);
            key = slash < 0 ? "" : p.substring(slash + 1);
        }
        String id = bucket + "/" + key;
        Headers rh = ex.getRequestHeaders();
        String sha = String.valueOf(rh.getFirst("x-amz-content-sha256"));
        String enc = String.valueOf(rh.getFirst("Content-Encoding"));
        // Chunk signatures are stripped without being checked, and no request signature is checked
        // anywhere here; S3 verifies them and rejects a mismatch.
        if (sha.startsWith("STREAMING-") || enc.contains("aws-chunked")) body = decodeAwsChunked(body);
        String uploadId = q.get("uploadId");
        if (key.isEmpty()) {
            s3Error(ex, 400, "InvalidRequest", "bucket operations are not supported by this stand-in");
        } else if ("POST".equals(method) && q.containsKey("uploads")) {
            String upload = UUID.randomUUID().toString().replace("-", "");
            multiparts.put(upload, new Object[]{id, new TreeMap<Integer, byte[]>(), rh.getFirst("Content-Type")});
            s3Xml(ex, "<InitiateMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Bucket>" + xml(bucket)
                    + "</Bucket><Key>" + xml(key) + "</Key><UploadId>" + upload + "</UploadId></InitiateMultipartUploadResult>");
        } else if (uploadId != null) {
            Object[] mp = multiparts.get(uploadId);
            if (mp == null) {
                s3Error(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
                return;
            }
            @SuppressWarnings("unchecked")
            TreeMap<Integer, byte[]> parts = (TreeMap<Integer, byte[]>) mp[1];
            if ("PUT".equals(method)) {
                // A missing partNumber counts as part 1 and any integer is taken, while S3
                // requires a partNumber from 1 to 10000.
                parts.put(Integer.parseInt(q.getOrDefault("partNumber", "1")), body);
                ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
                send(ex, 200, "text/plain", new byte[0]);
            } else if ("POST".equals(method)) {
                // The part list in the completion request is ignored: every uploaded part is
                // joined in ascending part number, so parts 1, 2 and 5 all go in, whereas S3
                // assembles only the parts the request names and checks their ETags.
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                ByteArrayOutputStream md5s = new ByteArrayOutputStream();
                for (byte[] part : parts.values()) {
                    all.write(part);
                    md5s.write(md5(part));
                }
                multiparts.remove(uploadId);
                store((String) mp[0], all.toByteArray(), (String) mp[2]);
                String etag = md5Hex(md5s.toByteArray()) + "-" + parts.size();
                s3Xml(ex, "<CompleteMultipartUploadResult xmlns=\"http://s3.amazonaws.com/doc/2006-03-01/\"><Location>https://"
                        + xml(bucket) + ".s3.amazonaws.com/" + xml(key) + "</Location><Bucket>" + xml(bucket) + "</Bucket><Key>"
                        + xml(key) + "</Key><ETag>&quot;" + etag + "&quot;</ETag></CompleteMultipartUploadResult>");
            } else if ("DELETE".equals(method)) {
                multiparts.remove(uploadId);
                send(ex, 204, "text/plain", null);
            } else {
                s3Error(ex, 405, "MethodNotAllowed", method);
            }
        } else if ("PUT".equals(method)) {
            store(id, body, rh.getFirst("Content-Type"));
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            send(ex, 200, "text/plain", new byte[0]);
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            byte[] data = objects.get(id);
            if (data == null) s3Error(ex, 404, "NoSuchKey", "The specified key does not exist.");
            else sendObject(ex, method, id, data);
        } else if ("DELETE".equals(method)) {
            objects.remove(id);
            objectTypes.remove(id);
            send(ex, 204, "text/plain", null);
        } else {
            s3Error(ex, 405, "MethodNotAllowed", method);
        }
    }

    static void store(String id, byte[] data, String type) {
        objects.put(id, data);
        // A Content-Type that is missing, empty or starts with application/octet-stream is not
        // kept, so reads fall back to the type guessed from the key's extension; S3 keeps and
        // returns whatever type the upload sent.
        if (type != null && !type.isEmpty() && !type.startsWith("application/octet-stream")) objectTypes.put(id, type);
        else objectTypes.remove(id);
    }

    /** Undoes the SDK's aws-chunked (SigV4 streaming) content encoding: "<hex>;chunk-signature=..\r\n<data>\r\n". */
    static byte[] decodeAwsChunked(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String header = new String(in, i, eol - i, StandardCharsets.US_ASCII);
            int semi = header.indexOf(';');
            int size = Integer.parseInt((semi < 0 ? header : header.substring(0, semi)).trim(), 16);
            i = eol + 2;
            if (size == 0) break;
            out.write(in, i, Math.min(size, in.length - i));
            i += size + 2;
        }
        return out.toByteArray();
    }

    private static void s3Xml(HttpExchange ex, String xml) throws IOException {
        send(ex, 200, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
    }

    private static void s3Error(HttpExchange ex, int code, String err, String msg) throws IOException {
        ex.getResponseHeaders().set("x-amz-request-id", Long.toHexString(System.nanoTime()));
        // RequestId is the fixed text "stub", unlike the per-request id that S3 returns.
        send(ex, code, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + err + "</Code><Message>"
                + xml(msg) + "</Message><RequestId>stub</RequestId></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------ helpers

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (body == null || code == 204 || "HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(urlDecode(k), urlDecode(v));
        }
        return m;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String decode(String rawPath) {
        try {
            return URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return rawPath;
        }
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        StringBuilder b = new StringBuilder();
        for (byte x : md5(data)) b.append(String.format("%02x", x & 0xff));
        return b.toString();
    }
}
