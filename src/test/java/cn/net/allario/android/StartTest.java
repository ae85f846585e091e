package cn.net.allario.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.net.allario.android.activity.IndexActivity;

public class StartTest extends AppTestBase {

    @Test
    public void startsToTheMainScreen() {
        IndexActivity index = startApp();
        assertTrue(index.findViewById(cn.net.allario.activity.R.id.lyt_main).isShown());
    }
}
