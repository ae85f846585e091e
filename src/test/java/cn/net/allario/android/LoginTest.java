package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.activity.IndexActivity;

public class LoginTest extends AppTestBase {

    @Test
    public void logsInWithUserName() {
        IndexActivity index = startApp();
        logIn(index, "zhangsan", "111111");
        assertTrue(AccountManager.getInstance().isUserLogin());
    }
}
