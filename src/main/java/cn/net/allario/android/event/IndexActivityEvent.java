/*
 * Plain data holder pairing an event type with an optional value; the type is fixed once
 * constructed, while the value can still be replaced through its setter.
 */
package cn.net.allario.android.event;

/**
 * 首页活动事件
 */
public class IndexActivityEvent {
    private String eventType = "";
    private String eventValue = "";

    /**
     * With only a type supplied, eventValue keeps its empty-string default, so readers get ""
     * rather than null.
     */
    public IndexActivityEvent(String eventType) {
        this.eventType = eventType;
    }

    public IndexActivityEvent(String eventType, String eventValue) {
        this.eventType = eventType;
        this.eventValue = eventValue;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    @Override
    public String toString() {
        return "IndexActivityEvent{" +
                "eventType='" + eventType + '\'' +
                ", eventValue='" + eventValue + '\'' +
                '}';
    }
}
