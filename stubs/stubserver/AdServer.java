/*
 * Stands in for the SDK's ad service (AdvertiseServerApi's server), which can't be had here. Under
 * /ad/ it answers, in the formats the SDK's HttpJsonParser reads:
 *   mobile_adword.xhtml         the ads it holds for the slots asked for ("1-2-5", "6-7"), or, for
 *                               the notices request (the one that carries the device fields), its
 *                               rich-text notices; "times" is the daily quota of the image pop-up
 *   mobile_adword_one.xhtml     counts a notice's impressions
 *   vb_code_bind.xhtml          pays a v-coin campaign's reward once per account
 *   activation_code_bind.xhtml  hands an account one activation code per campaign
 *   img/NAME.png                a small PNG of one colour, computed from NAME
 * The ads' validity windows are set from the clock when it starts. Slot "2" is targeted by user:
 * odd user ids get the v-coin campaign, even ones the activation-code campaign. The sign of a
 * request is not checked.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServer {

    private static final String PREFIX = "/ad/";
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;
    private static final int TIMES_A_DAY = 3;
    /** v-coin campaign -> {the ad's appAdwordId, reward}. */
    private static final String[][] VCOIN = {{"VB01", "AW21", "50"}};
    /** Activation-code campaigns, by appAdwordId. */
    private static final String[] ACTIVATION = {"AW22"};

    /** The instant the ads' windows are counted from. */
    public static long started;
    private static final Map<String, String> claims = new HashMap<String, String>();
    private static final Map<String, String> activationCodes = new HashMap<String, String>();
    private static final Map<String, Integer> impressions = new HashMap<String, Integer>();

    public static void register(HttpServer server) {
        started = System.currentTimeMillis();
        server.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getRawPath().substring(PREFIX.length());
                int status = 200;
                byte[] body;
                String type = "application/json; charset=utf-8";
                try {
                    if (path.startsWith("img/") && path.endsWith(".png")) {
                        body = png(path.substring(4, path.length() - 4));
                        type = "image/png";
                    } else {
                        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX;
                        String answer = answer(base, path, params(exchange));
                        status = answer == null ? 404 : 200;
                        body = (answer == null ? "not found" : answer).getBytes("UTF-8");
                    }
                } catch (Exception e) {
                    status = 400;
                    body = String.valueOf(e).getBytes("UTF-8");
                }
                StandInServers.send(exchange, status, type, body);
            }
        });
    }

    private static synchronized String answer(String base, String path, Map<String, String> p) throws Exception {
        if (path.equals("mobile_adword.xhtml")) {
            if (empty(p.get("appid")) || empty(p.get("adwordid"))) {
                return new JSONObject().put("code", 400).put("message", "appid and adwordid are required").toString();
            }
            boolean notices = p.containsKey("sdkversion");
            JSONArray body = new JSONArray();
            for (String slot : p.get("adwordid").split("-")) {
                JSONObject ad = notices ? notice(base, slot) : ad(base, slot, p.get("userid"));
                if (ad != null) {
                    body.put(ad);
                }
            }
            JSONObject reply = new JSONObject().put("times", TIMES_A_DAY);
            if (body.length() == 0) {
                return reply.put("code", 300).toString();
            }
            return reply.put("code", 100).put("body", body).toString();
        }
        if (path.equals("mobile_adword_one.xhtml")) {
            String key = p.get("type") + "/" + p.get("noticeWordId");
            Integer seen = impressions.get(key);
            impressions.put(key, seen == null ? 1 : seen + 1);
            return new JSONObject().put("code", 100).put("count", impressions.get(key)).toString();
        }
        if (path.equals("vb_code_bind.xhtml")) {
            for (String[] campaign : VCOIN) {
                if (campaign[0].equals(p.get("vbActivityId")) && campaign[1].equals(p.get("appAdwordId"))
                        && !empty(p.get("authName")) && !empty(p.get("appid"))) {
                    String claim = p.get("authName") + "/" + campaign[0];
                    if (claims.containsKey(claim)) {
                        return new JSONObject().put("resultCode", 19).toString();
                    }
                    claims.put(claim, campaign[2]);
                    return new JSONObject().put("resultCode", 0)
                            .put("body", new JSONObject().put("cashBackAmount", campaign[2])).toString();
                }
            }
            return new JSONObject().put("resultCode", 1).toString();
        }
        if (path.equals("activation_code_bind.xhtml")) {
            for (String campaign : ACTIVATION) {
                if (campaign.equals(p.get("appAdwordId")) && !empty(p.get("authName"))) {
                    String key = p.get("authName") + "/" + campaign;
                    if (!activationCodes.containsKey(key)) {
                        activationCodes.put(key, String.format("%s-%04d", campaign, activationCodes.size() + 1));
                    }
                    return new JSONObject().put("resultCode", 0)
                            .put("body", new JSONObject().put("activecode", activationCodes.get(key))).toString();
                }
            }
            return new JSONObject().put("resultCode", 1).toString();
        }
        return null;
    }

    /** The image ad held for a slot, or null. */
    private static JSONObject ad(String base, String slot, String userId) throws Exception {
        if (slot.equals("1")) {
            return item(slot, -DAY, 2 * HOUR).put("imgurl", base + "img/ad_1.png")
                    .put("weburl", base + "page/SummerEvent?from=PopUp").put("loginadType", 0);
        }
        if (slot.equals("2")) {
            JSONObject ad = item(slot, -DAY, 7 * DAY).put("imgurl", base + "img/ad_2.png");
            if (!empty(userId) && (userId.charAt(userId.length() - 1) - '0') % 2 == 1) {
                return ad.put("loginadType", 1).put("appAdwordId", VCOIN[0][1]).put("vbActivityId", VCOIN[0][0])
                        .put("vcoineventid", "EV-" + VCOIN[0][0]);
            }
            return ad.put("loginadType", 2).put("appAdwordId", ACTIVATION[0]);
        }
        if (slot.equals("5")) {
            JSONArray apps = new JSONArray();
            String[][] held = {{"星际赛车", "com.example.StarRacer"}, {"欢乐消除", "com.example.HappyMatch"},
                    {"王者棋牌", "com.example.KingCards"}};
            for (int i = 0; i < held.length; i++) {
                String name = held[i][1].substring(held[i][1].lastIndexOf('.') + 1);
                apps.put(new JSONObject().put("name", held[i][0]).put("packageName", held[i][1])
                        .put("iconAddr", base + "img/app_" + name + ".png").put("versioncode", 10 + i)
                        .put("downloadUrl", base + "app/" + name + ".apk"));
            }
            return item(slot, -DAY, 7 * DAY).put("app", apps.toString());
        }
        if (slot.equals("6")) {
            return item(slot, DAY, 8 * DAY).put("imgurl", base + "img/ad_6.png")
                    .put("weburl", base + "page/NewSeason");
        }
        if (slot.equals("7")) {
            return item(slot, -DAY, 7 * DAY);
        }
        return null;
    }

    /** The rich-text notice held for a slot, or null. */
    private static JSONObject notice(String base, String slot) throws Exception {
        if (slot.equals("1")) {
            return item("1001", -DAY, 7 * DAY).put("title", "版本更新公告")
                    .put("html", "<p>新版本已上线，新增赛季玩法。<a href=\"" + base + "page/Notes1001\">查看更新内容</a></p>"
                            + "<img src=\"" + base + "img/notice_1001.png\"/>")
                    .put("showButton", "true").put("buttonName", "去看看").put("weburl", base + "page/Event1001");
        }
        if (slot.equals("2")) {
            return item("1002", -DAY, 7 * DAY).put("title", "维护通知")
                    .put("html", "<p>服务器将于今晚 2:00 维护一小时，请提前下线。</p>").put("showButton", "false");
        }
        return null;
    }

    private static JSONObject item(String id, long begin, long end) throws Exception {
        return new JSONObject().put("adwordid", id).put("version", "1").put("adwordtype", "1")
                .put("beginTime", started + begin).put("endTime", started + end);
    }

    /** Icons (app_*) are 48 pixels square, the rest 320 x 180; the colour comes from the name. */
    private static byte[] png(String name) throws IOException {
        int size = name.startsWith("app_") ? 48 : 0;
        BufferedImage image = new BufferedImage(size > 0 ? size : 320, size > 0 ? size : 180, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        String text = StandInServers.read(exchange.getRequestBody());
        if (exchange.getRequestURI().getRawQuery() != null) {
            text = exchange.getRequestURI().getRawQuery() + "&" + text;
        }
        return StandInServers.decode(text, p);
    }
}
