/*
 * Subclasses EToolApplication so that each test's app starts with reset static state. onCreate
 * clears that state through reflection and then hands on to the real start.
 */
package com.welvibex.eTool;

import com.welvibex.eTool.broadcastReceivers.InternetConnectionReceiver;
import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.webservices.update.UpdatesEvolutions;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app as it is, started afresh for each test: Robolectric keeps static fields from one test
 * to the next in one JVM, while a real process starts with them empty. This clears the static
 * state that the app keeps for the life of its process before EToolApplication.onCreate runs.
 */
public class TestApplication extends EToolApplication {

	@Override
	public void onCreate() {
		// All resets run before super.onCreate, so the app's own start sees no object left from
		// the previous test. The counter and the listener collections are reset in place, so the
		// class keeps holding the same objects.
		try {
			set(DataBaseHelper.class, "instance", null);
			set(DataBaseHelper.class, "DATABASE_PATH", null);
			((AtomicInteger) get(DataBaseHelper.class, "usageCounter")).set(0);
			((Collection<?>) get(DataBaseHelper.class, "dataBaseStateListeners")).clear();
			((Collection<?>) get(InternetConnectionReceiver.class, "listeners")).clear();
			UpdatesEvolutions.INSTANCE = null;
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field stops the app start with an exception instead of leaving
			// stale state.
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	/**
	 * Reads a static field, private ones included; the null receiver works only because the field
	 * is static.
	 */
	private static Object get(Class<?> owner, String name) throws ReflectiveOperationException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
