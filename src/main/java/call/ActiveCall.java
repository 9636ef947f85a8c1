package call;

/**
 * 进行中的音视频通话（通话界面实现，打开期间设为会话的当前通话）
 */
public interface ActiveCall
{
	/**
	 * 在通话界面显示一条提示
	 *
	 * @param showToast 是否同时以Toast提示
	 */
	void showMessage(String msg, boolean showToast);

	/** 结束通话并关闭界面 */
	void finish();

	/** 切换到纯音频通话 */
	void switchToAudio(boolean showToast);

	/** 切换回音视频通话 */
	void switchToVideo(boolean showToast);
}
