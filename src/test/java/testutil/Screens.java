/*
 * Static helpers that let tests drive an activity's views by id and wait for asynchronous results.
 * waitFor idles the paused main looper and then asks the supplier, repeating until it has an
 * answer or 10 s have passed.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

/**
 * Small helpers for driving screens under Robolectric: background tasks (AsyncTask, threads) run for real, and their
 * results come back through the paused main looper, which waitFor runs until the answer is there.
 */
public final class Screens
{
	private Screens()
	{
	}

	/** Runs the main looper until the supplier gives a non-null, non-false value, and returns it (10 s at most) */
	public static <T> T waitFor(Supplier<T> what)
	{
		long end = System.currentTimeMillis() + 10_000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			T value = what.get();
			// FALSE counts as "not yet", so a Boolean supplier works as a condition and returns
			// TRUE.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the app starts a screen of that class (skipping the starts before it) and returns its intent */
	public static Intent started(Class<? extends Activity> screen)
	{
		return waitFor(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// A start of some other screen is consumed and skipped. When the queue is empty the
			// result is null, and waitFor keeps polling.
			return i == null || screen.getName().equals(i.getComponent().getClassName()) ? i : null;
		});
	}

	public static void type(Activity a, int id, String text)
	{
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id)
	{
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	public static CharSequence error(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getError();
	}

	public static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
		// Idling runs what the click posted to the main looper before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
