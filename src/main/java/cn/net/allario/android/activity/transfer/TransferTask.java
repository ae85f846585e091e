/*
 * Runs the card-to-account transfer off the UI thread and reports back to TransferInFrag.
 * transfer() requires a login, then checks the receiver held in transfer.subject. Next it writes
 * the fragment's card number and password into transfer.frozen and transfer.maximum and verifies
 * the source. Only after those checks does it move amountFen. Success dispatches "ok" to the
 * fragment; failure shows the manager's notifier message.
 */
package cn.net.allario.android.activity.transfer;

import android.os.AsyncTask;

import cn.net.allario.android.account.AccountManager;
import cn.net.allario.android.account.TransferManager;

/**
 * 卡转储操作
 */
final class TransferTask extends AsyncTask<Void, Integer, Boolean> {

	private final TransferInFrag frag;
	private final long amountFen;

	TransferTask(TransferInFrag _frag, long _amountFen) {
		this.frag = _frag;
		this.amountFen = _amountFen;
	}

	@Override protected final Boolean doInBackground(Void... params) {
		return transfer();
	}

	@Override protected final void onPostExecute(Boolean aBoolean) {
		frag.dismissWaitingDialog();
		try {
			if (aBoolean) {
				frag.dispatchMessage("ok", null);
			} else {
				frag.baseActivity.showPayResultTip(TransferManager.Holder.getInstance().notifier);
			}
		} catch (Exception e) {
		}
	}

	private Boolean transfer() {
		boolean ok = false;
		Boolean result = false;
		try {
			TransferManager transferManager = TransferManager.Holder.getInstance();
			// The card number and password are read from the fragment at run time, as last stored
			// by validateSrcInput.
			final String srcCardNo = frag.srcCardNo;
			final String srcCardPwd = frag.srcCardPwd;
			final String destAccountId = TransferManager.Holder.getInstance().transfer.subject;
			final long tranferFen = amountFen;
			if (!AccountManager.getInstance().isLoggedIn()) {
				transferManager.notifier.setValue("请先登录!");
			} else {
				if (transferManager.verifyReceiveAccount(destAccountId)) {
					transferManager.transfer.frozen = srcCardNo;
					transferManager.transfer.maximum = srcCardPwd;
					if (transferManager.verifyTransferSource("转入卡")) {
						ok = transferManager.transferMoney("0", tranferFen);
					}
				}
			}
			result = ok;
		} catch (Exception e) {
		}
		return result;
	}

}
