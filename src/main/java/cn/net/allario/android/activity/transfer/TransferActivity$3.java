package cn.net.allario.android.activity.transfer;

import cn.net.allario.android.activity.base.FragmentCallback;
import cn.net.allario.android.event.LoginEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

final class TransferActivity$3 implements FragmentCallback {

  /**
   * Parent activity
   */
  final TransferActivity activity;

  /**
   * Constructor.
   */
  TransferActivity$3(TransferActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback of the query page. A plain text message is toasted and ends the activity.
   */
  @Override
  public final void onMessage(String message) {
    activity.showToast(message);
    activity.exitAndRefresh();
  }

  /**
   * 传递事件和消息。
   *
   * @param event 事件
   * @param message   消息
   */
  @Override
  public final void onMessage(String event, HashMap<String, Object> message) {
    // A null map opens the page with empty card numbers. Other events are ignored.
    switch (event) {
      case "in":
        if (message == null) {
          activity.showIn("");
        } else {
          String xdest_sno = (String) message.get("dest_sno");
          activity.showIn(xdest_sno);
        }
        break;
      case "out":
        if (message == null) {
          activity.showOut("", "");
        } else {
          String xsrc_sno = (String) message.get("src_sno");
          String xdest_sno = (String) message.get("dest_sno");
          activity.showOut(xsrc_sno, xdest_sno);
        }
        break;
      case "self":
        if (message == null) {
          activity.showSelf("", "");
        } else {
          String xsrc_id = (String) message.get("src_id");
          // For "self" the destination comes from the "dest_sno" key.
          String xdest_id = (String) message.get("dest_sno");
          activity.showSelf(xsrc_id, xdest_id);
        }
        break;
      case "logout":
        // The login event is posted before this screen exits.
        EventBus.getDefault().post(new LoginEvent("ok", "index_fee_transfer"));
        activity.exitAndRefresh();

        break;
    }
  }
}
