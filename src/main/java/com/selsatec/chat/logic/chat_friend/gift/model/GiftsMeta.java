/*
 * The gift catalogue as a list, replaced whole by setGifts and searched by ident.
 */
package com.selsatec.chat.logic.chat_friend.gift.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物目录（服务端的全部礼物）
 */
public class GiftsMeta
{
	private final ArrayList<Gift> gifts = new ArrayList<Gift>();

	public void setGifts(List<Gift> gifts)
	{
		this.gifts.clear();
		this.gifts.addAll(gifts);
	}

	/**
	 * @return 该标识的礼物，目录中没有（或尚未载入）时为null
	 */
	public Gift getGift(String giftKeyWord)
	{
		// Linear search: the first gift with a matching ident wins, and gifts without an ident are
		// skipped.
		for (Gift g : gifts)
		{
			if (g.getGift_ident() != null && g.getGift_ident().equals(giftKeyWord))
				return g;
		}
		return null;
	}
}
