/*
 * Gift counts held by one fixed uid, filled from the server by setLoaded and raised locally by
 * receivedNewGift.
 */
package com.selsatec.chat.logic.chat_friend.gift.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个用户所持有的礼物（礼物标识 -> 个数）
 */
public class GiftInPackageMeta
{
	private final String uid;
	private final HashMap<String, Integer> counts = new HashMap<String, Integer>();
	private boolean hasLoaded = false;

	public GiftInPackageMeta(String uid)
	{
		this.uid = uid;
	}

	public String getUid()
	{
		return uid;
	}

	/** 是否已从服务端载入 */
	public boolean isHasLoaded()
	{
		return hasLoaded;
	}

	/** 换成从服务端载入的所持礼物 */
	public void setLoaded(Map<String, Integer> loaded)
	{
		// Clearing first drops idents absent from the new data, and counts added locally before
		// this call are overwritten.
		counts.clear();
		counts.putAll(loaded);
		hasLoaded = true;
	}

	/** 收到了一个礼物（礼物为null即目录中没有时不计） */
	public void receivedNewGift(Gift gift)
	{
		if (gift != null)
			counts.put(gift.getGift_ident(), getCount(gift.getGift_ident()) + 1);
	}

	public int getCount(String giftIdent)
	{
		Integer n = counts.get(giftIdent);
		return n == null ? 0 : n;
	}
}
