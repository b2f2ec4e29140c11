package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Backend replacement: one small HTTPS server that answers every host the app calls (stubs/hosts
 * points them all at it). Requests are routed by path; each area of the app has a class here that
 * registers its routes. Data comes from the data directory and what the app submits is kept in
 * memory for the run. Not part of the app.
 *
 * Usage: java -cp server-classes:server-lib/* server.StubServer &lt;bind ip&gt; &lt;keystore.p12&gt; &lt;data dir&gt;
 */
public final class StubServer {
    /** Answers one routed request. */
    public interface Handler {
        void handle(Call call) throws Exception;
    }

    /** The area classes, each with {@code static void register(StubServer)}; those not written are skipped. */
    private static final String[] AREAS = {"LoginApi", "DashboardApi", "HrApi", "IncomeTaxApi", "ChoicePayApi",
            "HealthApi", "EngagementApi", "GalleryApi"};

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Object> data = new ConcurrentHashMap<>();
    private final Path dataDir;

    StubServer(Path dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        String ip = args.length > 0 ? args[0] : "127.0.0.1";
        String keystore = args.length > 1 ? args[1] : "target/stub-keystore.p12";
        StubServer s = new StubServer(Paths.get(args.length > 2 ? args[2] : "stubs/server/data"));
        for (String area : AREAS) {
            try {
                Class.forName("server." + area).getDeclaredMethod("register", StubServer.class).invoke(null, s);
            } catch (ClassNotFoundException e) {
                // that area is not written yet
            }
        }
        HttpsServer http;
        try {
            http = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        } catch (IOException e) {
            System.err.println("StubServer: cannot bind " + ip + ":443: " + e);
            System.exit(1);
            return;
        }
        http.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", s::dispatch);
        http.start();
        System.out.println("StubServer: listening on " + ip + ":443 with " + s.routes.size() + " routes");
    }

    private static SSLContext sslContext(String keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * Registers a handler under a key: the last path segment ("LoginAuthNew"), or a longer path
     * suffix ("api/question") where last segments collide. Keys are matched without case; the
     * longest matching suffix wins. A key registered twice is an error.
     */
    public void route(String key, Handler handler) {
        String k = key.replaceAll("^/+|/+$", "").toLowerCase();
        if (routes.putIfAbsent(k, handler) != null) {
            throw new IllegalStateException("route registered twice: " + key);
        }
    }

    private Handler find(String path) {
        String p = path.replaceAll("^/+|/+$", "").toLowerCase();
        while (true) {
            Handler h = routes.get(p);
            if (h != null) {
                return h;
            }
            int slash = p.indexOf('/');
            if (slash < 0) {
                return null;
            }
            p = p.substring(slash + 1);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        String line = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI();
        try {
            Handler h = find(call.path());
            // one request at a time: handlers share the data in memory without further locking
            synchronized (this) {
                if (h != null) {
                    h.handle(call);
                } else if (!placeholder(call)) {
                    System.err.println("StubServer: no endpoint for " + line);
                    call.reply(404, "application/json; charset=utf-8",
                            Call.status("0", "No endpoint for " + call.path()).toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            System.err.println("StubServer: " + line + " failed: " + e);
            if (call.status == 0) {
                call.reply(500, "application/json; charset=utf-8",
                        Call.status("0", e.toString()).toString().getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
        System.out.println(line + " -> " + call.status);
    }

    /**
     * A data file parsed once and then kept in memory (a JSONObject or JSONArray) for the run:
     * handlers change it in place, so what the app submits shows up in later answers.
     */
    public Object data(String name) {
        return data.computeIfAbsent(name, n -> {
            try {
                String t = Files.readString(dataDir.resolve(n)).trim();
                return t.startsWith("[") ? new JSONArray(t) : new JSONObject(t);
            } catch (IOException e) {
                throw new IllegalStateException("missing data file " + n, e);
            }
        });
    }

    /** An in-memory list for what the app submits, empty at the start of the run. */
    public JSONArray store(String name) {
        return (JSONArray) data.computeIfAbsent("store:" + name, n -> new JSONArray());
    }

    /** The employee of employees.json whose field equals the value (without case), or null. */
    public JSONObject employee(String field, String value) {
        JSONArray all = (JSONArray) data("employees.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            if (!value.isEmpty() && e.optString(field).equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }

    /**
     * The employee of employees.json whose field equals the value (without case); when there is
     * none, answers {"statusCode": "0", "statusMessage": "Employee not found"} and gives null.
     */
    public JSONObject knownEmployee(Call call, String field, String value) throws IOException {
        JSONObject e = employee(field, value);
        if (e == null) {
            call.reply(Call.status("0", "Employee not found"));
        }
        return e;
    }

    /**
     * Copies, without their "geo" list, of the entries that have none and of those whose list
     * holds a prefix of the country code.
     */
    static JSONArray forGeo(JSONArray items, String geo) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONArray codes = item.optJSONArray("geo");
            boolean match = codes == null;
            for (int j = 0; codes != null && j < codes.length(); j++) {
                match |= geo.toUpperCase().startsWith(codes.getString(j));
            }
            if (match) {
                JSONObject copy = new JSONObject(item.toString());
                copy.remove("geo");
                out.put(copy);
            }
        }
        return out;
    }

    /**
     * Answers a request for an image, PDF or APK that no route serves: the file of that name in
     * the data directory if there is one, else a generated placeholder (a solid-colour PNG whose
     * colour follows the name, a one-page PDF with the name as its text, a small APK archive).
     */
    private boolean placeholder(Call call) throws IOException {
        String name = call.lastSegment();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type;
        switch (ext) {
            case "png": case "gif": case "webp": type = "image/" + ext; break;
            case "jpg": case "jpeg": type = "image/jpeg"; break;
            case "pdf": type = "application/pdf"; break;
            case "apk": type = "application/vnd.android.package-archive"; break;
            default: return false;
        }
        Path file = dataDir.resolve(name);
        if (Files.isRegularFile(file)) {
            call.reply(200, type, Files.readAllBytes(file));
        } else if (type.startsWith("image/")) {
            call.reply(200, "image/png", png(name));
        } else if (ext.equals("pdf")) {
            call.reply(200, type, pdf(name.substring(0, name.length() - 4).replace('_', ' ')));
        } else {
            call.reply(200, type, apk(name));
        }
        return true;
    }

    /** A solid 96 x 96 PNG whose colour follows the name. */
    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.55f, 0.8f));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] pdf(String title) {
        String text = title.replaceAll("[()\\\\]", "");
        return pdfPage("BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET");
    }

    /** A one-page PDF (Letter size, Helvetica as /F1) whose page draws the content stream. */
    static byte[] pdfPage(String stream) {
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Placeholder package " + name + " from the backend replacement.\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
