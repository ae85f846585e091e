/*
 * Sends every web API call through one shared client: a token is fetched from one of the
 * configured API servers, tried in turn from the last one that answered, and is then sent with the
 * device id and a timestamp on each business request. requestWithToken is the common path for the
 * business methods; it calls refreshToken before each attempt, posts to serverUrl plus an
 * operation path, parses the JSON reply with parseResponse and reacts to the key, reject and
 * token-expiry codes. The token fields, serverUrl and lastResult are instance state shared by
 * these calls, so a refresh must run before serverUrl and lastResult hold the values the other
 * methods read. updateFeeAddress reads the fee address version from the last token reply and
 * rewrites the local fee area and sub tables through syncFeeAddress.
 */
package cn.net.allario.android.account;

import android.graphics.Bitmap;
import android.os.Build;

import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.DeviceUtils;
import cn.net.allario.android.appsdk.open.utils.HttpUtils;
import cn.net.allario.android.appsdk.open.utils.JsonUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.constant.AppConfig;
import cn.net.allario.android.constant.ConfigKey;
import cn.net.allario.android.constant.FeeType;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.db.dao.FeeAreaDao;
import cn.net.allario.android.db.dao.FeeSubDao;
import cn.net.allario.android.result.StateValue;
import cn.net.allario.android.event.LoginEvent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web的API调用接口访问类
 */
public final class ApiClient {
	private String logTag = StringUtils.makeLogTag("", getClass()); // LOG标识

	//Token信息
	private boolean tokenValid = false; //令牌信息是否已经生效
	/**
	 * Set only when a token reply has result 1; refreshToken compares it with tokenLayTime in
	 * whole minutes.
	 */
	private Date tokenTime = null;      //令牌获取时间
	/**
	 * Cleared here when the server reports a key error or rejects the session; nothing in this
	 * class sets it.
	 */
	public Date loginTime = null;       //用户登录时间

	public Bitmap captchaImage = null;  //验证码图片
	
	//网络连接
	public HttpUtils httpClient = null; //Web连接客户端
	/**
	 * Set by refreshToken to each server it tries, so after a failed rotation it still holds the
	 * last URL tried; applyDevice posts to it without refreshing first.
	 */
	public String serverUrl;            //当前正在使用的API服务器连接
	/**
	 * Index into AppConfig.ServerUrls.apiUrls, reloaded from the database at each refresh and
	 * saved again when a different server answers.
	 */
	int serverIndex = 0;                //当前API服务器地址的索引
	
	/**
	 * Reset to null when a refresh starts and set to each parsed getToken reply, so after a
	 * successful refresh its base carries the feeAddrVer that updateFeeAddress reads.
	 */
	public FepRecvData lastResult = null; //最后一次获取令牌的请求结果

	/**
	 * 私有构造函数
	 */
	private ApiClient() {
		httpClient = new HttpUtils();
	}

	/**
	 * ApiClient单例持有类
	 */
	public static final class InstanceHolder {
		/**
		 * Created once when the holder class is first loaded, so all callers share one token state
		 * and one HttpUtils instance.
		 */
		private static ApiClient instance = new ApiClient();

		public static ApiClient getInstance() {
			return instance;
		}
	}
	
	/**
	 * 对WEB请求的字符串参数编码(UTF-8), 编码失败时返回空字符串
	 */
	static String urlEncode(String value)
	{
		String retMessage = "";

		// Any exception, including the NullPointerException URLEncoder throws for a null value,
		// leaves the empty string, so the content field is sent empty instead of aborting the
		// request.
		try {
			retMessage = URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
		}

        return retMessage;
	}

    /**
     * 解析API的JSON响应数据
     */
    public static FepRecvData parseResponse(String jsonData) {
        // The result object exists before parsing, so an empty reply or invalid JSON returns it
        // unchanged; callers treat a negative result as a failed parse and retry.
        FepRecvData responseData = new FepRecvData(AppConfig.debugMode, jsonData);
        if(!StringUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // A reply without a "result" key gets 0, the fallback passed here, and is handled
                // as a non-success reply.
                responseData.setResult(JsonUtils.getInt(jsonObject, "result", 0));
                if(responseData.getResult() == 1) {
                    //SUCCESS=1,  //成功返回
                    try {
                        // getJSONObject throws when "base" is missing; the catch then sets rCount
                        // to 0 but keeps result 1, so callers still see success with no rows.
                        responseData.setBase(jsonObject.getJSONObject("base"));
                        responseData.setrCount(JsonUtils.getInt(jsonObject, "rCount", 0));
                        // cCount and the data array are read only when rCount is positive, so a
                        // reply with rCount 0 needs no "data" key.
                        if(responseData.getrCount() > 0) {
                            responseData.setcCount(JsonUtils.getInt(jsonObject, "cCount", 0));
                            responseData.setData(jsonObject.getJSONArray("data"));
                        }
                    }catch(Exception ex) {
                        responseData.setrCount(0);
                    }
                }else {
                    //其它
                    try {
                        // For every result other than 1 "info" is required: if it is missing the
                        // outer catch puts in a generic message, while a missing errno alone only
                        // marks errno unknown and keeps info.
                        responseData.setInfo(jsonObject.getString("info"));
                        try {
                            responseData.setErrno(jsonObject.getString("errno"));
                        } catch (Exception ex) {
                            responseData.setErrno("未知");
                        }
                        try {
                            String infoDispMode = JsonUtils.getString(jsonObject, "disp", "t");
                            responseData.setInfoDispMode(infoDispMode);
                        } catch (Exception ex) {
                            responseData.setInfoDispMode("t");
                        }
                    } catch (Exception ex) {
                        //无法读取错误信息
                        responseData.setInfo("执行失败");
                        responseData.setErrno("get err info fail");
                        responseData.setInfoDispMode("t");
                    }
                }
            } catch(Exception ex) {
                //JSON解析失败时返回缺省结果
            }
        }

        return responseData;
    }

	/**
	 * 获取当前日期时间的字符串(格式: yyyyMMddHHmmssSSS)
	 */
	private static String currentTimestamp() {
		// Gives a 17-digit string in the device's default time zone; Locale.US keeps the digits
		// ASCII whatever the device language.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * 向Web服务器请求带令牌的URL地址信息， 并返回网络数据<br>
	 * 出错时最多重试一次(重试前会检查并刷新令牌)
	 * @param webUrl 请求的URL地址信息
	 * @param postData 请求传递的POST数据
	 */
	public final FepRecvData requestWithToken(String operateName, String webUrl, String postData) {
		FepRecvData responseData = null;
		// Two passes at most; a failed token refresh, a network error, a parse failure, an
		// exception or a token-expiry reply each uses up one pass.
		int nTry = 2;  //处理重试次数：2次(第一次出错则尝试一次)
		while(nTry > 0) {
			// Runs before each pass, so after a result-4 reply or a slow network failure has
			// cleared tokenValid, the second pass posts with a freshly fetched token.
			boolean tokenReady = this.refreshToken();
			try {
				if(!tokenReady) {
					responseData = null;
				}else {
					String postParam = "";
					// did, token and time go out as they are; only the content is URL-encoded,
					// once, by urlEncode.
					postParam += ("did=" + JftApp.getInstance().getAppDeviceId());
					postParam += "&token="+JftApp.getInstance().getToken();
					postParam += ("&time=" + currentTimestamp());
					postParam += ("&content=" + urlEncode(postData));

					//调试信息(不输出)
					new StringBuilder("++requestURLResult(").append(operateName).append("):[").append(webUrl).append("][")
							.append(httpClient.getSessionId()).append("][").append(postParam).append("]");
					long currentTime = System.currentTimeMillis(); // 本次请求开始的时间
					// The operation path is added to the server chosen by the last refresh; the
					// timeout is 40 seconds.
					String webResult = httpClient.webPostByURLConnection(this.serverUrl + webUrl, postParam, 40000);
					new StringBuilder("--requestURLResult(").append(operateName).append("):[").append(httpClient.getSessionId())
							.append("][").append(webResult).append("]");
					if (webResult == null) { // 网络访问错误
						long timeGap = (System.currentTimeMillis() - currentTime); // 计算访问时间
						// A null reply is treated as a network error; if it took over 15 seconds
						// the token is dropped, so the next pass fetches a new one, while a
						// quicker failure retries with the same token.
						if (timeGap > 15000L) { // 网络访问时间过长,令牌信息需重新获取
							this.tokenValid = false;
						}
					}else {
						responseData = parseResponse(webResult); //解析返回数据内容
						// A negative result means parseResponse could not read the reply, so it is
						// discarded and the loop tries again.
						if(responseData.getResult() < 0) {
							//解析失败, 重试
							responseData = null;
						}else {
							switch(responseData.getResult()) {
							// The key-error reply is still returned to the caller; only loginTime
							// is cleared.
							case 2: //KEY_ERROR=2,  //KEY不正确或用户掉线,需要重新登录
								this.loginTime = null; //登录时间
								break;
							// The session is reset and the logout event posted only while
							// AccountManager reports a login, so repeated rejects post the event
							// once.
							case 3: //SERVER_REJECT=3,  //BASE数据包不正确或服务器已拒绝
								//当会话信息不匹配时, 删除当前系统登录状态信息
								if(AccountManager.getInstance().isLoggedIn()) {
									AccountManager.getInstance().resetSession();
									this.loginTime = null; //登录时间
									//发送“帐号登出通知”
									EventBus.getDefault().post(new LoginEvent("logout"));
								}
								break;
							// The token is dropped and this reply is not returned at once, so the
							// loop asks for a new token and posts again; if the second pass also
							// gets 4, that reply falls through to the final return.
							case 4: //TOKEN_EXPIRE=4,  //令牌过期
								this.tokenValid = false; //令牌信息无效
								this.tokenTime = null; //令牌刷新时间
								break;
							default:
								break;
							}
							// Every other code, error codes included, is returned at once without
							// a retry.
							if(responseData.getResult() != 4) { //令牌过期时重试
								return responseData;
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception during an attempt discards any parsed reply and counts as one pass.
				new StringBuilder("requestURLResult Exception(").append(operateName).append(")");
				responseData = null;
			}
			nTry--;
		}
		// After two passes this is null for network, parse, token or exception failures, or the
		// second result-4 reply.
		return responseData;
	}
	
	/**
	 * 向指定URL地址请求信息， 并返回网络数据(不含令牌)<br>
	 *          仅尝试两次请求
	 *          
	 * @param webUrl    请求的URL地址信息
	 * @param postData  请求传递的POST数据
	 */
	final FepRecvData requestOpenUrl(String operateName, String webUrl, String postData) {
		// webUrl is used as the full address without serverUrl, and postData is sent as given,
		// with no token, device id or encoding added.
		FepRecvData responseData = null;
		int nTry = 2;  //处理重试次数：2次(第一次出错则尝试一次)
		
		while(nTry > 0) {
			String postParam = postData;
			try {
				//调试信息(不输出)
				new StringBuilder("++requestOpenURLResult(").append(operateName).append("):[").append(webUrl).append("][")
						.append(httpClient.getSessionId()).append("][").append(postParam).append("]");
				// The timeout here is 25 seconds, shorter than for token requests.
				String webResult = httpClient.webPostByURLConnection(webUrl, postParam, 25000);
				new StringBuilder("--requestOpenURLResult(").append(operateName).append("):[").append(httpClient.getSessionId())
						.append("][").append(webResult).append("]");
				// A null reply yields the default object from parseResponse, and a negative result
				// leads to the second try.
				responseData = parseResponse(webResult); //解析返回数据内容
				// Any result that is not negative, error codes included, is returned at once.
				if(responseData.getResult() >= 0) {
					return responseData;
				}
			} catch (Exception e) {
				new StringBuilder("requestOpenURLResult Exception(").append(operateName).append(")");
				responseData = null;
			}
			nTry--;
		}
		
		return responseData;
	}

    /**
     * 从数据库读取最后一次可用的服务器索引, 无效时返回0
     */
    private static int loadServerIndex() {
        // A stored value that is missing, not a number or not below the number of configured URLs
        // falls back to index 0.
        int serverId = 0;
        String svrId = DbManager.getInstance().getSetting(ConfigKey.ServerID.keyId);
        if(!StringUtils.isEmpty(svrId)) {
            try {
                int vid = Integer.parseInt(svrId);
                // Guards the lookup in refreshToken against a list that has shrunk since the index
                // was saved.
                if(vid < AppConfig.ServerUrls.apiUrls.length) {
                    serverId = vid;
                }
            } catch(Exception ex) {}
        }
        return serverId;
	}

	/**
	 * 刷新令牌信息<br>
	 * 成功获取后， 返回值为True, 同时可通过lastResult获取请求结果内容<p>
	 * 网络读取失败时，令牌无效
	 */
	public final boolean refreshToken() {
		// A token counts as valid only if it has a fetch time and, when tokenLayTime is positive,
		// its age is still below it.
		if(this.tokenValid) { //当Token有效时，需要再校验是否过期
			if(this.tokenTime == null) {
				this.tokenValid = false;
			}else if(JftApp.getInstance().tokenLayTime > 0) {
				Date currDate = new Date();
				// Integer division floors the age: with tokenLayTime 30, a token fetched 29
				// minutes 59 seconds ago gives 29 and stays valid, and at 30 minutes it is
				// refreshed.
				long diffMinutes = (currDate.getTime() - this.tokenTime.getTime()) / 60000;
				if(diffMinutes >= JftApp.getInstance().tokenLayTime) {
					this.tokenValid = false;
				}
			}
		}
		if (!this.tokenValid) {
			FepRecvData responseData = null;
			// Cleared so a refresh in which every server throws before parsing leaves lastResult
			// null rather than an older reply.
			this.lastResult = null;
			//从数据库读取当前ServerIndex记录
			this.serverIndex = loadServerIndex();
			//根据ServerIndex设置缺省值
			int nTry = this.serverIndex;
			// Each configured URL is tried at most once per refresh.
			for (int ii=0; ii<AppConfig.ServerUrls.apiUrls.length; ii++) {
			    //轮循尝试服务器地址
				this.serverUrl = AppConfig.ServerUrls.apiUrls[nTry];
				new StringBuilder("Server:[").append(this.serverUrl).append("]"); //调试信息(不输出)
				try {
					//准备参数 数据访问
					String postParam = "";
					postParam = postParam + "did=" + JftApp.getInstance().getAppDeviceId();
					postParam += ("&time=" + currentTimestamp());
					//客户端向服务器上报设备信息(放在content中)
					String content = "ipAddr=" + DeviceUtils.getLocalIP();
					content += ("&macAddr=" + DeviceUtils.getLocalMacAddress(JftApp.getInstance().getApplicationContext()));
					content += ("&dVer=" + JftApp.getVersionLabel());
					JftApp app = JftApp.getInstance();
					// The APK hash is loaded lazily the first time it is empty and reused after
					// that.
					if(StringUtils.isEmpty(app.apkSha)) {
						app.loadApkSha();
					}
					content += ("&hash=" + app.apkSha);
					content += ("&dev=" + Build.BRAND+"|"+Build.MODEL+"|"+Build.VERSION.RELEASE);
					content += "&token=" + JftApp.getInstance().getToken();
					content = content + "&bussinessPlat=4";
					// The device report travels inside content and is URL-encoded once as a whole.
					postParam = postParam +"&content=" + urlEncode(content);
					new StringBuilder("++requestToken(2.1.8):[").append(httpClient.getSessionId()).append("][").append(postParam)
							.append("]");
					// The token request goes to the getToken path with a 20-second timeout.
					String webResult = httpClient.webPostByURLConnection(this.serverUrl + "/getToken", postParam, 20000);
					new StringBuilder("--requestToken(2.1.8):[").append(httpClient.getSessionId()).append("][").append(webResult)
							.append("]");
					//解析JSON数据, 并记录最后的服务器结果
					responseData = parseResponse(webResult);
					this.lastResult = responseData;
					// Any readable reply, even a non-success code, ends the rotation and saves the
					// answering server's index; only exceptions and negative results move on to
					// the next URL.
					if(responseData.getResult() >= 0) {
                        //如果最后一次连接的服务器索引值有变化, 则进行保存
                        if(nTry != this.serverIndex) {
                            this.serverIndex = nTry;
                            //将最后一次成功可用的ServerIndex保存到系统配置中
                            DbManager.getInstance().saveSetting(ConfigKey.ServerID.keyId, String.valueOf(nTry));
                        }
						// Only result 1 makes the token valid and applies the session settings
						// from base.
						if(responseData.getResult() == 1) { //执行成功
							this.tokenTime = new Date();
							this.tokenValid = true;
							JftApp.getInstance().setToken(responseData.getBase().getString("token")); //基础信息
							JsonUtils.getString(responseData.getBase(), "key", ""); //帐号KEY(未使用)

							JftApp.getInstance().sessionLayTime = responseData.getBase().getInt("sessionLayTime"); //session会话维持时间
							JftApp.getInstance().loginLayTime = responseData.getBase().getInt("loginLayTime");   //登录维持时间
							// A tokenLayTime of 0 turns off the age check at the top of this
							// method.
							JftApp.getInstance().tokenLayTime = responseData.getBase().getInt("tokenLayTime"); //token更新时间

							// 当前支付的网银通道
							String bankNewTunnel = JsonUtils.getString(responseData.getBase(), "bankNewTunnel", "0");
							// A value of "3" selects tunnel "2" and any other value tunnel "0";
							// checkBankCard only sends its request when the tunnel is "2".
							if("3".equals(bankNewTunnel)) { //使用新的B2C充值通道
								JftApp.getInstance().setBankTunnel("2");
							}else {
								JftApp.getInstance().setBankTunnel("0");
							}
							//保存当前网站是否支持安全验证问题功能
							String safeQuesVer = JsonUtils.getString(responseData.getBase(), "safeQuesVer", "");
							// The safe-question feature is flagged on whenever the server sends
							// any non-empty safeQuesVer.
							JftApp.getInstance().setUsingSafeQuestion(StringUtils.isNotEmpty(safeQuesVer));
							
							//区分未登录和已登录状态
							switch(responseData.getBase().getInt("LoginStatus")) {
							case 0:
								AccountManager.getInstance().resetSession();
								break;
							case 1:
							case 2:
								AccountManager.getInstance().refreshLoginInfo();
								break;
							default:
								break;
							}

							// 代缴服务免开通的业务
							FeeType.clearSelection(); //先清理全部业务信息
							String productOff = JsonUtils.getString(responseData.getBase(), "productOff", "");
							if(StringUtils.isNotEmpty(productOff)) { //服务代码不为空
								// The limit of -1 keeps empty pieces: for "1|5||9" the empty piece
								// fails parseInt and is skipped, as are codes that fromCode does
								// not know.
								String[] productOffs = productOff.split("\\|", -1);
								for(String productCode : productOffs) {
									try {
										FeeType ft = FeeType.fromCode(Integer.parseInt(productCode));
										if(ft != null) ft.selected = true; //选中
									}catch(Exception ex) {}
								}
							}
						}
						break;
					}
				} catch (Exception e) {
					//尝试下一个服务器地址
				}
				// Moves to the next URL, wrapping to 0 past the end.
				nTry++;  //尝试下一个服务器地址
				if (nTry >= AppConfig.ServerUrls.apiUrls.length) {
					nTry = 0;
				}
			}
		}
		// Also returns true without any network call when the current token is still within its
		// time.
		return this.tokenValid;
	}
	
	/**
	 * 同步用户的代缴费地址信息(更新数据库)
	 * @param feeId  代缴费种类
	 * @throws JSONException 
	 */
	private boolean syncFeeAddress(int feeId) throws JSONException {
		// Returns true whenever the reply has result 1, even if it carries no rows.
		boolean bResult = false;
		String operateName = "2.1.3";
		String operateUrl = "/open/queryFeeAddr";
		String content = "feeId=" + feeId;
		FepRecvData rData = this.requestWithToken(operateName, operateUrl, content);
		if(rData != null && rData.getResult() == 1) {
			//根据返回的用户费用信息表解析保存
            int rCount = rData.getBase().getInt("rCount"); // 费用地址返回条数
            if(rCount > 0) {
                //保存费用所属地址(先删除原有记录)
                DbManager dbManager = DbManager.getInstance();
                // Old areas are deleted only when new ones arrive, and onFeeAreaChanged runs only
                // when the delete reports true.
                if(new FeeAreaDao(dbManager.database).deleteAreasByFee(feeId)) {
                    dbManager.onFeeAreaChanged();
                }
                for(int ii = 1; ii <= rCount; ii++) {
                    String[] fields = rData.getBase().getString(String.valueOf(ii)).split(",", -1);
                    DbManager itemManager = DbManager.getInstance();
                    // The fourth and fifth fields are joined back with a comma: for "a,b,c,d,e"
                    // the last value stored is "d,e".
                    if(new FeeAreaDao(itemManager.database).insertArea(feeId, ii, fields[0], fields[1], fields[2], fields[3] + "," + fields[4])) {
                        itemManager.onFeeAreaChanged();
                    }
                }
            }
            // Sub rows come from the top-level rCount and data array, each line starting with an
            // integer sub id.
            rCount = rData.getrCount();
            if(rCount > 0) {
                DbManager dbManager = DbManager.getInstance();
                new FeeSubDao(dbManager.database).deleteSubsByFee(feeId);
                dbManager.onFeeSubChanged();
                for(int ii = 0; ii < rData.getrCount(); ii++) {
                    String[] fields = rData.getData().getString(ii).split(",", -1);
                    DbManager itemManager = DbManager.getInstance();
                    // A first field that is not a number throws out of this method;
                    // updateFeeAddress catches it and reports failure.
                    int subId = Integer.parseInt(fields[0]);
                    new FeeSubDao(itemManager.database).insertSub(feeId, subId, fields[1], fields[2]);
                    itemManager.onFeeSubChanged();
                }
            }
			// Set only after every row has been written.
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * 更新用户的代缴费地址信息(更新数据库), 逻辑包含如下：<br>
	 * 1. 仅当令牌有效时才会更新数据；<br>
	 * 2. 费用地址版本号有变化， 或距最后更新已超过一周时， 从网站同步数据
	 */
	public final StateValue updateFeeAddress() {
		StateValue sv;
		// Makes no network call; it relies on tokenValid and on lastResult from the refresh that
		// made the token valid.
		if(this.tokenValid && this.lastResult != null) {
			sv = new StateValue("");
    		try {
    			// The version string is a comma-separated list of feeId-version pairs.
    			String webFeeAddrVer = JsonUtils.getString(this.lastResult.getBase(), "feeAddrVer", ""); //网站返回的费用地址代码版本号
    	    	String dbFeeAddrVer = DbManager.getInstance().getSetting(ConfigKey.FeeAddrVer.keyId); //本地数据库保存的费用地址代码版本号
    	    	if(StringUtils.isEmpty(dbFeeAddrVer)) {
    	    		dbFeeAddrVer = "";
    	    	}
    	    	boolean bUpdate = false;
    	    	// Hours since the epoch; this same number is saved as the update date, so a weekly
    	    	// check is a gap of 168 hours.
    	    	long timeGap = new Date().getTime() / (60*60*1000); //取当前时间的小时值
    	    	//新手机初始化时，所有费用地址尚未更新
    	    	if(!webFeeAddrVer.equals(dbFeeAddrVer)) { //费用地址版本号不一致，需要从网站同步数据
    	    		bUpdate = true;
    	    	}else { //版本号一致，但需要间隔一周再检查更新
        	    	String updateDate = DbManager.getInstance().getSetting(ConfigKey.FeeAreaUpdateDate.keyId);
	    	    	// A stored date that is not a number throws and ends in the failure message.
	    	    	if(StringUtils.isEmpty(updateDate) || (timeGap - Long.parseLong(updateDate)) >= 7 * 24) { //无最后更新日期或已超过一周
	    	    		bUpdate = true;
	    	    	}
    	    	}
    	    	//调试信息(不输出)
    	    	new StringBuilder("webFeeAddrVer:[").append(webFeeAddrVer).append("],dbFeeAddrVer:[").append(dbFeeAddrVer).append("],")
    	    			.append(bUpdate);
    	    	// The version and date are saved only after every sync succeeds. A
    	    	// failure keeps the old values, so the next call tries again.
    	    	if(bUpdate) { //更新费用地址
    	    		// An empty web version splits into one empty entry, whose parseInt below
    	    		// throws and ends in the failure message.
    	    		String[] webFeeVers = webFeeAddrVer.split(",", -1); //网站FEE版本号列表
            		String dbVer;
            		String webVer;
    	        	int feeCode;
    	        	FeeType ft;
    	        	boolean bSynced = true;

    	        	//将原DB关于Fees的版本信息放入HashMap表中
    	        	HashMap<String, String> feeAddrDbVers = new HashMap<String, String>();
    	        	// Maps each fee id to its locally stored version; each entry must hold a "-",
    	        	// or reading the second part throws.
    	        	if(!StringUtils.isEmpty(dbFeeAddrVer)) {
    	        		String[] dbFeeVers = dbFeeAddrVer.split(",", -1);   //DB的FEE版本号列表
    	        		for(String feeVerStr : dbFeeVers) {
    		        		String[] feeVer = feeVerStr.split("-", -1);
    		        		feeAddrDbVers.put(feeVer[0], feeVer[1]);
    		        	}
    	        	}
    	        	//同步各种类产品的费用地址信息
    	        	for(String feeVerStr : webFeeVers) { //feeId-verId
    	        		String[] feeVer = feeVerStr.split("-", -1);
    	        		feeCode = Integer.parseInt(feeVer[0]);
    	        		ft = FeeType.fromCode(feeCode);
	    	        	if(ft != null) {
		    	        	dbVer = feeAddrDbVers.get(feeVer[0]);
		    	        	webVer = feeVer[1];
		    	        	new StringBuilder().append(ft.name).append(" update2:[").append(dbVer).append("]-[").append(webVer).append("]");
			    	    	// A failed sync does not stop the loop, so the remaining fee types are
			    	    	// still synced.
			    	    	if(!this.syncFeeAddress(ft.code)) {
			    	    		bSynced = false;
			    	    	}
		    	        }
                    }
        			// On success the StateValue keeps the empty text it was created with.
        			if(!bSynced) {
        				sv.setValue("更新代缴城市信息失败");
        			}else {
        			//更新本地保存的费用地址代码版本号
        			DbManager.getInstance().saveSetting(ConfigKey.FeeAddrVer.keyId, webFeeAddrVer);
        			//更新费用地址最后更新日期
        			DbManager.getInstance().saveSetting(ConfigKey.FeeAreaUpdateDate.keyId, String.valueOf(timeGap));
        			}
    	    	}
			} catch (Exception e) {
				sv.setValue("更新代缴城市信息失败");
			}
		}else { //令牌未生效
			// Returned without any request when no refresh has succeeded yet.
			sv = new StateValue("没有有效的令牌信息");
		}
		return sv;
	}
	
	/**
	* 查询详细用户信息 2.1.17
	*/
	public final FepRecvData querySafeMessage() {
		String operateName = "2.1.17";
		String operateUrl = "/account/getUserSafeMessage";
		String content = "";
		// The empty content is still encoded and sent as the content field.
		return this.requestWithToken(operateName, operateUrl, content);
	}
	
	/**
	 * 申请设备  2.1.21
	 * @param applyName
	 * @param applyPhone
	 * @return map.get("result"); 0 无返回数据, -1 网络异常, -2 处理异常, 1:成功，其它:失败, Info为返回信息
	 */
	public final HashMap<String, Object> applyDevice(String applyName, String applyPhone) {
		// Makes no call to refreshToken and sends no token or time; it posts straight to the
		// current serverUrl.
		HashMap<String, Object> rMap = new HashMap<String, Object>();
		int resp = 0;
		try {
	    	String operateUrl = "/deviceDo/applyDevice";
	    	//准备参数 数据传输
	    	String postParam = "";
			postParam = postParam + "did=" + JftApp.getInstance().getAppDeviceId() + "&content=";

			String content = "";
			content = "dVer=" + JftApp.getVersionLabel();
			content = content + "&applyName=" + applyName;
			content = content + "&applyPhone=" + applyPhone;
			// An encoding failure here is caught below and reported as -1.
			postParam += URLEncoder.encode(content, "UTF-8");
			
			//调试信息(不输出)
			new StringBuilder("++requestTester(2.1.21):[").append(httpClient.getSessionId()).append("][").append(postParam)
					.append("]");
			String webResult = httpClient.webPostByURLConnection(this.serverUrl + operateUrl, postParam, 30000);
			new StringBuilder("--requestTester(2.1.21):[").append(httpClient.getSessionId()).append("][").append(webResult)
					.append("]");
			// An empty or null reply leaves the result at 0.
			if(StringUtils.isNotEmpty(webResult)) {
				try {
					JSONObject jsonObject = new JSONObject(webResult);
					resp = jsonObject.getInt("result");
					// "info" is required and "errno" is read only when the result is not 1; if
					// either read fails, any info already put stays in the map while the result
					// becomes -2.
					rMap.put("info", jsonObject.getString("info"));
					if(resp != 1) {
						rMap.put("errno", jsonObject.getString("errno"));
					}
				}catch(Exception ex) {
					resp = -2;
				}
			}
		}catch(Exception ex) {
			// Exceptions from building or sending the request give -1.
			resp = -1;
		}
		rMap.put("result", resp);
		return rMap;
	}
	
	/***
	 * 2.1.28向绑定手机发送验证码
	 * 
	 * @return FepRecvData
	 */
	public final FepRecvData sendCode(String sendMessageId,
			String sendType,String bussinessType,String randCode) {
		String operateName = "2.1.28";
		String operateUrl = "/message/sendCode";
		String content = "randCode="+randCode;
		// The values are joined without their own encoding; requestWithToken encodes the whole
		// content once.
		content = content+"&bussiness_plat="+"2";
		content = content+"&sendMessageId="+sendMessageId;
		content = content+"&sendType="+sendType;
		content = content+"&bussinessType="+bussinessType;
		return this.requestWithToken(operateName, operateUrl, content);
	}
	
	/***
	 * 2.1.30修改密码
	 * 
	 * @param bussinessType
	 *            业务类型
	 * @param srcPwd
	 *            原始密码
	 * @param newPwd
	 *            新密码
	 * @return FepRecvData
	 */
	public final FepRecvData updatePassword(String bussinessType,String srcPwd,String newPwd) {
		String operateName = "2.1.30";
		String operateUrl = "/account/updateUserPwd";
		// randCode is always sent as the fixed value "FFFF".
		String content = "randCode=FFFF";
		content = content+"&bussinessType="+bussinessType;
		content = content+"&srcPwd="+srcPwd;
		content = content+"&newPwd="+newPwd;
		return this.requestWithToken(operateName, operateUrl, content);
	}
	
	/***
	 * 2.1.31用户基础信息修改
	 * 
	 * @param valMap
	 * @return FepRecvData
	 * type：修改的字段编号列表(逗号分隔), 其它key为字段编号对应的值
	 * 0:用户名,1:姓名,2:证件类型,3:证件号码,4:手机号码,5:邮编,6:联系地址
	 */
	public final FepRecvData updateBaseInfo(HashMap<String,String> valMap) {
		String operateName = "2.1.31";
		String operateUrl = "/account/updateBaseMessage";
		String singleType = "";
		String content = "";
		// valMap must hold a "type" entry; for "1,4" the content becomes
		// "singleType=1|4|&userRealName=…&uLinkPhone=…", with each value taken from the key of the
		// same number.
		String[] arr = valMap.get("type").split(",", -1);
		for(int i=0;i<arr.length;i++) {
			String fieldName = "";
			// An entry that is not a number throws NumberFormatException; numbers outside 0 to 6
			// are left out of both singleType and the field list.
			switch(Integer.parseInt(arr[i])) {
			case 6:
				fieldName = "uAddr";
				break;
			case 4:
				fieldName = "uLinkPhone";
				break;
			case 2:
				fieldName = "credentialType";
				break;
			case 5:
				fieldName = "uPostCode";
				break;
			case 1:
				fieldName = "userRealName";
				break;
			case 3:
				fieldName = "credentialId";
				break;
			case 0:
				fieldName = "userName";
				break;
			default:
				break;
			}
			if(!StringUtils.isEmpty(fieldName)) {
				content = content + "&" + fieldName + "=" + valMap.get(arr[i]);
				singleType = singleType + arr[i]+"|";
			}
		}
		// singleType is put in front so it is always the first field, and it keeps a trailing "|".
		content = "singleType="+singleType+content;
		return this.requestWithToken(operateName, operateUrl, content);
	}

	/***
	 * 2.1.60支付宝支付密码
	 * 
	 * @param switchType
	 * @param alipayPwd
	 * @return FepRecvData
	 */
	public final FepRecvData switchAlipayPwd(String switchType, String alipayPwd) {
		String operateName = "2.1.60";
		String operateUrl = "/account/alipayPwdSwitch";

		String content = "";
		// Both values are sent as given inside the content that requestWithToken encodes.
		content += "switchType=" + switchType;
		content += "&alipayPwd=" + alipayPwd;
		return this.requestWithToken(operateName, operateUrl, content);
	}

	/***
	 * 2.1.84 用户在B2C通道中绑卡时检测银行卡情况(仅新B2C通道)
	 *
	 * @param lsh       订单流水号
	 * @param bankNo    银行卡号
	 * @param orderType 订单类型
	 * @return FepRecvData 非新B2C通道时返回null
	 */
	public final FepRecvData checkBankCard(String lsh, String bankNo, String orderType) {
		FepRecvData jvd = null;
		// The tunnel is set by the last successful refreshToken; without tunnel "2" no request is
		// sent and null is returned.
		if("2".equals(JftApp.getInstance().getBankTunnel())) {//0:非B2C, 2:新B2C
			String operateName = "2.1.84";
			String operateUrl = "/account/qa_bankCard_check";

			String content = "";

			content = content + "lsh=" + lsh;
			content = content + "&bankNo=" + bankNo;
			content = content + "&bussinessType=" + orderType;
			jvd = this.requestWithToken(operateName, operateUrl, content);
		}
		return jvd;
	}

    /**
     * 2.1.86 用户在B2C通道中绑卡时发送验证码
     *
     * @param lsh        订单流水号
     * @param orderType  订单类型
     * @return FepRecvData
     */
    public final FepRecvData sendQaCode(String lsh, String orderType) {
        String operateName = "2.1.86";
        String operateUrl = "/account/qa_sendCode";

        String content = "";

        // The serial number and order type are the only fields sent; the token and device id are
        // added by requestWithToken.
        content = content + "lsh=" + lsh;
        content = content + "&bussinessType=" + orderType;
        return this.requestWithToken(operateName, operateUrl, content);
    }

    /**
     * 2.1.87  问题验证用户确认绑定银行卡
     *
     * @param lsh        订单流水号
     * @param phoneCode  用户手机验证码
     * @param orderType  订单类型
     * @return FepRecvData
     */
    public final FepRecvData confirmQaBind(String lsh, String phoneCode, String orderType) {
        String operateName = "2.1.87";
        String operateUrl = "/account/qa_confirm_bind";

        String content = "";

        // The phone code is sent between the serial number and the order type, as given.
        content = content + "lsh=" + lsh;
        content = content + "&phoneCode=" + phoneCode;
        content = content + "&bussinessType=" + orderType;
        return this.requestWithToken(operateName, operateUrl, content);
    }

    /**
     * 2.1.99  获取银行正常交易快捷支付银行列表
     *
     * @param bankType  银行卡类型
     * @return FepRecvData
     */
    public final FepRecvData querySaleList(int bankType) {
        String operateName = "2.1.99";
        String operateUrl = "/account/querySaleNormList";

        // The bank card type is sent under the field name "tid".
        String content = "tid=" + bankType;

        return this.requestWithToken(operateName, operateUrl, content);
    }

}
