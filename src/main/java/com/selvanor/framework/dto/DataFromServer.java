/*
 * Carries the outcome of a server action back to the client. It holds a success flag that starts
 * true, an optional return value, and a status code that starts at -1. CODE_INVALID_TOKEN is the
 * one code named here.
 */
package com.selvanor.framework.dto;

import java.io.Serializable;

/**
 * 服务器处理代码模块的数据处理完毕，将返回值封装成的DTO
 */
public class DataFromServer implements Serializable
{

	/** serialVersionUID */
	private static final long serialVersionUID = -2054860604702171939L;

	/** 代码：失效返回码 */
	public static final int CODE_INVALID_TOKEN = 1;

	/** 执行结果 */
	protected boolean success = true;
	/** 在执行过程要求返回的值 */
	protected Object returnValue = null;
	/** 返回的状态码 */
	protected int code = -1;

	public DataFromServer()
	{

	}

	public static DataFromServer createDefaultFailed()
	{
		// setSuccess returns this, which makes this one-line failed result possible. setCode and
		// setReturnValue return nothing, so each needs its own statement.
		return new DataFromServer().setSuccess(false);
	}

	/**
	 * 获取动作执行完成后，服务端返回的动作执行状态数值
	 * @return
	 */
	public int getCode()
	{
		return code;
	}

	public Object getReturnValue()
	{
		return returnValue;
	}

	/**
	 * 获取动作执行的成功失败状态
	 * @return
	 */
	public boolean isSuccess()
	{
		return success;
	}

	/**
	 * 设置动作执行完成后，服务端返回的动作执行状态数值
	 * @param code
	 */
	public void setCode(int code)
	{
		this.code = code;
	}

	/**
	 * 设置动作执行完成后，服务端返回的数据
	 * @param returnValue
	 */
	public void setReturnValue(Object returnValue)
	{
		this.returnValue = returnValue;
	}

	/**
	 * 设置动作执行的成功失败状态
	 * @return
	 */
	public DataFromServer setSuccess(boolean success)
	{
		this.success = success;
		return this;
	}

}
