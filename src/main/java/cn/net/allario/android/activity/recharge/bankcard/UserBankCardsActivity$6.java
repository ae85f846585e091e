package cn.net.allario.android.activity.recharge.bankcard;

import cn.net.allario.android.account.RechargeManager;
import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.model.session.PayVerifyInfo;

import java.util.HashMap;

/**
 * SMS-check callback: "OK" resets the bind state and reloads the list. A plain message is shown as
 * a toast and returns to the detail step.
 */
final class UserBankCardsActivity$6 implements FragmentCallback {
    final UserBankCardsActivity activity;

    UserBankCardsActivity$6(UserBankCardsActivity activity) { this.activity = activity; }

    @Override public final void onMessage(String result, HashMap<String, Object> param) {
        switch (result) {
            case "OK":
                RechargeManager.RechargeManagerHolder.getInstance().bindState = new PayVerifyInfo();
                activity.refreshCardList();
                break;
        }
    }

    @Override public final void onMessage(String result) {
        activity.showToast(result);
        activity.showNewBankCardDetail();
    }
}
