package cn.hy.android.sdk.jft.nfc;

import android.content.Context;

/**
 * Every method is native, so a Java signature must stay exactly in step with its native
 * counterpart.
 */
public class Api 
{ 
	// Loads the native NFC SDK library
	static {
		// Runs once when Api is first loaded. If the library cannot be found, an
		// UnsatisfiedLinkError is thrown right there, before any native method can be called.
		System.loadLibrary("JftNfcSdk_V2_0");
	}

	/**
	 * Init NFC APIs
	 * */
	public static native boolean NfcInit(Object ctx);
	
	/**
	 * API init
	 * @param appId
	 * @param ctx
	 * */
	public static native boolean ApiInit(String appId, Context ctx);
	
	/**
	 * API uninit
	 * */
	public static native void ApiUnInit();
	
	/**
	 * Load req generate
	 * */
	public static native byte[] NfcLoadExecReq(int loadAmount);
	
	/**
	 * Load resp 
	 * */
	public static native byte[] NfcLoadExecRecv(byte[] recvMsg, JxNcCardData result);
	
	/**
	 * Query load req
	 * */
	public static native byte[] NfcGetQueryLoadReq(int loadAmount);
	
	/**
	 * Query load recv
	 * */
	public static native boolean NfcGetQueryLoadRecv(byte[] recvMsg, JxNcCardData result);
	
	/**
	 * Get basic card info or ext. card info set
	 * */
	public static native boolean NfcBaseInfo(JxNcCardData result, int isBaseInfo);
	
	/**
	 * Password encrypt
	 * */
	public static native String EncryptPwd(String pin);
}
