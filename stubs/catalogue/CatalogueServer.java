/*
 * Stand-in for the sticker catalogue server and the zip server, which no machine here reaches: one
 * JDK HttpServer on 127.0.0.1, at the port it is given (0: any free one), that serves the sticker
 * sets kept as files under stubs/sets/<id>/ (set.properties and the set's sticker PNGs).
 *   /material-list?pno=N  page N of the sets, PAGE_SIZE sets a page, an empty list past the end
 *   /collage/tz/<id>.zip  a zip of the set's PNGs
 *   /sets/<id>/<file>     the set's files: each set's baseurl
 * Started by hand from the project's root: java stubs/catalogue/CatalogueServer.java 8080
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CatalogueServer {
    static final int PAGE_SIZE = 2;

    public static HttpServer start(int port, File sets) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/material-list", exchange -> {
            String pno = "";
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                if (pair.startsWith("pno=")) {
                    pno = pair.substring(4);
                }
            }
            if (!pno.matches("\\d{1,9}")) {
                send(exchange, 200, "{\"err_msg\":\"param error\",\"msg\":\"pno is not a whole number: " + json(pno) + "\"}");
                return;
            }
            File[] dirs = sets.listFiles(File::isDirectory);
            Arrays.sort(dirs);
            StringBuilder list = new StringBuilder();
            int from = Integer.parseInt(pno) * PAGE_SIZE;
            for (int i = from; i < dirs.length && i < from + PAGE_SIZE; i++) {
                list.append(list.length() > 0 ? "," : "").append(entry(dirs[i], base));
            }
            send(exchange, 200, "{\"err_msg\":\"ok\",\"data\":{\"list\":[" + list + "]}}");
        });
        server.createContext("/collage/tz/", exchange -> {
            File dir = new File(sets, exchange.getRequestURI().getPath().substring(12).replaceFirst("\\.zip$", ""));
            send(exchange, dir.isDirectory() ? 200 : 404, dir.isDirectory() ? zip(dir) : new byte[0]);
        });
        server.createContext("/sets/", exchange -> {
            File file = new File(sets, exchange.getRequestURI().getPath().substring(6));
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
        server.start();
        return server;
    }

    static String entry(File dir, String base) throws IOException {
        Properties set = new Properties();
        try (FileInputStream in = new FileInputStream(new File(dir, "set.properties"))) {
            set.load(in);
        }
        String[] pngs = pngs(dir);
        String images = "[\"" + String.join("\",\"", pngs) + "\"]";
        StringBuilder entry = new StringBuilder("{\"id\":\"" + json(dir.getName()) + "\"");
        for (String key : new String[]{"name", "desc", "is_free", "is_new", "is_hot"}) {
            entry.append(",\"").append(key).append("\":\"").append(json(set.getProperty(key))).append('"');
        }
        for (String key : new String[]{"recommend_image", "recommend_banner", "cover", "icon", "pageimg"}) {
            entry.append(",\"").append(key).append("\":\"").append(pngs[0]).append('"');
        }
        return entry + ",\"small\":" + images + ",\"thumb\":" + images + ",\"zipurl\":\"" + json(dir.getName()) + ".zip\""
                + ",\"amount\":\"" + pngs.length + "\",\"size\":\"" + zip(dir).length + "\""
                + ",\"baseurl\":\"" + base + "/sets/" + json(dir.getName()) + "/\"}";
    }

    static String[] pngs(File dir) {
        String[] pngs = dir.list((d, name) -> name.endsWith(".png"));
        Arrays.sort(pngs);
        return pngs;
    }

    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String png : pngs(dir)) {
                zip.putNextEntry(new ZipEntry(png));
                zip.write(Files.readAllBytes(new File(dir, png).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File("stubs/sets"));
        System.out.println("serving stubs/sets on http://127.0.0.1:" + args[0]);
    }
}
