/*
 * Parses the single card held by a card-type account from a received packet and answers the
 * AccountBase queries for it. parseData must succeed before the queries give non-empty results.
 * Until then currentCard is null, and getBalance needs it set.
 */
package cn.net.allario.android.result.account;

import cn.net.allario.android.appsdk.open.entity.FepRecvData;
import cn.net.allario.android.appsdk.open.utils.JsonUtils;
import cn.net.allario.android.appsdk.open.utils.StringUtils;
import cn.net.allario.android.c.g.account.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>卡信息</p>
 */
public final class CardInfo extends AccountBase
{
	public CardInfo()
	{
		type = "card";
	}
	
	/**
	 * parse card data
	 *
	 * @param data data object
	 *
	 * @return error or empty string
	 */
	public final String parseData(FepRecvData data)
	{
		try
		{
			// Exactly one card is required. Any other count returns the no-card message without
			// touching the current fields.
			if (data.getBase().getInt("mCardNum") == 0x01)
			{
				AccountInfo cardItem = new AccountInfo();
				
				cardItem.accountId = data.getBase().getString("cardSeriNo");
				cardItem.name = data.getBase().getString("mCard");
				cardItem.balance = data.getBase().getInt("mCardMoney");
				cardItem.frozenAmount = data.getBase().getInt("mCardCautionMoney");  // 冻结金额单独显示
				// The card number is set through setCardNo; getAvailableCards later checks cardNo
				// for emptiness.
				cardItem.setCardNo(data.getBase().getString("hcCard"));
				
				currentCard = cardItem;
				
				itemMac = data.getBase().getString("itemMac");

				setRealNameInfo(JsonUtils.getString(data.getBase(), "realNameId", ""),
						JsonUtils.getString(data.getBase(), "realNameTip", ""));
			}
			else
				return "没有卡信息";
		}
		catch (Exception e)
		{
			return "数据包格式错误";
		}
		
		return "";
	}
	
	@Override
	public final List<AccountInfo> getAvailableCards()
	{
		List<AccountInfo> tempCards = new ArrayList<>();
		
		// Cards without a card number are left out of this list but still counted by getCardNum.
		if (currentCard != null && StringUtils.isNotEmpty(currentCard.cardNo))
			tempCards.add(currentCard);
		
		return tempCards;
	}
	
	@Override
	public final List<AccountInfo> getAllCards()
	{
		List<AccountInfo> tempCards = new ArrayList<>();
		
		if (currentCard != null)
			tempCards.add(currentCard);
		
		return tempCards;
	}
	
	@Override
	public final int getCardLimit()
	{
		return 0;
	}
	
	@Override
	public final int getValidCardCount()
	{
		// Gives 1 only for a parsed card with positive available quota.
		return (currentCard != null && currentCard.getAvailableQuota() > 0) ? 1 : 0;
	}
	
	@Override
	public final AccountInfo findCard(String accountId)
	{
		AccountInfo card;
		
		// A null accountId throws, because equals is called on it.
		if (currentCard != null && accountId.equals(currentCard.accountId))
			card = currentCard;
		else
			card = null;
		
		return card;
	}
	
	@Override
	public final int getCardNum()
	{
		return (currentCard == null) ? 0 : 1;
	}
	
	@Override
	public final long getBalance()
	{
		// For example, a balance of 800 with 300 frozen reports 500.
		return currentCard.balance - currentCard.frozenAmount;
	}
}
