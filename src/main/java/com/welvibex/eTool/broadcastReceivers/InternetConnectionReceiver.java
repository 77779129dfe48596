/*
 * Passes each connectivity broadcast on to listeners held in a static list that every receiver
 * instance shares.
 */
package com.welvibex.eTool.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared in the manifest for connectivity changes. Each change is handed, with the active
 * network's info (null when there is none), to the registered listeners.
 */
public class InternetConnectionReceiver extends BroadcastReceiver {

	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Static, so registrations outlive the receiver instances created for each broadcast;
	 * listeners stay until they are unregistered.
	 */
	private static final List<ConnectivityListener> listeners = new ArrayList<ConnectivityListener>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// The info is read fresh from ConnectivityManager rather than from the intent's extras.
		NetworkInfo networkInfo = getCurrentNetworkInfo();
		Logger.d(LOG_TAG, "onReceive: " + networkInfo);
		// Iterating over a copy lets a listener register or unregister itself during its callback.
		for (ConnectivityListener listener : new ArrayList<ConnectivityListener>(listeners)) {
			listener.onConnectionStateChanged(networkInfo);
		}
	}

	public static void registerConnectivityListener(ConnectivityListener listener) {
		// Registering the same listener twice keeps a single entry, so it is told only once per
		// change.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void unRegisterConnectivityListener(ConnectivityListener listener) {
		listeners.remove(listener);
	}

	public static NetworkInfo getCurrentNetworkInfo() {
		ConnectivityManager connectivityManager = (ConnectivityManager) EToolApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}
}
