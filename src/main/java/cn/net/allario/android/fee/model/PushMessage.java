package cn.net.allario.android.fee.model;

/**
 * 推送消息
 */
public final class PushMessage {
    public String id = "";          //消息ID
    public String uid = "";         //用户ID
    public String time = "";        //接收时间
    public String mtime = "";       //消息时间
    public String ticker = "";      //提示文字
    public String title = "";       //标题
    public String content = "";     //内容
    public String flag = "";        //消息类型
    public String status = "";      //阅读状态: "1" 未读, "0" 已读
}
