/*
 * Stand-in for the game's own servers (the API and pay hosts of obravan.json's SERVER, and
 * PAYMENT.URL), which can't be had here. It answers the paths the game's code calls, with the
 * shapes that code parses, computed from each request (UTF-8 form fields):
 * - /user/validate (Api.validate): a member id seen for the first time is registered with the
 *   password it comes with, later logins must bring the same password; a login without a member
 *   id registers a new member. Ids up to 10000 are no members. A login through the SDK (app_id and
 *   access_token) must bring a ticket the account stand-in issued. A refusal has "ret" != 0 and
 *   "msg".
 * - /order/query (PaymentManager.queryOrder): this server takes no payment, so every order it is
 *   asked about is unpaid; a query without an order id is a bad request.
 * - /realname/check and /realname/submit (RealNameManager, RealNameDialog): the real-name
 *   bindings it was given, per uid; an unbound uid is asked to bind ("launch": 1).
 * - /exconfig/update (ExConfigUpdater): the client's own description (package, version, channel,
 *   carrier, user tag, uid) as the offline config for that client; a user tag that is not a list
 *   of plain words is a bad request.
 * - /payment/config (PaymentManager): a gateway list made of the gateways the client offers (gws).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GameServer {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static class Member {
        final int id;
        final String password;
        final long registered = System.currentTimeMillis();
        final Set<Long> loginDays = new HashSet<Long>();

        Member(int id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private static final Map<Integer, Member> MEMBERS = new HashMap<Integer, Member>();
    private static int sLastMemberId = 10000;
    /** uid -> "name,idno" */
    private static final Map<String, String> REAL_NAMES = new HashMap<String, String>();

    public static void register(HttpServer server) {
        server.createContext("/user/validate", new Handler() {
            @Override
            String answer(Map<String, String> form) throws Exception {
                return validate(form).toString();
            }
        });
        server.createContext("/order/query", new Handler() {
            @Override
            String answer(Map<String, String> form) throws Exception {
                String orderId = value(form, "gameorderid");
                if (orderId.length() == 0) {
                    return null;
                }
                return new JSONObject().put("ret", 0).put("gameorderid", orderId).put("status", 0)
                        .put("msg", "unpaid").toString();
            }
        });
        server.createContext("/realname/check", new Handler() {
            @Override
            String answer(Map<String, String> form) throws Exception {
                boolean bound = realName(value(form, "realname_uid")) != null;
                return new JSONObject().put("ret", bound ? 1 : 0).put("launch", bound ? 0 : 1).toString();
            }
        });
        server.createContext("/realname/submit", new Handler() {
            @Override
            String answer(Map<String, String> form) throws Exception {
                return bindRealName(value(form, "realname_uid"), value(form, "realname_name"),
                        value(form, "realname_idno")).toString();
            }
        });
        server.createContext("/exconfig/update", new Handler() {
            @Override
            String answer(Map<String, String> form) throws Exception {
                if (!value(form, "tag").matches("[A-Za-z0-9_,-]*")) {
                    return null;
                }
                JSONObject config = new JSONObject();
                String[] keys = { "pkg", "vc", "cpid", "carrier", "tag", "uid" };
                for (String key : keys) {
                    if (form.containsKey(key)) {
                        config.put(key, form.get(key));
                    }
                }
                return config.toString();
            }
        });
        server.createContext("/payment/config", new Handler() {
            @Override
            String answer(Map<String, String> form) throws Exception {
                return new JSONObject().put("default", value(form, "gws")).toString();
            }
        });
    }

    private static synchronized JSONObject validate(Map<String, String> form) throws Exception {
        String memberId = value(form, "member_id");
        String password = value(form, "password");
        if (password.length() == 0) {
            return refusal(3, "请输入密码");
        }
        if (form.containsKey("app_id") && value(form, "access_token").length() > 0
                && !AccountServer.issued(value(form, "access_token"))) {
            return refusal(4, "登录凭证无效");
        }
        Member member;
        if (memberId.length() == 0) {
            member = new Member(++sLastMemberId, password);
            MEMBERS.put(member.id, member);
        } else {
            int id = memberId.matches("\\d{1,9}") ? Integer.parseInt(memberId) : 0;
            if (id <= 10000) {
                return refusal(2, "账号不存在");
            }
            member = MEMBERS.get(id);
            if (member == null) {
                member = new Member(id, password);
                MEMBERS.put(id, member);
                sLastMemberId = Math.max(sLastMemberId, id);
            } else if (!member.password.equals(password)) {
                return refusal(1, "密码错误");
            }
        }
        long now = System.currentTimeMillis();
        member.loginDays.add(now / DAY);
        String channel = form.containsKey("app_id") ? value(form, "app_id") : value(form, "channel_id");
        return new JSONObject().put("ret", 0).put("msg", "ok").put("member_id", member.id)
                .put("username", value(form, "username")).put("third_uid", channel + "_" + member.id)
                .put("exp", 0).put("pay", 0).put("reg_days", (now - member.registered) / DAY)
                .put("login_days", member.loginDays.size()).put("rounds", 0);
    }

    private static synchronized String realName(String uid) {
        return REAL_NAMES.get(uid);
    }

    private static synchronized JSONObject bindRealName(String uid, String name, String idNo) throws Exception {
        if (uid.length() == 0 || name.length() == 0 || idNo.length() == 0) {
            return refusal(2, "姓名或身份证号为空");
        }
        if (REAL_NAMES.containsKey(uid)) {
            return refusal(1, "该账号已完成实名认证");
        }
        REAL_NAMES.put(uid, name + "," + idNo);
        return new JSONObject().put("ret", 0).put("msg", "实名认证成功");
    }

    private static JSONObject refusal(int code, String msg) throws Exception {
        return new JSONObject().put("ret", code).put("msg", msg);
    }

    static String value(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value.trim();
    }

    /** Fields of a form body or a query string. */
    static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (encoded == null) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.length() > 0) {
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        StandInServers.send(exchange, status, "application/json; charset=utf-8", body.getBytes("UTF-8"));
    }

    /** Answers a form POST with JSON; a null answer is a bad request. */
    abstract static class Handler implements HttpHandler {

        abstract String answer(Map<String, String> form) throws Exception;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String answer = answer(form(StandInServers.read(exchange.getRequestBody())));
                send(exchange, answer == null ? 400 : 200, answer == null ? "{\"ret\":-1,\"msg\":\"bad request\"}" : answer);
            } catch (Exception e) {
                send(exchange, 500, "{\"ret\":-1,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
            }
        }
    }
}
