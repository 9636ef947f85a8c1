package com.selvanor.chat.im.dto;

/**
 * 聊天类型
 */
public interface ChatType
{
}
