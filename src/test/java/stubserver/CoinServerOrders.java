package stubserver;

/**
 * Test-only: pays an order at the stand-in coin service, as the channel's payment would.
 */
public class CoinServerOrders {

    public static void pay(String orderId) {
        synchronized (CoinServer.class) {
            CoinServer.Order order = CoinServer.orders.get(orderId);
            (order != null ? order : CoinServer.directOrders.get(orderId)).paid = true;
        }
    }
}
