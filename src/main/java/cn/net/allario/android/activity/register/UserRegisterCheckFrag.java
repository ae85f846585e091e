/*
 * Runs the phone verification step of registration. It shows the phone number and code hint kept
 * in the shared registration holder, collects the SMS check code and, optionally, a card number
 * and password to bind, then submits them on a background task. The card fields are visible only
 * while the checkbox is ticked. A successful submission is reported upward with an "ok" message, a
 * failure shows the holder's messenger text, and the lifecycle hooks here do nothing.
 */
package cn.net.allario.android.activity.register;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.net.allario.activity.R;
import cn.net.allario.android.account.AccountRegistration;
import cn.net.allario.android.activity.base.BaseFragment;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.appsdk.open.view.EditFormatText;

public class UserRegisterCheckFrag extends BaseFragment
{
	@Override
	protected final int getLayoutId() 
	{
		return R.layout.frag_register_check;
	}

	@BindView(R.id.et_phone_id)			EditFormatText etPhoneId;
	@BindView(R.id.et_check_code)		EditFormatText etCheckCode;
	@BindView(R.id.tv_checkcode_hint)	TextView tvCheckcodeHint;
	@BindView(R.id.cb_card) 			CheckBox cbCard;
	@BindView(R.id.lyt_card_id)			LinearLayout lytCardId;
	@BindView(R.id.et_card_id)			EditFormatText etCardId;
	@BindView(R.id.lyt_card_pwd)		LinearLayout lytCardPwd;
	@BindView(R.id.et_card_pwd)			EditFormatText etCardPwd;
	@BindView(R.id.btn_register) 		Button btnRegister;
	
	@Override
	protected final void initViews()
	{
		etPhoneId.setInputMode(
			"mobile_no", 0, 0);
		// The phone number comes only from the holder in resetForm, so the user cannot edit it
		// here.
		etPhoneId.setReadOnly(true);
		etCheckCode.setInputMode(
			"number", 6, 6);
		
		etCardId.setInputMode(
			"card_no", 12, 12);
		etCardPwd.setInputMode(
			"card_pwd", 6, 6);

		cbCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton checkbox, boolean checked) 
			{
				if(checked)
				{
					lytCardId.setVisibility(View.VISIBLE);
					lytCardPwd.setVisibility(View.VISIBLE);
				}
				else
				{
					lytCardId.setVisibility(View.GONE);
					lytCardPwd.setVisibility(View.GONE);
				}
			}
		});
		
		btnRegister.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) 
			{
				submit();
			}
		});
	}
	
	@Override
	protected final void loadData()
	{
	}	
	
	@Override
	protected final void onShow()
	{
	}
	
	@Override
	protected final void onHide()
	{
	}
	
	@Override
	protected final void releaseResources()
	{
	}
	
	protected final void resetForm()
	{
		if(StringUtils.isNotEmpty(AccountRegistration.AccountRegistrationHolder.getInstance().requestSerial))
		{
			etPhoneId.setText(
				AccountRegistration.AccountRegistrationHolder.getInstance().phoneNumber);
			tvCheckcodeHint.setText(
				AccountRegistration.AccountRegistrationHolder.getInstance().codeMessage);
			
			etCardId.setText("");
			etCardPwd.setText("");
			// setChecked(false) fires the listener only on a real change, and that listener hides
			// the card rows. When the box is already unchecked the rows are hidden directly, so
			// both paths end with the rows gone.
			if(cbCard.isChecked())
			{
				cbCard.setChecked(false);
			}
			else
			{
				lytCardId.setVisibility(View.GONE);
				lytCardPwd.setVisibility(View.GONE);
			}
		}
		else
		{
			// Without a request serial the form is left untouched, and a plain message is
			// dispatched instead.
			dispatchMessage("请先申请注册!");
		}
	}
	
	protected final void submit()
	{
		try
		{
			baseActivity.hideSoftInput();
			if(baseActivity.checkNetwork(false))
			{
				// The check code is always required. Card number and then password are checked
				// only when the card box is ticked, and the first empty value stops the submit
				// with a toast.
				final String checkcode = etCheckCode.getValue();
				if(StringUtils.isEmpty(checkcode))
				{
					baseActivity.showToast("请输入短信校验码!");
				}
				else
				{
					// The card values stay empty strings when the box is unchecked. The holder's
					// card fields are therefore overwritten with empty values rather than kept
					// from an earlier try.
					String cardid = "", cardpwd = "";
					if(cbCard.isChecked())
					{
						cardid = etCardId.getValue();
						if(StringUtils.isEmpty(cardid))
						{
							baseActivity.showToast("请输入绑定的缴费通卡卡号!");
							return;
						}
						
						cardpwd = etCardPwd.getValue();
						if(StringUtils.isEmpty(cardpwd))
						{
							baseActivity.showToast("请输入绑定的缴费通卡密码!");
							return;
						}
					}
					
					AccountRegistration holder = 
						AccountRegistration.AccountRegistrationHolder.getInstance();
					holder.cardId = cardid;
					holder.cardPassword = cardpwd;
					
					if(baseActivity.checkNetwork(false))
					{
						showWaitingDialog("请稍候");
						new AsyncTask<Void, Void, Boolean>()
						{
							@Override
							protected Boolean doInBackground(Void... args)
							{
								return verifyCheckCode();
							}
							
							// This runs on the UI thread and dismisses the waiting dialog before
							// handling either outcome. A failure shows the holder's messenger
							// text.
							protected void onPostExecute(Boolean success) 
							{
								dismissWaitingDialog();
								try
								{
									if(success)
									{
										dispatchMessage("ok", null);
									}
									else
									{
										baseActivity.showPayResultTip(
											AccountRegistration.AccountRegistrationHolder.getInstance().messenger);
									}
								}
								catch(Exception e) {}
							}
							
							private Boolean verifyCheckCode()
							{
								// Any exception from submitRegistration is treated as failure, so
								// the method returns false.
								Boolean success = false;
								try
								{
									success = AccountRegistration.AccountRegistrationHolder.getInstance()
										.submitRegistration(checkcode);
								}
								catch(Exception e) {}
								
								return success;
							}
						}.execute();
					}
				}
			}
		}
		catch(Exception e) {}
	}
}
