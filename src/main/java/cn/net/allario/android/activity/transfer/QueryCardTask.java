/*
 * Checks a source card's number and password off the UI thread, then reports the result on the
 * main thread through the fragment it was given. It always dismisses the fragment's waiting dialog
 * first. If verification succeeded and the shared transfer has a positive difference, it shows
 * transfer.minimum as the card serial and the income text as the balance in the source hint. If
 * the difference is not positive, it shows a toast. If verification failed, it shows the manager's
 * notifier message.
 */
package cn.net.allario.android.activity.transfer;

import android.os.AsyncTask;
import android.view.View;

import cn.net.allario.android.account.TransferManager;

/**
 * 验证卡
 */
final class QueryCardTask extends AsyncTask<Void, Integer, Boolean> {

	private final TransferInFrag frag;
	private final String cardNo;
	private final String cardPwd;

	QueryCardTask(TransferInFrag _frag, String _cardNo, String _cardPwd) {
		this.frag = _frag;
		this.cardNo = _cardNo;
		this.cardPwd = _cardPwd;
	}

	@Override protected final Boolean doInBackground(Void... params) {
		return queryCard();
	}

	@Override protected final void onPostExecute(Boolean aBoolean) {
		frag.dismissWaitingDialog();
		try {
			if (aBoolean) {
				if (TransferManager.Holder.getInstance().transfer.isPositiveDifference()) {
					String hint = "卡序号：" + TransferManager.Holder.getInstance().transfer.minimum
							+ "\n余额：" + TransferManager.Holder.getInstance().transfer.getIncomeText() + "元";
					if (TransferManager.Holder.getInstance().transfer.expense > 0) {
						hint += "(保证金" + TransferManager.Holder.getInstance().transfer.getExpenseText() + "元)";
					}
					frag.tvSrcHint.setText(hint);
					frag.tvSrcHint.setVisibility(View.VISIBLE);
				} else {
					frag.baseActivity.showToast("该卡没有可转出余额!");
				}
			} else {
				frag.baseActivity.showPayResultTip(TransferManager.Holder.getInstance().notifier);
			}
		} catch (Exception e) {
		}
	}

	private Boolean queryCard() {
		// Any exception from verifyCard leaves this false, so the caller sees the notifier message
		// instead of a balance.
		Boolean ok = false;
		try {
			ok = TransferManager.Holder.getInstance().verifyCard(cardNo, cardPwd);
		} catch (Exception e) {
		}
		return ok;
	}

}
