/*
 * Holds one server response after it has been split into fields: the raw JSON text, a result code,
 * row and column counts, a message with its code, a display mode, a base object and data rows.
 * Nothing here parses jsonString, so the setters fill every other field. The debug flag from the
 * two-argument constructor only changes what getInfo returns.
 */
package cn.net.allario.android.appsdk.open.entity;

import org.json.JSONArray;
import org.json.JSONObject;

//数据包解析
public class FepRecvData {
    private boolean bDeveloped = false;           //VITAL--->调试系统标识
    private String jsonString = "";               //VITAL--->FEP_RECVDATA
    /**
     * Stays -1 until setResult is called, so -1 means no result has been stored yet.
     */
    private int result = -1;                 //VITAL--->data  业务执行结果
    private int rCount = 0;                  //VITAL--->data   行数
    private int cCount = 0;                  //VITAL--->data   列数
    private String info = "";                //VITAL--->data 信息：返回信息串
    private String errno = "";                //VITAL--->data 信息：返回信息码
    /**
     * Defaults to "t" when the response never sets a display mode.
     */
    private String infoDispMode = "t";       //VITAL--->data 错误信息类型及窗体显示方式
    /**
     * Both JSON fields stay null until set, so callers must check for null before reading them.
     */
    private JSONObject base = null;              //VITAL--->data 服务器端返回的必要因素
    private JSONArray data = null;              //VITAL--->data 数据行

    /**
     * Leaves debug off and jsonString empty.
     */
    public FepRecvData() {}			// 构造函数
    public FepRecvData(boolean debug, String json) {
    	bDeveloped = debug;
        jsonString = json;
    }

    public String getJsonString() { return jsonString; }

    public int getResult() { return result; }
    public void setResult(int value) { result = value; }
    public int getrCount() { return rCount; }
    public void setrCount(int value) { rCount = value; }
    public int getcCount() { return cCount; }
    public void setcCount(int value) { cCount = value; }
    // 调试模式下在信息后附加信息码
    public String getInfo() { return bDeveloped? (info + "[" + errno + "]") : info; }
    /**
     * Together with setErrno this feeds getInfo: in debug mode info "Timeout" with errno "E01"
     * reads back as "Timeout[E01]", and an errno that was never set still gives "Timeout[]".
     */
    public void setInfo(final String value) { info = value; }
    public String getErrno() { return errno; }
    public void setErrno(final String value) { errno = value; }
    public String getInfoDispMode() { return infoDispMode; }
    public void setInfoDispMode(String value) { infoDispMode = value; }
    public JSONObject getBase() { return base; }
    public void setBase(JSONObject value) { base = value; }
    /**
     * Returns the stored array reference itself, so changes made by a caller show up in this
     * object.
     */
    public JSONArray getData() {
        return data;
    }
    public void setData(JSONArray value) { data = value; }

}
