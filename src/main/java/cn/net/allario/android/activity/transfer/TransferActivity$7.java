package cn.net.allario.android.activity.transfer;

import cn.net.allario.android.activity.base.FragmentCallback;

import java.util.HashMap;

final class TransferActivity$7 implements FragmentCallback {

  /**
   * Parent activity
   */
  final TransferActivity activity;

  /**
   * Constructor.
   */
  TransferActivity$7(TransferActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback of the result page. Text is toasted and returns to query without history sync.
   */
  @Override
  public final void onMessage(String message) {
    activity.showToast(message);
    activity.showQuery(false);
  }

  /**
   * 传递事件和消息。
   *
   * @param event 事件
   * @param message   消息
   */
  @Override
  public final void onMessage(String event, HashMap<String, Object> message) {
    // "ok" returns to query and syncs the transfer history.
    if ("ok".equals(event)) {
      activity.showQuery(true);
    }
  }
}
