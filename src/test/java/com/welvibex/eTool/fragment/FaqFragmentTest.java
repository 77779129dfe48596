package com.welvibex.eTool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.TestSupport;
import com.welvibex.eTool.model.FaqModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqFragmentTest {

	@BeforeClass
	public static void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void searchesTheServiceOpensAnFaqAndKeepsIt() {
		EToolActivity activity = openFaq();
		FaqFragment fragment = (FaqFragment) activity.getCurrentFragment();
		View root = fragment.getView();
		TextView count = (TextView) root.findViewById(R.id.resultCount);

		// an empty query searches nothing
		fragment.doQuery("");
		// An empty query leaves the results area GONE and the count at 0 with a trailing space.
		assertEquals(View.GONE, root.findViewById(R.id.fragmentLinearLayoutContent).getVisibility());
		assertEquals("0 ", count.getText().toString());

		// "LED" is in the stand-in's FAQ1 and FAQ2 only
		ViewGroup container = (ViewGroup) root.findViewById(R.id.searchAndTabContainer);
		((SearchView) container.getChildAt(0)).setQuery("LED", true);
		ListView list = (ListView) root.findViewById(R.id.fragmentListContent);
		// The submitted query loads in the background, so the test waits for both results.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("2", count.getText().toString());
		// The label quotes the query.
		assertTrue(((TextView) root.findViewById(R.id.resultsLabel)).getText().toString().contains("\"LED\""));

		list.performItemClick(null, 0, 0);
		// The web view is looked up until it exists, because opening a result builds it.
		TestSupport.idleUntil(() -> root.findViewById(R.id.faqWebView) != null);
		String html = shadowOf((WebView) root.findViewById(R.id.faqWebView)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("My wall switch S1 no longer answers.")
				&& html.contains("Hold the rocker down for ten seconds until the LED blinks twice"));

		root.findViewById(R.id.backButton).performClick();
		// The FAQ just opened is the only entry in the consulted list, so opening an FAQ is what
		// records it.
		root.findViewById(R.id.consultedFAQBtn).performClick();
		TestSupport.idleUntil(() -> activity.getCurrentFragment() instanceof ConsultedFaqFragment);
		ListView consulted = ((ConsultedFaqFragment) activity.getCurrentFragment()).getConsultedFaqList();
		assertEquals(1, consulted.getAdapter().getCount());
		assertEquals("FAQ1", ((FaqModel) consulted.getAdapter().getItem(0)).getId());
	}

	@Test
	public void queryBeforeTheDatabaseIsReadyRunsOnceItIs() {
		View root = openFaq().getCurrentFragment().getView();
		// Closing the database first means the submitted query cannot run straight away.
		EToolApplication.getDBManager().onDataBaseClose();
		ViewGroup container = (ViewGroup) root.findViewById(R.id.searchAndTabContainer);
		((SearchView) container.getChildAt(0)).setQuery("LED", true);
		EToolApplication.getDBManager().onDataBaseReady();
		// Advances the paused main looper by a second so that delayed posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = (ListView) root.findViewById(R.id.fragmentListContent);
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
	}

	private static EToolActivity openFaq() {
		TestSupport.awaitSync();
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		activity.findViewById(R.id.menuBar_faq_item).performClick();
		TestSupport.idleUntil(() -> activity.getCurrentFragment() instanceof FaqFragment);
		return activity;
	}
}
