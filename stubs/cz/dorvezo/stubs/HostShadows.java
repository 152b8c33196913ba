/*
 * Stand-in: fixes to the Robolectric host, not app code. Robolectric fakes TabActivity and TabHost,
 * so tabs would never start their activities and a tab's getParent() would be null; these
 * call-through shadows let the real framework code run instead. Services the app starts and stops
 * reach Phone, which runs them, a query's answer comes later, as its own message, and the ringer
 * vibrates as a phone's does. Listed in robolectric.properties.
 */
package cz.dorvezo.stubs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAsyncQueryHandler;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.util.reflector.Reflector.reflector;

public class HostShadows {
	/** The real TabActivity, whose LocalActivityManager starts each tab's activity. */
	@Implements(TabActivity.class)
	public static class CallThroughTabActivity extends ActivityWithParent {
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

	/**
	 * A tab's parent is the TabActivity that LocalActivityManager gave it; a tab's requests for a
	 * result are remembered, as Robolectric hands results only to the top activity itself.
	 */
	@Implements(Activity.class)
	public static class ActivityWithParent extends ShadowActivity {
		static final Map<Intent, Object[]> sChildRequests = new WeakHashMap<Intent, Object[]>();

		@Implementation
		protected void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
			if (requestCode >= 0) {
				sChildRequests.put(intent, new Object[] {child, requestCode});
			}
			reflector(ActivityReflector.class, realActivity).startActivityFromChild(child, intent, requestCode, options);
		}

		/** The tab that asked for intent's result and its request code, or null. */
		public static Object[] childRequest(Intent intent) {
			return sChildRequests.remove(intent);
		}
		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** The system runs the services the app starts and stops: Phone does it. */
	@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
	public static class ContextWithServices extends ShadowContextImpl {
		@Implementation
		@Override
		protected ComponentName startService(Intent service) {
			ComponentName name = super.startService(service);
			Phone.serviceStarted(service);
			return name;
		}

		@Implementation
		@Override
		protected boolean stopService(Intent service) {
			boolean stopped = super.stopService(service);
			Phone.serviceStopped(service);
			return stopped;
		}
	}

	/** A query's answer comes as its own message on the main looper, as on a phone, not at once. */
	@Implements(AsyncQueryHandler.class)
	public static class LateQueryAnswers extends ShadowAsyncQueryHandler {
		@Implementation
		@Override
		protected void startQuery(final int token, final Object cookie, final Uri uri, final String[] projection,
				final String selection, final String[] selectionArgs, final String orderBy) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					LateQueryAnswers.super.startQuery(token, cookie, uri, projection, selection, selectionArgs, orderBy);
				}
			});
		}
	}

	/** The ringer vibrates as a phone's default setting has it: only while the ringer is on vibrate. */
	@Implements(AudioManager.class)
	public static class RingerVibration extends ShadowAudioManager {
		@Implementation
		protected boolean shouldVibrate(int vibrateType) {
			return getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options);
	}
}
