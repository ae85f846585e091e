/*
 * Keeps one shared NfcHelper behind a holder singleton and uses it both to read NFC cards and to
 * encrypt card passwords. initHelper creates and initialises the helper on first use, and
 * encryptPassword and readCard both call it before touching the helper. readCard loads the tag and
 * then queries the card. It leaves a user-facing message in errorMsg, which is empty only on
 * success.
 */
package cn.net.allario.android.account;

import android.nfc.Tag;

import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.helper.NfcHelper;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.AppConfig;

public final class NfcCardReader {

    /**
     * The instance is created when Holder is first loaded, so every getInstance call returns the
     * same reader.
     */
    public static final class Holder {
        private static NfcCardReader instance = new NfcCardReader();
        public static NfcCardReader getInstance(){return instance;}
    }

    protected String logTag = StringUtils.makeLogTag("",this.getClass());

    private NfcCardReader() {}

    public NfcHelper nfcHelper = null;

    /**
     * Returns true once a helper has passed Init. The environment flag is 0 in debug mode and 1
     * otherwise. If Init fails, the helper is uninitialised and set back to null, so the next call
     * builds a new one and retries.
     */
    public final boolean initHelper() {
        if (null == nfcHelper) {
            int env = AppConfig.debugMode ? 0 : 1; // 调试模式传0，否则传1
            nfcHelper = new NfcHelper(JftApp.getInstance().getApplicationContext(), JftApp.getInstance().getAppDeviceId(), env); // 创建后调用Init()初始化，失败时UnInit()
            if (!nfcHelper.Init()) {
                nfcHelper.getErrInfo();
                nfcHelper.UnInit(); nfcHelper = null; return false;
            }
        }
        return true;
    }

    /**
     * Returns null rather than an empty string when the helper cannot be initialised.
     */
    public final String encryptPassword(final String pwd) {
        if (initHelper()) {
            return nfcHelper.EncryptPwd(pwd);
        }
        return null;
    }

    private String errorMsg = "";

    public final boolean readCard(final Tag tag) {

        boolean ret = false;

        if (!initHelper()) {
            errorMsg = "NFC没有启用!";
            return ret;
        }

        try {
            // Each step only runs if the step before it succeeded. A read that succeeds but yields
            // no card data counts as a failure and asks the user to wave the card again.
            boolean isNfcOK = nfcHelper.NfcInit(tag); // 加载NFC的tag
            if (isNfcOK) {

                boolean isReadOk = nfcHelper.QueryCpuBaseInfo(3); // then getJxNcCardData()
                if (isReadOk) {
                    if (nfcHelper.getJxNcCardData() == null) {
                        errorMsg = "取卡数据失败。如需重新读取，请重新挥卡。";
                    } else {
                        errorMsg = "";
                        ret = true;
                    }
                } else {
                    errorMsg = "读卡失败:"+nfcHelper.getErrInfo();
                }
            } else {
                errorMsg = "读卡失败:"+nfcHelper.getErrInfo();
            }
        } catch (Exception e) {
            errorMsg = "读卡过程失败";
        }

        return ret;
    }

}
