/*
 * Starts the shared server and sets AppConfig before the real application's onCreate runs, so the
 * app's first request goes to that server.
 */
package testutil;

import com.selsatec.chat.app.YourApplication;

/**
 * The application under Robolectric: the real one, booted after the in-process chat server stand-in is up and
 * AppConfig points at it (its boot ping is the first request, and HttpServiceFactory keeps that service).
 */
public class TestApplication extends YourApplication
{
	@Override
	public void onCreate()
	{
		TestServer.get();
		super.onCreate();
	}
}
