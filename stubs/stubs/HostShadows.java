// Stand-in adjustments of the host (Robolectric's Android): its default shadows never create a
// TabActivity's children. These shadows let the real TabHost, TabSpec, ActivityGroup and
// TabActivity run, give an activity's real parent from getParent(), and treat no intent as an
// SDK-sandbox one. They are listed in robolectric.properties.
package stubs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public final class HostShadows
{
	private HostShadows() {}

	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity
	{
		@Implementation
		@Override
		protected Activity getParent()
		{
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealParentActivity {}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {}

	@Implements(SdkSandboxActivityAuthority.class)
	public static class NoSdkSandbox
	{
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
		{
			return false;
		}
	}
}
