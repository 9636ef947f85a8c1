/*
 * One chat message as shown in the message list. Sender, type, text, direction and optional quote
 * are fixed at creation; the send status and forwarded flag can change afterwards. The chat base's
 * canOperateMessage reads type, direction and status to decide whether a message can be quoted or
 * forwarded.
 */
package com.selsatec.chat.logic.chat_root.model;

import com.selvanor.chat.im.dto.QuoteMeta;

/**
 * 聊天消息列表中的一条消息
 */
public class Message
{
	/** 发送状态：发送中（收到的消息也为此值） */
	public static final int SEND_STATUS_SENDING = 0;
	/** 发送状态：发送成功（服务端已应答） */
	public static final int SEND_STATUS_SENT = 1;
	/** 发送状态：发送失败 */
	public static final int SEND_STATUS_FAILED = 2;
	/** 消息类型：文字、图片、语音、文件、位置、名片（内容为其uid）、系统提示 */
	public static final int TYPE_TEXT = 0;
	/**
	 * The type codes are not contiguous, so compare only against these constants.
	 */
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VOICE = 2;
	public static final int TYPE_FILE = 5;
	public static final int TYPE_LOCATION = 6;
	public static final int TYPE_CONTACT = 7;
	public static final int TYPE_SYSTEM = 90;

	/** 消息指纹（收到的群消息没有） */
	private final String fingerPrint;
	/** 发送者uid，系统消息为null */
	private final String senderId;
	private final int msgType;
	private final String text;
	private final boolean outgoing;
	/**
	 * Changed through setSendStatus; holds one of the SEND_STATUS_ constants.
	 */
	private int sendStatus;
	/** 消息所引用的消息，没有时为null */
	private final QuoteMeta quote;
	/** 是否为我转发出的消息 */
	private boolean forwardOutgoing = false;

	public Message(String fingerPrint, String senderId, int msgType, String text, boolean outgoing, int sendStatus
			, QuoteMeta quote)
	{
		this.fingerPrint = fingerPrint;
		this.senderId = senderId;
		this.msgType = msgType;
		this.text = text;
		this.outgoing = outgoing;
		this.sendStatus = sendStatus;
		this.quote = quote;
	}

	public String getFingerPrint()
	{
		return fingerPrint;
	}

	public String getSenderId()
	{
		return senderId;
	}

	public int getMsgType()
	{
		return msgType;
	}

	public String getText()
	{
		return text;
	}

	public boolean isOutgoing()
	{
		return outgoing;
	}

	public int getSendStatus()
	{
		return sendStatus;
	}

	public void setSendStatus(int sendStatus)
	{
		this.sendStatus = sendStatus;
	}

	public QuoteMeta getQuote()
	{
		return quote;
	}

	public boolean isForwardOutgoing()
	{
		return forwardOutgoing;
	}

	/**
	 * Not a constructor argument, so it stays false until set.
	 */
	public void setForwardOutgoing(boolean forwardOutgoing)
	{
		this.forwardOutgoing = forwardOutgoing;
	}
}
