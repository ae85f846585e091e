/*
 * Holds an event type and a value; the only constructor requires both, and neither can change
 * afterwards because there are no setters.
 */
package cn.net.allario.android.event;

/**
 * 启动事件, 比如打开某个Activity.
 */
public class StartActivityEvent {
    private String eventType="";
    private String eventValue="";

    public StartActivityEvent(String eventType, String eventValue) {
        this.eventType=eventType;
        this.eventValue=eventValue;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventValue() {
        return eventValue;
    }
}
