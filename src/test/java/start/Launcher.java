/*
 * main runs the Screen test through JUnitCore, prints each failure's trace, and exits with 0 on
 * success or 1 otherwise. The test looks up the activity that answers a MAIN/LAUNCHER intent for
 * the app's package. It builds that activity under Robolectric with the intent, then walks its
 * window's view tree and prints the visible fields, buttons and non-empty texts.
 */
package start;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.TestServer;

/**
 * The start command (README): under Robolectric, boots the app against the in-process chat server stand-in (the test
 * application starts it on a free port), opens the manifest's launcher screen and prints what it shows.
 */
public class Launcher
{
	public static void main(String[] args)
	{
		Result result = new JUnitCore().run(Screen.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen
	{
		@Test
		public void openLauncher()
		{
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// If no activity matches, the result is null, the next line throws, and the run ends
			// with status 1.
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
			launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			// TestServer.get also points AppConfig at this server, so the printed port is the one
			// the app uses.
			System.out.println("Chat server stand-in: http://127.0.0.1:" + TestServer.get().getHttpPort() + "/rest_post");
			System.out.println("Launcher screen: " + launcher.activityInfo.name);
			print(Robolectric.buildActivity(loadClass(launcher.activityInfo.name), launch).setup().get().getWindow().getDecorView());
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends android.app.Activity> loadClass(String name)
		{
			try
			{
				// An unchecked cast: the name comes from an activity entry, so the class is taken
				// to be an Activity.
				return (Class<? extends android.app.Activity>) Class.forName(name);
			}
			catch (ClassNotFoundException e)
			{
				throw new IllegalStateException(e);
			}
		}

		private static void print(View v)
		{
			// An invisible or gone view is skipped along with all its children, because the
			// recursion below is not reached.
			if (v.getVisibility() != View.VISIBLE)
				return;
			// EditText and Button both extend TextView, so they are tested first. A field prints
			// both its hint and its content.
			if (v instanceof EditText)
				System.out.println("  [field] " + ((EditText) v).getHint() + ": " + ((EditText) v).getText());
			else if (v instanceof Button)
				System.out.println("  [button] " + ((Button) v).getText());
			else if (v instanceof TextView && ((TextView) v).getText().length() > 0)
				System.out.println("  [text] " + ((TextView) v).getText());
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					print(((ViewGroup) v).getChildAt(i));
		}
	}
}
