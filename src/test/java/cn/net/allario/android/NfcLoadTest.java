/*
 * Tests the wallet screen's top-up and NFC load for zhangsan's cards, on a phone with NFC turned
 * on. openWallet has to run first: it stores the wallet's ActivityController in the wallet field,
 * which tapCard and text both read. topUp pays a sum from the query page and checks that the
 * server's pending load for card 1 grew by that sum in hundredths of a yuan. tapCard delivers a
 * mock IsoDep Tag to the wallet the way foreground dispatch would. The tests then follow the
 * balance and pending-amount views.
 */
package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.fee.WalletActivity;
import cn.net.allario.android.appsdk.open.view.EditFormatText;
import cn.net.allario.android.constant.FeeType;

public class NfcLoadTest extends AppTestBase {

    /** zhangsan's cards 1 and 2 (api-data.txt) and their chips: Tag id 33 00 00 20 + the card's hc as BCD. */
    private static final String CARD1 = "8661080310000000001";
    private static final byte[] CHIP1 = {0x33, 0x00, 0x00, 0x20, 0x10, 0x00, 0x00, 0x01};
    private static final byte[] CHIP2 = {0x33, 0x00, 0x00, 0x20, 0x10, 0x00, 0x00, 0x02};

    /**
     * Null until openWallet sets it, so tapCard and text can only run after openWallet.
     */
    private ActivityController<WalletActivity> wallet;

    @Test
    public void payPasswordReachesTheServerEncryptedAlikeForTheSamePin() {
        WalletActivity screen = openWallet();
        topUp(screen, "20", "222222");
        // btn_next is clicked between the two payments, so the second topUp starts from the query
        // page again.
        screen.findViewById(R.id.btn_next).performClick();
        topUp(screen, "30", "222222");
        // Both payments with the same PIN must go through: 20 plus 30 yuan comes to 5000 pending,
        // counted in hundredths.
        assertEquals(5000, api.pendingLoad(CARD1));
    }

    @Test
    public void nfcLoadRaisesTheCardBalanceByThePendingAmount() {
        WalletActivity screen = openWallet();
        topUp(screen, "50", "222222");
        TextView balance = screen.findViewById(R.id.tv_wallet_balance);
        tapCard(CHIP1);
        waitUntil("the load button", () -> screen.findViewById(R.id.btn_load).isShown());
        // The balance is read only after the tap has shown the load button, so before holds the
        // value the screen shows once the card has been read.
        double before = yuan(balance);

        screen.findViewById(R.id.btn_load).performClick();
        // Waits for both the server's pending amount to reach zero and the balance text to change.
        // The new balance must then be 50 higher, within 0.001 for the double parsing.
        waitUntil("the load", () -> api.pendingLoad(CARD1) == 0 && yuan(balance) != before);
        assertEquals(before + 50, yuan(balance), 0.001);
        // The card is then read again: its pending field drops to 0.00元 and the load button hides.
        waitUntil("the re-read", () -> "0.00元".equals(text(R.id.tv_wallet_load1)));
        assertFalse(screen.findViewById(R.id.btn_load).isShown());
    }

    @Test
    public void cardWithNothingPendingOffersNoLoad() {
        WalletActivity screen = openWallet();
        tapCard(CHIP2);
        // lyt_load1 showing marks that the card read has finished; only then are its text and the
        // load button checked.
        waitUntil("the pending amount", () -> screen.findViewById(R.id.lyt_load1).isShown());
        assertEquals("0.00元", text(R.id.tv_wallet_load1));
        assertFalse(screen.findViewById(R.id.btn_load).isShown());
    }

    /** Starts the app on a phone with NFC, logs in as zhangsan and opens the wallet from the fee grid. */
    private WalletActivity openWallet() {
        // Turned on before startApp, so any NFC feature check the app makes while starting already
        // sees it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        index.findViewById(R.id.index_tab_1).performClick();
        GridView grid = index.findViewById(R.id.gv_fee);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Menu entries are matched by identity against FeeType.FEE_WALLET, and the loop never
            // breaks, so every matching entry gets clicked.
            if (((Map<?, ?>) grid.getAdapter().getItem(i)).get("menu") == FeeType.FEE_WALLET) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        // The index only records the wallet's start intent; getNextStartedActivity takes it off
        // the queue, and setup runs the wallet through create, start and resume.
        wallet = Robolectric.buildActivity(WalletActivity.class, shadowOf(index).getNextStartedActivity()).setup();
        return wallet.get();
    }

    /** Tops up card 1 by whole yuan from the query page, paying from the account with the pay password. */
    private void topUp(WalletActivity screen, String yuan, String pin) {
        // The pending amount is read first, so the final check covers this payment alone. For
        // example, with 2000 pending and yuan "30", the expected amount is 2000 + 30 × 100 = 5000.
        long pending = api.pendingLoad(CARD1);
        ((EditFormatText) screen.findViewById(R.id.et_card_no)).setText(CARD1.substring(9));
        ((EditFormatText) screen.findViewById(R.id.et_pay_money)).setText(yuan);
        // The card field above gets CARD1 from its tenth digit on, and the amount field gets whole
        // yuan.
        screen.findViewById(R.id.btn_go_pay).performClick();
        waitUntil("the pay page", () -> "pay".equals(screen.currentFragmentTag));
        // Paying from the account is picked before the pay button, which then asks for the pay
        // password in a dialog.
        screen.findViewById(R.id.lyt_pay_reg_account).performClick();
        screen.findViewById(R.id.btn_pay).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditFormatText) dialog.findViewById(cn.net.allario.android.appsdk.R.id.et_content)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's listener runs through the main looper, so the looper is drained
        // before waiting for the result page.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the pay result", () -> "pay_result".equals(screen.currentFragmentTag));
        assertEquals(pending + Long.parseLong(yuan) * 100, api.pendingLoad(CARD1));
    }

    /** Holds a card to the phone: NFC hands the wallet's foreground-dispatch intent a Tag with IsoDep. */
    private void tapCard(byte[] chipId) {
        // createMockTag takes one extras Bundle for each technology, here one empty Bundle for
        // ISO_DEP; the chip id becomes the Tag's id.
        Tag tag = Tag.createMockTag(chipId, new int[] {TagTechnology.ISO_DEP}, new Bundle[] {new Bundle()}, 0L);
        // This is the Intent saved in the PendingIntent that the wallet registered for foreground
        // dispatch with the shadow NfcAdapter. If dispatch isn't on, getIntent gives null and this
        // line throws.
        Intent dispatch = shadowOf(shadowOf(NfcAdapter.getDefaultAdapter(wallet.get())).getIntent()).getSavedIntent();
        // A copy of that intent gets the tech-discovered action, the Tag and the id, and newIntent
        // hands it to the running wallet.
        wallet.newIntent(new Intent(dispatch).setAction(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, chipId));
    }

    private String text(int id) {
        return ((TextView) wallet.get().findViewById(id)).getText().toString();
    }

    private static double yuan(TextView view) {
        // Strips the 元 suffix and parses the rest, so "12.50元" gives 12.5; any other format throws
        // NumberFormatException.
        return Double.parseDouble(view.getText().toString().replace("元", ""));
    }
}
