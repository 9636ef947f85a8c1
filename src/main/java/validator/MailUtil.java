/*
 * Checks an address against a single pattern; null is invalid.
 */
package validator;

import java.util.regex.Pattern;

/**
 * 邮件地址校验
 */
public abstract class MailUtil
{
	/**
	 * The last domain label must be at least two ASCII letters after a dot, so a host with no dot
	 * fails.
	 */
	private static final Pattern MAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isValidMail(String mail)
	{
		return mail != null && MAIL.matcher(mail).matches();
	}
}
