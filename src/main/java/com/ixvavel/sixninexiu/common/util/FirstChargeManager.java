/*
 * Shows a confirm dialog offering the first-recharge bonus. Confirming starts the payment activity
 * and then calls the given callback, while declining does nothing. setCallback shows the dialog
 * each time it is called and does not store the callback.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Intent;

import com.ixvavel.sixninexiu.constant.AppConstants;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

/**
 * 首充送钻石：给出首充的优惠，用户去充值后回调（房间据此收起首充图标）。
 */
public class FirstChargeManager {

    public interface Callback {
        /** 用户去首充了 */
        void onCharged();
    }

    private final Activity activity;

    public FirstChargeManager(Activity activity) {
        this.activity = activity;
    }

    /** 显示首充优惠，去充值时回调 callback */
    public void setCallback(final Callback callback) {
        // A missing or finishing activity cannot host a dialog, so the offer is skipped and the
        // callback never fires.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CommonUtils.showConfirmDialog(activity, "去充值", "以后再说", "首次充值任意金额即送钻石，是否去充值？",
                AppConstants.DIALOG_TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
                    @Override
                    public void confirm(String data) {
                        // The payment screen is only started here, so the callback runs right
                        // after the launch and not after any payment completes.
                        activity.startActivity(new Intent(activity, ZhifuActivity.class));
                        if (callback != null) {
                            callback.onCharged();
                        }
                    }

                    @Override
                    public void cancle() {
                    }
                });
    }
}
