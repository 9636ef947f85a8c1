/*
 * Lazily creates one shared HttpServiceFactory, setting the shared network-failure text from app
 * resources on first use. On the first default-key lookup it builds a RestPostService from
 * AppConfig.httpServerUrl and registers it so later lookups reuse it. Other keys return only
 * services already registered.
 */
package com.selsatec.chat.network.http;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;

import config.AppConfig;
import netservice.AbstractServiceFactory;
import netservice.HttpService;

/**
 * 服务工厂
 *
 */
public class HttpServiceFactory extends AbstractServiceFactory {

	public static HttpServiceFactory getInstance(){

		if(instance == null){

			AbstractServiceFactory.networkFailedMessage = MyApplication.getInstance().getString(R.string.general_network_faild);
			
			instance = new HttpServiceFactory();
		}
		
		return instance;
	}
	
	@Override
	public HttpService getService(String apiKey){
		
		// 先从已注册的服务中查找
		HttpService s = this.getServices().get(apiKey);
		
		// 默认服务尚不存在时创建并注册
		if(s == null && DEFAULT_SERVICE.equals(apiKey)){
         
			s = new RestPostService(apiKey, AppConfig.httpServerUrl, "rest_post");
			
			addService(apiKey, s);
		}
		
		return s;
	}
	
	//====================properties Start
	private static HttpServiceFactory instance;
	//====================properties End
}
