/*
 * Holds one chat user's profile, credentials, login details and the remark fields a viewer
 * attaches to that user, as a serializable bean made mostly of plain getters and setters. The
 * online status is the one field with side effects. setLiveStatus, and the online and offline
 * helpers that call it, push a String[] of nickname, status and uid to every Observer in a static
 * list shared by all instances. clone copies every field declared in this class through doClone,
 * which accepts any UserEntity instance to fill. Sex and online status are stored as the string
 * and int codes defined at the top.
 */
package com.selvanor.chat.http.logic.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import util.StringUtil;

/**
 * Chat用户体系里的用户实体对象
 */
public class UserEntity implements Serializable
{

	/** 用户注册性别:女 */
	public static final String SEX_WOMAN = "0";
	/** 用户注册性别:男 */
	public static final String SEX_MAN = "1";
	
	/** 用户不在线 */
	public static final int LIVE_STATUS_OFFLINE = 0;
	/** 用户在线 */
	public static final int LIVE_STATUS_ONLINE = 1;
	
	/** 系统默认的无效的uid */
	public static final String DEFAULT_INVALID_UID_VALUE = "-1";

	/** 用户账号 */
	protected String user_uid;
	/** 用户密码 */
	protected String userPsw;
	/** 用户昵称 */
	protected String nickname;
	/** 用户性别 */
	protected String user_sex;
	/** 电子邮件 */
	protected String user_mail;
	/** 手机 */
	protected String phoneNum;
	
	protected String userDesc;
	protected String maxFriend;
	
	/** 用户类型 */
	protected String userType;
	
	/** 预留字段 */
	protected String ex1;     
	protected String ex10;     
	protected String ex11;  
	protected String ex12;  
	protected String ex13;  
	protected String ex14;  
	protected String ex15;  
	
	/** 4A号码设备强制更新版本号 */
	protected String mustVersion4A;
	/** 4A号码设备强制更新版本信息说明 */
	protected String mustVersionDesc4A;
	
	/** 用户头像图片附件ID */
	protected String userAvatarFileName;
	/** 个性签名 */
	protected String whatsUp;
	
	/** 注册时间 */
	protected String register_time;
	/** 上次登陆时间 */
	protected String latest_login_time;
	/** 上次登录设备的IP */
	protected String latest_login_ip;
	
	/** 设备传递的登录令牌，该令牌是在登录后服务器返回的 */
	protected String token;
	
	/** 用户账号在线离线状态 0--离线 1--在线 */
	protected int liveStatus = LIVE_STATUS_OFFLINE;
	
	/** 用户备注名 */
	protected String friendRemark;
	
	/** 用户备注电话 */
	protected String friendMobileNum;
	
	/** 用户备注更多说明 */
	protected String friendMoreDesc;
	
	/** 用户备注头像文件名 */
	protected String friendPicFileName;
	
	
	/**
	 * 在线状态观察者
	 * 好友的在线/离线状态变化时将通知状态变化的事件和好友相关信息
	 * 注意：通知的数据是一个String[3]，分别是用户的nickname、数值(1-在线，0-离线，参考LIVE_STATUS_ONLINE的表示)、user_uid
	 */
	protected transient static List<Observer> liveStatusChangeObss = new ArrayList<>();
	/**
	 * 添加一个对象在线离线状态变化的观察者
	 * @param obs
	 */
	public static void addLiveStatusChangeObs(Observer obs)
	{
		// Null is ignored, but nothing stops the same observer being added twice, and it would
		// then be notified twice per status change.
		if(obs != null)
			liveStatusChangeObss.add(obs);
	}
	/**
	 * 获取需要通知在线离线状态的观察者列表
	 * @return
	 */
	public static List<Observer> getLiveStatusChangeObss()
	{
		// Returns the shared list itself rather than a copy, so anything a caller adds or removes
		// changes every later notification for all users.
		return liveStatusChangeObss;
	}
	/**
	 * 移除一个对象在线离线状态变化的观察者
	 * @param obs
	 */
	public static void removeLiveStatusChangeObs(Observer obs)
	{
		// List.remove drops only the first match, so an observer that was added twice stays
		// registered once.
		if(obs != null)
			liveStatusChangeObss.remove(obs);
	}
	
	@Override
	public Object clone()
	{
		// A fresh UserEntity is handed to doClone to be filled. A subclass can reuse doClone with
		// an instance of its own type.
		return doClone(new UserEntity());
	}
	
	protected UserEntity doClone(UserEntity ue)
	{
		// A null target is returned as null without copying anything.
		if(ue != null)
		{
			ue.setEx1(this.ex1);
			ue.setEx10(this.ex10);
			ue.setEx11(this.ex11);
			ue.setEx12(this.ex12);
			ue.setEx13(this.ex13);
			ue.setEx14(this.ex14);
			ue.setEx15(this.ex15);
			
			ue.setMustVersion4A(this.mustVersion4A);
			ue.setMustVersionDesc4A(this.mustVersionDesc4A);
			
			ue.setUserAvatarFileName(this.userAvatarFileName);
			ue.setWhatsUp(this.whatsUp);
			ue.setMaxFriend(this.maxFriend);
			ue.setUserDesc(this.userDesc);
			
			ue.setUserType(this.userType);
			
			ue.setUser_uid(this.user_uid);
			ue.setUser_mail(this.user_mail);
			ue.setNickname(this.nickname);
			ue.setUser_sex(this.user_sex);
			
			ue.setRegister_time(this.register_time);
			ue.setLatest_login_time(this.latest_login_time);
			ue.setLatest_login_ip(this.latest_login_ip);
			
			// Copying the status goes through setLiveStatus, so cloning notifies every registered
			// observer. Because user_uid and nickname were already copied above, the notice
			// carries this user's nickname and uid.
			ue.setLiveStatus(this.liveStatus);
			
			ue.setToken(this.token);
			
			// The remark fields, password and phone number are copied as well, so no field
			// declared in this class keeps its default in the clone. Every copied field is a
			// String or int, so the clone shares no mutable state with the source.
			ue.setFriendRemark(friendRemark);
			ue.setFriendMobileNum(friendMobileNum);
			ue.setFriendMoreDesc(friendMoreDesc);

			ue.setFriendPicFileName(friendPicFileName);
			
			ue.setUserPsw(userPsw);
			ue.setPhoneNum(phoneNum);
		}
		return ue;
	}
	
	public String getEx1()
	{
		return ex1;
	}

	public String getEx10()
	{
		return ex10;
	}

	public Object getEx11()
	{
		return ex11;
	}

	public String getEx12()
	{
		return ex12;
	}

	public String getEx13()
	{
		return ex13;
	}

	public String getEx14()
	{
		return ex14;
	}

	public String getEx15()
	{
		return ex15;
	}
	
	public String getFriendMobileNum()
	{
		return friendMobileNum;
	}
	
	public String getFriendMoreDesc()
	{
		return friendMoreDesc;
	}
	
	public String getFriendPicFileName()
	{
		return friendPicFileName;
	}
	
	public String getFriendRemark()
	{
		return friendRemark;
	}
	
	public String getLatest_login_ip()
	{
		return latest_login_ip;
	}
	
	public String getLatest_login_time()
	{
		return latest_login_time;
	}
	
	public int getLiveStatus()
	{
		return liveStatus;
	}
	
	public String getMaxFriend()
	{
		return maxFriend;
	}

	public String getMustVersion4A()
	{
		return mustVersion4A;
	}

	public String getMustVersionDesc4A()
	{
		return mustVersionDesc4A;
	}
	
	/**
	 * 如果有备注名，返回备注名，如果没有备注名，返回昵称
	 * @return
	 */
	public String getNickNameWithRemark()
	{
		// A friend with nickname "Tom" and remark "Boss" shows as "Boss". With no remark, the same
		// friend shows as "Tom". Whether a blank remark counts as empty is decided by
		// StringUtil.isEmpty with its second argument true.
		if(StringUtil.isEmpty(friendRemark, true))
			return nickname;
		else
			return friendRemark;
	}
	
	public String getNickname()
	{
		return nickname;
	}

	public String getPhoneNum()
	{
		return phoneNum;
	}

	public String getRegister_time()
	{
		return register_time;
	}
	
	public String getToken()
	{
		return token;
	}
	
	public String getUserAvatarFileName()
	{
		return userAvatarFileName;
	}
	
	public String getUserDesc()
	{
		return userDesc;
	}
	
	public String getUserPsw()
	{
		return userPsw;
	}
	
	public String getUserType()
	{
		return userType;
	}
	
	public String getUser_mail()
	{
		return user_mail;
	}
	
	public String getUser_sex()
	{
		return user_sex;
	}
	
	public String getUser_uid()
	{
		return user_uid;
	}
	
	public String getWhatsUp()
	{
		return whatsUp;
	}
	
	public boolean isMan()
	{
		// Only the exact code "1" counts as male. Null, "0" or any other value gives false.
		return SEX_MAN.equals(this.user_sex);
	}
	
	public boolean isOnline()
	{
		// Only the value 1 counts as online. Any other int passed to setLiveStatus reads as
		// offline here.
		return liveStatus == LIVE_STATUS_ONLINE;
	}
	
	public void offline()
	{
		// Goes through setLiveStatus rather than assigning the field, so observers are told about
		// the change.
		setLiveStatus(LIVE_STATUS_OFFLINE);
	}

	public void online()
	{
		setLiveStatus(LIVE_STATUS_ONLINE);
	}
	
	public void setEx1(String ex1)
	{
		this.ex1 = ex1;
	}
	
	public void setEx10(String ex10)
	{
		this.ex10 = ex10;
	}
	
	public void setEx11(String ex11)
	{
		this.ex11 = ex11;
	}
	
	public void setEx12(String ex12)
	{
		this.ex12 = ex12;
	}
	
	public void setEx13(String ex13)
	{
		this.ex13 = ex13;
	}
	
	public void setEx14(String ex14)
	{
		this.ex14 = ex14;
	}
	
	public void setEx15(String ex15)
	{
		this.ex15 = ex15;
	}
	
	public void setFriendMobileNum(String friendMobileNum)
	{
		this.friendMobileNum = friendMobileNum;
	}
	
	public void setFriendMoreDesc(String friendMoreDesc)
	{
		this.friendMoreDesc = friendMoreDesc;
	}
	
	public void setFriendPicFileName(String friendPicFileName)
	{
		this.friendPicFileName = friendPicFileName;
	}
	
	public void setFriendRemark(String friendRemark)
	{
		this.friendRemark = friendRemark;
	}

	public void setLatest_login_ip(String latest_login_ip)
	{
		this.latest_login_ip = latest_login_ip;
	}
	
	public void setLatest_login_time(String latest_login_time)
	{
		this.latest_login_time = latest_login_time;
	}
	
	/**
	 * 设置在线/离线状态
	 * @param liveStatus
	 * @return
	 */
	public UserEntity setLiveStatus(int liveStatus)
	{
		this.liveStatus = liveStatus;
		
		// Observers are notified on every call, even when the new status equals the old one.
		if(UserEntity.getLiveStatusChangeObss().size() > 0)
		{
			for(Observer obs : UserEntity.getLiveStatusChangeObss())
			{
				// The Observable argument is null. The payload holds nickname, the status as a
				// decimal string such as "1", and user_uid, in that order, so listeners read
				// indexes 0 to 2. Nickname and uid are read at call time, so set them before
				// changing status if observers need them.
				obs.update(null, new String[] {nickname , liveStatus + "" , user_uid });
			}
		}
		
		// Returning this lets calls chain, as in new UserEntity().setUser_uid(u).setLiveStatus(1).
		return this;
	}
	
	public void setMaxFriend(String maxFriend)
	{
		this.maxFriend = maxFriend;
	}

	public void setMustVersion4A(String mustVersion4A)
	{
		this.mustVersion4A = mustVersion4A;
	}

	public void setMustVersionDesc4A(String mustVersionDesc4A)
	{
		this.mustVersionDesc4A = mustVersionDesc4A;
	}
	
	public UserEntity setNickname(String nickname)
	{
		this.nickname = nickname;
		return this;
	}
	
	public void setPhoneNum(String phoneNum)
	{
		this.phoneNum = phoneNum;
	}
	
	public void setRegister_time(String register_time)
	{
		this.register_time = register_time;
	}
	
	public void setToken(String token)
	{
		this.token = token;
	}

	public void setUserAvatarFileName(String userAvatarFileName)
	{
		this.userAvatarFileName = userAvatarFileName;
	}
	
	public void setUserDesc(String userDesc)
	{
		this.userDesc = userDesc;
	}
	
	public void setUserPsw(String userPsw)
	{
		this.userPsw = userPsw;
	}
	
	public void setUserType(String userType)
	{
		this.userType = userType;
	}
	
	public UserEntity setUser_mail(String user_mail)
	{
		this.user_mail = user_mail;
		return this;
	}
	
	public UserEntity setUser_sex(String user_sex)
	{
		this.user_sex = user_sex;
		return this;
	}
	
	public UserEntity setUser_uid(String user_uid)
	{
		this.user_uid = user_uid;
		return this;
	}
	
	public void setWhatsUp(String whatsUp)
	{
		this.whatsUp = whatsUp;
	}
	
	@Override
	public String toString()
	{
		// Returns the raw nickname, not the remark, and gives null when no nickname is set.
		return this.nickname;
	}
	
}
