/*
 * Stands in for the V币 (coin) pay service of the SDK's coin centre and charge screens
 * (com.lenovo.lsf.pay), which can't be had here. Under /coin/:
 *   mobile_cache.xhtml              the cashier's data: the payer, the charge channels, the V币 rate
 *   mobile_check_balance.xhtml      the payer's balance, as the pay stand-in (PayServer) holds it
 *   mobile_charge_for_sdk.xhtml,    makes a charge order for the payer (and the game's order, when
 *   mobile_len_charge_for_sdk.xhtml it names one) and answers the channel's pay data (a page of this
 *                                   server for Alipay, Tenpay and WeChat, the order for the card
 *                                   plugin); a card charge needs the card. The "sign" header must be
 *                                   the HMAC-SHA256 of the body keyed with the app's key
 *   mobile_len_pay_order.xhtml      a charge order's QR code for cloud play: the address of its
 *                                   channel's pay page
 *   mobile_query_order.xhtml        an order's state: paid (1), not paid yet (0, code 101 while the
 *                                   channel reported nothing or success) or failed (2)
 *   mobile_record.xhtml?c=list1     the payer's charge orders, a page at a time
 *   mobile_record.xhtml?c=list2     the payer's purchases: the paid ones of the direct-pay orders
 *   common/pay_channel.xhtml        the direct-pay channels (form POST)
 *   common/applay_order.xhtml       records a direct-pay order for a channel (form POST); a bad
 *                                   amount or order id is refused with HTTP 400
 *   alipay_wap, tenpay, weixin_h5   the channels' pay pages: paying nothing, each offers only the
 *                                   way back, cancelled
 * JSON answers carry "errorCode" (0 is success, 1 bad request, 2 unknown st, 3 bad sign, 6 unknown
 * order) and "errorMsg"; the form ones "resCode" and "data". Nothing here pays an order: every
 * order stays unpaid unless a test pays it (src/test/java/stubserver/CoinServerOrders).
 */
package stubserver;

import static stubserver.PayServer.empty;
import static stubserver.PayServer.error;
import static stubserver.PayServer.ok;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CoinServer {

    private static final String PREFIX = "/coin/";
    private static final String PAY_PREFIX = "/pay/";
    /** Least charge for the bank card channels, in fen. */
    private static final int BANK_MIN_FEE = 1000;
    private static final int ALIPAY_QUICK_MAX = 500000;
    /** The charge channels: type, name, Taiwan name, English name. */
    private static final String[][] CHANNELS = {{"7", "银行卡", "銀行卡", "Bank card"}, {"8", "支付宝", "支付寶", "Alipay"},
            {"9", "财付通", "財付通", "Tenpay"}, {"10", "手机充值卡", "手機儲值卡", "Phone card"},
            {"27", "游戏点卡", "遊戲點卡", "Game card"}, {"21", "银联", "銀聯", "UnionPay"}, {"28", "微信", "微信", "WeChat"}};
    private static final String[][] DIRECT_CHANNELS = {{"7", "银行卡"}, {"8", "支付宝"}, {"9", "财付通"}, {"25", "微信"}};

    /** A charge order, or a direct-pay order of a product. */
    static class Order {
        String id;
        String account;
        int amount;
        int type;
        String date;
        boolean paid;
        String product;
        String cpOrderId;
    }

    /** Charge orders by id, in the order they were made. */
    static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** Direct-pay orders by the app's order id, in the order they were made. */
    static final Map<String, Order> directOrders = new LinkedHashMap<String, Order>();
    private static int sNextOrder = 1;

    public static void register(HttpServer server) {
        server.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String host = exchange.getRequestHeaders().getFirst("Host");
                String path = exchange.getRequestURI().getRawPath().substring(PREFIX.length());
                String query = exchange.getRequestURI().getRawQuery();
                int status = 200;
                String type = "application/json; charset=utf-8";
                String body;
                try {
                    String text = StandInServers.read(exchange.getRequestBody());
                    if (path.startsWith("common/")) {
                        body = form(host, path, StandInServers.decode(text, new HashMap<String, String>()));
                    } else if (path.endsWith(".xhtml")) {
                        JSONObject answer = answer(host, path, query, text, exchange.getRequestHeaders().getFirst("sign"));
                        body = answer == null ? null : answer.toString();
                    } else {
                        body = page(path, StandInServers.decode(query, new HashMap<String, String>()));
                        type = "text/html; charset=utf-8";
                    }
                    status = body == null ? 404 : 200;
                } catch (IllegalArgumentException e) {
                    status = 400;
                    body = e.getMessage();
                } catch (Exception e) {
                    status = 400;
                    body = String.valueOf(e);
                }
                StandInServers.send(exchange, status, type, (body == null ? "not found" : body).getBytes("UTF-8"));
            }
        });
    }

    private static synchronized JSONObject answer(String host, String path, String query, String text, String sign)
            throws Exception {
        JSONObject q = new JSONObject(text);
        if (path.equals("mobile_check_balance.xhtml")) {
            return payer(host, q.optString("authName"), q.optString("appId"));
        }
        if (path.equals("mobile_cache.xhtml")) {
            JSONObject payer = payer(host, q.optString("authName"), q.optString("appId"));
            if (payer.getInt("errorCode") != 0) {
                return payer;
            }
            JSONArray channels = new JSONArray();
            for (String[] c : CHANNELS) {
                int t = Integer.parseInt(c[0]);
                channels.put(new JSONObject().put("type", t).put("name", c[1]).put("twName", c[2]).put("enName", c[3])
                        .put("minfee", t == 7 || t == 21 ? BANK_MIN_FEE : 100).put("feeRate", t == 10 || t == 27 ? 95 : 100)
                        .put("maxAliQuickAmount", t == 8 ? ALIPAY_QUICK_MAX : 0));
            }
            return ok().put("userInfo", new JSONObject().put("userID", payer.getString("userID"))
                    .put("balance", payer.getInt("balance"))).put("channels", channels)
                    .put("cashierNotice", "").put("paymentTip", "1元=10V币")
                    .put("serviceInfo", "充值遇到问题请联系游戏客服").put("rate", "10").put("decimal", "1")
                    .put("unit", "V币").put("directPayVersion", "1.0");
        }
        if (path.equals("mobile_charge_for_sdk.xhtml") || path.equals("mobile_len_charge_for_sdk.xhtml")) {
            if (!PayServer.signed(q.optString("appId"), text, sign)) {
                return error(3, "签名错误");
            }
            JSONObject payer = payer(host, q.optString("authName"), q.optString("appId"));
            if (payer.getInt("errorCode") != 0) {
                return payer;
            }
            int type = q.optInt("chargeType");
            int amount = q.optInt("amount");
            if (amount <= 0 || !known(type)) {
                return error(1, "充值金额或方式不正确");
            }
            if ((type == 7 || type == 21) && amount < BANK_MIN_FEE) {
                return error(1, "低于最低充值金额");
            }
            if ((type == 10 || type == 27) && (empty(q.optString("cardNo")) || empty(q.optString("cardPassword")))) {
                return error(1, "请输入卡号和密码");
            }
            Order order = new Order();
            order.id = "C" + (sNextOrder++);
            order.account = payer.getString("userID");
            order.amount = amount;
            order.type = type;
            order.date = now();
            order.cpOrderId = q.optString("cpOrderId", null);
            orders.put(order.id, order);
            String base = "http://" + host + PREFIX;
            String payInfo;
            if (type == 8) {
                payInfo = base + "alipay_wap?transId=" + order.id + "&return=" + URLEncoder.encode(q.optString("returnUrl"), "UTF-8");
            } else if (type == 9) {
                payInfo = base + "tenpay?transId=" + order.id;
            } else if (type == 25 || type == 28) {
                payInfo = base + "weixin_h5?transId=" + order.id;
            } else {
                payInfo = new JSONObject().put("transId", order.id).put("amount", amount).toString();
            }
            return ok().put("payTransID", order.id).put("payInfo", payInfo);
        }
        if (path.equals("mobile_len_pay_order.xhtml")) {
            Order order = orders.get(q.optString("payTransID"));
            if (order == null) {
                return error(6, "订单不存在");
            }
            return ok().put("payTransID", order.id).put("payInfo", "http://" + host + PREFIX
                    + (order.type == 8 ? "alipay_wap" : "weixin_h5") + "?transId=" + order.id);
        }
        if (path.equals("mobile_query_order.xhtml")) {
            Order order = orders.get(q.optString("payTransID"));
            if (order == null) {
                return error(6, "订单不存在");
            }
            String reported = q.optString("payResult");
            int status = order.paid ? 1 : empty(reported) || reported.equalsIgnoreCase("success") ? 0 : 2;
            return ok().put("payTransID", order.id).put("orderStatus", status).put("flag", order.paid)
                    .put("code", status == 0 ? 101 : 0).put("balance", PayServer.balances.containsKey(order.account)
                            ? PayServer.balances.get(order.account) : 0);
        }
        if (path.equals("mobile_record.xhtml")) {
            JSONObject payer = payer(host, q.optString("authName"), null);
            if (payer.getInt("errorCode") != 0) {
                return error(9, "登录已失效，请重新登录");
            }
            List<JSONObject> all = new ArrayList<JSONObject>();
            if ("c=list1".equals(query)) {
                for (Order o : orders.values()) {
                    if (o.account.equals(payer.getString("userID"))) {
                        all.add(0, new JSONObject().put("chargeStatus", o.paid ? 1 : 0).put("orderId", o.id)
                                .put("rmbAmount", o.amount).put("successAmount", o.paid ? o.amount : 0)
                                .put("payType", o.type).put("payName", channelName(o.type))
                                .put("chargeFromName", channelName(o.type)).put("createDate", o.date));
                    }
                }
            } else {
                for (Order o : directOrders.values()) {
                    if (o.paid && o.account.equals(payer.getString("userID"))) {
                        all.add(0, new JSONObject().put("amount", o.amount).put("code", o.product).put("orderId", o.id)
                                .put("createDate", o.date));
                    }
                }
            }
            int size = Math.max(1, q.optInt("pageSize", 10));
            int page = Math.max(1, q.optInt("curPage", 1));
            JSONArray list = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
                list.put(all.get(i));
            }
            return ok().put("list", list).put("totalElements", all.size())
                    .put("lastPageNumber", Math.max(1, (all.size() + size - 1) / size));
        }
        return null;
    }

    private static synchronized String form(String host, String path, Map<String, String> f) throws Exception {
        if (path.equals("common/pay_channel.xhtml")) {
            if (payer(host, f.get("stName"), f.get("realm")).getInt("errorCode") != 0) {
                return new JSONObject().put("resCode", 2).put("resMsg", "登录已失效").toString();
            }
            JSONArray types = new JSONArray();
            for (String[] c : DIRECT_CHANNELS) {
                types.put(new JSONObject().put("type", Integer.parseInt(c[0])).put("description", c[1]));
            }
            return new JSONObject().put("resCode", 0).put("data", new JSONObject().put("payTypes", types)).toString();
        }
        if (path.equals("common/applay_order.xhtml")) {
            double amount = Double.parseDouble(f.containsKey("payAmount") ? f.get("payAmount") : "0");
            if (amount <= 0 || empty(f.get("merchantOrderId"))) {
                throw new IllegalArgumentException("bad amount or order id");
            }
            JSONObject payer = payer(host, f.get("stName"), f.get("realm"));
            if (payer.getInt("errorCode") != 0) {
                return new JSONObject().put("resCode", 2).put("resMsg", "登录已失效").toString();
            }
            int type = Integer.parseInt(f.get("payType"));
            String order = f.get("merchantOrderId");
            long fen = Math.round(amount * 100);
            Order direct = new Order();
            direct.id = order;
            direct.account = payer.getString("userID");
            direct.amount = (int) fen;
            direct.type = type;
            direct.date = now();
            direct.product = f.get("productName");
            directOrders.put(order, direct);
            Object payInfo;
            if (type == 8) {
                payInfo = "out_trade_no=\"" + order + "\"&subject=\"" + f.get("productName") + "\"&total_fee=\"" + amount + "\"";
            } else if (type == 9) {
                payInfo = "http://" + host + PREFIX + "tenpay?transId=" + URLEncoder.encode(order, "UTF-8");
            } else if (type == 25) {
                payInfo = new JSONObject().put("partnerid", f.get("realm")).put("noncestr", Long.toHexString(fen))
                        .put("prepayid", "wx" + order).put("sign", "").put("package", "Sign=WXPay")
                        .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("appid", f.get("realm"));
            } else {
                payInfo = new JSONObject().put("MerchOrderId", order).put("Amount", fen).toString();
            }
            return new JSONObject().put("resCode", 0).put("data", new JSONObject().put("payInfo", payInfo)).toString();
        }
        return null;
    }

    /** The channels' pay pages: the order and only the way back, cancelled. */
    private static String page(String path, Map<String, String> q) {
        String back;
        if (path.equals("alipay_wap")) {
            back = q.get("return") + "?is_success=F&out_trade_no=" + q.get("transId");
        } else if (path.equals("tenpay")) {
            back = "http://cancel/?pay_result=2";
        } else if (path.equals("weixin_h5")) {
            back = "http://cancel/?From=H5WEIXIN_RETURN&tradeNo=" + q.get("transId");
        } else {
            return null;
        }
        return "<html><body><p>订单 " + q.get("transId") + "</p><a href=\"" + back + "\">取消支付</a></body></html>";
    }

    /** The payer the st belongs to, as the pay stand-in answers: errorCode, userID and balance. */
    private static JSONObject payer(String host, String st, String appId) throws Exception {
        if (empty(st)) {
            return error(2, "登录已失效");
        }
        HttpURLConnection con = (HttpURLConnection) new URL("http://" + host + PAY_PREFIX + "mobile_check_balance.xhtml").openConnection();
        try {
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            OutputStream out = con.getOutputStream();
            out.write(new JSONObject().put("authName", st).put("appId", appId == null ? "" : appId).toString().getBytes("UTF-8"));
            out.close();
            JSONObject a = new JSONObject(StandInServers.read(con.getInputStream()));
            return a.getInt("errorCode") != 0 ? error(a.getInt("errorCode"), a.optString("errorMsg"))
                    : ok().put("userID", a.getString("userID")).put("balance", a.getInt("balance"));
        } finally {
            con.disconnect();
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean known(int type) {
        for (String[] c : CHANNELS) {
            if (Integer.parseInt(c[0]) == type) {
                return true;
            }
        }
        return type == 25;
    }

    private static String channelName(int type) {
        for (String[] c : CHANNELS) {
            if (Integer.parseInt(c[0]) == type) {
                return c[1];
            }
        }
        return "微信";
    }
}
