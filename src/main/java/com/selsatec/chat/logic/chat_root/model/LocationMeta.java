package com.selsatec.chat.logic.chat_root.model;

import java.io.Serializable;

/**
 * 位置消息的内容，随Intent传给ViewLocationActivity
 */
public class LocationMeta implements Serializable
{
}
