/*
 * Takes the result of a user-info request and copies it to two places: the shared MessageParams
 * singleton and the matching fields of the presenter's holder view. It then asks that view to
 * redraw. Error code 0 or 106 counts as success, and any other code is only tracked in analytics.
 * The holder's callback, when set, is called with 0 after every response, success or failure, so
 * whatever waits on the load is released either way. The two progress hooks do nothing.
 */
package com.lenovo.pay.mobile.activity;

import com.lenovo.lsf.pay.utils.LogUtil;
import com.lenovo.pay.analytics.AnalyticsHelper;
import com.lenovo.pay.service.IServiceListener;
import com.lenovo.pay.service.message.parameter.MessageParams;
import com.lenovo.pay.service.message.response.BaseResponse;
import com.lenovo.pay.service.message.response.UserInfoResponse;

class BalanceCheckListener implements IServiceListener {
    /**
     * Gives access to the holder, whose view receives the values and whose callback is told when
     * handling ends.
     */
    final BalanceChecker presenter;

    BalanceCheckListener(BalanceChecker presenter) {
        this.presenter = presenter;
    }

    @Override
    public void finishProgressDialog() {
    }

    @Override
    public void onPostExeute(BaseResponse response) {
        // Both codes take the success path, and the cast below assumes such a response is a
        // UserInfoResponse.
        if (response.getErrorCode() == 0 || response.getErrorCode() == 106) {
            AnalyticsHelper.trackError("mobile_check_balance", "ok", null);
            UserInfoResponse resp = (UserInfoResponse) response;
            // A negative balance skips all copying and redrawing, although the success event has
            // already been tracked and the callback still runs.
            if (resp.getBalance() >= 0) {
                // Each value goes to the singleton and to the view field of the same meaning, so
                // later requests and the screen see the same numbers.
                MessageParams.getInstance().setUserId(resp.getUserID());
                presenter.holder.view.userId = resp.getUserID();

                MessageParams.getInstance().setVip(resp.getVip());
                presenter.holder.view.vip = resp.getVip();

                MessageParams.getInstance().setBalance(resp.getBalance());
                presenter.holder.view.balance = resp.getBalance();
                
                // The cash amounts are narrowed to int here, and the same narrowed value goes to
                // both places.
                MessageParams.getInstance().setCashBalance((int) resp.getCashBalance());
                presenter.holder.view.cashBalance = (int) resp.getCashBalance();
                
                
                MessageParams.getInstance().setCashCost((int) resp.getCashCost());
                presenter.holder.view.cashCost = (int) resp.getCashCost();
                
                
                MessageParams.getInstance().setFinalPrice((int) resp.getFinalPrice());
                presenter.holder.view.finalPrice = (int) resp.getFinalPrice();
                
                MessageParams.getInstance().setRealauthName(resp.getRealauthName());
                presenter.holder.view.realauthName = resp.getRealauthName();
                
                MessageParams.getInstance().setRealauthId(resp.getRealauthId());
                presenter.holder.view.realauthId = resp.getRealauthId();
                
                MessageParams.getInstance().setGuiding(resp.getGuiding());
                presenter.holder.view.guiding = resp.getGuiding();
                
                // Overlimit goes only to the singleton; no view field is set for it.
                MessageParams.getInstance().setOverlimit(resp.getOverlimit());
                MessageParams.getInstance().setIsVerified(resp.getIsVerified());
                presenter.holder.view.isVerified = resp.getIsVerified();
                
                MessageParams.getInstance().setRealNameTip(resp.getRealNameTip());
                presenter.holder.view.realNameTip = resp.getRealNameTip();
                
                MessageParams.getInstance().setShowRealAuth(resp.getShowRealAuth());
                presenter.holder.view.showRealAuth = resp.getShowRealAuth();
                MessageParams.getInstance().updateShowRealAuth(presenter.holder.view.showRealAuth);

                presenter.holder.view.showNameId = resp.getShowNameId();
                MessageParams.getInstance().setShowNameId(presenter.holder.view.showNameId);
                LogUtil.d("test", "====maintab resp.getShowNameId()===" + resp.getShowNameId());
                presenter.holder.view.rechargeCode = resp.getRechargeCode();
                MessageParams.getInstance().setRechargeCode(presenter.holder.view.rechargeCode);

                // Redrawing is skipped once the activity is finishing, but the values above are
                // stored either way.
                if (!presenter.holder.view.owner.activity.isFinishing()) {
                    presenter.holder.view.updateUserInfo();
                    presenter.holder.view.updatePriceText();
                    presenter.holder.view.selectDefaultPayment();
                    presenter.holder.view.updateDiscountAndButtons();
                }
            }
        } else {
            AnalyticsHelper.trackError("mobile_check_balance", "fail", null);
        }
        // Runs after both branches, so a failed check still reports 0 to the callback.
        if (presenter.holder.callBack != null) {
            presenter.holder.callBack.onCallBack(0);
        }
    
    }

    @Override
    public void onPreExecute() {
    }
}
