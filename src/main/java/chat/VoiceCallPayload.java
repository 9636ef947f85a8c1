/*
 * Reads the peer uid from the JSON bodies of voice-call request, cancel, accept and end commands.
 * All four use the same format and share one parser.
 */
package chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 实时语音通话指令的消息体：{"uid": 对方uid}
 */
public abstract class VoiceCallPayload
{
	/** @return 发起语音通话的uid，消息体有误时为null */
	public static String parseRequestUid(String payload)
	{
		return parseUid(payload);
	}

	/** @return 取消语音通话的uid，消息体有误时为null */
	public static String parseCancelUid(String payload)
	{
		return parseUid(payload);
	}

	/** @return 同意语音通话的uid，消息体有误时为null */
	public static String parseAcceptUid(String payload)
	{
		return parseUid(payload);
	}

	/** @return 结束语音通话的uid，消息体有误时为null */
	public static String parseEndUid(String payload)
	{
		return parseUid(payload);
	}

	private static String parseUid(String payload)
	{
		try
		{
			JsonObject o = JsonParser.parseString(payload).getAsJsonObject();
			// Returns null when the key is missing or holds JSON null, as in {"uid":null}.
			// Malformed text or a non-object body makes Gson throw a RuntimeException, which is
			// caught below, so every bad payload gives null.
			return o.has("uid") && !o.get("uid").isJsonNull() ? o.get("uid").getAsString() : null;
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}
}
