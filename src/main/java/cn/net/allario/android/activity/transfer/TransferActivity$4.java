package cn.net.allario.android.activity.transfer;

import cn.net.allario.android.activity.base.FragmentCallback;

import java.util.HashMap;

final class TransferActivity$4 implements FragmentCallback {

  /**
   * Parent activity
   */
  final TransferActivity activity;

  /**
   * Constructor.
   */
  TransferActivity$4(TransferActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback of the transfer-in page. Text is toasted and returns to query without history sync.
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
    // Only "ok" leads to the result page. Other events are ignored.
    if ("ok".equals(event)) {
      activity.showResult("转入");
    }
  }
}
