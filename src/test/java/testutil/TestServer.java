/*
 * Starts one server lazily on a free port (the 0 passed to start). Every get writes its HTTP URL
 * and IM port into AppConfig, so all callers see the same addresses.
 */
package testutil;

import chatserver.ChatServerStub;
import config.AppConfig;

/**
 * One in-process chat server stand-in per test JVM: HttpServiceFactory keeps the first service it makes, so every test
 * talks to the same server on the same free port.
 */
public final class TestServer
{
	private static ChatServerStub server;

	private TestServer()
	{
	}

	public static synchronized ChatServerStub get()
	{
		if (server == null)
		{
			server = ChatServerStub.start(0);
		}
		AppConfig.httpServerUrl = "http://127.0.0.1:" + server.getHttpPort() + "/rest_post";
		AppConfig.imServerPort = server.getImPort();
		return server;
	}
}
