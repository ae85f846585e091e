/*
 * Has no fields, so an instance signals purely through its class.
 */
package cn.net.allario.android.event;

/**
 * 刷新银行卡事件
 */
public class RefreshBankCardEvent {
    public RefreshBankCardEvent() {
    }
}
