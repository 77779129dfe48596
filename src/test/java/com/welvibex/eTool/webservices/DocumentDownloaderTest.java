/*
 * Covers DocumentDownloader end to end. Two clicks on a range's document rows download both files
 * into the app's external files directory, with bytes equal to the backend's PDFs, and store them
 * as DOWNLOADED with a date. A notification banner is stacked above the fragment container for
 * each download; the top one opens the PDF and another closes. FileUtil.openPdfDocument starts
 * nothing when no activity can handle it. A second test gives a document a file id the backend
 * lacks and checks it stays pending with an error toast. The expected bytes come from the
 * backend's private pdf method, reached by reflection.
 */
package com.welvibex.eTool.webservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.TestSupport;
import com.welvibex.eTool.controller.DocumentsAndProductsViewController;
import com.welvibex.eTool.database.adapter.DocumentAdapter;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.FileUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class DocumentDownloaderTest {

	@BeforeClass
	public static void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void twoDownloadsSaveFilesAndStateAndStackBannersThatOpenAndClose() throws Exception {
		TestSupport.awaitSync();
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.mainActivityContainer);
		// the two document rows of a range, as the catalogue shows them
		DocumentsAndProductsViewController range = new DocumentsAndProductsViewController(activity, container);
		range.setData(EToolApplication.getDBManager().getDataRangeController().getRange("R1"), "");
		ListView rows = (ListView) range.getView().findViewById(R.id.documentsOrProductsContentView);
		// The range view fills its list asynchronously. Range R1 has two documents, hence the wait
		// for two rows.
		TestSupport.idleUntil(() -> rows.getCount() == 2);
		List<DocumentModel> documents = Arrays.asList((DocumentModel) rows.getItemAtPosition(0),
				(DocumentModel) rows.getItemAtPosition(1));
		// Each item click starts a download. The file checks below rely on the container reaching
		// three children, two banners plus the fragment container, before they run.
		rows.performItemClick(null, 0, 0);
		rows.performItemClick(null, 1, 0);
		DocumentDownloader downloader = EToolApplication.getDocumentDownloader();
		TestSupport.idleUntil(() -> container.getChildCount() == 3);

		// The backend's pdf is private and static, so it is made accessible and later invoked with
		// a null receiver.
		Method pdf = SoapBackend.class.getDeclaredMethod("pdf", String.class);
		pdf.setAccessible(true);
		for (DocumentModel document : documents) {
			File file = downloader.getDownloadedDocument(document);
			// Canonical paths on both sides, so the file is compared by its real location whatever
			// links or relative parts its path holds.
			assertTrue(file.getCanonicalPath().startsWith(activity.getExternalFilesDir(null).getCanonicalPath()));
			assertArrayEquals((byte[]) pdf.invoke(null, document.getTitle()), Files.readAllBytes(file.toPath()));
		}
		List<DocumentModel> saved = new DocumentAdapter().getDownloadingOrDownloadedDocuments();
		assertEquals(2, saved.size());
		for (DocumentModel document : saved) {
			assertEquals(DocumentModel.DownloadState.DOWNLOADED, document.getStatus());
			assertNotNull(document.getDownloadedDate());
		}

		View top = container.getChildAt(0);
		String message = ((TextView) top.findViewById(R.id.notificationMessageTextView)).getText().toString();
		// The order of the two banners is not fixed, so the top banner's message decides which
		// document it names.
		DocumentModel shown = message.contains(documents.get(0).getTitle()) ? documents.get(0) : documents.get(1);
		assertTrue(message.contains(shown.getTitle()));
		// Opening from the banner starts an ACTION_VIEW intent for the file URI with the PDF type.
		// It also removes that banner, leaving two children.
		top.findViewById(R.id.openDocumentBtn).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/pdf", intent.getType());
		assertEquals(Uri.fromFile(downloader.getDownloadedDocument(shown)), intent.getData());
		assertEquals(2, container.getChildCount());

		// Closing the remaining banner leaves only the fragment container.
		container.getChildAt(0).findViewById(R.id.closeNofitBtn).performClick();
		assertEquals(1, container.getChildCount());
		assertEquals(R.id.fragmentContainer, container.getChildAt(0).getId());

		// with no PDF viewer installed, opening a document does nothing
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		FileUtil.openPdfDocument(activity, shown.getTitle(), downloader.getDownloadedDocument(shown));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedDownloadStaysPendingAndSaysSo() {
		TestSupport.awaitSync();
		Robolectric.buildActivity(EToolActivity.class).setup();
		DocumentModel document = new DocumentAdapter().getListDocumentForOneRange("R2").get(0);
		// a file the backend does not hold
		document.setFileId("FILE-UNKNOWN");
		EToolApplication.getDocumentDownloader().downloadDocument(document);
		// Waits until the stored row exists and reads DOWNLOAD_PENDING, since the row is written
		// asynchronously after the failed fetch.
		TestSupport.idleUntil(() -> !new DocumentAdapter().getDownloadingOrDownloadedDocuments().isEmpty()
				&& new DocumentAdapter().getDownloadingOrDownloadedDocuments().get(0)
						.getStatus() == DocumentModel.DownloadState.DOWNLOAD_PENDING);
		// A failed download keeps no file, so getDownloadedDocument gives null.
		assertNull(EToolApplication.getDocumentDownloader().getDownloadedDocument(document));
		assertEquals(EToolApplication.getContext().getString(R.string.myDocsErrorDownload),
				ShadowToast.getTextOfLatestToast());
	}
}
