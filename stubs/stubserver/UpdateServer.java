/*
 * Stand-in for the game's update server (obravan.json UPDATE_URL), which can't be had here. It
 * holds one release: a package it builds (a small zip), its size and MD5, the version code and how
 * the client is to offer it (um, dm, hm, ig and a description). Under /update/:
 *   check       the update check, a form POST with the client's description (UpdateAgent): a
 *               client whose version code ("vc") is below the release gets it, with its package's
 *               address here; any other client, or any client while nothing is released, gets
 *               ret 404; a check without a version code is a bad request
 *   apk/NAME    the held package, by its name; any other name is not found
 *   page/NAME   a download page for the held package (the guide page of dm 4)
 * damage() spoils the held package's last byte after its MD5 was published, as a faulty copy on a
 * mirror would.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer {

    private static final String PREFIX = "/update/";

    private static int sVersion;
    private static int sUm;
    private static int sDm;
    private static int sHm;
    private static boolean sIg;
    private static String sDesc;
    private static String sName = null;
    private static byte[] sPackage = null;
    private static String sMd5;

    public static void register(HttpServer server) {
        server.createContext(PREFIX + "check", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String vc = GameServer.value(GameServer.form(StandInServers.read(exchange.getRequestBody())), "vc");
                    if (!vc.matches("\\d{1,9}")) {
                        GameServer.send(exchange, 400, "{\"ret\":400,\"msg\":\"bad request\"}");
                        return;
                    }
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX;
                    GameServer.send(exchange, 200, check(Integer.parseInt(vc), base).toString());
                } catch (Exception e) {
                    GameServer.send(exchange, 500, "{\"ret\":500,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
                }
            }
        });
        server.createContext(PREFIX + "apk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] file = held(exchange.getRequestURI().getPath().substring((PREFIX + "apk/").length()));
                send(exchange, file, "application/vnd.android.package-archive");
            }
        });
        server.createContext(PREFIX + "page/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring((PREFIX + "page/").length());
                byte[] page = held(name) == null ? null : ("<html><body><a href=\"../apk/" + name + "\">下载 " + name
                        + "</a></body></html>").getBytes("UTF-8");
                send(exchange, page, "text/html; charset=utf-8");
            }
        });
    }

    /** Holds a new release in place of the last one and returns its package's MD5. */
    public static synchronized String release(int version, int um, int dm, int hm, boolean ig, String desc) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry entry = new ZipEntry("release.txt");
        entry.setTime(315964800000L);
        zip.putNextEntry(entry);
        zip.write(("versionCode=" + version + "\n" + desc + "\n").getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        sPackage = bytes.toByteArray();
        sMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(sPackage)));
        sName = "game-" + version + ".apk";
        sVersion = version;
        sUm = um;
        sDm = dm;
        sHm = hm;
        sIg = ig;
        sDesc = desc;
        return sMd5;
    }

    public static synchronized void damage() {
        sPackage[sPackage.length - 1] ^= 1;
    }

    private static synchronized JSONObject check(int versionCode, String base) throws Exception {
        if (sPackage == null || sVersion <= versionCode) {
            return new JSONObject().put("ret", 404);
        }
        JSONObject fullpack = new JSONObject().put("ver", sVersion).put("url", base + "apk/" + sName)
                .put("size", sPackage.length).put("md5", sMd5);
        return new JSONObject().put("ret", 200).put("um", sUm).put("dm", sDm).put("hm", sHm).put("ig", sIg)
                .put("url", base + "page/" + sName).put("ud", sDesc).put("fullpack", fullpack);
    }

    private static synchronized byte[] held(String name) {
        return name.equals(sName) ? sPackage.clone() : null;
    }

    private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        StandInServers.send(exchange, 200, type, body);
    }
}
