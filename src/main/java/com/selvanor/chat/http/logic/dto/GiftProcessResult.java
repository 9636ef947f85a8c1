package com.selvanor.chat.http.logic.dto;

import java.io.Serializable;

/**
 * 礼物处理结果
 */
public class GiftProcessResult implements Serializable
{
}
