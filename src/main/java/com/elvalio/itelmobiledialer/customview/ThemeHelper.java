package com.elvalio.itelmobiledialer.customview;

import android.app.Activity;
import android.view.Window;

/**
 * Gives a screen hosted in a tab the app's look: no title bar of its own.
 */
public final class ThemeHelper
{
	public static void apply(Activity activity, Window window)
	{
		window.requestFeature(Window.FEATURE_NO_TITLE);
	}
}
