/*
 * Models a message a client sends over the chat channel, with sender f, target t, content m, chat
 * category cy and content type ty. It is parsed directly from JSON by a shared Gson instance.
 */
package com.selvanor.chat.im.dto;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 接收到客户端的消息体基类，user、group都包含的属性以及方法在这里
 */
public class MsgBodyRoot extends QuoteMeta implements MsgType , ChatType
{
	/**
	 * One Gson instance serves every parse. Gson instances can be reused across threads.
	 */
	public static final Gson GSON = new Gson();
	
	/** 消息发送者账号 */
	protected String f = null;
	/** 消息发送目标账号 */
	protected String t = null;
	/** 消息内容 */
	protected String m = null;
	/** 消息类型:群聊群发消息、点对点消息、系统公告或者系统通知 */
	protected int cy = 0;
	/** 消息内容类型:普通文本消息、图片、语音视频消息 */
	protected int ty = 0;
	
	/**
	 * 解析客户端传过来的json消息
	 * @param sendJsonMsg
	 * @return 解析失败时返回null
	 */
	public static MsgBodyRoot parseFromSender(String sendJsonMsg)
	{
		try
		{
			// JSON keys must match the field names f, t, m, cy and ty. A missing int stays 0 and a
			// missing string stays null.
			return GSON.fromJson(sendJsonMsg, MsgBodyRoot.class);
		} catch (JsonSyntaxException e)
		{
			// Malformed JSON yields null instead of an exception, so callers must check the result
			// for null.
			return null;
		}
	}
	
	public int getCy()
	{
		return this.cy;
	}
	
	public String getF()
	{
		return this.f;
	}

	public String getM()
	{
		return this.m;
	}

	public String getT()
	{
		return this.t;
	}

	public int getTy()
	{
		return ty;
	}
	
	public void setCy(int cy)
	{
		this.cy = cy;
	}
	
	public void setF(String f)
	{
		this.f = f;
	}
	
	public void setM(String m)
	{
		this.m = m;
	}
	
	public void setT(String t)
	{
		this.t = t;
	}
	
	public void setTy(int ty)
	{
		this.ty = ty;
	}
	
}
