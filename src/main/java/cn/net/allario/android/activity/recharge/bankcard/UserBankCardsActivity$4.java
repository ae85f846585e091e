package cn.net.allario.android.activity.recharge.bankcard;

import cn.net.allario.android.activity.base.FragmentCallback;

import java.util.HashMap;

/**
 * New-card callback: "new_bank_card_detail" moves to the detail step. A plain message is shown as
 * a toast, then the list is reloaded.
 */
final class UserBankCardsActivity$4 implements FragmentCallback {
    final UserBankCardsActivity activity;

    UserBankCardsActivity$4(UserBankCardsActivity activity) { this.activity = activity; }

    @Override public final void onMessage(String result, HashMap<String, Object> param) {
        switch (result) {
            case "new_bank_card_detail":
                activity.showNewBankCardDetail();
                break;
        }
    }

    @Override public final void onMessage(String result) {
        activity.showToast(result);
        activity.refreshCardList();
    }
}
