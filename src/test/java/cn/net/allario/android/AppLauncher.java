package cn.net.allario.android;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import com.icegreen.greenmail.util.GreenMail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.net.allario.activity.R;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.database.DbManager;
import stubs.push.PushStandIn;

/**
 * Starts the app on this host (Robolectric): the stand-ins on loopback (API, push, SMTP), the app
 * pointed at them, its launcher activity from the manifest (and the services it starts), the main
 * looper run until the splash has finished; then prints the screen's visible texts and saves it to
 * target/app-screen.png.
 * Not a test (CI's run skips it): mvn -B -ntp test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        PushStandIn push = PushStandIn.start();
        GreenMail mail = startMailServer();
        try {
            DbManager.getInstance().saveSetting(ConfigKey.PushWsUri.keyId, push.uri());
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("no LAUNCHER activity in the manifest", launch);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            runStartedServices();
            waitUntil("the splash to finish", () -> !activity.findViewById(R.id.lyt_splash).isShown());

            View screen = activity.getWindow().getDecorView();
            System.out.println("The screen shows:");
            printTexts(screen);
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            try (OutputStream out = new FileOutputStream("target/app-screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/app-screen.png");
        } finally {
            mail.stop();
            push.stop();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
