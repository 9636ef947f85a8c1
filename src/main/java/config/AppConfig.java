package config;

/**
 * 客户端的全局配置：服务端地址，以及服务端ping时下发的可变配置
 */
public class AppConfig
{
	/** HTTP服务端根地址 */
	public static final String HTTP_SERVER_ROOT_URL = "http://127.0.0.1:18080/";
	/** REST请求地址 */
	public static String httpServerUrl = HTTP_SERVER_ROOT_URL + "rest_post";
	/** 用户头像等文件的下载地址 */
	public static String serverAddress = HTTP_SERVER_ROOT_URL + "file";
	/** 大文件断点下载地址 */
	public static String downloadUrl = HTTP_SERVER_ROOT_URL + "download";
	/** 服务条款页面的地址（外部存储可用时） */
	public static String clauseUrlExternal = HTTP_SERVER_ROOT_URL + "clause.html";
	/** 服务条款页面的地址（外部存储不可用时） */
	public static String clauseUrlInternal = HTTP_SERVER_ROOT_URL + "clause.html";
	/** IM服务端地址 */
	public static String imServerHost = "127.0.0.1";
	/** IM服务端端口 */
	public static int imServerPort = 18081;
	/** 下载目录名（以分隔符开头） */
	public static String downloadDirName = "/download";

	/** 消息可撤回的时间（秒），服务端配置 */
	public static int messageRevokeTime = 120;
	/** 注册时是否必须填写邀请码，服务端配置 */
	public static boolean registerInviteCodeRequired = false;
	/** 注册时是否需要短信验证，服务端配置 */
	public static boolean registerSmsVerifyEnabled = false;
}
