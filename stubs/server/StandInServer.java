/*
 * Stand-in server (stubs/) for the outside services that the app calls by fixed URL: ccMixter's
 * query API, Jamendo's tracks API and the ad feed. It runs in its own JVM (Maven starts it before
 * the tests, with the JDK's single-file launcher), serves https on 127.0.0.1:443 and http on
 * 127.0.0.1:80, searches the tracks of catalogue.tsv (a page at a time, by offset and limit) and
 * writes a line per answered request to its log. The ad feed is a plain stand-in: it answers one
 * listing made from the query.
 *
 *   java stubs/server/StandInServer.java KEYSTORE.p12 PASSWORD stubs/server/catalogue.tsv LOG
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** One catalogue row: id, artist, title, tags, licence name, licence url. */
    private static List<String[]> tracks = new ArrayList<>();
    private static PrintWriter log;

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        for (String line : Files.readAllLines(Paths.get(args[2]), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.isBlank()) {
                tracks.add(line.split("\t"));
            }
        }
        log = new PrintWriter(new FileWriter(args[3], true), true);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", StandInServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        log.println("listening on 127.0.0.1:443 (https) and 127.0.0.1:80 (http)");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parseQuery(query);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String body;
        String type;
        if (path.equals("/api/query")) {
            type = "application/json";
            body = ccMixterQuery(params);
        } else if (path.equals("/v3.0/tracks/")) {
            type = "application/json";
            body = jamendoTracks(params);
        } else if (path.equals("/xmlamp/feed")) {
            type = "text/xml";
            body = adFeed(params);
        } else if (path.equals("/xmlamp/impression")) {
            type = "text/plain";
            body = "";
        } else {
            body = null;
            type = null;
        }
        if (body == null) {
            // An unknown path, or a negative offset or limit
            exchange.sendResponseHeaders(type != null ? 400 : 404, -1);
            exchange.close();
            return;
        }
        log.println(exchange.getRequestMethod() + " " + host + " " + path + (query == null ? "" : "?" + query));
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    /** The tracks in which every word of the search occurs in the artist, title or tags. */
    private static List<String[]> search(String search) {
        String[] words = search == null ? new String[0] : search.toLowerCase(Locale.ROOT).trim().split("[\\s+]+");
        List<String[]> found = new ArrayList<>();
        for (String[] track : tracks) {
            String text = (track[1] + " " + track[2] + " " + track[3]).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(track);
            }
        }
        return found;
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** The tracks from offset on, at most limit of them; null when either is negative. */
    private static List<String[]> page(List<String[]> found, Map<String, String> params) {
        int offset = number(params.get("offset"), 0);
        int limit = number(params.get("limit"), found.size());
        if (offset < 0 || limit < 0) {
            return null;
        }
        offset = Math.min(offset, found.size());
        return found.subList(offset, Math.min(found.size(), offset + limit));
    }

    private static String ccMixterQuery(Map<String, String> params) {
        List<String[]> found = page(search(params.get("search")), params);
        return found == null ? null : found.stream().map(track -> {
            String user = slug(track[1]);
            String page = "http://ccmixter.org/files/" + user + "/" + track[0];
            return "{" + field("user_name", track[1]) + "," + field("upload_name", track[2])
                    + ",\"files\":[{" + field("download_url", "http://ccmixter.org/content/" + user + "/" + slug(track[2]) + ".mp3") + "}],"
                    + field("license_url", track[5]) + "," + field("license_name", track[4]) + ","
                    + field("file_page_url", page) + "," + field("artist_page_url", "http://ccmixter.org/people/" + user) + "}";
        }).collect(Collectors.joining(",", "[", "]"));
    }

    private static String jamendoTracks(Map<String, String> params) {
        List<String[]> found = page(search(params.get("search")), params);
        // The result holds only a "results" array, with no "headers" object, and the client id is
        // ignored; Jamendo's tracks API puts a headers block with a status ahead of the results.
        return found == null ? null : found.stream().map(track -> "{" + field("id", track[0]) + ","
                + field("artist_name", track[1]) + "," + field("name", track[2]) + ","
                + field("audiodownload", "https://api.jamendo.com/v3.0/tracks/file/?id=" + track[0]) + ","
                + field("license_ccurl", track[5]) + "," + field("shorturl", "https://api.jamendo.com/t/" + track[0]) + ","
                + field("album_image", "https://api.jamendo.com/covers/" + track[0] + ".jpg") + "}")
                .collect(Collectors.joining(",", "{\"results\":[", "]}"));
    }

    private static String adFeed(Map<String, String> params) {
        String words = params.getOrDefault("qt", "").replaceAll("[\\[\\]\"]", "").trim();
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><adlistings><listing>"
                + "<title>" + xml(words) + " ringtones</title>"
                + "<description>Ringtones for " + xml(words) + "</description>"
                + "<displayurl>ringtones.example</displayurl>"
                + "<clickurl>http://YOUR_PARTNER_ID.ampfeed.com/xmlamp/click?q=" + xml(slug(words)) + "</clickurl>"
                + "<impressionurl>//YOUR_PARTNER_ID.ampfeed.com/xmlamp/impression?q=" + xml(slug(words)) + "</impressionurl>"
                + "</listing></adlistings>";
    }

    private static String slug(String text) {
        return text.replaceAll("\\W+", "_");
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String field(String name, String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
