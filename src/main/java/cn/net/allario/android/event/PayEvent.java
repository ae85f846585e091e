/*
 * Carries only an event type string, fixed at construction with no setter.
 */
package cn.net.allario.android.event;

/**
 * 支付事件
 */
public class PayEvent {
    private String eventType="";

    public PayEvent(String eventType) {
        this.eventType=eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
