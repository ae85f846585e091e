/*
 * Holds the state of one account sign-up and runs its two server steps: requestPhoneCode gets a
 * serial and code timeout for phoneNumber, then submitRegistration sends that serial with the
 * entered code and the encrypted passwords. Both return true only when the server result is 1 and
 * leave the outcome text in messenger. The serial links the steps, so they must run in order on
 * the shared instance.
 */
package cn.net.allario.android.account;

import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.result.StateValue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AccountRegistration {

	/**
	 * Cleared at the start of every code request and set only on success, so a failed request
	 * leaves it empty when sent as lsh on submission.
	 */
	public String requestSerial;
	public long codeTimeout;
	public String codeMessage;

	public String phoneNumber;
	public String loginPassword;
	public String cardId;
	public String cardPassword;
	public String smsInfo;

	public boolean registered;
	public String userName;
	public String registerStart;
	public String registerDate;

	public String smsCode;
	public long smsSendTime;
	public String smsSerial;

	/**
	 * Empty after a successful call, otherwise the fixed failure text or the server's info and
	 * display mode.
	 */
	public StateValue   messenger = new StateValue("");

	protected String logTag = StringUtils.makeLogTag("", this.getClass());

	public final boolean requestPhoneCode(String userId) {
		boolean result = false;

		try {
			requestSerial = "";

			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().sendCode(this.phoneNumber, "1", "1", userId);
			if (recvData == null) {
				messenger.setValue("执行\"申请手机校验\"失败!");
			} else if (recvData.getResult() != 1) {
				messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
			} else {
				requestSerial = recvData.getBase().getString("lsh");
				// The timeout arrives as a string; a non-numeric value throws into the catch,
				// returning false even though requestSerial is already set.
				codeTimeout = Long.parseLong(recvData.getBase().getString("code_timeout"));

				// The timeout is read as seconds: a code_timeout of 120 gives a deadline 120000 ms
				// from now.
				long validUntil = System.currentTimeMillis() + codeTimeout * 1000;
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				codeMessage = "发送成功，有效截止时间" + dateFormat.format(new Date(validUntil));
				messenger.setValue("");

				result = true;
			}
		} catch (Exception fe) {
			messenger.setValue("执行\"申请手机校验\"出错!");
		}

		return result;
	}

	public final boolean submitRegistration(String phoneCode) {
        boolean     result = false;

        try {
    		String userTicket = NfcCardReader.Holder.getInstance().encryptPassword(loginPassword);
        	
            // Without a card password, uCardPwd is sent blank rather than encrypted.
            String userCardPwd = "";
            if (StringUtils.isNotEmpty(cardPassword)) {
        		userCardPwd = NfcCardReader.Holder.getInstance().encryptPassword(cardPassword);
            }

            FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken(
                    "2.1.29",
                    "/open/userRegister",
                    "lsh=" + requestSerial + "&phoneCode=" + phoneCode + "&userLoginPwd=" + userTicket + 
                    "&uCardId=" + cardId + "&uCardPwd=" + userCardPwd);
            if (recvData == null) {
                messenger.setValue("执行\"申请注册\"失败!");
            } else if (recvData.getResult() != 1) {
                messenger.setValueAndState(recvData.getInfo(), recvData.getInfoDispMode());
            } else {
                registered = true;
                registerDate = StringUtils.getCurrDateTime();
                messenger.setValue("");

                result = true;
            }
        } catch (Exception fe) {
            messenger.setValue("执行\"申请注册\"出错!");
        }

        return result;
    }


	/*
	 * 定义一个懒惰初始化的InstanceHolder 
	 */
	public static final class AccountRegistrationHolder {
		/**
		 * Created when the holder class is initialized, so every caller shares this object and its
		 * stored serial.
		 */
		private static AccountRegistration instance = new AccountRegistration();
		
		public static AccountRegistration getInstance(){
			return instance;
		}
	}

}
