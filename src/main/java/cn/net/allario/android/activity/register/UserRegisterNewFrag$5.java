package cn.net.allario.android.activity.register;

import android.os.AsyncTask;

import cn.net.allario.android.account.AccountRegistration;

/**
 * Requests the SMS code in the background using the rand code, then reports the outcome to the
 * fragment.
 */
final class UserRegisterNewFrag$5 extends AsyncTask {
	final UserRegisterNewFrag frag;
	final String randCode;

	UserRegisterNewFrag$5(UserRegisterNewFrag fragment, String str) {
		super();
		frag = fragment;
		randCode = str;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		return login();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// A successful request sends "ok". A failed one passes on the message left in the
		// registration's messenger.
		Boolean loginSucceeded = (Boolean) obj;
		frag.dismissWaitingDialog();
		try {
			if (loginSucceeded.booleanValue()) {
				frag.dispatchMessage("ok", null);
			} else {
				frag.dispatchMessage(AccountRegistration.AccountRegistrationHolder.getInstance().messenger.value);
			}
		} catch (Exception e) {

		}
	}

	private Boolean login() {
		Boolean success = Boolean.valueOf(false);
		try {
			// Any exception leaves the result false.
			success = AccountRegistration.AccountRegistrationHolder.getInstance().requestPhoneCode(randCode);
		} catch (Exception e) {
		}
		return success;
	}
}
