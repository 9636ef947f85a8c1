/*
 * Wraps one client request for the server's processing code. It holds the routing numbers
 * jobDispatchId, processorId and actionId, the login token, and the device type inherited from
 * Device. It also holds the submitted object beside the original copy read from the database. The
 * three ids start at -9999999, so an unset id is skipped by constructHttpInterfaceNum, which joins
 * the positive ids into a dash-separated interface number. The setters for ids and data return
 * this so calls can chain.
 */
package com.selvanor.framework.dto;

import java.io.Serializable;

/**
 * 客户端传到服务器核心处理代码模块的数据
 */
public class DataFromClient extends Device implements Serializable
{

	/** uid */
	private static final long serialVersionUID = 336408924788567851L;
	
	/** 是否需要读取客户端参数 */
	protected boolean doInput = true;
	/** 业务代码ID */
	protected int processorId = -9999999;
	/** 用户请求的分派ID */
	protected int jobDispatchId = -9999999;
	/** 动作ID */
	protected int actionId = -9999999;
	/** 设备传递的登录令牌，该令牌是在登录后服务器返回的 */
	protected String token = null;

	/** 客户端传过来的实体对象 */
	protected Object newData;
	/** 数据库原始实体，如修改一条设备数据，newData为客户端传进来的值，oldData为业务CEP在数据库中查出来的原始值 */
	protected Object oldData;

	public DataFromClient()
	{
		
	}

	/**
	 * 根据3段(用2个连字符分开的)格式化出HttpInterface的Num,小于等于0的段被忽略，如1,25,4=1-25-4
	 * @param jobDispatchId
	 * @param processorId
	 * @param actionId
	 * @return
	 */
	public static String constructHttpInterfaceNum(int jobDispatchId, int processorId, int actionId)
	{
		// Traced: (1, 25, 4) gives "1-25-4" and (1, 0, 4) gives "1-4". (0, 25, 4) gives "-25-4"
		// with a leading dash, and all three defaults give the empty string.
		String jobNumStr = "";
		if (jobDispatchId > 0)
			jobNumStr = jobNumStr + jobDispatchId;
		if (processorId > 0)
			jobNumStr = jobNumStr + "-" + processorId;
		if (actionId > 0)
			jobNumStr = jobNumStr + "-" + actionId;

		return jobNumStr;
	}
	
	/**
	 * 创建一个数据对象
	 * @return
	 */
	public static DataFromClient create()
	{
		return new DataFromClient();
	}
	
	public int getActionId()
	{
		return actionId;
	}

	public int getJobDispatchId()
	{
		return jobDispatchId;
	}

	public Object getNewData()
	{
		return newData;
	}

	public Object getOldData()
	{
		return oldData;
	}

	public int getProcessorId()
	{
		return processorId;
	}

	public String getToken()
	{
		return token;
	}

	public boolean isDoInput()
	{
		return doInput;
	}

	public DataFromClient setActionId(int actionId)
	{
		this.actionId = actionId;
		return this;
	}

	public void setDoInput(boolean doInput)
	{
		this.doInput = doInput;
	}

	public DataFromClient setJobDispatchId(int jobDispatchId)
	{
		this.jobDispatchId = jobDispatchId;
		return this;
	}
	
	public DataFromClient setNewData(Object newData)
	{
		this.newData = newData;
		return this;
	}
	
	public DataFromClient setOldData(Object oldData)
	{
		this.oldData = oldData;
		return this;
	}

	public DataFromClient setProcessorId(int processorId)
	{
		this.processorId = processorId;
		return this;
	}
	
	public void setToken(String token)
	{
		this.token = token;
	}
	
}
