package com.selvanor.chat.im.dto;

/**
 * 群聊消息体，t为群id
 */
public class MsgBody4Group extends MsgBodyRoot
{
}
