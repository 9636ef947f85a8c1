/*
 * Sends a DataFromClient as JSON by POST to serverUrl and parses the reply as DataFromServer. A
 * token is filled in from the logged-in user when the request has none. A non-2xx status, an
 * exception, or a reply that parses to null all lead to the same failed result, carrying
 * networkFailedMessage. Requests that don't read input succeed on any 2xx reply.
 */
package com.selsatec.chat.network.http;

import android.util.Log;

import com.google.gson.Gson;
import com.selsatec.chat.MyApplication;
import com.selvanor.chat.http.logic.dto.UserEntity;
import com.selvanor.framework.dto.DataFromClient;
import com.selvanor.framework.dto.DataFromServer;

import java.io.IOException;

import http.HttpClientFactory;
import netservice.AbstractServiceFactory;
import netservice.HttpService;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * REST服务：把DataFromClient的JSON以POST发到服务端，读回DataFromServer的JSON
 */
public class RestPostService extends HttpService
{
	private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
	private static final Gson GSON = new Gson();

	private final String apiKey;
	private final String serverUrl;

	public RestPostService(String apiKey, String serverUrl, String kind)
	{
		this.apiKey = apiKey;
		this.serverUrl = serverUrl;
	}

	@Override
	public DataFromServer request(DataFromClient dataFromClient)
	{
		// 登录后的请求带上登录时服务端返回的令牌
		MyApplication app = MyApplication.getInstance();
		UserEntity localUser = app == null || app.getNetworkManager() == null ? null : app.getNetworkManager().getLocalUserInfo();
		// A token already set on the request is kept; before login, localUser is null and none is
		// added.
		if (localUser != null && dataFromClient.getToken() == null)
		{
			dataFromClient.setToken(localUser.getToken());
		}

		Request request = new Request.Builder().url(serverUrl)
				.post(RequestBody.create(JSON_TYPE, GSON.toJson(dataFromClient))).build();
		try (Response response = HttpClientFactory.getHttpClient().newCall(request).execute())
		{
			// A non-2xx status is turned into an exception so it reaches the shared failure path.
			if (!response.isSuccessful())
			{
				throw new IOException("HTTP " + response.code());
			}
			// 不需要读取返回数据的请求，送达即成功
			if (!dataFromClient.isDoInput())
			{
				// The body is not read; an empty DataFromServer is returned.
				return new DataFromServer();
			}
			DataFromServer dataFromServer = GSON.fromJson(response.body().string(), DataFromServer.class);
			// A null parse result, for example from an empty body, falls through to the failure
			// result.
			if (dataFromServer != null)
			{
				return dataFromServer;
			}
		}
		catch (Exception e)
		{
			Log.w(apiKey, "请求" + serverUrl + "失败：" + e.getMessage());
		}

		// Every failure path ends here.
		DataFromServer failed = DataFromServer.createDefaultFailed();
		failed.setReturnValue(AbstractServiceFactory.networkFailedMessage);
		return failed;
	}
}
