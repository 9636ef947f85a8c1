/*
 * Names the integer action codes that tell request actions apart. They cover single-record create,
 * edit, remove, verify, print and query, then batch operations and numbered extra actions.
 */
package com.selvanor.framework.dto;

/**
 * The values are not contiguous. The numbered extra actions run 7 to 9 and then 22 to 31, with the
 * batch codes 19 to 21 between them, so code cannot step through them as a consecutive range. None
 * of them equals -9999999, the default actionId in DataFromClient.
 */
public interface SysActionConst
{
	/**
	 * 动作代码：新建
	 */
	public static final int ACTION_NEW = 0;
	/**
	 * 动作代码：编辑
	 */
	public static final int ACTION_EDIT = 1;
	/**
	 * 动作代码：移除
	 */
	public static final int ACTION_REMOVE = 2;
	/**
	 * 动作代码：加签
	 */
	public static final int ACTION_VERIFY = 3;
	/**
	 * 动作代码：打印
	 */
	public static final int ACTION_PRINT = 4;
	/**
	 * 动作代码：查询
	 */
	public static final int ACTION_QUERY = 5;
	/**
	 * 动作代码：附加动作1
	 */
	public static final int ACTION_APPEND1 = 7;
	/**
	 * 动作代码：附加动作2
	 */
	public static final int ACTION_APPEND2 = 8;
	/**
	 * 动作代码：附加动作3
	 */
	public static final int ACTION_APPEND3 = 9;
	/**
	 * 动作代码：取消加签
	 */
	public static final int ACTION_CANCEL_VERIFY = 12;
	/**
	 * 动作代码：批量删除
	 */
	public static final int ACTION_MULTI_DEL = 19;
	/**
	 * 动作代码：批量新增
	 */
	public static final int ACTION_MULTI_ADD = 20;
	/**
	 * 动作代码：批量校验
	 */
	public static final int ACTION_MULTI_CHECK = 21;
	/**
	 * 动作代码：附加动作4
	 */
	public static final int ACTION_APPEND4 = 22;
	/**
	 * 动作代码：附加动作5
	 */
	public static final int ACTION_APPEND5 = 23;
	/**
	 * 动作代码：附加动作6
	 */
	public static final int ACTION_APPEND6 = 24;
	/**
	 * 动作代码：附加动作7
	 */
	public static final int ACTION_APPEND7 = 25;
	/**
	 * 动作代码：附加动作8
	 */
	public static final int ACTION_APPEND8 = 26;
	/**
	 * 动作代码：附加动作9
	 */
	public static final int ACTION_APPEND9 = 27;
	/**
	 * 动作代码：附加动作10
	 */
	public static final int ACTION_APPEND10 = 28;
	/**
	 * 动作代码：附加动作11
	 */
	public static final int ACTION_APPEND11 = 29;
	/**
	 * 动作代码：附加动作12
	 */
	public static final int ACTION_APPEND12 = 30;
	/**
	 * 动作代码：附加动作13
	 */
	public static final int ACTION_APPEND13 = 31;
}
