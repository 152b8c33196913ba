/*
 * Stand-in: fixes to the Robolectric host, not app code. Robolectric fakes TabActivity and TabHost,
 * so tabs would never start their activities and a tab's getParent() would be null; these
 * call-through shadows let the real framework code run instead. Listed in robolectric.properties.
 */
package cz.dorvezo.stubs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

public class HostShadows {
	/** The real TabActivity, whose LocalActivityManager starts each tab's activity. */
	@Implements(TabActivity.class)
	public static class CallThroughTabActivity extends ShadowActivity {
	}

	/** The real TabHost. */
	@Implements(TabHost.class)
	public static class CallThroughTabHost extends ShadowViewGroup {
	}

	/** The real TabHost.TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class CallThroughTabSpec {
	}

	/** LocalActivityManager asks this with a null system context; no intent here is a sandbox one. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** A tab's parent is the TabActivity that LocalActivityManager gave it. */
	@Implements(Activity.class)
	public static class ActivityWithParent extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}
}
