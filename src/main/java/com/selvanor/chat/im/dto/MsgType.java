package com.selvanor.chat.im.dto;

/**
 * 消息内容类型
 */
public interface MsgType
{
}
