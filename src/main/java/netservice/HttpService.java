package netservice;

import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;

/**
 * 一个网络服务：把客户端数据发给服务端并返回服务端的处理结果
 */
public abstract class HttpService
{
	/**
	 * 发送请求。本方法永不返回null：网络失败时返回一个失败结果。
	 */
	public abstract DataFromServer request(DataFromClient dataFromClient);
}
