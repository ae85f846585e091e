package cn.net.allario.android.activity.transfer;

import cn.net.allario.android.activity.base.FragmentCallback;

import java.util.HashMap;

final class TransferActivity$5 implements FragmentCallback {

  /**
   * Parent activity
   */
  final TransferActivity activity;

  /**
   * Constructor.
   */
  TransferActivity$5(TransferActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback of the transfer-out page. Text is toasted and returns to query without sync. Event
   * messages are ignored.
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

  }
}
