/*
 * Drives the my-documents screen through a whole download lifecycle. A download requested while
 * the shadowed network is down is stored as pending, and the screen's pending bar brings it into
 * the list. Restoring the network enables download-all, which stores the file and the DOWNLOADED
 * state, and an item click in modify mode deletes both. After each step, savedState reads the
 * stored state back through DocumentAdapter. setConnected changes the shadow network and
 * broadcasts the change so the app's receivers react. The test first awaits the catalogue sync,
 * since the first document of range R2 comes from that database.
 */
package com.welvibex.eTool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.TestSupport;
import com.welvibex.eTool.database.adapter.DocumentAdapter;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.DocumentModel.DownloadState;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MyDocumentsFragmentTest {

	@BeforeClass
	public static void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void offlineDocumentStaysPendingThenDownloadAllFetchesItAndModifyRemovesIt() {
		TestSupport.awaitSync();
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		// The network goes down before the request, so downloadDocument cannot fetch and the
		// document is stored as DOWNLOAD_PENDING, which the assertion after the bar appears
		// checks.
		setConnected(activity, false);
		DocumentModel document = new DocumentAdapter().getListDocumentForOneRange("R2").get(0);
		EToolApplication.getDocumentDownloader().downloadDocument(document);

		activity.findViewById(R.id.menuBar_myDocs_item).performClick();
		TestSupport.idleUntil(() -> activity.getCurrentFragment() instanceof MyDocumentsFragment);
		View root = activity.getCurrentFragment().getView();
		View pendingBar = root.findViewById(R.id.my_documents_download_state_filter_layout);
		ListView list = (ListView) root.findViewById(R.id.my_docs_list_view);
		View downloadAll = root.findViewById(R.id.my_documents_download_all_button);
		TestSupport.idleUntil(() -> pendingBar.getVisibility() == View.VISIBLE);
		assertEquals(DownloadState.DOWNLOAD_PENDING, savedState());
		// While the pending bar is shown but not clicked, the list has no rows and download-all
		// stays disabled offline. Clicking the bar brings in the one pending document.
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(downloadAll.isEnabled());
		pendingBar.performClick();
		assertEquals(1, list.getAdapter().getCount());

		// Going back online is what enables download-all. setConnected has already broadcast the
		// change and idled before this check.
		setConnected(activity, true);
		assertTrue(downloadAll.isEnabled());
		downloadAll.performClick();
		// The wait covers both the stored state and the list row, because the database and the
		// adapter each reach DOWNLOADED separately. Once nothing is pending, the bar is gone.
		TestSupport.idleUntil(() -> savedState() == DownloadState.DOWNLOADED && list.getAdapter().getCount() == 1
				&& ((DocumentModel) list.getAdapter().getItem(0)).getStatus() == DownloadState.DOWNLOADED);
		File file = EToolApplication.getDocumentDownloader().getDownloadedDocument(document);
		assertTrue(file.exists());
		assertEquals(View.GONE, pendingBar.getVisibility());

		// Modify mode turns an item click into a removal. The row view is built from the adapter
		// so performItemClick gets a real view. Removal deletes the file and the stored row, so
		// savedState then gives null.
		root.findViewById(R.id.my_docs_modify_button).performClick();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 0);
		assertFalse(file.exists());
		assertNull(savedState());
	}

	/** The download state stored for the one document the test uses; null when not downloaded. */
	private static DownloadState savedState() {
		List<DocumentModel> saved = new DocumentAdapter().getDownloadingOrDownloadedDocuments();
		// Reads only the first stored row, so it holds only while the test has a single document
		// downloading or downloaded.
		return saved.isEmpty() ? null : saved.get(0).getStatus();
	}

	private static void setConnected(EToolActivity activity, boolean connected) {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both branches build a wifi network with the same flags. Only the detailed and overall
		// states differ, CONNECTED against DISCONNECTED.
		shadowOf(connectivityManager).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
						0, true, NetworkInfo.State.DISCONNECTED));
		// The shadow alone only changes what getActiveNetworkInfo returns. The broadcast is what
		// tells registered receivers, and the idleUntil with an always-true condition lets their
		// queued work run before the caller checks the screen.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleUntil(() -> true);
	}
}
