/*
 * A single unread flag for the friend-request badge, starting false; a fresh instance replaces it
 * on session release.
 */
package session;

/**
 * 是否有未读的加好友请求（好友请求入口的红点）
 */
public class FriendRequestNotice
{
	private boolean unread = false;

	public boolean isUnread()
	{
		return unread;
	}

	public void setUnread(boolean unread)
	{
		this.unread = unread;
	}
}
