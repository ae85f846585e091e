/*
 * Fills a user account from a received packet. This covers personal details, flags read from "1"
 * strings, asset totals, the bank-card binding limit, the primary card, the security question and
 * the real-name tip. The objects in accountSecurity, currentCard, bankCards and cards are reused
 * across repeated parseData calls. They are created when missing and cleared when the packet says
 * there are none. The card queries merge the primary card with the cards list, primary first.
 */
package cn.net.allario.android.result.account;

import cn.net.allario.android.app.JftApp;
import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.JsonUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.model.sms.RealNameInfo;
import cn.net.allario.android.c.g.account.AccountInfo;
import cn.net.allario.android.c.g.account.CardInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>用户账户信息</p>
 */
public final class UserInfo extends AccountBase
{
	public String userName = "";						/**<姓名*/
	public String userId = "";							/**<身份证号*/
	public String mobile = "";							/**<手机*/
	public String email = "";							/**<邮箱*/
	public boolean loginPwdSet = false;					/**<用户是否设置登录密码*/
	public boolean alipayBound = false;					/**<是否与支付宝账户绑定*/
	public boolean alipaySwitchOn = false;				/**<支付宝是否打开*/
	private boolean wxEnabled = false;					/**<微信是否开启*/
	public RealNameInfo accountSecurity = null;					/**<用户安全信息*/

	public long sumMoney = 0;							/**<个人总资产*/
	public long sumCardMoney = 0;						/**<个人卡内总资产*/
	
	public String accountId = "";						/**<个人账户编号*/
	public long accountMoney = 0;						/**<个人账户额度*/
	
	public long point = 0;								/**<个人平台积分*/
	private long bonus = 0;

	private int coupon = 0;

	public int cardNum = 0;								/**<个人总卡片数目*/

	public List<AccountInfo> cards = null;					/**<个人所有卡号*/

	public int newBankCardNum = 0;						/**<个人最大可绑定卡片数目*/

	public List<CardInfo> bankCards = null;				/**<个人绑定卡号集合*/

	/**
	 * 安全问题相关字段
	 */
	public boolean hasSafeQuestion = false;			/**<是否设置安全问题*/
	public String safeQuestion = "";					/**<安全问题*/
	public String safeQuesTip = "";					/**<安全问题提示语*/
	
	public UserInfo()
	{
		type = "user";
	}
	
	/**
	 * parse user account data
	 *
	 * @param data data object
	 *
	 * @return error or empty string
	 */
	public final String parseData(FepRecvData data)
	{
		try
		{
			// 用户信息
			
			userName = data.getBase().getString("uName");
			userId = data.getBase().getString("uId");
			mobile = data.getBase().getString("uMobile");
			email = data.getBase().getString("uEmail");
			// isLoginPwd and wxType default to "0" when absent, so missing keys read as false.
			// isAlipay and alipaySwith are read with getString and have no default.
			loginPwdSet = "1".equals(JsonUtils.getString(data.getBase(), "isLoginPwd", "0"));
			alipayBound = "1".equals(data.getBase().getString("isAlipay"));
			alipaySwitchOn = "1".equals(data.getBase().getString("alipaySwith"));
			wxEnabled = "1".equals(JsonUtils.getString(data.getBase(), "wxType", "0"));

			// An existing security object is kept as is on later parses.
			if (accountSecurity == null)
				accountSecurity = new RealNameInfo();
			
			// Both totals fall back to 0 when their keys are missing.
			sumMoney = JsonUtils.getLong(data.getBase(), "userSumMoney", 0);
			sumCardMoney = JsonUtils.getLong(data.getBase(), "sumCardMoney", 0);
			
			accountId = data.getBase().getString("UserAccountID");
			accountMoney = data.getBase().getInt("accountMoney");
			point = data.getBase().getInt("uPoint");
			bonus = data.getBase().getInt("uBonus");
			coupon = data.getBase().getInt("uCoupon");

			// This is reset first so that any tunnel other than "2" ends with a limit of 0, which
			// getCardLimit then returns.
			newBankCardNum = 0;
			// 只有客户端类型为 "2" 时才读取绑定卡数目
			String os = JftApp.getInstance().getBankTunnel();
			if ("2".equals(os))
				newBankCardNum = JsonUtils.getInt(data.getBase(), "mNewBankCardNum", 0);

			// A zero limit drops the bank card list. A nonzero limit keeps an existing list or
			// starts an empty one.
			if (newBankCardNum == 0)
				bankCards = null;
			else
			{
				if (bankCards == null)
					bankCards = new ArrayList<>();
			}
			
			// 卡信息
			
			cardNum = data.getBase().getInt("mCardNum");
			
			// A count of zero or less clears both the primary card and the extra card list.
			if (cardNum <= 0)
			{
				currentCard = null;
				cards = null;
			}
			else
			{
				AccountInfo cardItem;
				
				// The existing primary card object is updated in place, so any reference already
				// holding it sees the new values.
				if (currentCard == null)
				{
					cardItem = new AccountInfo();
					currentCard = cardItem;
				}
				else
					cardItem = currentCard;
				
				// Every card filled from this packet is marked verified.
				cardItem.verified = true;
				
				cardItem.accountId = data.getBase().getString("cardSeriNo");
				cardItem.name = data.getBase().getString("mCard");
				cardItem.balance = data.getBase().getInt("mCardMoney");
				cardItem.frozenAmount = data.getBase().getInt("mCardCautionMoney");  // 冻结金额单独显示
				cardItem.setCardNo(data.getBase().getString("hcCard"));
				
				// The extra list is created only for counts above 1. With exactly one card, an
				// earlier list is left untouched.
				if (cardNum > 1)
				{
					if (cards == null)
						cards = new ArrayList<>();
				}
			}
			
			// 校验标识
			
			itemMac = data.getBase().getString("itemMac");
			
			// 设置安全信息
			
			String safeQuestion = JsonUtils.getString(data.getBase(), "isSetQuestion", "");
			// The local variable shadows the field, so "this." is needed for the field writes. An
			// empty or missing isSetQuestion clears all three question fields.
			if (StringUtils.isEmpty(safeQuestion))
			{
				this.hasSafeQuestion = false;
				this.safeQuestion = "";
				this.safeQuesTip = "";
			}
			else
			{
				this.hasSafeQuestion = true;
				this.safeQuestion = safeQuestion;
				this.safeQuesTip = JsonUtils.getString(data.getBase(), "safeQuesTip", "");
			}

			setRealNameInfo(JsonUtils.getString(data.getBase(), "realNameId", ""),
					JsonUtils.getString(data.getBase(), "realNameTip", ""));
		}
		catch (Exception e)
		{
			return "数据包格式错误";
		}
		
		return "";
	}
	
	@Override
	public final int getCardNum()
	{
		// Returns the count from the packet, which can differ from the size of getAllCards.
		return cardNum;
	}
	
	@Override
	public final long getBalance()
	{
		// Sums balance minus frozen amount over the primary and extra cards. For example, 3000/500
		// and 2000/0 give 4500, and no cards give 0.
		List<AccountInfo> allItems = getAllCards();
		
		long balance = 0;
		
		if (allItems.size() > 0)
		{
			for (AccountInfo item : allItems)
			{
				balance += (item.balance - item.frozenAmount);
			}
		}
		
		return balance;
	}
	
	@Override
	public final AccountInfo findCard(String accountId)
	{
		AccountInfo card;
		
		// The primary card is checked first, then the first matching entry in cards. accountId
		// must be non-null.
		if (currentCard != null && accountId.equals(currentCard.accountId))
			card = currentCard;
		else
		{
			card = null;
			
			if (cards != null)
			{
				for (AccountInfo temp : cards)
				{
					if (accountId.equals(temp.accountId))
					{
						card = temp;
						break;
					}
				}
			}
		}
		
		return card;
	}

	/**
	 * 返回可用卡号
	 * @return 可用卡号列表
	 */
	@Override
	public final List<AccountInfo> getAvailableCards()
	{
		List<AccountInfo> tempCards = new ArrayList<>();
		
		if (currentCard != null && StringUtils.isNotEmpty(currentCard.cardNo))
			tempCards.add(currentCard);
		
		if (cards != null)
		{
			for (AccountInfo temp : cards)
			{
				// Extra cards with an empty card number are skipped, the same rule as for the
				// primary card.
				if (StringUtils.isNotEmpty(temp.cardNo))
					tempCards.add(temp);
			}
		}
		
		return tempCards;
	}

	/**
	 * Matches bankNo against each bound card's bankCode and returns the first hit. It returns null
	 * when the list is null or empty. bankNo must be non-null when the list has entries.
	 */
	public final CardInfo findBankCard(String bankNo)
	{
		// 如果绑定卡列表为null，或者没有绑定卡，那么就不用判断了
		if (bankCards != null && bankCards.size() > 0)
		{
			for (CardInfo card : bankCards)
			{
				if (bankNo.equals(card.bankCode))
					return card;
			}
		}

		return null;
	}

	@Override
	public final List<AccountInfo> getAllCards()
	{
		// Returns a new list, with the primary card first and then the extras in stored order.
		// Changing this list does not change the account, but its elements are shared.
		List<AccountInfo> tempCards = new ArrayList<>();

		if (currentCard != null)
			tempCards.add(currentCard);

		if (cards != null)
			tempCards.addAll(cards);

		return tempCards;
	}
	
	@Override
	public final int getValidCardCount()
	{
		int count = 0;
		for (AccountInfo card : getAllCards())
		{
			// A card counts only when its available quota is positive. For example, quotas 0, 10
			// and 5 give 2.
			count = card.getAvailableQuota() > 0 ? count + 1 : count;
		}
		
		return count;
	}
	
	@Override
	public final int getCardLimit()
	{
		// Returns the bindable-card limit, which is 0 unless the bank tunnel was "2" during
		// parsing.
		return newBankCardNum;
	}

	/**
	 * Uses the same merge order as getAvailableCards but filters with isCreditEnabled instead of
	 * checking the card number.
	 */
	public final List<AccountInfo> getUsableCards()
	{
		List<AccountInfo> usableCards = new ArrayList<>();

		if (this.currentCard != null && this.currentCard.isCreditEnabled())
			usableCards.add(this.currentCard);

		if (this.cards != null)
		{
			for (AccountInfo account : this.cards)
			{
				if (account.isCreditEnabled())
					usableCards.add(account);
			}
		}

		return usableCards;
	}
}
