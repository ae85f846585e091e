/*
 * Plain data holder for an event type and its request content, both fixed at construction because
 * the class has no setters.
 */
package cn.net.allario.android.event;

/**
 * 登录事件
 */
public class LoginEvent {

    // 事件类型
    private String eventType = "";
    // 事件内容
    private String eventReq = "";

    /**
     * The request content stays the empty string when only the type is supplied.
     */
    public LoginEvent(String eventType) {
        this.eventType = eventType;
    }

    public LoginEvent(String eventType, String eventReq) {
        this.eventType = eventType;
        this.eventReq = eventReq;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventReq() {
        return eventReq;
    }


    @Override
    public String toString() {
        return "LoginEvent{" +
                "eventReq='" + eventReq + '\'' +
                ", eventType='" + eventType + '\'' +
                '}';
    }
}
