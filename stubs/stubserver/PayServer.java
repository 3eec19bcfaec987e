/*
 * Stands in for the pay cashier's billing service, which can't be had here. Under /pay/ it takes
 * the JSON POSTs of com.lenovo.pay.service.PayServiceManager and answers JSON with "errorCode"
 * (0 is success) and "errorMsg":
 *   mobile_plugin_info.xhtml    where the app's payments go: the pay plugin's package when the
 *                               device has a plugin, else "com.lenovo.lsf" (the local cashier)
 *   mobile_login_info.xhtml     the latest versions and download address of the pay plugin (for a
 *                               request that names the app) or of the payment service
 *   mobile_cache.xhtml          the cashier's pay types and the fees of the wares the app
 *                               registered (priced by the caller: fee and price type 1)
 *   mobile_check_balance.xhtml  the payer's account: whose st it is and whether their real name
 *                               is verified, the account service (AccountServer) says; for the
 *                               order's price, what the cash balance pays (cashCost) and what the
 *                               balances leave to charge (finalPrice)
 *   mobile_create_order.xhtml   takes the caller's order number for the app
 *   mobile_pay.xhtml            checks the "sign" header (HMAC-SHA256 of the body with the app's
 *                               key) and takes the price from the payer's cash balance (when the
 *                               pay may use it), then from the coin balance, or refuses (305)
 *                               when they are short
 *   mobile_real_auth.xhtml      registers the payer's real name with the account service
 *   download/NAME.apk           a stand-in APK (a small zip) of the plugin or payment service
 * Errors: 1 bad request, 2 unknown st, 3 bad sign, 4 no name, 6 bad id number, 7 real name refused,
 * 305 balance short.
 * Every payer starts with balances of 0 and nothing here adds to them, so every pay is refused.
 * A payer without a registered real name is over the charge limit.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PayServer {

    private static final String PREFIX = "/pay/";
    private static final String ACCOUNT_SERVICE = "/lenovoid/";
    private static final String PLUGIN_PACKAGE = "com.lenovogame.pay";
    private static final String LOCAL_CASHIER = "com.lenovo.lsf";
    /** The plugin's release: {base version, latest version}; updates to it are forced. */
    private static final long[] PLUGIN_RELEASE = {2, 3};
    /** The payment service's release: {base version, base of the 6.x line, latest version}. */
    private static final long[] SERVICE_RELEASE = {4723410, 6002275, 6002275};

    /** The apps the service bills for, with their keys. */
    private static final Map<String, String> APP_KEYS = new HashMap<String, String>();
    /** The wares each app registered: {ware id, name, price in fen}. */
    private static final Map<String, String[][]> WARES = new HashMap<String, String[][]>();
    /** Coin and cash balances in fen, by account id. */
    static final Map<String, Integer> balances = new HashMap<String, Integer>();
    static final Map<String, Integer> cashBalances = new HashMap<String, Integer>();

    static {
        APP_KEYS.put("obravan.app", "obravan-pay-key-2024");
        WARES.put("obravan.app", new String[][] {{"coin60", "金币60", "600"}, {"coin300", "金币300", "3000"},
                {"card30", "月卡", "3000"}});
    }

    public static void register(HttpServer server) {
        server.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                String path = exchange.getRequestURI().getRawPath().substring(PREFIX.length());
                int status = 200;
                byte[] body;
                String type = "application/json; charset=utf-8";
                try {
                    if (path.startsWith("download/")) {
                        body = apk(host, path.substring("download/".length()));
                        status = body == null ? 404 : 200;
                        body = body == null ? "not found".getBytes("UTF-8") : body;
                        type = status == 200 ? "application/vnd.android.package-archive" : "text/plain";
                    } else {
                        String text = StandInServers.read(exchange.getRequestBody());
                        JSONObject answer = answer(host, path, new JSONObject(text), text,
                                exchange.getRequestHeaders().getFirst("sign"));
                        status = answer == null ? 404 : 200;
                        body = (answer == null ? "not found" : answer.toString()).getBytes("UTF-8");
                    }
                } catch (Exception e) {
                    status = 400;
                    body = String.valueOf(e).getBytes("UTF-8");
                }
                StandInServers.send(exchange, status, type, body);
            }
        });
    }

    private static synchronized JSONObject answer(String host, String path, JSONObject q, String body, String sign)
            throws Exception {
        String base = "http://" + host + PREFIX;
        if (path.equals("mobile_plugin_info.xhtml")) {
            if (empty(q.optString("appId"))) {
                return error(1, "缺少appId");
            }
            return ok().put("packageName", q.optInt("pluginVersionCode") > 0 ? PLUGIN_PACKAGE : LOCAL_CASHIER)
                    .put("category", 0).put("forceRealAuth", 0);
        }
        if (path.equals("mobile_login_info.xhtml")) {
            if (!empty(q.optString("appId"))) {
                return ok().put("baseVersionCode", PLUGIN_RELEASE[0]).put("baseNewVersionCode", PLUGIN_RELEASE[0])
                        .put("updateVersionCode", PLUGIN_RELEASE[1]).put("forcedUpdate", true)
                        .put("downLoadUrl", base + "download/lenovopayplugin-" + PLUGIN_RELEASE[1] + ".apk");
            }
            return ok().put("baseVersionCode", SERVICE_RELEASE[0]).put("baseNewVersionCode", SERVICE_RELEASE[1])
                    .put("updateVersionCode", SERVICE_RELEASE[2]).put("forcedUpdate", false)
                    .put("downLoadUrl", base + "download/lenovoid-" + SERVICE_RELEASE[2] + ".apk");
        }
        if (path.equals("mobile_cache.xhtml")) {
            String[][] wares = WARES.get(q.optString("appId"));
            if (wares == null) {
                return error(1, "未知的应用");
            }
            JSONArray fees = new JSONArray();
            for (String[] ware : wares) {
                fees.put(new JSONObject().put("waresid", ware[0]).put("waresName", ware[1])
                        .put("price", Integer.parseInt(ware[2])).put("feeType", 1).put("priceType", 1));
            }
            return ok().put("payTypes", new JSONArray().put(new JSONObject().put("type", 0).put("point", 100)))
                    .put("fees", fees);
        }
        if (path.equals("mobile_check_balance.xhtml")) {
            String st = q.optString("authName");
            String account = accountOf(host, st);
            if (account == null) {
                return error(2, "登录已失效");
            }
            boolean verified = "1".equals(ask(host, "id/mobile_query_real_identify.xhtml", "st", st)
                    .optString("isVerified"));
            int price = q.optInt("price");
            int fromCash = Math.min(get(cashBalances, account), price);
            return ok().put("userID", account).put("vip", 0).put("balance", get(balances, account))
                    .put("cashBalance", get(cashBalances, account)).put("cashCost", fromCash)
                    .put("finalPrice", Math.max(0, price - fromCash - get(balances, account)))
                    .put("isVerified", verified ? "1" : "0")
                    .put("overlimit", verified ? 0 : 1).put("rechargeCode", verified ? 0 : 1)
                    .put("showRealAuth", verified ? 0 : 1).put("showNameId", verified ? 0 : 1)
                    .put("realNameTip", verified ? "" : "根据相关规定，充值前需完成实名认证")
                    .put("guiding", verified ? "" : "请填写您的真实姓名和身份证号码");
        }
        if (path.equals("mobile_create_order.xhtml")) {
            if (empty(q.optString("exorderno")) || empty(q.optString("transdata"))) {
                return error(1, "缺少订单号");
            }
            return ok();
        }
        if (path.equals("mobile_pay.xhtml")) {
            if (!signed(q.optString("appId"), body, sign)) {
                return error(3, "签名错误");
            }
            String account = q.optString("userId");
            int price = q.optInt("price");
            if (empty(account) || price <= 0 || empty(q.optString("exOrderNo"))) {
                return error(1, "订单信息不全");
            }
            int cash = "true".equals(q.optString("useCashBalance")) ? get(cashBalances, account) : 0;
            if (get(balances, account) + cash < price) {
                return error(305, "余额不足");
            }
            int fromCash = Math.min(cash, price);
            cashBalances.put(account, get(cashBalances, account) - fromCash);
            balances.put(account, get(balances, account) - (price - fromCash));
            return ok();
        }
        if (path.equals("mobile_real_auth.xhtml")) {
            String st = q.optString("st");
            if (accountOf(host, st) == null) {
                return error(2, "登录已失效");
            }
            String name = q.optString("name").trim();
            String id = q.optString("idNumber").trim();
            if (empty(name)) {
                return error(4, "姓名为空");
            }
            if (!validIdNumber(id)) {
                return error(6, "身份证号码错误");
            }
            JSONObject verified = ask(host, "id/mobile_verify_real_identity.xhtml", "st", st, "idnumber", id,
                    "realname", name);
            if (!"0".equals(verified.optString("resultCode"))) {
                return error(7, "认证失败");
            }
            return ok().put("birthday", verified.optString("birthday")).put("isAdult", verified.optString("isAdult"));
        }
        return null;
    }

    /** The account id the account service gives for the st, or null when it doesn't know it. */
    private static String accountOf(String host, String st) throws Exception {
        if (empty(st)) {
            return null;
        }
        JSONObject info = ask(host, "uss/verifyst/1.2/getuserinfo", "lpsust", st).optJSONObject("IdentityInfo");
        return info == null ? null : info.getString("AccountID");
    }

    /** The account service's answer to a query of name, value pairs; empty when it refuses. */
    private static JSONObject ask(String host, String path, String... pairs) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(pairs[i]).append('=')
                    .append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        URL url = new URL("http://" + host + ACCOUNT_SERVICE + path + query);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            return con.getResponseCode() == 200 ? new JSONObject(StandInServers.read(con.getInputStream())) : new JSONObject();
        } finally {
            con.disconnect();
        }
    }

    private static int get(Map<String, Integer> fens, String account) {
        Integer fen = fens.get(account);
        return fen == null ? 0 : fen;
    }

    /** 18 characters: 17 digits with the birth date at 7-14, and the ISO 7064 check character. */
    private static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** A stand-in APK for a name the releases give, else null. */
    private static byte[] apk(String host, String name) throws IOException {
        if (!name.equals("lenovopayplugin-" + PLUGIN_RELEASE[1] + ".apk")
                && !name.equals("lenovoid-" + SERVICE_RELEASE[2] + ".apk")) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("stand-in.txt"));
        zip.write(("stand-in for " + name + " from " + host).getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /** Whether sign is the HMAC-SHA256 of the body keyed with the app's key. */
    static boolean signed(String appId, String body, String sign) throws Exception {
        String key = APP_KEYS.get(appId);
        return key != null && sign != null && sign.equals(hmac(body, key));
    }

    private static String hmac(String body, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(body.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("errorCode", 0).put("errorMsg", "");
    }

    static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("errorCode", code).put("errorMsg", msg);
    }

    static boolean empty(String s) {
        return s == null || s.length() == 0;
    }
}
