/*
 * A single shared object that runs the account-security calls to the server: changing and setting
 * login, pay and card passwords, switching the pay password, setting and checking security
 * questions, and issuing and checking verification codes. Each method checks its own
 * preconditions, mostly the login state from AccountManager and the allowed type and mode codes.
 * It encrypts any password through NfcCardReader, sends form-style parameters through ApiClient,
 * and returns the server result code or a boolean, leaving text for the user in the shared message
 * field. pendingSession links requestQuestionVerify to a later verifySecurityQuestion.
 * verifyRecords holds the VerifyCode records built by createVerifyRecord or prepareVerifyRecord,
 * which the caller then passes to requestVerifyCode, then checkVerifyCode or verifyMainCard, and
 * finally resetPassword.
 */
package cn.net.allario.android.account;

import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.result.account.UserInfo;
import cn.net.allario.android.model.verify.Answer;
import cn.net.allario.android.model.verify.Question;
import cn.net.allario.android.model.verify.VerifyCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 安全相关(验证码/密码/安全问题)
 */
public final class SecurityManager {
	protected String logTag = StringUtils.makeLogTag("", this.getClass());
	/**
	 * Text for the caller to show after a call; there is one field for the whole object, so every
	 * call overwrites what the previous one left, and it must be read right after the call it
	 * belongs to.
	 */
	public String message = "";
	
	/**
	 * Set only by a successful requestQuestionVerify, with the server's serial number stored in
	 * value; verifySecurityQuestion refuses to run unless it exists, is not yet selected and has a
	 * non-empty value.
	 */
	private Question pendingSession = null;
	/**
	 * Stays null until the first record is created; both create methods build the list lazily, and
	 * findRecord treats null and empty alike.
	 */
	public List<VerifyCode> verifyRecords = null;
	
	private SecurityManager() {
	}
	
	public static final class InstanceHolder {
		/**
		 * Created when the holder class is first loaded, so every getInstance call returns this
		 * same object and its shared fields.
		 */
		private static SecurityManager instance = new SecurityManager();
		public static SecurityManager getInstance() {
			return instance;
		}
	}
	
	/**
	 * 查找校验码记录
	 */
	public final VerifyCode findRecord(String sendId, String type, String sendMode) {
		// Returns the first record whose phone, type and status equal the arguments, with status
		// holding the send mode. An unset list, an empty list or no match gives null. The
		// arguments are used as the receivers of equals, so they must not be null.
		if (verifyRecords!=null && verifyRecords.size()>0) {
			for (VerifyCode record : verifyRecords) {
				if (sendId.equals(record.phone) && type.equals(record.type) 
						&& sendMode.equals(record.status)) {
					return record;
				}
			}
		}

		return null;
	}
	
	/**
	 * 修改金服卡密码
	 * @param cardNo : 金服卡号
	 * @param srcPwd : 旧密码
	 * @param newPwd : 新密码
	 * @param newRandCode : 随机码
	 * @return 接口返回结果, 1，修改成功
	 */
	public final int updateCardPassword(String cardNo, String srcPwd, String newPwd, String newRandCode) {
		// Stays 0 when the user is not logged in, when the reply is null or when anything throws;
		// otherwise it is the server's raw result code, and 1 means success.
		int status = 0;
		if (!AccountManager.getInstance().isUserLogin()) {
			message = "请先用户方式登录!";
		} else {
			try {
				// Both passwords are encrypted before the query is built; an exception thrown here
				// or by the request ends in the catch block with status 0.
				srcPwd = NfcCardReader.Holder.getInstance().encryptPassword(srcPwd);
				newPwd = NfcCardReader.Holder.getInstance().encryptPassword(newPwd);
				
				FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken(
						"2.1.32", "/open/updateCardPwd", 
						"cardNo="+cardNo
						+"&srcPwd="+srcPwd
						+"&newPwd="+newPwd
						+"&randCode="+newRandCode
						);
				
				if (recvData == null) {
					message = "执行"+"\"修改卡密码\""+"失败!";
				} else {
					status = recvData.getResult();
					if (status == 1) {
						message = "";
					} else {
						message = recvData.getInfo();
					}
				}
			} catch (Exception e) {
				message = "执行"+"\"修改卡密码\""+"出错!";
			}
		}
		return status;
	}
	
	/**
	 * 用户方式修改登录密码
	 * @param srcPwd : 旧密码
	 * @param newPwd : 新密码
	 * @return
	 */
	public final int changeLoginPassword(String srcPwd, String newPwd) {
		int status = 0;
		if (!AccountManager.getInstance().isUserLogin()) {
			message = "请先用户方式登录!";
		} else {
			try {
				srcPwd = NfcCardReader.Holder.getInstance().encryptPassword(srcPwd);
				newPwd = NfcCardReader.Holder.getInstance().encryptPassword(newPwd);

				// The first argument picks which password to change: "1" here and in
				// setLoginPassword, "2" in the pay-password methods.
				FepRecvData recvData = ApiClient.InstanceHolder.getInstance().updatePassword(
						"1", srcPwd, newPwd);
				
				if (recvData == null) {
					message = "执行"+"\"修改登录密码\""+"失败!";
				} else {
					status = recvData.getResult();
					if (status == 1) {
						message = "";
					} else {
						message = recvData.getInfo();
					}
				}
			} catch (Exception e) {
				message = "执行"+"\"修改登录密码\""+"出错!";
			}
		}
		return status;
	}
	
	/**
	 * 设置登录密码
	 * @param pwd
	 * @return
	 */
	public final boolean setLoginPassword(String pwd) {
		boolean result = false;
		if (!AccountManager.getInstance().isUserLogin()) {
			message = "请先用户方式登录!";
		} else {
			UserInfo userInfo = (UserInfo) AccountManager.getInstance().
					loginSession;
			
			// When the cached flag says a login password exists, no request is sent and the caller
			// is asked for the old one, which leads to changeLoginPassword.
			if (userInfo.loginPwdSet) {// 登录密码已设置
				message = "请输入原登录密码!";
			} else {
				try {
					pwd = NfcCardReader.Holder.getInstance().encryptPassword(pwd);

					// "0" is sent where the old password would go, marking this as a first-time
					// set.
					FepRecvData recvData = ApiClient.InstanceHolder.getInstance().updatePassword(
							"1", "0", pwd);
					
					if (recvData == null) {
						message = "执行"+"\"设置登录密码\""+"失败!";
					} else {
						// Only a result of 1 counts as success, and only then is the cached
						// loginPwdSet flag raised, so a repeated call is refused by the check
						// above.
						boolean status = recvData.getResult() == 1;
						if (status) {
							// 更新本地登录信息缓存
							((UserInfo) AccountManager.getInstance().loginSession).loginPwdSet = true;
							
							// 更新完毕
							message = "";
							result = true;
						} else {
							message = recvData.getInfo();
						}
					}
				} catch (Exception e) {
					message = "执行"+"\"设置登录密码\""+"出错!";
				}
			}
		}
		return result;
	}
	
	/**
	 * 用户方式修改支付密码
	 * @param srcPwd : 旧密码
	 * @param newPwd : 新密码
	 * @return
	 */
	public final int changePayPassword(String srcPwd, String newPwd) {
		int status = 0;
		if (!AccountManager.getInstance().isUserLogin()) {
			message = "请先用户方式登录!";
		} else {
			try {
				srcPwd = NfcCardReader.Holder.getInstance().encryptPassword(srcPwd);
				newPwd = NfcCardReader.Holder.getInstance().encryptPassword(newPwd);

				FepRecvData recvData = ApiClient.InstanceHolder.getInstance().updatePassword(
						"2", srcPwd, newPwd);
				
				if (recvData == null) {
					message = "执行"+"\"修改登录密码\""+"失败!";
				} else {
					status = recvData.getResult();
					if (status == 1) {
						message = "";
					} else {
						message = recvData.getInfo();
					}
				}
			} catch (Exception e) {
				message = "执行"+"\"修改登录密码\""+"出错!";
			}
		}
		return status;
	}
	
	/**
	 * 设置支付密码
	 * @param pwd
	 * @return
	 */
	public final boolean setPayPassword(String pwd) {
		boolean result = false;
		if (!AccountManager.getInstance().isUserLogin()) {
			message = "请先用户方式登录!";
		} else {
			UserInfo userInfo = (UserInfo) AccountManager.getInstance().
					loginSession;
			
			// The alipayBound flag serves as the pay-password-exists marker; resetPassword with
			// type 5 raises the same flag.
			if (userInfo.alipayBound) {// 支付密码已设置
				message = "请输入原支付密码!";
			} else {
				try {
					pwd = NfcCardReader.Holder.getInstance().encryptPassword(pwd);

					FepRecvData recvData = ApiClient.InstanceHolder.getInstance().updatePassword(
							"2", "0", pwd);
					
					if (recvData == null) {
						message = "执行"+"\"设置支付密码\""+"失败!";
					} else {
						boolean status = recvData.getResult() == 1;
						if (status) {// 更新本地登录信息缓存
							((UserInfo) AccountManager.getInstance().loginSession).alipayBound = true;
							// 更新完毕
							message = "";
							result = true;
						} else {
							message = recvData.getInfo();
						}
					}
				} catch (Exception e) {
					message = "执行"+"\"设置支付密码\""+"出错!";
				}
			}
		}
		return result;
	}
	
	/**
	 * 通过用户方式开启支付密码<br>
	 * 只更新用户信息缓存中的支付密码开启标志
	 * @return status : 接口返回结果, 1 更新成功
	 */
	public final int enablePayPassword() {
		int status = 0;
		if (!AccountManager.getInstance().isUserLogin()) {
			message = "请先用户登录!";
		} else {
			try {
				// "1" turns the pay password on with "0" in the password slot, while
				// disablePayPassword sends "0" with the current password.
				FepRecvData recvData = ApiClient.InstanceHolder.getInstance().switchAlipayPwd(
						"1", "0");
				
				if (recvData != null) {
					status = recvData.getResult();
					if (status == 1) {// 更新成功，更新本地用户信息
						UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
						// The cached switch comes from the reply's alipaySwith field rather than
						// from the value requested; any value other than "1", including a missing
						// one, sets it false.
						userInfo.alipaySwitchOn = "1".equals(recvData.getBase().getString("alipaySwith"));
						
						message = "";
					} else {
						message = recvData.getInfo();
					}
				} else {
					message = "执行"+"\"启用支付密码\""+"失败!";
				}
			} catch (Exception e) {
				message = "执行"+"\"启用支付密码\""+"出错!";
			}
		}
		return status;
	}
	
	/**
	 * 用户自助停用支付密码<br>
	 * 只更新用户信息缓存中的支付密码开启标志
	 * @param pwd 现支付密码
	 * @return status : 接口返回结果, 1 更新成功
	 */
	public final int disablePayPassword(String pwd) {
		int status = 0;
		if (!AccountManager.getInstance().isUserLogin()) {
			message = "请先用户登录!";
		} else {
			try {
				FepRecvData recvData = ApiClient.InstanceHolder.getInstance().switchAlipayPwd(
						"0", pwd);
				
				if (recvData != null) {
					status = recvData.getResult();
					if (status == 1) {// 更新成功，更新本地用户信息
						UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
						userInfo.alipaySwitchOn = "1".equals(recvData.getBase().getString("alipaySwith"));
						
						message = "";
					} else {
						message = recvData.getInfo();
					}
				} else {
					message = "执行"+"\"停用支付密码\""+"失败!";
				}
			} catch (Exception e) {
				message = "执行"+"\"停用支付密码\""+"出错!";
			}
		}
		return status;
	}
	
	/**
	 * 设置安全问题
	 * @param q1 {Answer}安全问题1的记录
	 * @param q2 {Answer}安全问题2的记录
	 * @param q3 {Answer}安全问题3的记录
	 * @param set_mode 设置方式
	 * @return {int} 0:表示请求失败 (或超时)
	 * 	       1:表示设置成功
	 */
	public final int setSecurityQuestions(Answer q1, Answer q2, Answer q3, String set_mode) {
		// There is no login check here. All three answers are read inside the try block, so a null
		// answer ends in the error message and status 0.
		int status = 0;
		try {
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken(
					"2.1.91", "/account/setNewQuestion", 
					"qId1="+q1.id+"&answer1="+q1.answer
					+"&qId2="+q2.id+"&answer2="+q2.answer
					+"&qId3="+q3.id+"&answer3="+q3.answer
					+"&setMode="+set_mode
					);
			
			if (recvData != null) {
				if (recvData.getResult() == 1) {
					message = "";
					// Only 1 is returned on success; any other server code is reported as 0,
					// unlike the methods that return the raw result.
					status = 1;
				} else {
					message = recvData.getInfo();
				}
			} else {
				message = "执行"+"\"设置安全问题\""+"失败!";
			}
		} catch (Exception e) {
			message = "执行"+"\"设置安全问题\""+"出错!";
		}
		return status;
	}
	
	/**
	 * 申请安全问题验证
	 * @param amCardNo 申请标识(requestId)
	 * @param amCredentialsId 业务类型(bussinessType)
	 * @param randCode 随机数
	 * @return {int} 接口返回结果, 1:表示请求成功
	 */
	public final int requestQuestionVerify(String amCardNo, String amCredentialsId, String randCode) {
		int status = 0;
		try {
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken(
					"2.1.53", "/open/resetPwd_request", 
					"requestId="+amCardNo
					+"&bussinessType="+amCredentialsId
					+"&randCode="+randCode
					);
			
			if (recvData == null) {
				message = "执行"+"\"申请安全问题验证\""+"失败!";
			} else {
				status = recvData.getResult();
				if (status == 1) {
					// The session is replaced only on success, so a failed request leaves any
					// earlier pending session as it was.
					pendingSession = new Question(amCardNo, amCredentialsId);
					// If lsh is empty or missing, the next verifySecurityQuestion call is rejected
					// by its empty-value check.
					pendingSession.value = recvData.getBase().getString("lsh");
					
					message = "";
				} else {
					message = recvData.getInfo();
				}
			}
		} catch (Exception e) {
			message = "执行"+"\"申请安全问题验证\""+"出错!";
		}
		return status;
	}
	
	/**
	 * 安全问题验证
	 * @param answer : 选定问题的答案
	 * @return status : 0,验证失败 1,验证通过 
	 */
	public final int verifySecurityQuestion(Answer answer) {
		int status = 0;
		if (pendingSession == null || pendingSession.selected || StringUtils.isEmpty(pendingSession.value)) {
			message = "请先申请安全问题验证";
		} else {
			try {
				FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken(
						"2.1.92", "/open/checkQA", 
						"lsh="+pendingSession.value
						+"&qId1="+answer.id
						+"&answer1="+answer.answer
						+"&setMode="+pendingSession.hint
						);
				
				if (recvData == null) {
					message = "执行"+"\"验证安全问题\""+"失败!";
				} else {
					if (recvData.getResult() == 1) {
						// 本地记录
						pendingSession.answer = answer;
						// With selected set, any further verify call is refused until a new
						// requestQuestionVerify creates a fresh session.
						pendingSession.selected = true;
						
						message = "";
						status = 1;
					} else {
						message = recvData.getInfo();
					}
				}
			} catch (Exception e) {
				message = "执行"+"\"验证安全问题\""+"出错!";
			}
		}
		return status;
	}
	
	/**
	 * 下发短信校验码或邮箱校验码
	 * @param biv 验证记录对象
	 * @param sendId : 通知号码或邮箱地址
	 * @param realAuth
	 * @return 1 发送成功(或已有有效记录); 0 失败(错误提示见message)
	 */
	public final int requestVerifyCode(VerifyCode biv, String sendId, String realAuth) {
		int status = 0;
		
		if (biv==null) {
			message = "缺少业务数据!";
		} else {
			// Checks run in this order: the record is present, the type is one of 2, 3, 4, 5 or 7,
			// and the mode is 1 or 2. Type 2 then skips the login check. For example, type 7 with
			// mode 2 while logged in ends with the send-mode message and 0.
			final String type = biv.type, sendMode = biv.status;
			if (!type.equals("3") && !type.equals("4") 
					&& !type.equals("5") && !type.equals("2") && !type.equals("7")) {
				message = "不支持的校验业务!";
			} else if (!sendMode.equals("1") && !sendMode.equals("2")) {
				message = "不支持的发送方式!";
			} else {
				if (!type.equals("2")) {// 业务类别2以外均需登录
					if (!AccountManager.getInstance().isUserLogin()) {
						message = "请先用户登录!";
						// These early returns skip the send and keep status 0.
						return status;
					} else if ("7".equals(type) && "2".equals(sendMode)) {
						// 业务类别7不支持邮箱发送
						message = "不支持的发送方式!";
						return status;
					}
				}
				
				// A record whose canResend is true is returned as a success with no request, and
				// its fields stay unchanged.
				if (biv.canResend()) {// 已有有效记录,不再重新发送
					message = "";
					status = 1;
				} else {
					try {
						FepRecvData recvData = ApiClient.InstanceHolder.getInstance().sendCode(
								sendId, sendMode, type, realAuth);
						
						if (recvData == null) {
							message = "执行"+"\"申请校验码验证\""+"失败!";
						} else {
							if (recvData.getResult() == 1) {
								// phone is set before start. sendId then depends on the type: type
								// 2 takes the server's sendId only when isAttachLogin is false,
								// types 3 and 4 copy phone, and types 5 and 7 keep what the record
								// already held.
								biv.phone = sendId;
								biv.start(recvData.getBase().getString("lsh"), 
										recvData.getBase().getString("code_timeout"));
								if (type.equals("2") && !AccountManager.getInstance().isAttachLogin()) {
									biv.sendId = recvData.getBase().getString("sendId");
								}
								// 记录实名标志
								if (type.equals("2") 
										|| type.equals("5")) {
									// Types 2 and 5 record the real-name flag: an isReal of 1 sets
									// locked true, and any other value sets it false.
									biv.locked = (1 == recvData.getBase().getInt("isReal"));
								}
								if (type.equals("3") 
										|| type.equals("4")) {
									biv.sendId = biv.phone;
								}
								// 发送成功
								status = 1;
							} else {
								message = recvData.getInfo();
							}
						};
					} catch (Exception e) {
						message = "执行"+"\"申请校验码验证\""+"出错!";
					}
				}
			}
		}
		
		return status;
	}
	
	/**
	 * 校验码验证(短信或邮箱)
	 * @param biv 校验记录对象
	 * @param checkcode 校验码
	 * @param logForClient : uCredentialsID 参数
	 * @return status : 接口返回结果, 1 通过
	 */
	public final int checkVerifyCode(VerifyCode biv, String checkcode, String logForClient) {
		// Dispatches on the record's type: 2, 5 and 7 check a reset code, 3 binds a phone, 4 binds
		// an email. Any other type sends nothing, so recvData stays null and the call ends with the
		// failure message and status 0, without marking the record.
		int status = 0;
		FepRecvData recvData = null;
		try {
			switch (biv.type) {
			case "2":
			case "5":
			case "7":
				recvData = ApiClient.InstanceHolder.getInstance().requestWithToken(
					"2.1.55", "/open/resetPwd_checkCode", 
					"lsh="+biv.channel
					+"&checkCode="+checkcode
					+"&uCredentialsID="+logForClient
					);
				break;
			case "3":// 绑定手机
				recvData = ApiClient.InstanceHolder.getInstance().requestWithToken(
						"2.1.34", "/account/bindUphone", 
						"lsh="+biv.channel
						+"&sendCode="+checkcode
						);
				break;
			case "4":// 绑定邮箱
				recvData = ApiClient.InstanceHolder.getInstance().requestWithToken(
						"2.1.35", "/account/bindUEmail",
						"lsh="+biv.channel
						+"&sendCode="+checkcode
						);
				break;
			}
			
			if (recvData == null) {
				message = "执行"+"\"校验码验证\""+"失败!";
			} else {
				status = recvData.getResult();
				if (status == 1) {
					switch (biv.type) {
					case "3":// 已登录时更新本地绑定手机
						if (AccountManager.getInstance().isUserLogin()) {
							UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
							// For type 3 the record's phone, which requestVerifyCode set to the
							// address the code went to, becomes the cached mobile; type 4 puts it
							// into email the same way.
							userInfo.mobile = biv.phone;
						}
						break;
					case "4":// 已登录时更新本地绑定邮箱
						if (AccountManager.getInstance().isUserLogin()) {
							UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
							userInfo.email = biv.phone;
						}
						break;
					}
					// 刷新发送流水
					biv.markSubmitted(true);
				} else {
					// Only a server reply other than 1 marks the record as failed; a null reply or
					// an exception leaves the record as it was.
					biv.markSubmitted(false);
					
					message = recvData.getInfo();
				}
			}
		} catch (Exception e) {
			message = "执行"+"\"校验码验证\""+"出错!";
		}
		return status;
	}
	
	/**
	 * 主卡验证
	 * @param biv 校验记录对象
	 * @param cardNo 卡号
	 * @param cardPwd 卡密码
	 * @param uCredentialsID 证件号
	 * @return status: 接口返回结果, 1 通过.
	 */
	public final int verifyMainCard(VerifyCode biv, String cardNo, String cardPwd, String uCredentialsID) {
		int status = 0;
		// biv is read before the try block, so a null record throws to the caller instead of
		// setting message.
		final String type = biv.type;
		if (!type.equals("5") && !type.equals("2")) {
			message = "不支持的校验业务!";
		} else {
			try {
				cardPwd = NfcCardReader.Holder.getInstance().encryptPassword(cardPwd);
				
				// The random code is a fixed string, and the record's type is sent as
				// bussinessType, so only types 2 and 5 reach the server.
				FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken(
						"2.1.61", "/account/resetPwd_checkMCard", 
						"cardId="+cardNo
						+"&cardPwd="+cardPwd
						+"&randCode=FFFF"
						+"&bussinessType="+type
						+"&uCredentialsID="+uCredentialsID
						);
				
				if (recvData == null) {
					message = "执行"+"\"主卡校验\""+"失败!";
				} else {
					status = recvData.getResult();
					if (status == 1) {
						// 记录返回的流水、超时时限
						biv.start(recvData.getBase().getString("lsh"), 
								recvData.getBase().getString("code_timeout"));
						// 刷新发送流水
						biv.markSubmitted(true);
					} else {// 验证失败
						biv.markSubmitted(false);
						message = recvData.getInfo();
					}
				}
			} catch (Exception e) {
				message = "执行"+"\"主卡校验\""+"出错!";
			}
		}
		
		return status;
	}
	
	/**
	 * 重置密码
	 * @param biv 校验记录
	 * @param newPwd 设置的新密码
	 * @return status : 0 重置密码失败; 1 重置成功
	 */
	public final int resetPassword(VerifyCode biv, String newPwd) {
		int status = 0;
		try {
			newPwd = NfcCardReader.Holder.getInstance().encryptPassword(newPwd);
			
			// There is no login check, and the record's channel goes out as lsh, as in
			// checkVerifyCode. Only types 2 and 5 change the cache, raising loginPwdSet and
			// alipayBound, and only when logged in.
			FepRecvData recvData = ApiClient.InstanceHolder.getInstance().requestWithToken(
					"2.1.56", "/open/resetPwd_setPwd", 
					"lsh="+biv.channel
					+"&newPwd="+newPwd
					);
			
			if (recvData == null) {
				message = "执行"+"\"重置密码\""+"失败!";
			} else {
				if (recvData.getResult() == 1) {
					// 本地更新密码设置标志,已登录状态才需要更新用户信息
					if (AccountManager.getInstance().isUserLogin()) {
						UserInfo userInfo = (UserInfo) AccountManager.getInstance().loginSession;
						if ("2".equals(biv.type)
								&& !userInfo.loginPwdSet) {
							userInfo.loginPwdSet = true;
						}
						if ("5".equals(biv.type)
								&& !userInfo.alipayBound) {
							userInfo.alipayBound = true;
						}
						// 更新完毕
					}
					
					message = "";
					status = 1;
				} else {
					message = recvData.getInfo();
				}
			}
		} catch (Exception e) {
			message = "执行"+"\"重置密码\""+"出错!";
		}
		return status;
	}
	
	/**
	 * 创建验证记录<br>
	 * (用户已登录状态下使用)
	 * @return 验证记录, 空表示创建失败
	 */
	public final VerifyCode createVerifyRecord(String tel, String type) {
		VerifyCode registry = null;
		if (!AccountManager.getInstance().isUserLogin()) {
			message = "请先用户登录!";
		} else {
			if (!"3".equals(type) && !"4".equals(type)) {
				message = "不正确的业务类别!";
			} else {
				// Type 3 uses mode "1" and type 4 uses mode "2". For example, type "4" looks for
				// an existing record keyed by (tel, "4", "2").
				String sendMode = "1";
				if ("4".equals(type)) {
					sendMode = "2";
				}
				
				registry = findRecord(tel, type, sendMode);
				if (registry != null) {// 刷新
					if (registry.canResend()) {
						return registry;// 不需要再创建登记，直接返回原有登记即可
					} else {
						// Reached only after findRecord found a match, so the list is non-null
						// here. The stale entry is dropped so the new record takes its key.
						verifyRecords.remove(registry);
					}
				}
				
				// 新建一条记录
				registry = new VerifyCode(tel, type, sendMode);
				UserInfo userInfo = (UserInfo) AccountManager.getInstance().
						loginSession;
				// With security questions in use and the question answered by SMS ("1"), the new
				// record starts as already sent.
				if (JftApp.getInstance().isUsingSafeQuestion()) {
					// 设置过安全问题且选择通过短信替代
					if (userInfo.hasSafeQuestion && "1".equals(userInfo.safeQuestion)) {
						// 默认即已经校验
						registry.sent = true;
					}
				}
				if (verifyRecords==null) {
					verifyRecords = new ArrayList<VerifyCode>();
				}
				verifyRecords.add(registry);
			}
		}
		// 校验码记录
		return registry;
	}
	
	/**
	 * 创建验证记录<br>
	 * (用户已登录状态下使用)
	 * @param type 业务类别(2/5/7)
	 * @param sendMode 方式标志
	 *   0主卡密码
	 *   1手机短信
	 *   2邮箱
	 * @return 验证记录, 空表示创建失败
	 */
	public final VerifyCode prepareVerifyRecord(String type, String sendMode) {
		VerifyCode registry = null;
		if (!AccountManager.getInstance().isUserLogin()) {
			message = "请先用户登录!";
		} else {
			// Checks run in order: the mode must be 0, 1 or 2, the type must be 2, 5 or 7, and
			// type 7 is allowed only with mode 1.
			if (!"0".equals(sendMode) 
					&& !"1".equals(sendMode) 
					&& !"2".equals(sendMode)) {
				message = "不正确的校验方式!";
			} else if (!"2".equals(type)
					&& !"5".equals(type)
					&& !"7".equals(type)) {
				message = "不正确的业务类别!";
			} else if ("7".equals(type)
					&& !"1".equals(sendMode)) {
				message = "该业务仅支持手机短信校验方式!";
			} else {
				UserInfo userInfo = (UserInfo) AccountManager.getInstance().
						loginSession;
				
				// The expression !isEmpty(x) == false is true exactly when the mobile is empty,
				// and the email test below works the same way.
				if ("1".equals(sendMode) && 
						!StringUtils.isEmpty(userInfo.mobile) == false) {
					message = "没有绑定手机,不能采用短信方式进行校验!";
				} else if ("2".equals(sendMode) && 
						!StringUtils.isEmpty(userInfo.email) == false) {
					message = "没有绑定邮箱,不能采用短信方式进行校验!";
				} else {
					// 未绑定主卡时只给出提示,仍继续创建记录
					if ("0".equals(sendMode) && 
							!(userInfo.currentCard != null && StringUtils.isNotEmpty(userInfo.currentCard.cardNo))) {
						// The message is set but the record is still created and returned, so a
						// non-empty message can come back with a non-null result.
						message = "没有绑定主卡,不能采用主卡密码进行校验";
					}
					// These records are keyed by the user's id, while createVerifyRecord keys them
					// by the phone or email passed in.
					final String idStamp = userInfo.userId;
					
					registry = findRecord(idStamp, type, sendMode);
					if (registry != null) {// 刷新
						if (registry.canResend()) {
							return registry;// 不需要再创建登记，直接返回原有登记即可
						} else {
							verifyRecords.remove(registry);
						}
					}
					
					// 新建一条记录
					registry = new VerifyCode(idStamp, type, sendMode);
					// 设置过安全问题且选择通过短信替代
					if (JftApp.getInstance().isUsingSafeQuestion()) {
						if (userInfo.hasSafeQuestion && "1".equals(userInfo.safeQuestion)) {
							// 默认即已经校验
							registry.sent = true;
						}
					}
					// A main-card record is locked when the user is real-name verified.
					if ("0".equals(sendMode) && userInfo.accountSecurity.verified) {
						registry.locked = true;
					}
					// 设置绑定手机
					if ("1".equals(sendMode)) {
						// Mode 1 sends to the cached mobile and mode 2 to the email, while mode 0
						// leaves sendId unset.
						registry.sendId = userInfo.mobile;
					}
					// 设置绑定邮箱
					if ("2".equals(sendMode)) {
						registry.sendId = userInfo.email;
					}

					if (verifyRecords == null) {
						verifyRecords = new ArrayList<VerifyCode>();
					}
					verifyRecords.add(registry);
				}
			}
		}
		// 校验码记录
		return registry;
	}
}
