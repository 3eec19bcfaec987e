package stubserver;

/**
 * Test-only: sets what an account holds at the stand-in pay server, as charges elsewhere would.
 */
public class PayServerMoney {

    public static void hold(String account, int coinFen, int cashFen) {
        synchronized (PayServer.class) {
            PayServer.balances.put(account, coinFen);
            PayServer.cashBalances.put(account, cashFen);
        }
    }
}
