/*
 * Shows the outcome of a security operation as a result text, a list of key/value rows and an
 * optional next button that reports "ok" to the parent. The host fills these in through setResult,
 * the addSafeItem variants and updateNextButton. resetResult clears all three and runs once from
 * initViews. Rows keep piling up until resetResult is called again, so a reused fragment should be
 * reset before new rows are added.
 */
package cn.net.allario.android.activity.safe.frag;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.ListItemR1C2View;

import java.util.HashMap;

/**
 * 安全服务结果界面
 */
public class SafeResultFrag extends BaseFragment {

	@BindView(R.id.tv_result)
	TextView tvResult;
	@BindView(R.id.lyt_safe_info)
	LinearLayout lytSafeInfo;
	@BindView(R.id.btn_next)
	Button btnNext;


	@Override
	protected int getLayoutId() {
		return R.layout.frag_safe_result;
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends no parameters; the parent only learns that the button was pressed.
				dispatchMessage("ok", (HashMap)null);
			}
		});
		resetResult();
	}

	@Override
	protected void onShow() {

	}

	@Override
	protected void onHide() {

	}


	public final void resetResult() {
		tvResult.setText("");
		// Removing every row here keeps rows from an earlier result from mixing with the next one.
		lytSafeInfo.removeAllViews();
		// An empty message hides the button, so a fresh result offers no next step until
		// updateNextButton gets text.
		updateNextButton("");
	}

	public final void setResult(String result) {
		tvResult.setText(result);
	}

	/**
	 * The three add methods all build a ListItemR1C2View with the same 160 argument. They differ
	 * only in the flags passed: (true, true, true), (true, true) through another constructor, and
	 * (false, true, true).
	 */
	public final void addSafeItem(String key, String value) {
		ListItemR1C2View item = new ListItemR1C2View(baseActivity, key, value,
				160, true, true, true);
		lytSafeInfo.addView(item.getViewGroup());
	}

	public final void addPlainSafeItem(String key, String value) {
		ListItemR1C2View item = new ListItemR1C2View(baseActivity, key, value,
				160, true, true);
		lytSafeInfo.addView(item.getViewGroup());
	}

	public final void addSafeItemWithFlag(String key, String value) {
		ListItemR1C2View item = new ListItemR1C2View(baseActivity, key, value,
				160, false, true, true);
		lytSafeInfo.addView(item.getViewGroup());
	}

	public final void updateNextButton(String message) {
		// Empty text hides the button instead of showing a blank one.
		if (StringUtils.isEmpty(message)) {
			btnNext.setVisibility(View.GONE);
		} else {
			btnNext.setText(message);
			btnNext.setVisibility(View.VISIBLE);
		}
	}
}
