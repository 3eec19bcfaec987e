package com.lenovo.lsf.gamesdk;

import com.lenovo.pay.api.PayRequest;

/**
 * 支付请求: the pay cashier's PayRequest as the game SDK names it.
 */
public class GamePayRequest extends PayRequest {
}
