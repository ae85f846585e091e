/*
 * Holds a push event's type and message, both set once by the constructor and kept private.
 */
package cn.net.allario.android.event;

/**
 * 推送消息事件
 */
public class JftPushEvent {
    // 事件类型
    private String eventType = "";
    // 事件内容
    private String eventMsg = "";

    public JftPushEvent(String eventType, String eventMsg) {
        this.eventType = eventType;
        this.eventMsg = eventMsg;
    }
}
