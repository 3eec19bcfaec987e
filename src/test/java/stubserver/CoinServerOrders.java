package stubserver;

/**
 * Test-only: pays an order at the stand-in coin service, as the channel's payment would, and reads
 * which game order a charge order was made for.
 */
public class CoinServerOrders {

    public static void pay(String orderId) {
        synchronized (CoinServer.class) {
            CoinServer.Order order = CoinServer.orders.get(orderId);
            (order != null ? order : CoinServer.directOrders.get(orderId)).paid = true;
        }
    }

    public static String cpOrderId(String orderId) {
        synchronized (CoinServer.class) {
            return CoinServer.orders.get(orderId).cpOrderId;
        }
    }
}
