/*
 * Drives one NFC card session through the Api library. Init prepares the device, NfcInit connects
 * to a tag over IsoDep, and the query and load steps then run in order: get request parameters
 * from the card, pass the back end's hex reply in, then read the result. mStatus gates each step
 * (-1 before Init, 0 after it, 1 once a card is connected). Each step clears errInfo and may set
 * it, and callers read it after a failed call. Byte arrays from Api start with a status byte,
 * where 0 means failure.
 */
package cn.net.allario.android.appsdk.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import cn.hy.android.sdk.jft.nfc.Api;
import cn.hy.android.sdk.jft.nfc.JxNcCardData;
import cn.net.allario.android.appsdk.util.CommonUtils;
import cn.net.allario.android.appsdk.util.DeviceUtils2;

import java.io.IOException;

public class NfcCardBase {

	protected String TAG=CommonUtils.buildLogTag("",this.getClass());
	private IsoDep isoDep = null;							// 寻卡
	private int MODE = 1;
	private int mStatus = -1;								// <0 未初始化；=0 已初始设备；>0 已初始化读卡
	private JxNcCardData jxNcCardData = null;				// NFC卡数据
	private String errInfo = "";							// 错误信息
	private byte[] cardQueryData = null;
	private byte[] cardMacData = null;
	private byte[] cardLoadData = null;
	private Context mContex = null;
	private String deviceId = null;

	public NfcCardBase(Context context, String deviceId, int MODE) {
		this.mContex = context;
		this.deviceId = deviceId;
		this.MODE = MODE;
	}

	protected String getErrInfo() {
		return errInfo;
	}

	/**
	 * Returns the stored request without its leading status byte, so {1, 0x0A, 0x0B} gives {0x0A,
	 * 0x0B}. It is null until QueryLoadInfo_GetCardInfo succeeds.
	 */
	protected byte[] getCardQueryData() {
		if (cardQueryData != null) {
			byte[] temp = new byte[cardQueryData.length - 1];
			System.arraycopy(cardQueryData, 1, temp, 0, cardQueryData.length - 1);
			return temp;
		}
		return null;
	}

	protected byte[] getCardMacData() {
		if (cardMacData != null) {
			byte[] temp = new byte[cardMacData.length - 1];
			System.arraycopy(cardMacData, 1, temp, 0, cardMacData.length - 1);
			return temp;
		}
		return null;
	}

	/**
	 * Strips the status byte in the same way as getCardQueryData. The result stored by
	 * LoadCard_Write is kept even when the card write failed.
	 */
	protected byte[] getCardLoadData() {
		if (cardLoadData != null) {
			byte[] temp = new byte[cardLoadData.length - 1];
			System.arraycopy(cardLoadData, 1, temp, 0, cardLoadData.length - 1);
			return temp;
		}
		return null;
	}

	protected JxNcCardData getJxNcCardData() {
		return jxNcCardData;
	}

	/*初始化*/
	protected boolean Init() {
		errInfo = "";
		// Status is reset before the attempt, so a failed re-initialisation leaves the object
		// uninitialised even if it was ready before.
		mStatus = -1;
		if (!DeviceUtils2.isEmulator(mContex))//模拟器不能初始化
		{
			if (Api.ApiInit(deviceId, mContex)) {
				mStatus = 0;
				jxNcCardData = new JxNcCardData();		// 初始化时，分配内存
				return true;
			} else {
				errInfo = "初始化失败";
			}
		} else {
			errInfo = "模拟器中不能执行初始化";
		}
		return false;
	}

	/**
	 * Releases the library and clears the connection and card buffers, but keeps jxNcCardData and
	 * errInfo. Init must run again before any other call.
	 */
	protected void UnInit() {
		Api.ApiUnInit();
		mStatus = -1;
		cardQueryData = null;
		cardMacData = null;
		cardLoadData = null;
		if (isoDep != null) {
			try {
				isoDep.close();
			} catch (IOException e) {

			}
			isoDep = null;
		}
	}

	private void closeIsoDep() {
		if (isoDep != null) {
			try {
				isoDep.close();
			} catch (IOException e) {

			}
			isoDep = null;
		}
	}

	protected String EncryptPwd(String pwd) {
		// Requires a successful Init and a password of 1 to 32 characters; otherwise it returns
		// null without calling the library.
		if (mStatus >= 0 && pwd != null && pwd.length() != 0 && pwd.length() <= 32) {
			return Api.EncryptPwd(pwd);
		}
		return null;
	}

	/*寻卡*/
	protected boolean NfcInit(Tag tag) {
		errInfo = "";
		boolean ret = false;
		if (mStatus >= 0) {
			// 寻卡
			try {
				// Any earlier connection is closed first, so only the latest tag stays connected.
				closeIsoDep();
				// IsoDep.get returns null for a tag without IsoDep support, and the exception that
				// follows is caught below as a failed card search.
				isoDep = IsoDep.get(tag);
				isoDep.connect();

				if (Api.NfcInit(isoDep)) {
					jxNcCardData = new JxNcCardData();
					cardQueryData = null;
					cardMacData = null;
					cardLoadData = null;
					mStatus = 1;
					ret = true;
				} else {
					closeIsoDep();
					errInfo = "NFC赋值失败";
				}
			} catch (Exception e) {
				closeIsoDep();
				errInfo = "寻卡失败";
			}
		} else {
			errInfo = "尚未初始化";
		}
		return ret;
	}

	/*NFC基本信息查询*/
	protected boolean QueryCpuBaseInfo(int MODE) {

		boolean ret = false;
		errInfo = "";
		if (mStatus < 0) {
			errInfo = "尚未初始化";
		} else if (mStatus == 0 || isoDep == null) {
			errInfo = "尚未初始化NFC";
		} else if (!Api.NfcBaseInfo(jxNcCardData, MODE)) {
			errInfo = jxNcCardData.errInfo;
		} else {
			ret = true;
		}
		return ret;
	}

	/*圈存-获得后台请求参数*/
	protected boolean QueryLoadInfo_GetCardInfo() {
		boolean ret = false;
		errInfo = "";
		if (mStatus < 0) {
			errInfo = "尚未初始化";
		} else if (mStatus == 0 || isoDep == null) {
			errInfo = "尚未初始化NFC";
		} else {
			cardQueryData = null;
			byte[] data = Api.NfcGetQueryLoadReq(MODE);
			// On failure the second byte is the code shown in errInfo.
			if (data[0] == 0) {
				errInfo = "获得待圈存参数失败[" + data[1] + "]";
			} else {
				cardQueryData = data;
				ret = true;
			}
		}
		return ret;
	}

/*处理后台返回的信息*/
	protected boolean QueryLoadInfo_Result(String info) {
		boolean ret = false;
		errInfo = "";
		if (mStatus < 0) {
			errInfo = "尚未初始化";
		} else if (cardQueryData == null || cardQueryData[0] == 0) {
			errInfo = "之前未获得待圈存信息参数";
		} else if (CommonUtils.isEmpty(info)) {
			errInfo = "待圈存信息为空";
		} else {
			// The back end's reply is hex text, and an empty decoded array is rejected as invalid.
			byte[] recvdata = CommonUtils.hexToBytes(info);
			if (recvdata.length == 0) {
				errInfo = "待圈存信息无效";
			} else if (! Api.NfcGetQueryLoadRecv(recvdata, jxNcCardData)) {
				errInfo = jxNcCardData.errInfo;
			} else {
				ret = true;
			}
		}
		return ret;
	}

/*得到圈存信息*/
	protected boolean LoadCard_GetCardInfo() {
		boolean ret = false;
		errInfo = "";
		if (mStatus < 0) {
			errInfo = "尚未初始化";
		} else if (mStatus == 0 || isoDep == null) {
			errInfo = "尚未初始化NFC";
		} else {
			cardMacData = null;
			byte[] data = Api.NfcLoadExecReq(MODE);
			if (data[0] == 0) {
				errInfo = "获得圈存申请参数失败[" + data[1] + "]";
			} else {
				cardMacData = data;
				ret = true;
			}
		}
		return ret;
	}

/*圈存写卡返回值*/
	protected int LoadCard_Write(String macData) {
		// Returns -1 when validation or the library call fails. It returns 0 when the library
		// reports status 2 (card write failed; the result is still stored) and 1 for any other
		// non-zero status.
		int ret = -1;
		errInfo = "";
		if (mStatus < 0) {
			errInfo = "尚未初始化";
		} else if (cardMacData == null || cardMacData[0] == 0) {
			errInfo = "之前未获得圈存申请参数";
		} else if (CommonUtils.isEmpty(macData)) {
			errInfo = "圈存MAC信息为空";
		} else {
			byte[] recvdata = CommonUtils.hexToBytes(macData);
			if (recvdata.length == 0) {
				errInfo = "圈存MAC信息无效";
			} else {
				cardLoadData = null;
				byte[] data = Api.NfcLoadExecRecv(recvdata, jxNcCardData);
				if (data[0] == 0) {
					errInfo = "圈存失败[" + data[1] + "]";
				} else {
					cardLoadData = data;
					if (data[0] == 2) {
						//写卡失败
						errInfo = "圈存写卡失败";
						ret = 0;
					} else {
						ret = 1;
					}
				}
			}
		}
		return ret;
	}
}
