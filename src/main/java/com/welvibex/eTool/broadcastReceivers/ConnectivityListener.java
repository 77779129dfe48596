/*
 * Callback that receives the active network's info after each connectivity broadcast.
 */
package com.welvibex.eTool.broadcastReceivers;

import android.net.NetworkInfo;

/**
 * Told by InternetConnectionReceiver of each connectivity change.
 */
public interface ConnectivityListener {

	void onConnectionStateChanged(NetworkInfo networkInfo);
}
