/*
 * Makes the NFC card operations of NfcCardBase public; each override calls the superclass method
 * of the same name with the same arguments and returns its result unchanged. All card behaviour,
 * including error text and state kept between calls, therefore comes from the base class.
 */
package cn.net.allario.android.appsdk.open.helper;

import android.content.Context;
import android.nfc.Tag;

import cn.hy.android.sdk.jft.nfc.JxNcCardData;
import cn.net.allario.android.appsdk.nfc.NfcCardBase;

public class NfcHelper extends NfcCardBase {

	/**
	 * Passes the context, temp path and protocol level unchanged to the base constructor and does
	 * no setup of its own.
	 */
	public NfcHelper (Context context, final String appTempPath, final int protocolLevel) {
		super(context, appTempPath, protocolLevel);
	}
	
	@Override
	public boolean Init() { return super.Init(); }

	@Override
	public void UnInit() { super.UnInit(); }
	
	@Override
	public String EncryptPwd(final String pin) { return super.EncryptPwd(pin); }

	@Override
	public boolean NfcInit(final Tag tag) { return super.NfcInit(tag); }

	@Override
	public JxNcCardData getJxNcCardData() { return super.getJxNcCardData(); }

	@Override
	public boolean QueryCpuBaseInfo(final int cpId) { return super.QueryCpuBaseInfo(cpId); }

	@Override
    public byte[] getCardQueryData() { return super.getCardQueryData(); }

	@Override
    public byte[] getCardMacData() { return super.getCardMacData(); }

	@Override
	public byte[] getCardLoadData() { return super.getCardLoadData(); }

	@Override
	public boolean QueryLoadInfo_GetCardInfo() { return super.QueryLoadInfo_GetCardInfo(); }

    @Override
	public boolean QueryLoadInfo_Result(final String apduxml) { return super.QueryLoadInfo_Result(apduxml); }

	@Override
	public boolean LoadCard_GetCardInfo() { return super.LoadCard_GetCardInfo(); }

	@Override
	public int LoadCard_Write(final String mac) { return super.LoadCard_Write(mac); }
	
	@Override
	public String getErrInfo() { return super.getErrInfo(); }
}
