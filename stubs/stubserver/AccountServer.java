/*
 * Stands in for the SDK's account (sign-in) service, which can't be had here. Under /lenovoid/ it
 * answers the address query (lds/), the ticket service (uss/: password and one-key sign-in to a
 * TGT, service tickets, user info, SMS one-key registration, phone registration with an SMS code),
 * the real-name service (id/), the game centre's links for the toolbar (games/) and the cloud
 * host's st-for-TGT exchange (cloud/), in the formats the SDK's parsers read. It keeps the
 * accounts it holds or registers and the tickets it issues, and checks each request against them.
 * Texts it sends to a phone wait in an outbox, and texts a phone sends to its number come in
 * through receiveSms, as a carrier would pass them.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers every path under /lenovoid/ through one synchronized dispatcher working over static
 * maps: accounts by name, TGTs and service tickets by their token, pending one-key registrations
 * by key, and SMS codes by phone. The order of calls matters: a password, one-key or SMS-code
 * sign-in issues a TGT, a TGT yields a service ticket, and that ticket unlocks user info, the
 * real-name checks, the game links and the cloud TGT exchange. All of this lives only in static
 * fields, so each run starts again from the four accounts added when the class loads. Any
 * exception while answering becomes 400 USS-0200.
 */
public class AccountServer {

    /** The service's number that one-key registration texts are sent to. */
    public static final String SMS_NUMBER = "1069012345";
    private static final String PREFIX = "/lenovoid/";
    private static final int TTL_SECONDS = 3600;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<String, Account> tgts = new HashMap<String, Account>();
    private static final Map<String, Account> sts = new HashMap<String, Account>();
    private static final Map<String, OneKey> oneKeys = new HashMap<String, OneKey>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final List<String[]> outbox = new ArrayList<String[]>();
    private static int nextUserId = 10001000;
    /** When the game-centre links were last changed, in seconds. */
    private static final long LINKS_SINCE = System.currentTimeMillis() / 1000;

    static {
        add("13800138000", "abc12345", false);
        add("player@example.com", "play2024", false);
        add("13900139000", "qwe98765", true);
        add("15800158000", "abc67890", false);
    }

    private static class Account {
        String name;
        String userId;
        String password;
        String oneKeyPassword;
        boolean verified;
    }

    private static class OneKey {
        String password;
        Account account;
        boolean isNew;
    }

    private static class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public static void register(HttpServer server) {
        server.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX;
                    String path = exchange.getRequestURI().getRawPath().substring(PREFIX.length());
                    reply = answer(base, path, params(exchange));
                } catch (Exception e) {
                    reply = error(400, "USS-0200");
                }
                StandInServers.send(exchange, reply.status,
                        reply.body.startsWith("<") ? "text/xml; charset=utf-8" : "application/json; charset=utf-8",
                        reply.body.getBytes("UTF-8"));
            }
        });
    }

    /**
     * A text the phone sent: to the service's number with the body it was given, one-key
     * registration signs the sender's number up (or finds its account) and sets its one-key
     * password.
     */
    public static synchronized void receiveSms(String from, String to, String body) {
        if (!SMS_NUMBER.equals(to) || body == null) {
            return;
        }
        OneKey oneKey = oneKeys.get(body.trim());
        if (oneKey == null || oneKey.account != null || from == null) {
            return;
        }
        String number = from.startsWith("+86") ? from.substring(3) : from;
        Account account = accounts.get(number);
        oneKey.isNew = account == null;
        if (account == null) {
            account = add(number, null, false);
        }
        account.oneKeyPassword = oneKey.password;
        oneKey.account = account;
    }

    /** The oldest text the service sent to a phone, as {number, text}, or null. */
    public static synchronized String[] nextSms() {
        return outbox.isEmpty() ? null : outbox.remove(0);
    }

    /** Whether st is a service ticket this service issued. */
    static synchronized boolean issued(String st) {
        return sts.containsKey(st);
    }

    private static synchronized Reply answer(String base, String path, Map<String, String> p) throws Exception {
        if (path.equals("lds/addr/1.0/query")) {
            if (!"russ001".equals(p.get("sid"))) {
                return new Reply(200, "<ServerAddress><Error>unknown sid</Error></ServerAddress>");
            }
            return new Reply(200, "<ServerAddress><Address>" + base + "uss/</Address><TTL>" + TTL_SECONDS
                    + "</TTL></ServerAddress>");
        }
        if (path.equals("uss/authen/1.2/tgt/user/get") || path.equals("uss/authen/1.2/tgt/user/get2")) {
            String name = p.containsKey("email") ? p.get("email") : p.get("msisdn");
            Account account = name == null ? null : accounts.get(name);
            if (account == null) {
                return error(401, "USS-0103");
            }
            boolean oneKey = path.endsWith("get2");
            String given = oneKey ? p.get("onekpass") : p.get("password");
            String expected = oneKey ? account.oneKeyPassword : account.password;
            if (given == null || given.length() == 0 || !given.equals(expected)) {
                return error(401, "USS-0101");
            }
            return tgtReply(account);
        }
        if (path.equals("uss/authen/1.2/tgt/renew")) {
            Account account = tgts.remove(p.get("lpsutgt"));
            if (account == null) {
                return error(401, "USS-0120");
            }
            return new Reply(200, new JSONObject().put("TGT", issue(tgts, "TGT-", account)).toString());
        }
        if (path.equals("uss/authen/1.2/st/getbycredential")) {
            Account account = tgts.get(p.get("lpsutgt"));
            if (account == null) {
                return error(401, "USS-0120");
            }
            String realm = p.get("realm");
            if (realm == null || realm.length() == 0) {
                return error(400, "USS-0121");
            }
            return new Reply(200, new JSONObject().put("ST", issue(sts, "ST-", account)).toString());
        }
        if (path.equals("uss/verifyst/1.2/getuserinfo")) {
            Account account = sts.get(p.get("lpsust"));
            if (account == null) {
                return error(401, "USS-0540");
            }
            JSONObject info = new JSONObject().put("AccountID", account.userId).put("Username", account.name)
                    .put("verified", "1");
            return new Reply(200, new JSONObject().put("IdentityInfo", info).toString());
        }
        if (path.equals("uss/accounts/1.4/user/new/sms")) {
            if (p.get("deviceid") == null || p.get("password") == null) {
                return error(400, "USS-0201");
            }
            OneKey oneKey = new OneKey();
            oneKey.password = p.get("password");
            String k = "RK" + token();
            oneKeys.put(k, oneKey);
            return new Reply(200, new JSONObject().put("k", k).put("to", new JSONArray().put(SMS_NUMBER))
                    .put("body", k).toString());
        }
        if (path.equals("uss/accounts/1.4/user/q/sms")) {
            OneKey oneKey = oneKeys.get(p.get("k"));
            if (oneKey == null) {
                return error(400, "USS-0200");
            }
            if (oneKey.account == null) {
                return new Reply(200, new JSONObject().put("state", "-1").toString());
            }
            oneKeys.remove(p.get("k"));
            String text = oneKey.isNew ? "注册成功，您的账号是" + oneKey.account.name : "";
            return new Reply(200, new JSONObject().put("state", oneKey.isNew ? "0" : "1")
                    .put("account", oneKey.account.name).put("text", text).put("save", "1").toString());
        }
        if (path.equals("uss/accounts/1.4/sendVerifyCode")) {
            String phone = p.get("msisdn");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return error(400, "USS-0100");
            }
            if (accounts.containsKey(phone)) {
                return error(400, "USS-0104");
            }
            sendCode(phone);
            return new Reply(200, new JSONObject().put("message", new JSONObject().put("resultCode", "0")).toString());
        }
        if (path.equals("uss/accounts/1.5/sendSmsCode")) {
            String type = p.get("type");
            Account account = null;
            if ("4".equals(type) || "5".equals(type)) {
                account = tgts.get(p.get("lpsutgt"));
            } else if ("2".equals(type) && p.get("phone") != null) {
                account = accounts.get(p.get("phone"));
            }
            if (account == null || !account.name.matches("1\\d{10}")) {
                return new Reply(200, new JSONObject().put("message", new JSONObject().put("errorcode", "USS-0103")).toString());
            }
            sendCode(account.name);
            return new Reply(200, new JSONObject().put("message", new JSONObject().put("resultCode", "0")).toString());
        }
        if (path.equals("uss/accounts/1.4/regLogin")) {
            String phone = p.get("msisdn");
            String code = phone == null ? null : codes.get(phone);
            if (code == null || !code.equals(p.get("code"))) {
                return error(400, "USS-0181");
            }
            codes.remove(phone);
            Account account = accounts.get(phone);
            return tgtReply(account != null ? account : add(phone, null, false));
        }
        if (path.equals("id/mobile_charge_for_game_center.xhtml")) {
            Account account = byUserId(p.get("userID"));
            if (!"getVerifiedConf".equals(p.get("c")) || account == null) {
                return new Reply(200, new JSONObject().put("resultCode", "1").toString());
            }
            return new Reply(200, new JSONObject().put("resultCode", "0").put("needVerify", "1").put("force", "0")
                    .put("isVerified", account.verified ? "1" : "0").toString());
        }
        if (path.equals("id/mobile_query_real_identify.xhtml")) {
            Account account = sts.get(p.get("st"));
            if (account == null) {
                return new Reply(200, new JSONObject().put("resultCode", "1").toString());
            }
            return new Reply(200, new JSONObject().put("resultCode", "0").put("isVerified", account.verified ? "1" : "0")
                    .toString());
        }
        if (path.equals("id/mobile_verify_real_identity.xhtml")) {
            Account account = sts.get(p.get("st"));
            if (account == null) {
                return new Reply(200, new JSONObject().put("resultCode", "1").toString());
            }
            String id = p.get("idnumber");
            String name = p.get("realname");
            if (name == null || name.trim().length() < 2 || !validIdNumber(id)) {
                return new Reply(200, new JSONObject().put("resultCode", "2").toString());
            }
            account.verified = true;
            String birthday = id.substring(6, 14);
            Calendar adult = Calendar.getInstance();
            adult.add(Calendar.YEAR, -18);
            String adultDay = String.format("%04d%02d%02d", adult.get(Calendar.YEAR), adult.get(Calendar.MONTH) + 1,
                    adult.get(Calendar.DAY_OF_MONTH));
            return new Reply(200, new JSONObject().put("resultCode", "0").put("birthday", birthday)
                    .put("isAdult", birthday.compareTo(adultDay) <= 0 ? "1" : "0").toString());
        }
        if (path.equals("games/game_sdk!getAppLink.action")) {
            Account account = sts.get(p.get("token"));
            if (account == null || !account.userId.equals(p.get("openAppId"))) {
                return error(401, "USS-0540");
            }
            boolean changed = parseLong(p.get("lastTime")) < LINKS_SINCE;
            JSONObject links = new JSONObject();
            String[] items = account.verified ? new String[] {"form", "gamekey", "strategy", "vip", "mine"}
                    : new String[] {"form", "gamekey", "strategy", "mine"};
            for (String item : items) {
                links.put(item, new JSONObject().put("url", base + "gamecenter/" + item + ".html").put("new", changed));
            }
            return new Reply(200, links.toString());
        }
        if (path.equals("cloud/getTgtBySt")) {
            Account account = sts.get(p.get("st"));
            if (account == null) {
                return new Reply(401, "");
            }
            return new Reply(200, issue(tgts, "TGT-", account));
        }
        return error(404, "USS-0404");
    }

    private static Account add(String name, String password, boolean verified) {
        Account account = new Account();
        account.name = name;
        account.password = password;
        account.verified = verified;
        account.userId = String.valueOf(++nextUserId);
        accounts.put(name, account);
        return account;
    }

    private static Account byUserId(String userId) {
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    private static Reply tgtReply(Account account) throws Exception {
        return new Reply(200, new JSONObject().put("UserID", account.userId).put("Username", account.name)
                .put("TGT", issue(tgts, "TGT-", account)).toString());
    }

    private static String issue(Map<String, Account> tickets, String kind, Account account) {
        String ticket = kind + token();
        tickets.put(ticket, account);
        return ticket;
    }

    private static void sendCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, code);
        outbox.add(new String[] {phone, "验证码" + code + "，用于注册账号，请勿告诉他人。"});
    }

    private static String token() {
        return new BigInteger(96, RANDOM).toString(16);
    }

    /** 18 characters: 17 digits with a birth date at 7-14, and the ISO 7064 check character. */
    private static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        return month >= 1 && month <= 12 && day >= 1 && day <= 31
                && "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Reply error(int status, String code) {
        return new Reply(status, "{\"Error\":{\"Code\":\"" + code + "\"}}");
    }

    /** The query's and the form body's parameters together. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        StandInServers.decode(exchange.getRequestURI().getRawQuery(), p);
        StandInServers.decode(StandInServers.read(exchange.getRequestBody()), p);
        return p;
    }
}
