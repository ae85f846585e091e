package cn.net.allario.android.fee.model;

/**
 * 代缴费二级类型
 */
public final class FeeSub {
    /**
     * A feeId of -1 means no parent fee has been set. hint and remark are never filled by
     * listSubs.
     */
    public int id;             //ID
    public int feeId = -1;     //代缴费ID
    public int serial = 0;     //序号
    public String feeSubCode = "";  //代缴费二级代码
    public String feeSubName = "";  //代缴费二级名称
    private String hint = "";     //输入提示
    private String remark = "";   //注释
}
