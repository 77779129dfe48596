/*
 * Tests the list of consulted FAQs: reading and deleting entries offline, deleting on a scrolled
 * list, and falling back to the list when the connection drops. FAQs are stored straight through
 * FaqAdapter. The app is taken offline by clearing the shadow's active network, and each test
 * waits for the list with idleUntil before it acts on the rows.
 */
package com.welvibex.eTool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.R;
import com.welvibex.eTool.TestSupport;
import com.welvibex.eTool.database.adapter.FaqAdapter;
import com.welvibex.eTool.model.FaqModel;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConsultedFaqFragmentTest {

	@BeforeClass
	public static void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void offlineFaqItemOpensTheConsultedListToReadAndDelete() {
		TestSupport.awaitSync();
		FaqModel faq = new FaqModel();
		faq.setId("FA-1");
		faq.setTitle("Kept FAQ");
		faq.setExcerpt("kept excerpt");
		faq.setQuestion("Kept question?");
		faq.setAnswer("Kept answer.");
		// Stored straight through FaqAdapter, so the entry exists before the screen reads the
		// list.
		new FaqAdapter().addFaq(faq);
		ConsultedFaqFragment fragment = openConsultedOffline();
		View root = fragment.getView();
		ListView list = fragment.getConsultedFaqList();
		TestSupport.idleUntil(() -> list.getChildCount() == 1);
		// Offline, the search button stays disabled.
		assertFalse(root.findViewById(R.id.searchButton).isEnabled());
		TextView label = (TextView) root.findViewById(R.id.faqConsultedLabel);
		assertEquals("1 consulted FAQ", label.getText().toString());

		// Opening the row loads its question and answer into the web view as HTML.
		list.performItemClick(list.getChildAt(0), 0, 0);
		String html = shadowOf((WebView) root.findViewById(R.id.faqWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Kept question?") && html.contains("Kept answer."));
		root.findViewById(R.id.backButton).performClick();

		root.findViewById(R.id.editButton).performClick();
		list.getChildAt(0).findViewById(R.id.trashBtn).performClick();
		// Deleting takes the trash button and then the confirm button. Afterwards storage holds no
		// FAQ, and the label reads 0 with the same wording.
		list.getChildAt(0).findViewById(R.id.confirmDeleteBtn).performClick();
		assertTrue(new FaqAdapter().getAllFaqs().isEmpty());
		assertEquals("0 consulted FAQ", label.getText().toString());
	}

	@Test
	public void editModeDeletesTheRowShownOnAScrolledList() {
		TestSupport.awaitSync();
		// Thirty FAQs, FA-10 to FA-39, give the list enough rows to scroll.
		for (int i = 10; i < 40; i++) {
			FaqModel faq = new FaqModel();
			faq.setId("FA-" + i);
			faq.setTitle("FAQ " + i);
			faq.setExcerpt("excerpt " + i);
			new FaqAdapter().addFaq(faq);
		}
		ConsultedFaqFragment fragment = openConsultedOffline();
		ListView list = fragment.getConsultedFaqList();
		TestSupport.idleUntil(() -> list.getChildCount() > 0);
		list.setSelection(20);
		TestSupport.idleUntil(() -> list.getFirstVisiblePosition() > 0);

		fragment.getView().findViewById(R.id.editButton).performClick();
		// Child 0 is the first visible row, here past position 0, so the test expects the delete
		// to take the FAQ at getFirstVisiblePosition and not the one at adapter position 0.
		FaqModel shown = (FaqModel) list.getItemAtPosition(list.getFirstVisiblePosition());
		list.getChildAt(0).findViewById(R.id.trashBtn).performClick();
		list.getChildAt(0).findViewById(R.id.confirmDeleteBtn).performClick();
		List<String> left = new ArrayList<String>();
		for (FaqModel faq : new FaqAdapter().getAllFaqs()) {
			left.add(faq.getId());
		}
		assertEquals(29, left.size());
		assertFalse(left.contains(shown.getId()));
	}

	@Test
	public void connectionDropLeavesTheOnlineFaqForTheConsultedList() {
		TestSupport.awaitSync();
		ActivityController<EToolActivity> controller = Robolectric.buildActivity(EToolActivity.class).setup();
		EToolActivity activity = controller.get();
		activity.findViewById(R.id.menuBar_faq_item).performClick();
		TestSupport.idleUntil(() -> activity.getCurrentFragment() instanceof FaqFragment);
		FaqFragment online = (FaqFragment) activity.getCurrentFragment();

		goOffline();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast swaps the current fragment first; the second wait also needs the online
		// fragment hidden and the new one visible.
		TestSupport.idleUntil(() -> activity.getCurrentFragment() instanceof ConsultedFaqFragment);
		TestSupport.idleUntil(() -> online.isHidden() && activity.getCurrentFragment().isVisible());
		assertFalse(activity.getCurrentFragment().getView().findViewById(R.id.searchButton).isEnabled());

		// once the screen is gone, connectivity changes no longer reach it
		controller.pause().stop().destroy();
		// This is sent from the application after destroy, so the idle only shows that no stale
		// receiver fails; idleUntil(() -> true) settles once and returns.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleUntil(() -> true);
	}

	/** The FAQ menu entry, offline: the consulted list. */
	private static ConsultedFaqFragment openConsultedOffline() {
		// The app is taken offline before the activity is built, so the activity starts without a
		// connection.
		goOffline();
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		activity.findViewById(R.id.menuBar_faq_item).performClick();
		TestSupport.idleUntil(() -> activity.getCurrentFragment() instanceof ConsultedFaqFragment);
		return (ConsultedFaqFragment) activity.getCurrentFragment();
	}

	private static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
