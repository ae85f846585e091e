package cn.net.allario.android.activity.recharge.bankcard;

import cn.net.allario.android.activity.base.FragmentCallback;

import java.util.HashMap;

/**
 * List callback: "new_bank_card" opens the add-card step. A plain message is shown as a toast,
 * then the activity closes with a main-screen refresh.
 */
final class UserBankCardsActivity$3 implements FragmentCallback {
    final UserBankCardsActivity activity;

    UserBankCardsActivity$3(UserBankCardsActivity activity) { this.activity = activity; }

    @Override public final void onMessage(String result, HashMap<String, Object> param) {
        switch (result) {
            case "new_bank_card":
                activity.showNewBankCard();
                break;
        }
    }

    @Override public final void onMessage(String result) {
        activity.showToast(result);
        activity.returnWithRefresh();
    }
}
