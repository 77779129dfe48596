/*
 * Builds the process-wide services once, when the application starts, and hands them out through
 * static getters. The database manager is created and initialized on the main thread before the
 * downloader and the two SOAP managers. An update then starts on a separate thread. Static fields
 * are null until onCreate has run, so any getter called earlier returns null.
 */
package com.welvibex.eTool;

import android.app.Application;
import android.content.Context;

import com.welvibex.eTool.database.DataBaseManager;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.webservices.DocumentDownloader;
import com.welvibex.eTool.webservices.FaqSoapManager;
import com.welvibex.eTool.webservices.SubstitutionSoapManager;
import com.welvibex.eTool.webservices.UpdatedManager;

public class EToolApplication extends Application {

	private final String LOG_TAG = this.getClass().getSimpleName();

	/**
	 * Holds the application context, not an activity, so it stays valid for the whole process.
	 */
	private static Context context;
	private static DataBaseManager dataBaseManager;
	private static DocumentDownloader documentDownloader;
	private static FaqSoapManager faqSoapManager;
	private static SubstitutionSoapManager substitutionSoapManager;

	@Override
	public void onCreate() {
		Logger.i(LOG_TAG, "Creation EToolApplication");
		context = getApplicationContext();
		dataBaseManager = new DataBaseManager(this);
		dataBaseManager.initDB();
		documentDownloader = new DocumentDownloader();
		faqSoapManager = new FaqSoapManager();
		substitutionSoapManager = new SubstitutionSoapManager();

		startUpdate();
	}

	/**
	 * A plain thread that is started and not kept, so onCreate returns while the update is still
	 * running.
	 */
	private void startUpdate() {

		Runnable updateRunnable = new Runnable() {
			@Override
			public void run() {
				UpdatedManager updateController = new UpdatedManager();
				updateController.getUpdateWithBSL();
			}
		};
		Logger.d(LOG_TAG, "Launch update thread");
		Thread updateThread = new Thread(updateRunnable);
		updateThread.start();
	}

	public static Context getContext() {
		return context;
	}

	public static DataBaseManager getDBManager() {
		return dataBaseManager;
	}

	public static DocumentDownloader getDocumentDownloader() {
		return documentDownloader;
	}

	public static FaqSoapManager getFaqSoapManager() {
		return faqSoapManager;
	}

	public static SubstitutionSoapManager getSubstitutionSoapManager() {
		return substitutionSoapManager;
	}

}
