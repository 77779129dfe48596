/*
 * Gives the tests one way to wait. settle runs the paused main looper, drains AsyncTask's serial
 * executor and runs the looper again, and idleUntil repeats that until a condition holds.
 * awaitSync uses the searchDate preference as the sign that the start sync is done.
 */
package com.welvibex.eTool;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import backend.SoapBackend;

/**
 * Shared by the tests: the stand-in backend, and waiting for the app's background work (the
 * start sync thread, AsyncTask.SERIAL_EXECUTOR) while the paused main looper is idled.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static void startBackend() {
		SoapBackend.start();
	}

	/**
	 * Waits until the start sync stored its searchDate, then lets the writes it left settle.
	 */
	public static void awaitSync() {
		final SharedPreferences preferences = RuntimeEnvironment.getApplication()
				.getSharedPreferences("eToolPreferences", Context.MODE_PRIVATE);
		idleUntil(() -> preferences.contains("searchDate"));
		settle();
	}

	public static void idleUntil(BooleanSupplier cond) {
		// The deadline is 10 seconds, polled every 20 ms; fail throws, so the loop ends either
		// way.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Settling before each check lets the condition see the work that the previous round
			// posted.
			settle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Runs what the main looper holds, waits for the serial executor to run what was queued before,
	 * and runs what those tasks posted back.
	 */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch drained = new CountDownLatch(1);
		// The executor runs one task at a time in submit order, so the latch counts down only
		// after everything queued earlier has run.
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		try {
			drained.await(10, TimeUnit.SECONDS);
		}
		catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
