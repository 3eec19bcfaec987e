package com.lenovo.lsf.pay.ui;

import com.lenovo.lsf.pay.utils.ResourceProxy;

/**
 * Charges with a prepaid game card (channel 27); the card kinds are game cards.
 */
public class GameCardChargeActivity extends PhoneCardAmountChooseActivity {

    @Override
    public String getCustomTitle() {
        return getString(ResourceProxy.string(this, "com_lenovo_lsf_pay_goods_gamecard_text"));
    }

    @Override
    String cardType(int checkedId) {
        if (checkedId == ResourceProxy.id(this, "rb_card_2")) {
            return "WANMEI";
        } else if (checkedId == ResourceProxy.id(this, "rb_card_3")) {
            return "NETEASE";
        }
        return "JUNNET";
    }
}
