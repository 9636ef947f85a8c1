/*
 * Holds the four fields describing a quoted message. Subclass message bodies inherit them and
 * carry them with the body. setQuote copies all four from another QuoteMeta, or clears them.
 */
package com.selvanor.chat.im.dto;

import java.io.Serializable;

/**
 * 消息的“引用”信息，作为消息体的父类，其字段随消息体一起传输
 */
public class QuoteMeta implements Serializable
{
	/** 被引用消息的指纹 */
	protected String quoteFp = null;
	/** 被引用消息的发送者uid */
	protected String quoteUid = null;
	/** 被引用消息的发送者昵称 */
	protected String quoteNickname = null;
	/** 被引用消息的内容 */
	protected String quoteContent = null;

	/**
	 * 引用quote所引用的消息（quote为null时不引用）
	 */
	public void setQuote(QuoteMeta quote)
	{
		// All four are copied or nulled together. For example, setQuote(null) clears a previous
		// quote completely.
		this.quoteFp = quote == null ? null : quote.quoteFp;
		this.quoteUid = quote == null ? null : quote.quoteUid;
		this.quoteNickname = quote == null ? null : quote.quoteNickname;
		this.quoteContent = quote == null ? null : quote.quoteContent;
	}

	public void setQuoteFp(String quoteFp)
	{
		this.quoteFp = quoteFp;
	}

	public void setQuoteUid(String quoteUid)
	{
		this.quoteUid = quoteUid;
	}

	public void setQuoteNickname(String quoteNickname)
	{
		this.quoteNickname = quoteNickname;
	}

	public void setQuoteContent(String quoteContent)
	{
		this.quoteContent = quoteContent;
	}
}
