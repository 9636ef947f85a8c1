package com.selvanor.chat.im.dto;

import java.io.Serializable;

/**
 * 消息的“引用”信息，作为消息体的父类，其字段随消息体一起传输
 */
public class QuoteMeta implements Serializable
{
}
