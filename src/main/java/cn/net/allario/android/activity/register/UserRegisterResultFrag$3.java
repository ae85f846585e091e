package cn.net.allario.android.activity.register;

import android.os.AsyncTask;

import cn.net.allario.android.account.AccountManager;

/**
 * Logs in on a background thread with the registered phone number and password.
 */
final class UserRegisterResultFrag$3 extends AsyncTask {
	final String phoneNumber;
	final String password;
	final UserRegisterResultFrag frag;

	UserRegisterResultFrag$3(UserRegisterResultFrag fragment, String str, String str1) {
		super();
		frag = fragment;
		phoneNumber = str;
		password = str1;
	}

	@Override
	protected final Object doInBackground(Object[] aobj) {
		return login();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean loginSucceeded = (Boolean) obj;
		frag.dismissWaitingDialog();
		// Success dispatches "ok". Failure shows the account manager's result message through the
		// activity.
		if (loginSucceeded.booleanValue()) {
			frag.dispatchMessage("ok", null);
		} else {
			frag.baseActivity.showPayResultTip(AccountManager.getInstance().resultMessage);
		}
	}

	private Boolean login() {
		Boolean success = Boolean.valueOf(false);
		try {
			// Any exception leaves the result false.
			success = AccountManager.getInstance().login("1", phoneNumber, 2, password);
		} catch (Exception e) {
		}
		return success;
	}
}
