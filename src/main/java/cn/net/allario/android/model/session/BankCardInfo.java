/*
 * Serializable bank card record: bank location and branch, card type and number, mobile, holder
 * name and ID number. Every string field starts empty, so none is null after construction.
 */
package cn.net.allario.android.model.session;

import java.io.Serializable;

//帐户信息卡片
public final class BankCardInfo implements Serializable {
	//银行信息
	public String province = "";
	public String city = "";
	public String bankCode = "";
	public String bankName = "";
	public String branchName = "";
	//帐户信息
	public String cardType, cardNo = "", mobile;
	public String holderName = "", idNo = "";

	public BankCardInfo() {
		province = "";
		city = "";
		cardType = "";
		mobile = "";
	}
}
