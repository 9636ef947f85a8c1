/*
 * Null-tolerant string helpers: emptiness checks, truncation, and number parsing that falls back
 * to a default.
 */
package util;

/**
 * 字符串工具
 */
public abstract class StringUtil
{
	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	/**
	 * @param trim 为true时只含空白的字符串也算空
	 */
	public static boolean isEmpty(String s, boolean trim)
	{
		// With trim true, a string of only spaces counts as empty; with trim false it does not.
		return s == null || (trim ? s.trim() : s).length() == 0;
	}

	/**
	 * 长于maxLen个字符时只留前maxLen个
	 */
	public static String truncate(String s, int maxLen)
	{
		// s must not be null and maxLen must not be negative; truncate("abcdef", 4) gives "abcd".
		return s.length() <= maxLen ? s : s.substring(0, maxLen);
	}

	/**
	 * 转换失败时返回默认值
	 */
	public static int getIntValue(String s, int defaultValue)
	{
		try
		{
			// Null, blank, non-numeric or out-of-range input all land in the catch; " 12 " parses
			// as 12.
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	/**
	 * 转换失败时返回0
	 */
	public static long toLong(String s)
	{
		try
		{
			// A failure and a real "0" both return 0.
			return Long.parseLong(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}
}
