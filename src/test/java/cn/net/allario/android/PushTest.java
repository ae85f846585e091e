/*
 * Tests push messages from end to end against PushStandIn. A push server is started before each
 * test and stopped after it, and its address is saved as the PushWsUri setting before the app
 * starts. connectedApp starts the app and its services, then waits until the server holds this
 * device's connection. The tests push messages to the device's push id or to user ids. They check
 * which messages the client acknowledged, the unread badge on the main screen, and the list opened
 * from the notification. The logged-in case counts handshakes to tell when the client has
 * reconnected.
 */
package cn.net.allario.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.IndexActivity;
import cn.net.allario.android.activity.PushMsgActivity;
import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.event.LoginEvent;
import stubs.push.PushStandIn;

public class PushTest extends AppTestBase {

    /**
     * A new server is made in startPushServer for each test.
     */
    private PushStandIn push;

    @Before
    public void startPushServer() {
        push = PushStandIn.start();
        // Saved before any test starts the app, so the client is pointed at this test's server
        // from the start.
        DbManager.getInstance().saveSetting(ConfigKey.PushWsUri.keyId, push.uri());
    }

    @After
    public void stopPushServer() {
        // Runs after each test, even one that fails, so no server is left running into the next
        // test.
        push.stop();
    }

    @Test
    public void pushedMessageRaisesTheBadgeAndIsReadFromTheList() {
        IndexActivity index = connectedApp();
        View badge = index.findViewById(R.id.iv_new_version);
        // No badge shows before anything is pushed, so the later wait proves the push is what
        // raised it.
        assertFalse(badge.isShown());
        // Addressed to this device's push id; the message id that push returns is not needed here.
        push.push(JftApp.getInstance().getPushId(), "停电通知", "明日停电", "open msg");
        waitUntil("the unread badge", badge::isShown);

        PushMsgActivity list = openFromNotification(index);
        ListView messages = list.findViewById(R.id.lv_content);
        assertEquals(1, messages.getAdapter().getCount());
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("停电通知", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        // Clicking the row raises a dialog, which confirm accepts.
        messages.performItemClick(row, 0, 0);
        confirm();

        // Closing the list and pausing and resuming the main screen runs its resume again; after
        // the message has been read, the badge must be gone.
        list.finish();
        indexController.pause().resume();
        assertFalse(badge.isShown());
    }

    @Test
    public void messageForAnotherDeviceIsIgnored() {
        View badge = connectedApp().findViewById(R.id.iv_new_version);
        String other = push.push("another-device", "别人的", "不是本机", "open msg");
        String mine = push.push(JftApp.getInstance().getPushId(), "本机的", "本机消息", "open msg");
        // the client acknowledges a message before it stores it: the badge shows it stored
        waitUntil("this device's message", () -> push.acknowledged().contains(mine) && badge.isShown());
        // Only the message addressed to this device may be acknowledged.
        assertFalse(push.acknowledged().contains(other));
        assertEquals(1, DbManager.getInstance().countFeeOrders(""));
    }

    @Test
    public void clearAllEmptiesTheList() {
        IndexActivity index = connectedApp();
        push.push(JftApp.getInstance().getPushId(), "通知", "内容", "open msg");
        PushMsgActivity list = openFromNotification(index);
        assertTrue(list.findViewById(R.id.lv_content).isShown());

        menu(list, R.id.menu_pushmsg_delete);
        menu(list, R.id.menu_pushmsg_clear);
        confirm();

        assertFalse(list.findViewById(R.id.lv_content).isShown());
        assertEquals("没有通知!", ((TextView) list.findViewById(R.id.tv_info)).getText().toString());
    }

    @Test
    public void messagesToTheLoggedInUserAreTakenUntilLogout() {
        IndexActivity index = connectedApp();
        // Handshake count before logging in; a higher count afterwards marks the connection
        // rebuilt for the logged-in user.
        int connections = push.handshakes();
        logIn(index, "zhangsan", "111111");
        waitUntil("the connection bound to zhangsan", () -> push.handshakes() > connections);
        String other = push.push("20000002", "李四的", "别的用户", "open msg");
        String mine = push.push("20000001", "张三的", "本用户消息", "open msg");
        waitUntil("zhangsan's message", () -> push.acknowledged().contains(mine));
        assertFalse(push.acknowledged().contains(other));
        PushMsgActivity list = openFromNotification(index);
        ListView messages = list.findViewById(R.id.lv_content);
        // The list must hold just the one message, under zhangsan's title.
        assertEquals(1, messages.getAdapter().getCount());
        View row = messages.getAdapter().getView(0, null, messages);
        assertEquals("张三的", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        list.finish();

        int bound = push.handshakes();
        // Logout is posted straight onto the EventBus as a LoginEvent, not through the user
        // screen; the client's reconnect then shows as a new handshake.
        EventBus.getDefault().post(new LoginEvent("logout"));
        waitUntil("the connection bound to nobody", () -> push.handshakes() > bound);
        String former = push.push("20000001", "张三的", "已退出", "open msg");
        String device = push.push(JftApp.getInstance().getPushId(), "本机的", "本机消息", "open msg");
        // one connection takes its messages in order: the device's acknowledgement comes after the user's would
        waitUntil("the device's message", () -> push.acknowledged().contains(device));
        assertFalse(push.acknowledged().contains(former));
    }

    /** Starts the app and the services it starts; returns once the push stand-in holds this device's connection. */
    private IndexActivity connectedApp() {
        IndexActivity index = startApp();
        // The services the app asked to start are run before waiting for the connection.
        runStartedServices();
        // The connection is matched by the app's device id, while messages are addressed by its
        // push id.
        waitUntil("the push connection", () -> push.connectedDevices().contains(JftApp.getInstance().getAppDeviceId()));
        return index;
    }

    /** Selects a toolbar menu item as a tap on it does. */
    private static void menu(PushMsgActivity list, int id) {
        // The item comes from the toolbar's inflated menu and goes straight to
        // onOptionsItemSelected, with no view click in between.
        list.onOptionsItemSelected(((Toolbar) list.findViewById(R.id.toolbar_common)).getMenu().findItem(id));
    }

    /** Clicks the latest dialog's positive button; its listener runs from the main looper. */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the message's notification: the push service hands its action to the main screen, which opens the list. */
    private PushMsgActivity openFromNotification(IndexActivity index) {
        NotificationManager manager = (NotificationManager) index.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for a notification; only the first is tapped.
        waitUntil("the notification", () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The content PendingIntent's saved Intent is started on the push service as a command,
        // with flags 0 and start id 2.
        pushService.withIntent(shadowOf(notification.contentIntent).getSavedIntent()).startCommand(0, 2);
        // The activity the service then started is handed to the main screen through newIntent,
        // and front returns the list it opens.
        indexController.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return (PushMsgActivity) front(index);
    }
}
