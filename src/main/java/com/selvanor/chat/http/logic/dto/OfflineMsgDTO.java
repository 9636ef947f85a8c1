package com.selvanor.chat.http.logic.dto;

import java.io.Serializable;

/**
 * 离线消息DTO
 */
public class OfflineMsgDTO implements Serializable
{
}
