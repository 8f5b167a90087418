// Test helper (stand-in for nothing): waits for work on other threads (SIP) while idling the main looper.
package stubs;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Wait
{
	private Wait()
	{
	}

	/** Idles the main looper every 20 ms until cond holds; AssertionError after about 10 s. */
	public static void until(BooleanSupplier cond)
	{
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("condition not met in 10 s");
	}
}
