// Stand-in for the web hosts the app's code names: api.romcatalog.example (TheGamesDbProvider's
// catalogue), www.arcadehits.net (ArcadeHitsScraper's pages), the profiles zip behind
// R.string.latest_profiles_uri (PROFILES_URL below) and the cover image URLs. It answers on
// 127.0.0.1 from the data beside this file (catalogue.tsv, profiles/), read again on each request;
// every answer is computed from the request and that data. The app reaches it unchanged through
// the JVM's proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Run: java -cp <classes> server.StandInServer [port]   (prints the port; 0 or none = any free port)
// Data folder: system property standin.dir, default stubs/server (relative to the working dir).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    public static final String PROFILES_URL = "http://profiles.gamesome.example/latest-profiles.zip";
    static final String TGDB = "api.romcatalog.example";
    static final String IMAGES_BASE = "http://images.romcatalog.example/banners/";
    static final String ARCADEHITS = "www.arcadehits.net";

    private static HttpServer server;
    private static ExecutorService executor;

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns its port. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(executor);
            server.createContext("/", StandInServer::handle);
            server.start();
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    static File dir() {
        return new File(System.getProperty("standin.dir", "stubs/server"));
    }

    // Requests come proxy-style (absolute URI) or direct (Host header).
    static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = uri.getPath() == null ? "" : uri.getPath();
            Map<String, String> query = new HashMap<>();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            Object[] reply = answer(host, path, query, catalogue());
            byte[] body = reply == null ? "not found".getBytes(StandardCharsets.US_ASCII) : (byte[]) reply[2];
            ex.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : (String) reply[1]);
            ex.sendResponseHeaders(reply == null ? 404 : (Integer) reply[0], body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** {status, content type, body}, or null for 404. */
    static Object[] answer(String host, String path, Map<String, String> q, Map<String, List<String[]>> cat) throws IOException {
        if (("http://" + host + path).equals(PROFILES_URL)) {
            byte[] zip = profilesZip();
            return zip == null ? null : new Object[]{200, "application/zip", zip};
        }
        if (imageUrls(cat).contains("http://" + host + path)) {
            // Every image URL named in the catalogue is answered with a 60x80 PNG of one flat
            // colour, so the app gets a well-formed image but never an actual cover picture. The
            // colour comes from the URL's hash code with 0x404040 ORed in, which keeps each RGB
            // channel at 64 or above. The same URL always gives the same colour, and different
            // URLs usually give different ones.
            return new Object[]{200, "image/png", png(60, 80, ("http://" + host + path).hashCode() | 0x404040)};
        }
        if (host.equals(TGDB) && path.startsWith("/v1/tgdb/")) {
            String json = tgdb(path.substring("/v1/tgdb/".length()).split("/", -1), cat);
            return json == null ? null : new Object[]{200, "application/json", json.getBytes(StandardCharsets.US_ASCII)};
        }
        if (host.equals(ARCADEHITS)) {
            String html = arcadeHits(path, q, cat);
            return html == null ? null : new Object[]{200, "text/html", html.getBytes(StandardCharsets.US_ASCII)};
        }
        return null;
    }

    // platforms | games/<platformId> | games/<platformId>/<title words> | game/<id>
    static String tgdb(String[] p, Map<String, List<String[]>> cat) {
        List<String> items = new ArrayList<>();
        if (p.length == 1 && p[0].equals("platforms")) {
            for (String[] pl : rows(cat, "platform"))
                items.add("{\"id\":" + q(pl[0]) + ",\"name\":" + q(pl[1]) + "}");
            return "{\"basePlatformURL\":" + q("http://" + TGDB + "/v1/tgdb/platform/")
                    + ",\"Platforms\":{\"Platform\":[" + String.join(",", items) + "]}}";
        }
        if (p.length == 2 && p[0].equals("game")) {
            for (String[] g : rows(cat, "game")) {
                if (g[0].equals(p[1])) {
                    return "{\"baseImgUrl\":" + q(IMAGES_BASE) + ",\"Game\":{\"id\":" + q(g[0])
                            + ",\"GameTitle\":" + q(g[2]) + ",\"ReleaseDate\":" + q(g[3])
                            + ",\"Developer\":" + q(g[4]) + ",\"Publisher\":" + q(g[5])
                            + ",\"Players\":" + q(g[6]) + ",\"Overview\":" + q(g[9])
                            + ",\"Genres\":{\"genre\":" + oneOrList(g[7]) + "}"
                            + ",\"Images\":{\"boxart\":" + oneOrList(g[8]) + "}}}";
                }
            }
            return "{\"baseImgUrl\":" + q(IMAGES_BASE) + "}";
        }
        if ((p.length == 2 || p.length == 3) && p[0].equals("games")) {
            // With a title, games sharing the most words with it come first; games sharing none
            // are left out.
            List<String> wanted = p.length == 3 ? words(p[2]) : null;
            List<String[]> found = new ArrayList<>();
            for (String[] g : rows(cat, "game")) {
                int shared = 0;
                if (wanted != null)
                    for (String w : new HashSet<>(words(g[2])))
                        if (wanted.contains(w)) shared++;
                if (g[1].equals(p[1]) && (wanted == null || shared > 0))
                    found.add(new String[]{"" + shared, g[0], g[2], g[3]});
            }
            found.sort((a, b) -> Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
            for (String[] g : found)
                items.add("{\"id\":" + q(g[1]) + ",\"GameTitle\":" + q(g[2]) + ",\"ReleaseDate\":" + q(g[3]) + "}");
            return "{\"Game\":[" + String.join(",", items) + "]}";
        }
        return null;
    }

    // index.php?p=roms&jeu=<key> | page/viewdatfiles.php?show=history&jeu=<key>
    static String arcadeHits(String path, Map<String, String> q, Map<String, List<String[]>> cat) {
        String[] game = null;
        for (String[] a : rows(cat, "arcade"))
            if (a[0].equals(q.get("jeu"))) game = a;
        if (path.equals("/index.php") && "roms".equals(q.get("p"))) {
            StringBuilder page = new StringBuilder("<html><head><title>Arcade Hits</title></head><body>");
            if (game == null) {
                // An unknown romset gets the site's list of latest games instead of a game page.
                page.append("<h4>Derniers jeux ajout\u00e9s</h4><ul>");
                for (String[] a : rows(cat, "arcade"))
                    page.append("<li><a href=\"index.php?p=roms&amp;jeu=").append(h(a[0])).append("\">")
                            .append(h(a[1])).append("</a></li>");
                page.append("</ul>");
            } else {
                page.append("<h4>").append(h(game[1])).append("</h4><table>");
                String[][] details = {{"Ann\u00e9e:", game[2]}, {"Genre:", game[3]}, {"Fabricant:", game[4]}};
                for (String[] d : details)
                    page.append("<tr><td><span class=\"mini\">").append(h(d[0])).append("</span></td><td><strong><a href=\"index.php\">")
                            .append(h(d[1])).append("</a></strong></td></tr>");
                page.append("</table>");
            }
            return page.append("</body></html>").toString();
        }
        if (path.equals("/page/viewdatfiles.php") && "history".equals(q.get("show")) && game != null) {
            return "<html><body><b>" + h(game[1]) + " (c) " + h(game[2]) + " " + h(game[4]) + "</b><br><br>"
                    + h(game[5]) + "<br><br>- SOURCES -<br>stand-in data</body></html>";
        }
        return null;
    }

    /** Every image URL the data names: TGDB boxarts, OpenVGDB covers, ArcadeHits title shots. */
    static Set<String> imageUrls(Map<String, List<String[]>> cat) {
        Set<String> urls = new HashSet<>();
        for (String[] g : rows(cat, "game"))
            for (String b : g[8].split("\\|"))
                urls.add(IMAGES_BASE + b);
        for (String[] o : rows(cat, "ovdb"))
            urls.add(o[13]);
        for (String[] a : rows(cat, "arcade"))
            urls.add("http://" + ARCADEHITS + "/mmedia/titles/" + a[0] + ".png");
        return urls;
    }

    static Map<String, List<String[]>> catalogue() throws IOException {
        Map<String, List<String[]>> cat = new HashMap<>();
        for (String line : Files.readAllLines(new File(dir(), "catalogue.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t", -1);
            cat.computeIfAbsent(f[0], k -> new ArrayList<>()).add(Arrays.copyOfRange(f, 1, f.length));
        }
        return cat;
    }

    static List<String[]> rows(Map<String, List<String[]>> cat, String kind) {
        return cat.containsKey(kind) ? cat.get(kind) : new ArrayList<String[]>();
    }

    static List<String> words(String s) {
        List<String> w = new ArrayList<>(Arrays.asList(s.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")));
        w.remove("");
        return w;
    }

    /** One value as a string, several (|-separated) as a list. */
    static String oneOrList(String values) {
        String[] v = values.split("\\|");
        if (v.length == 1) return q(v[0]);
        List<String> items = new ArrayList<>();
        for (String s : v) items.add(q(s));
        return "[" + String.join(",", items) + "]";
    }

    /** JSON string, ASCII only. */
    static String q(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : "" + c);
        return b.append('"').toString();
    }

    /** HTML text, ASCII only (the app reads pages in the platform's default charset). */
    static String h(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray())
            b.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '"' ? "&quot;" : c > 126 ? "&#" + (int) c + ";" : "" + c);
        return b.toString();
    }

    /** The profiles folder as a zip: platforms/platform_*.xml, platforms/icons/*, emulators/emu_*.xml. */
    static byte[] profilesZip() throws IOException {
        File root = new File(dir(), "profiles");
        if (!root.isDirectory()) return null;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buf)) {
            addTree(zip, root, "");
        }
        return buf.toByteArray();
    }

    static void addTree(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                addTree(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++)
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
