/*
 * Carries the fields a client submits to register an account: mail, nickname, sex, password,
 * invite code, uid, phone number and SMS verification code, each with a plain getter and setter.
 * None of the values are checked here, and neadPhone starts false.
 */
package com.selvanor.chat.http.logic.dto;

import java.io.Serializable;

/**
 * 用户注冊交互DTO
 */
public class UserRegisterDTO implements Serializable
{
	protected String user_mail;
	protected String nickname;
	/**
	 * Stored as a plain string. UserEntity reads "1" as male and "0" as female, but nothing here
	 * checks the value.
	 */
	protected String user_sex;
	protected String user_psw;
	protected String inviteCode;
	protected String user_uid;
	protected String phoneNum;
	// 短信验证码
	protected String phoneSms;
	/** 标记该注册是否需要添加手机号 */
	protected boolean neadPhone = false;
	
	public String getInviteCode()
	{
		return inviteCode;
	}

	public String getNickname()
	{
		return nickname;
	}

	public String getPhoneNum()
	{
		return phoneNum;
	}

	public String getPhoneSms()
	{
		return phoneSms;
	}
	
	public String getUser_mail()
	{
		return user_mail;
	}
	public String getUser_psw()
	{
		return user_psw;
	}
	
	public String getUser_sex()
	{
		return user_sex;
	}
	
	public String getUser_uid()
	{
		return user_uid;
	}
	
	/**
	 * Reads false unless setNeadPhone(true) was called, because the field starts false.
	 */
	public boolean isNeadPhone()
	{
		return neadPhone;
	}
	
	public void setInviteCode(String inviteCode)
	{
		this.inviteCode = inviteCode;
	}
	
	public void setNeadPhone(boolean neadPhone)
	{
		this.neadPhone = neadPhone;
	}
	
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}
	
	public void setPhoneNum(String phoneNum)
	{
		this.phoneNum = phoneNum;
	}
	
	public void setPhoneSms(String phoneSms)
	{
		this.phoneSms = phoneSms;
	}
	
	public void setUser_mail(String user_mail)
	{
		this.user_mail = user_mail;
	}
	
	public void setUser_psw(String user_psw)
	{
		this.user_psw = user_psw;
	}
	
	public void setUser_sex(String user_sex)
	{
		this.user_sex = user_sex;
	}
	
	public void setUser_uid(String user_uid)
	{
		this.user_uid = user_uid;
	}
	
}
