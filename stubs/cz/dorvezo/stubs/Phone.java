/*
 * Stand-in for the phone that runs the app: the start class (mvn -q test -Dtest=Phone). It does the
 * host's part - registers the stand-ins, launches the manifest's launcher activity under Robolectric,
 * starts each activity the app starts, as the system would - and prints what each screen shows.
 */
package cz.dorvezo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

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

	/** Launches the app in a new process as the launcher does. */
	public static Activity launch() {
		VendorServer.start();
		Host.newProcess();
		sTask.clear();
		Application app = RuntimeEnvironment.getApplication();
		// The phone's contacts, once per test environment; tests add to them through ContactsProvider.
		ContentProviderClient contacts = app.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY);
		if (contacts == null) {
			Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		} else {
			contacts.close();
		}
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/** Starts the activity an intent names over the resumed one, as the system would. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!sTask.isEmpty()) {
				sTask.get(sTask.size() - 1).pause().stop();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			sTask.add(controller);
			shadowOf(Looper.getMainLooper()).idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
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

	/** The Back key on the resumed screen. */
	public static Activity back() {
		sTask.get(sTask.size() - 1).get().onBackPressed();
		return settle();
	}

	/**
	 * The next activity the app asks to start, started; null when it asks for none within two
	 * seconds (the app may wait for an answer from the network first).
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
		return next == null ? null : start(next);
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
