package com.selsatec.chat.logic.chat_root.targetchoose;

import java.io.Serializable;

/**
 * 选择发送对象时对群的过滤条件，随Intent传给TargetChooseActivity
 */
public class TargetSourceFilter4Group implements Serializable
{
}
