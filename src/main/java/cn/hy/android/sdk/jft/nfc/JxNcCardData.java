package cn.hy.android.sdk.jft.nfc;

/**
 * NFC card data filled by the native APIs
 */
public class JxNcCardData { 
	 /**
	  * cardNo, issueDate, validDate and lastOperRecords start as null. The other strings start as
	  * empty.
	  */
	 public String errInfo = ""; //出错信息
	 public String cardNo;  //卡号 
	 public String serialNumber = ""; //应用序列号 
	 public String issueDate; //发卡日期 
	 public String validDate; //有效期
	 public int balance = 0; //主余额
	 public int balance2 = 0; //副余额
	 public String[] lastOperRecords; //最近交易记录
	 public int lastOperRecordNums = 0;
	 public int needLoad = 0;  //是否需要圈存
	 public int canLoad = 0;  //是否可以圈存
	 public String magicNo = ""; //卡片特征标识
}
