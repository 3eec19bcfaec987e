/*
 * Builds the cashier's main screen inside a given container and keeps its widgets in step with
 * package-visible fields such as user id, vip level, balance, cash amounts and final price, which
 * other classes in the package fill in. showMainView inflates the layout, binds the widgets, wires
 * the pay, charge and close listeners and draws once with the current values. It then calls
 * loadData, which starts a background thread running CashierDataLoader. The update methods read
 * these fields together with the owner PayController's fee data. refreshAll and the end of
 * bindViews run those methods in the same order. isDoubleClick is static, so every view and
 * listener shares one click window.
 */
package com.lenovo.pay.mobile.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.mobile.utils.ResourceProxy;
import com.lenovo.pay.mobile.utils.StringUtil;
import com.lenovo.pay.service.message.parameter.FeeInfoSchema;
import com.lenovo.pay.service.message.parameter.PayTypeSchema;

import java.util.ArrayList;

public class CashierView {
	public PayController owner;
    public ViewGroup container;
    private TextView goodsNameText;
    private TextView accountText;
    private TextView balanceText;
    private ImageView vipIcon;
    private ImageView titleIcon;
    private TextView rmbText;
    private TextView discountValueText;
    private TextView cashCostText;
    private TextView finalValueText;
    private RelativeLayout cashBalanceLayout;
    private RelativeLayout cashCostLayout;
    private RelativeLayout finalPriceLayout;
    private ImageView closeIcon;
    private Button payButton;
    private Button chargeButton;

    /**
     * Time of the last accepted click in milliseconds. It starts at 0, so the first click is
     * always accepted.
     */
    private static long lastClickTime;

    /**
     * These fields start at Java defaults, so the first draw in bindViews shows a null user id and
     * zero amounts until something sets them.
     */
    String userId;
    int vip;
    int balance;
    int cashBalance;
    int cashCost;
    int finalPrice;
    private TextView orderPriceText;

    int showNameId = 1;
    String realauthName;
    String realauthId;
    int showRealAuth;
    String realNameTip;
    String isVerified;
    int rechargeCode = 0;
    String guiding;

    /**
     * CashierView 构造器
     *
     * @param act       PayController实例
     * @param container 内容容器
     */
    public CashierView(PayController act, ViewGroup container) {
        this.owner = act;
        this.container = container;
    }

    public void refreshAll() {
        updateUserInfo();
        updateFee();
        selectDefaultPayment();
        updateDiscountAndButtons();
    }

    /**
     * 显示主界面
     */
    public void showMainView() {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container before it is added.
        View mainView = LayoutInflater.from(owner.activity)
                .inflate(ResourceProxy.getLayout(owner.activity, "com_lenovo_pay_cashier_main"), null);
        this.bindViews(mainView);
        LogUtil.e("++++++++ mAct.mFinalPrice: " + (owner.finalPrice == 0 ? owner.feeInfoSchema.getPrice() : owner.finalPrice));
        // Any earlier screen in the container is dropped before the new one goes in.
        this.container.removeAllViews();
        this.container.addView(mainView);
        // No callback is passed, so this first load only refreshes the screen.
        this.loadData(null);
    }

    /**
     * 加载用户资产和主界面价格相关
     *
     * @param callBack 加载结束后的回调，可为null
     */

    public void loadData(final ICallBack callBack) {
        // Each call starts a new thread, and overlapping calls are not merged. The callback, which
        // may be null, is handed to the loader.
        Thread thread = new Thread(new CashierDataLoader(this, callBack));
        thread.start();
    }

    //检查快速点击
    public static boolean isDoubleClick() {
        boolean rtn = false;
        long check_time = System.currentTimeMillis();
        // Example: a click accepted at 0 ms sets the window. A click at 800 ms is rejected and
        // leaves the stored time alone, so a click at 1200 ms is accepted. Because of the absolute
        // value, a clock that moves back by less than a second also counts as a double click.
        if (Math.abs(check_time - lastClickTime) < 1000) {
            rtn = true;
        } else {
            lastClickTime = check_time;
            rtn = false;
        }
        return rtn;
    }

    //初始化界面控件
    private void bindViews(View mainView) {
        this.goodsNameText = (TextView) mainView.findViewById(ResourceProxy.getId(this.owner.activity,
                "goods_item_name"));
        this.orderPriceText = (TextView) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "goods_order_price"));
        this.payButton = (Button) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "btn_pay"));
        this.accountText = (TextView) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "account_text"));
        this.balanceText = (TextView) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "balance_text"));
        this.vipIcon = (ImageView) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "vip_icon"));
        int id = ResourceProxy.getId(this.owner.activity, "vip_icon");
        LogUtil.d("test", "====vip_icon===" + id);

        this.titleIcon = (ImageView) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "title_icon111"));

        this.closeIcon = (ImageView) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "iv_main_tab_close"));

        this.rmbText = (TextView) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "goods_order_rmb"));
        this.discountValueText = (TextView) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "zhekouquan_value"));
        // Each find relies on the resource name existing in the layout, because the result is used
        // without a null check.
        this.cashBalanceLayout = (RelativeLayout) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "layout_order_discount_z"));
        // These three rows start hidden. updateDiscountAndButtons shows the discount rows only for
        // nonzero amounts and hides them otherwise.
        this.cashBalanceLayout.setVisibility(View.GONE);
        this.cashCostText = (TextView) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "vbi_value"));
        this.cashCostLayout = (RelativeLayout) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "layout_order_discount_v"));
        this.cashCostLayout.setVisibility(View.GONE);
        this.finalPriceLayout = (RelativeLayout) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "layout_order_discount_final"));
        this.finalPriceLayout.setVisibility(View.GONE);
        this.finalValueText = (TextView) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "final_value"));

        this.chargeButton = (Button) mainView.findViewById(ResourceProxy.getId(this.owner.activity, "btn_charge"));
        // The three listeners keep a reference to this view and reach the controller through its
        // owner field.
        payButton.setOnClickListener(new PayClickListener(this));

        chargeButton.setOnClickListener(new ChargeClickListener(this));
        closeIcon.setOnClickListener(new CloseClickListener(this));

        // Draws once with whatever the fields hold now, so every widget has text before any data
        // arrives.
        updateUserInfo();
        updateFee();
        selectDefaultPayment();
        updateDiscountAndButtons();

    }

    final void updateUserInfo() {
        // The balance is shown in coins through the owner's formatter and unit.
        String strBalance = owner.formatCoinPrice(balance);
        accountText.setText(userId);
        balanceText.setText("(余额" + strBalance + owner.getCoinUnit() + ")");

        String vipIconName = "com_lenovo_lsf_pay_vip" + String.valueOf(vip);
        LogUtil.d("test", "====vipValue===" + vip);
        // Only levels 1 to 20 pick an icon, named by the prefix followed by the level (level 3
        // ends in vip3). Any other level leaves the icon as it was.
        if (vip > 0 && vip < 21) {
            LogUtil.d("test", "====vipValue===" + ResourceProxy.getDrawable(owner.activity, vipIconName));
            vipIcon.setBackground(owner.activity.getResources().getDrawable(ResourceProxy
                    .getDrawable(owner.activity, "com_lenovo_lsf_pay_vip" + String.valueOf(vip))));
        }
    }

    private void updateFee() {
        // Without an init response, the fee stays whatever the owner already held.
        if (owner.getInitResponse() != null) {
        	owner.feeInfoSchema = owner.getInitResponse().getFee(owner.getChargePoint());
            if (owner.feeInfoSchema != null) {
                goodsNameText.setText(owner.getWareName());
                // Fee type 1 prices by unit: a price of 100 and a quantity of 3 give the owner a
                // final price of 300. Other types keep the fee's own price, which updatePriceText
                // then shows.
                if (owner.feeInfoSchema.getFeeType() == 1) {
                	owner.finalPrice = owner.getPrice() * owner.getQuantity();
                }
                updatePriceText();
            }
        }
        // Falls back to an empty fee so that later getFeeType calls find an object.
        // updatePriceText is not run for this fallback here.
        if (owner.feeInfoSchema == null) {
        	owner.feeInfoSchema = new FeeInfoSchema();
        }
    }

    final void updatePriceText() {
        // Shows the owner's final price for fee type 1 and the fee's own price otherwise, each in
        // coins and again in yuan. This uses the owner's finalPrice, which is separate from this
        // view's finalPrice field.
        if (owner.feeInfoSchema.getFeeType() == 1) {
            orderPriceText.setText(owner.formatCoinPrice(owner.finalPrice) + owner.getCoinUnit());
            rmbText.setText("(" + StringUtil.getPriceIgnoreZero(owner.finalPrice, "") + "元)");
        } else {
            orderPriceText.setText(owner.formatCoinPrice(owner.feeInfoSchema.getPrice()) + owner.getCoinUnit());
            rmbText.setText("(" + StringUtil.getPriceIgnoreZero(owner.feeInfoSchema.getPrice(), "") + "元)");
        }
    }

    final void updateDiscountAndButtons() {
        LogUtil.d("test", "=handleOrderPriceAndPayButton=cashBalanceValue=" + cashBalance + "=cashCostValue=" + cashCost);
        // A zero amount hides its row. A nonzero amount is shown with a leading minus,
        // both in coins and in yuan.
        if (cashBalance != 0) {
            cashBalanceLayout.setVisibility(View.VISIBLE);
            int cashBalanceValue = cashBalance;
            String sub = "-" + owner.formatCoinPrice(cashBalanceValue) + owner.getCoinUnit() + "(" + StringUtil.getPriceIgnoreZero(cashBalanceValue, "") + "元)";
            discountValueText.setText(sub);
        } else {
            cashBalanceLayout.setVisibility(View.GONE);
        }
        if (cashCost != 0) {
            cashCostLayout.setVisibility(View.VISIBLE);
            int cashCostValue = cashCost;
            String cashCostResult = "-" + owner.formatCoinPrice(cashCostValue) + owner.getCoinUnit() + "(" + StringUtil.getPriceIgnoreZero(cashCostValue, "") + "元)";
            cashCostText.setText(cashCostResult);
        } else {
            cashCostLayout.setVisibility(View.GONE);
        }

        // The final row is always shown, using this view's finalPrice.
        finalValueText.setText(StringUtil.getPriceIgnoreZero(finalPrice, "") + "元");
        finalPriceLayout.setVisibility(View.VISIBLE);
        // A positive final price shows the charge button instead of the pay button. Zero or a
        // negative value shows pay.
        if (finalPrice > 0) {
            payButton.setVisibility(View.GONE);
            chargeButton.setVisibility(View.VISIBLE);
        } else {
            payButton.setVisibility(View.VISIBLE);
            chargeButton.setVisibility(View.GONE);
        }

    }

    final void selectDefaultPayment() {
        // Chooses the channel of type 0 as the owner's payment type. If several have type 0 the
        // last one wins, and if none does, the owner's choice is left unchanged.
        ArrayList<PayTypeSchema> list = (ArrayList<PayTypeSchema>) owner.getPayChannelList();
        for (PayTypeSchema item : list) {
            int goodOptionCount = item.getType();
            if (0 == goodOptionCount) {
            	owner.payTypeSchema = item;
            }
        }
    }

}
