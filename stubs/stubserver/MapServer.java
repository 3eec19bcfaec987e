/*
 * Stand-in for the third-party map web API that GEOUtils calls (PAYMENT.LOCATION_QUERY_URL and
 * PAYMENT.IP_QUERY_URL in obravan.json), which can't be had here. Under /map/ it answers:
 * - /map/geocoder/v2/?ak=..&location=<lat>,<lng>: the nearest city of the few it knows, within
 *   about 100 km of the point, with status 0; a point farther from all of them, or a request
 *   without a key, gets a non-zero status;
 * - /map/location/ip?ak=..: the place of the caller's address. It knows no address blocks, and
 *   its callers on this machine come from addresses that have no place, so it says so.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

public class MapServer {

    /** city code, province, city, district, latitude, longitude */
    private static final Object[][] CITIES = {
            { 131, "北京市", "北京市", "东城区", 39.915, 116.404 },
            { 289, "上海市", "上海市", "黄浦区", 31.230, 121.474 },
            { 257, "广东省", "广州市", "越秀区", 23.129, 113.264 },
            { 340, "广东省", "深圳市", "福田区", 22.543, 114.058 },
            { 179, "浙江省", "杭州市", "上城区", 30.274, 120.155 },
            { 75, "四川省", "成都市", "锦江区", 30.573, 104.066 },
    };

    public static void register(HttpServer server) {
        server.createContext("/map/geocoder/v2/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = GameServer.form(exchange.getRequestURI().getRawQuery());
                String[] location = GameServer.value(query, "location").split(",");
                try {
                    if (GameServer.value(query, "ak").length() == 0) {
                        GameServer.send(exchange, 200, "{\"status\":101,\"message\":\"ak missing\"}");
                        return;
                    }
                    GameServer.send(exchange, 200, geocode(Double.parseDouble(location[0]),
                            Double.parseDouble(location[1])).toString());
                } catch (Exception e) {
                    GameServer.send(exchange, 200, "{\"status\":2,\"message\":\"bad location\"}");
                }
            }
        });
        server.createContext("/map/location/ip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String address = exchange.getRemoteAddress().getAddress().getHostAddress();
                GameServer.send(exchange, 200, "{\"status\":1,\"message\":"
                        + JSONObject.quote("no place for address " + address) + "}");
            }
        });
    }

    private static JSONObject geocode(double latitude, double longitude) throws Exception {
        Object[] nearest = null;
        double best = 1.0; // degrees, about 100 km
        for (Object[] city : CITIES) {
            double distance = Math.hypot(latitude - (Double) city[4], longitude - (Double) city[5]);
            if (distance < best) {
                best = distance;
                nearest = city;
            }
        }
        if (nearest == null) {
            return new JSONObject().put("status", 1).put("message", "no city near " + latitude + "," + longitude);
        }
        JSONObject component = new JSONObject().put("province", nearest[1]).put("city", nearest[2])
                .put("district", nearest[3]).put("street", "").put("street_number", "");
        String address = (nearest[1].equals(nearest[2]) ? "" : nearest[1]) + "" + nearest[2] + nearest[3];
        return new JSONObject().put("status", 0).put("result", new JSONObject().put("cityCode", nearest[0])
                .put("formatted_address", address).put("addressComponent", component));
    }
}
