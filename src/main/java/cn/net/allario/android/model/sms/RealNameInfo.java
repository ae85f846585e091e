package cn.net.allario.android.model.sms;

import java.io.Serializable;

//实名认证信息
public final class RealNameInfo implements Serializable {
	//认证状态(-1: 没有记录, 1: 已取得)
	public int authState = -1;
	//是否已实名, 是否已升级
	public boolean verified = false;
	public boolean flagged = false;
	//实名信息
	public String realName = "";
	public String certCode = "";
	public String idType = "";
	//联系信息
	public String postCode = "";
	public String address = "";
}
