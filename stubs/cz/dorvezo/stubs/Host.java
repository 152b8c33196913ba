/*
 * Stand-in for the Android host's process handling: under Robolectric every test runs in one JVM,
 * so the app's static state would outlive what a real process would. newProcess() gives every
 * class of the app's own the statics it had when it was first loaded, then creates the
 * Application as a new process does; the engine's saved files stay, as on a device.
 */
package cz.dorvezo.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Host {
	/** Each static field of the app's classes and its first value; a collection's or array's content is kept beside it. */
	private static Map<Field, Object[]> sFirstStatics;

	public static void newProcess() {
		if (sFirstStatics == null) {
			sFirstStatics = firstStatics();
		}
		try {
			for (Map.Entry<Field, Object[]> e : sFirstStatics.entrySet()) {
				Field field = e.getKey();
				Object value = e.getValue()[0];
				if (!Modifier.isFinal(field.getModifiers())) {
					field.set(null, value);
				}
				restoreContent(value, e.getValue()[1]);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		// the receivers the old process registered, and its death, go with it; the manifest's stay
		Application app = RuntimeEnvironment.getApplication();
		List<String> manifest = new ArrayList<String>();
		try {
			for (ActivityInfo receiver : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
				manifest.add(receiver.name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (!manifest.contains(receiver.getBroadcastReceiver().getClass().getName())) {
				app.unregisterReceiver(receiver.getBroadcastReceiver());
			}
		}
		ShadowProcess.clearKilledProcesses();
		app.onCreate();
	}

	/** Whether the app has ended its own process. */
	public static boolean processEnded() {
		return ShadowProcess.wasKilled(Process.myPid());
	}

	/** Loads every class of the app's own (the main classes' folder) and reads its statics. */
	private static Map<Field, Object[]> firstStatics() {
		Map<Field, Object[]> result = new LinkedHashMap<Field, Object[]>();
		File root = new File(Host.class.getClassLoader().getResource("cz/dorvezo/service/SoftphoneApplication.class").getPath())
				.getParentFile().getParentFile().getParentFile().getParentFile();
		List<String> names = new ArrayList<String>();
		classNames(root, "", names);
		// all are loaded before any is read, as one class's loading may set another's statics
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String name : names) {
			try {
				classes.add(Class.forName(name, true, Host.class.getClassLoader()));
			} catch (Throwable e) {
				// a class that this build can't load is never loaded by the app either
			}
		}
		for (Class<?> cls : classes) {
			if (cls.isEnum() || cls.isInterface()) {
				continue;
			}
			for (Field field : cls.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					try {
						Object value = field.get(null);
						result.put(field, new Object[] {value, copyContent(value)});
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return result;
	}

	private static void classNames(File dir, String prefix, List<String> names) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				classNames(file, prefix + file.getName() + ".", names);
			} else if (file.getName().endsWith(".class")) {
				names.add(prefix + file.getName().substring(0, file.getName().length() - 6));
			}
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object copyContent(Object value) {
		if (value instanceof Collection) {
			return new ArrayList((Collection) value);
		} else if (value instanceof Map) {
			return new HashMap((Map) value);
		} else if (value != null && value.getClass().isArray()) {
			Object copy = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
			System.arraycopy(value, 0, copy, 0, Array.getLength(value));
			return copy;
		}
		return null;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void restoreContent(Object value, Object content) {
		if (value instanceof Collection && !new ArrayList((Collection) value).equals(content)) {
			((Collection) value).clear();
			((Collection) value).addAll((Collection) content);
		} else if (value instanceof Map && !value.equals(content)) {
			((Map) value).clear();
			((Map) value).putAll((Map) content);
		} else if (content != null && !(content instanceof Collection) && !(content instanceof Map)) {
			System.arraycopy(content, 0, value, 0, Array.getLength(content));
		}
	}
}
