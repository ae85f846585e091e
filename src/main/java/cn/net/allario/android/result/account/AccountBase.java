package cn.net.allario.android.result.account;

import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.database.DbManager;
import cn.net.allario.android.db.dao.LoginDao;
import cn.net.allario.android.c.g.account.AccountInfo;

import java.util.List;

/**
 * <p>账户信息基础类</p>
 */
public abstract class AccountBase
{
	private String authFlag = "";
	private String authValue = "";
	private int authLevel = -1;  // 认证级别
	
	/**
	 * account type
	 */
	public String type = "";
	
	// 身份信息和卡信息
	public AccountInfo currentCard = null;

	public String itemMac = "";							/**<物理机及特殊信息校验*/

	public String realNameId = "";			/**<真实姓名认证标志*/
	public String realNameTip = "";			/**<真实姓名认证提示信息*/

	/**
	 * Only flag "1", a level other than -1, a non-empty value and a non-empty type save the login
	 * and reload fee areas. Subclass constructors set type, so that check passes for them.
	 */
	public final void initAuth(String flag, String value, int level)
	{
		authFlag = flag;
		authValue = value;
		authLevel = level;

		if ("1".equals(authFlag) && authLevel != -1)
		{
			if (StringUtils.isNotEmpty(authValue) && StringUtils.isNotEmpty(type))
			{
				DbManager dbMgr = DbManager.getInstance();
				
				LoginDao dao = new LoginDao(dbMgr.database);
				dao.saveLogin(authValue, authLevel, "");
				
				dbMgr.loadFeeAreas();
			}
		}
	}

	protected final void setRealNameInfo(String authType, String tip)
	{
		realNameId = authType;
		realNameTip = tip;
	}

	/**
	 * The tip is returned only when both the real-name id and tip are non-empty; otherwise an
	 * empty string.
	 */
	public final String getRealNameTip()
	{
		return (StringUtils.isNotEmpty(realNameId) && StringUtils.isNotEmpty(realNameTip)) ? realNameTip : "";
	}

	/**
	 * find user card
	 *
	 * @param accountId accountId
	 *
	 * @return CardInfo or null
	 */
	public abstract AccountInfo findCard(String accountId);

	/**
	 * get cards for buy
	 *
	 * @return CardInfo list
	 */
	public abstract List<AccountInfo> getAvailableCards();

	/**
	 * get all cards
	 *
	 * @return CardInfo list
	 */
	public abstract List<AccountInfo> getAllCards();

	/**
	 * get card limits for user account...
	 *
	 * @return max card count user can buy for...
	 */
	public abstract int getCardLimit();

	/**
	 * get card count usable for buy...
	 *
	 * @return card count fufill for buy
	 */
	public abstract int getValidCardCount();

	/**
	 * get card count...(user cards + individual cards...)
	 *
	 * @return card count
	 */
	public abstract int getCardNum();

	/**
	 * get card valid money...
	 *
	 * @return valid money...
	 */
	public abstract long getBalance();
}
