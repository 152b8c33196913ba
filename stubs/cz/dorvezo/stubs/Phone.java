/*
 * Stand-in for the phone that runs the app: the start class (mvn -q test -Dtest=Phone). It does the
 * host's part - registers the stand-ins, launches the manifest's launcher activity under Robolectric
 * in a fresh process on a phone with a proximity sensor, starts each activity and service the app
 * starts and destroys each service it stops, as the system would, ends the screens with the app's
 * process - and prints what each screen shows.
 */
package cz.dorvezo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	@Test
	public void start() {
		Activity activity = launch();
		while (activity != null) {
			System.out.println(describe(activity));
			activity = followNext();
		}
	}

	/** The task's activities, the resumed one last. */
	private static final List<ActivityController<? extends Activity>> sTask = new ArrayList<ActivityController<? extends Activity>>();
	/** The services the app started and has not stopped, by class name. */
	private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<String, ServiceController<? extends Service>>();
	private static int sStartId;

	/** Launches the app in a new process as the launcher does. */
	public static Activity launch() {
		VendorServer.start();
		endProcess();
		Host.newProcess();
		Application app = RuntimeEnvironment.getApplication();
		// The phone's contacts, once per test environment; tests add to them through ContactsProvider.
		ContentProviderClient contacts = app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
		if (contacts == null) {
			Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		} else {
			contacts.close();
		}
		// the phone's proximity sensor
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		if (sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null) {
			Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
			shadowOf(proximity).setMaximumRange(5);
			shadowOf(sensors).addSensor(proximity);
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/**
	 * Starts the activity an intent names over the resumed one, as the system would; one that
	 * finishes in its onCreate is destroyed there, and the one beneath resumes.
	 */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> below = sTask.isEmpty() ? null : sTask.get(sTask.size() - 1);
			if (below != null) {
				below.pause();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
			if (controller.get().isFinishing()) {
				controller.destroy();
				if (below != null) {
					below.resume();
				}
			} else {
				if (below != null) {
					below.stop();
				}
				controller.start().postCreate(null).resume().visible().topActivityResumed(true);
				sTask.add(controller);
			}
			shadowOf(Looper.getMainLooper()).idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The system creates a service the app starts, unless it runs already, and hands it the intent. */
	static void serviceStarted(final Intent intent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String name = intent.getComponent().getClassName();
				ServiceController<? extends Service> service = sServices.get(name);
				if (service == null) {
					try {
						service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
					sServices.put(name, service);
				}
				service.withIntent(intent).startCommand(0, ++sStartId);
			}
		});
	}

	/** The system destroys a service the app stops; when that ends the app's process, its screens go too. */
	static void serviceStopped(final Intent intent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ServiceController<? extends Service> service = sServices.remove(intent.getComponent().getClassName());
				if (service != null) {
					service.destroy();
				}
				if (Host.processEnded()) {
					endProcess();
				}
			}
		});
	}

	/** The screens and services go with the process, and so do their threads: the resumed screen stops its own, the engine its audio. */
	private static void endProcess() {
		if (!sTask.isEmpty()) {
			sTask.get(sTask.size() - 1).pause().stop();
		}
		EngineCalls.processEnded();
		sTask.clear();
		sServices.clear();
	}

	/** Removes the screens that finished and resumes the one beneath; returns it. */
	public static Activity settle() {
		shadowOf(Looper.getMainLooper()).idle();
		Activity closed = null;
		while (!sTask.isEmpty() && sTask.get(sTask.size() - 1).get().isFinishing()) {
			ActivityController<? extends Activity> top = sTask.remove(sTask.size() - 1);
			top.pause().stop().destroy();
			closed = top.get();
		}
		if (sTask.isEmpty()) {
			return null;
		}
		ActivityController<? extends Activity> top = sTask.get(sTask.size() - 1);
		if (closed != null) {
			top.restart();
			// the result of a screen started for one goes back to the screen that asked
			Object[] child = HostShadows.ActivityWithParent.childRequest(closed.getIntent());
			if (child != null) {
				ReflectionHelpers.callInstanceMethod(child[0], "onActivityResult", ClassParameter.from(int.class, child[1]),
						ClassParameter.from(int.class, shadowOf(closed).getResultCode()),
						ClassParameter.from(Intent.class, shadowOf(closed).getResultIntent()));
			} else {
				try {
					shadowOf(top.get()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
				} catch (RuntimeException e) {
					// it was not started for a result
				}
			}
			top.resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return top.get();
	}

	/** The Back key, pressed and let go, as the system sends it to the resumed screen's window. */
	public static Activity back() {
		View window = sTask.get(sTask.size() - 1).get().getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return settle();
	}

	/**
	 * The next activity the app asks to start, started; null when it asks for none within two
	 * seconds (the app may wait for an answer from the network first), or when the screen is
	 * the phone's, not the app's: that one is only named.
	 */
	public static Activity followNext() {
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		if (next == null) {
			return null;
		}
		Application app = RuntimeEnvironment.getApplication();
		ResolveInfo resolved = next.getComponent() != null ? null : app.getPackageManager().resolveActivity(next, 0);
		if (resolved != null && resolved.activityInfo.packageName.equals(app.getPackageName())) {
			next.setClassName(app, resolved.activityInfo.name);
		}
		if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
			System.out.println("== the phone's screen: " + next + " ==");
			return null;
		}
		return start(next);
	}

	/** What a screen shows: each visible text, field, check box and image, one per line. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
		describe(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TabWidget) {
			TabWidget tabs = (TabWidget) view;
			out.append("tabs:");
			for (int i = 0; i < tabs.getTabCount(); i++) {
				StringBuilder caption = new StringBuilder();
				describe(tabs.getChildTabViewAt(i), caption);
				out.append(tabs.getChildTabViewAt(i).isSelected() ? " *" : " ").append(caption.toString().trim().replace('\n', ' '));
			}
			out.append('\n');
			return;
		}
		if (view instanceof EditText) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			out.append("[_").append(shown == null ? "" : shown).append("_]\n");
		} else if (view instanceof Checkable && view instanceof TextView) {
			out.append(((Checkable) view).isChecked() ? "[x] " : "[ ] ").append(((TextView) view).getText()).append('\n');
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				out.append(view.isClickable() ? "[" + text + "]" : text).append('\n');
			}
		} else if (view instanceof Spinner) {
			Object item = ((Spinner) view).getSelectedItem();
			out.append("<").append(item).append(">\n");
		} else if (view instanceof ImageView && view.getId() != View.NO_ID && ((ImageView) view).getDrawable() != null) {
			out.append("(").append(view.getResources().getResourceEntryName(view.getId())).append(")\n");
		}
		if (view instanceof ViewGroup && !(view instanceof Spinner)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}
}
