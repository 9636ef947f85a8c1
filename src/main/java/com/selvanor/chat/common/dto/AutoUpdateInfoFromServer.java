package com.selvanor.chat.common.dto;

import java.io.Serializable;

/**
 * 服务端下发的自动更新信息
 */
public class AutoUpdateInfoFromServer implements Serializable
{
}
