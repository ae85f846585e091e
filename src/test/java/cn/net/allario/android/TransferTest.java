package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.transfer.TransferActivity;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class TransferTest extends AppTestBase {

    @Test
    public void explore() {
        IndexActivity index = startApp();
        index.findViewById(R.id.lyt_transfer_balance).performClick();
        Intent toLogin = shadowOf(index).getNextStartedActivity();
        System.out.println("next: " + toLogin);
        Activity login = Robolectric.buildActivity(toLogin.getComponent().getClassName().equals("x") ? null : cn.net.allario.android.activity.login.LoginActivity.class, toLogin).setup().get();
        ((EditFormatText) login.findViewById(R.id.et_login_user_id)).setText("zhangsan");
        ((EditFormatText) login.findViewById(R.id.et_login_user_pwd)).setText("111111");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login", () -> shadowOf(index).peekNextStartedActivity() != null);
        Intent toTransfer = shadowOf(index).getNextStartedActivity();
        System.out.println("next: " + toTransfer + " toast " + ShadowToast.getTextOfLatestToast());
        TransferActivity t = Robolectric.buildActivity(TransferActivity.class, toTransfer).setup().get();
        waitUntil("history", () -> false);
    }
}
