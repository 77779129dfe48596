/*
 * Every state change goes through saveState, which sets the status on the model at once and then
 * queues the database write in the background. downloadDocument moves a document to DOWNLOADING or
 * DOWNLOAD_PENDING. The three callbacks set the final state: DOWNLOADED with a timestamp,
 * DOWNLOAD_PENDING after a failure, or NOT_DOWNLOADED after a cancel.
 */
package com.welvibex.eTool.webservices;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.broadcastReceivers.InternetConnectionReceiver;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.DocumentModel.DownloadState;
import com.welvibex.eTool.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts document downloads (FileDownloaderTask) and saves every state change of a document, so
 * the rows showing it refresh through DataBaseModificationListener. A download asked for while
 * offline, or one that failed, is kept as DOWNLOAD_PENDING for My documents to fetch later.
 */
public class DocumentDownloader {
	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Shows the banner of each finished download.
	 */
	private EToolActivity eToolActivity;

	/**
	 * May stay null; finished downloads are then saved without showing a banner.
	 */
	public void seteToolActivity(EToolActivity eToolActivity) {
		this.eToolActivity = eToolActivity;
	}

	/**
	 * Fetches the document's file, or keeps it pending when there is no connection. A document
	 * already downloading is left alone.
	 */
	public void downloadDocument(DocumentModel document) {
		Logger.d(LOG_TAG, "downloadDocument() entry - idDocument= " + document.getId());
		// Checks only this in-memory model, so pending or downloaded documents are fetched again.
		if (document.getStatus() == DownloadState.DOWNLOADING) {
			return;
		}
		Context context = EToolApplication.getContext();
		NetworkInfo networkInfo = InternetConnectionReceiver.getCurrentNetworkInfo();
		// Missing network info and any state other than CONNECTED, such as CONNECTING, both count
		// as offline.
		if (networkInfo == null || networkInfo.getState() != NetworkInfo.State.CONNECTED) {
			saveState(document, DownloadState.DOWNLOAD_PENDING);
			Toast.makeText(context, R.string.downloadPending, Toast.LENGTH_SHORT).show();
			return;
		}
		// Saved before the task starts, so a second call with this model returns at the
		// DOWNLOADING check.
		saveState(document, DownloadState.DOWNLOADING);
		Toast.makeText(context, R.string.startedDownload, Toast.LENGTH_SHORT).show();
		// Downloads run side by side, apart from the serial executor of the database reads.
		new FileDownloaderTask(document).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * @return the document's file in the folder FileDownloaderTask writes to, or null when it is
	 *         not there
	 */
	public File getDownloadedDocument(DocumentModel document) {
		Context context = EToolApplication.getContext();
		File directory = new File(context.getExternalFilesDir(null),
				context.getString(R.string.externalRootDirectory) + context.getString(R.string.pdfDirectory));
		// Named by the document's file name alone, so two documents with the same file name map to
		// the same file.
		File file = new File(directory, document.getFileName());
		return file.exists() ? file : null;
	}

	public void onFinishedDownloaded(DocumentModel document, File file) {
		Logger.d(LOG_TAG, "onFinishedDownloaded() - file: " + file.getName());
		// Local time in a fixed pattern; Locale.US keeps the digits ASCII whatever the device
		// locale.
		document.setDownloadedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		saveState(document, DownloadState.DOWNLOADED);
		if (eToolActivity != null) {
			Context context = EToolApplication.getContext();
			// A null title becomes the text null; htmlEncode escapes characters such as < so the
			// title cannot add markup to the Html.fromHtml text.
			String title = TextUtils.htmlEncode(String.valueOf(document.getTitle()));
			eToolActivity.showNotification(Html.fromHtml("<b>" + context.getString(R.string.notificationDownloadFinished)
					+ "</b><br/>" + context.getString(R.string.downloadedDocumentMessage, title)), document);
		}
	}

	public void onInterruptDownload(DocumentModel document) {
		Logger.w(LOG_TAG, "onInterruptDownload() - idDocument= " + document.getId());
		// A failure returns the document to pending rather than not downloaded, so it can be
		// fetched later.
		saveState(document, DownloadState.DOWNLOAD_PENDING);
		Toast.makeText(EToolApplication.getContext(), R.string.myDocsErrorDownload, Toast.LENGTH_LONG).show();
	}

	public void onCancelDownloaded(DocumentModel document) {
		Logger.d(LOG_TAG, "onCancelDownloaded() - idDocument= " + document.getId());
		saveState(document, DownloadState.NOT_DOWNLOADED);
	}

	private void saveState(DocumentModel document, DownloadState state) {
		// The status changes on the model before the background write, so code reading the model
		// sees the new state at once.
		document.setStatus(state);
		EToolApplication.getDBManager().getDataDocumentController().updateDownloadDocumentDataInBackground(document);
	}
}
