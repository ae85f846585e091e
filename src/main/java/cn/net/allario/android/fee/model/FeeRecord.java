package cn.net.allario.android.fee.model;

/**
 * 代缴费地区
 */
public final class FeeRecord {
    public int id;                  //ID
    public int feeId = -1;          //代缴费ID
    public int serial = 0;          //序号
    public String areaCode = "";    //地区编码
    public String areaName = "";    //地区名称
    public String areaHead = "";    //地区头
    public String feeSub = "";      //缴费子项
}
