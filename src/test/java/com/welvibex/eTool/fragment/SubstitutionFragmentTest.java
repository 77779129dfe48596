/*
 * Exercises the substitution screen. Typing a reference prefix shows suggestions after a typing
 * pause, and picking one loads the substitution's reason, date, replacement products and comments.
 * A product row opens its page in the web view, an unknown reference shows the no-result text, and
 * the info button shows a help dialog. A second test closes the database before a submit and
 * reopens it after, checking that the query then runs. openSubstitution gives both tests the
 * synced, opened screen, and type provides the timed typing that suggestions need.
 */
package com.welvibex.eTool.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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

import java.time.Duration;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubstitutionFragmentTest {

	@BeforeClass
	public static void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void suggestionsLeadToTheSubstitutionAndItsProductPage() throws InterruptedException {
		EToolActivity activity = openSubstitution();
		View root = activity.getCurrentFragment().getView();
		SearchView search = (SearchView) ((ViewGroup) root.findViewById(R.id.searchAndTabContainer)).getChildAt(0);
		ListView suggestions = (ListView) root.findViewById(R.id.substitutionSuggestionsList);

		type(search, "kt-");
		// Suggestions arrive asynchronously, so the test waits until the list is shown before
		// reading it.
		TestSupport.idleUntil(() -> suggestions.isShown());
		assertEquals(Arrays.asList("KT-09", "KT-12"), Arrays.asList(
				suggestions.getItemAtPosition(0), suggestions.getItemAtPosition(1)));
		// Exactly two rows: no other reference in the data starts with the typed prefix.
		assertEquals(2, suggestions.getCount());
		type(search, "kt");
		// The fragment toggles the visibility of the list's parent, not of the list, so that is
		// what is checked.
		assertEquals(View.GONE, ((View) suggestions.getParent()).getVisibility());

		// Typed again so the suggestions show before the click. The row view is taken from the
		// adapter so performItemClick receives a real view.
		type(search, "kt-");
		TestSupport.idleUntil(() -> suggestions.isShown());
		suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
		TestSupport.idleUntil(() -> root.findViewById(R.id.substitutionDetailsScrollView).isShown());
		assertEquals("End of life", text(root, R.id.substitutionReason));
		assertEquals("15 Feb 2013", text(root, R.id.substitutionDate));
		ViewGroup products = (ViewGroup) root.findViewById(R.id.substitutionList);
		// The container holds four children. Children 0 and 2 carry quantities, and child 3
		// carries the comments.
		assertEquals(4, products.getChildCount());
		assertEquals("1 x K4-09", text(products.getChildAt(0), R.id.quantityTextView));
		assertEquals("1 x T5-10", text(products.getChildAt(2), R.id.quantityTextView));
		// comments that the parser gets in chunks, around their "&amp;"
		assertEquals("Order the contactor & its relay together.", text(products.getChildAt(3), R.id.substitutionComments));

		// Clicking a product row loads a page URL built from its reference and scope into the web
		// view. The back button then leaves that page before the next search.
		products.getChildAt(2).performClick();
		assertEquals("http://localhost:8089/etool/product?commRef=T5-10&scopeId=BE",
				shadowOf((WebView) root.findViewById(R.id.faqWebView)).getLastLoadedUrl());
		root.findViewById(R.id.backButton).performClick();

		// Submitting with true skips the typing pause. The unknown reference ends in the
		// substitution no-result string.
		search.setQuery("XY-1", true);
		TextView noResult = (TextView) root.findViewById(R.id.fragmentNoContentTextView);
		TestSupport.idleUntil(() -> noResult.isShown());
		assertEquals(activity.getString(R.string.substitutionNoResults), noResult.getText().toString());

		root.findViewById(R.id.substitutionInfoBtn).performClick();
		// The info button opens an alert dialog whose message is the substitutionInfo string.
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.substitutionInfo), shadowOf(help).getMessage().toString());
	}

	@Test
	public void submitBeforeTheDatabaseIsReadyRunsOnceItIs() {
		View root = openSubstitution().getCurrentFragment().getView();
		SearchView search = (SearchView) ((ViewGroup) root.findViewById(R.id.searchAndTabContainer)).getChildAt(0);
		// Closing the database first makes the submit arrive while it is not ready. Reopening it
		// and giving the main looper one second must run the held query, which the details view
		// appearing proves.
		EToolApplication.getDBManager().onDataBaseClose();
		search.setQuery("KT-09", true);
		EToolApplication.getDBManager().onDataBaseReady();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.idleUntil(() -> root.findViewById(R.id.substitutionDetailsScrollView).isShown());
	}

	private static EToolActivity openSubstitution() {
		TestSupport.awaitSync();
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		activity.findViewById(R.id.menuBar_substitution_item).performClick();
		TestSupport.idleUntil(() -> activity.getCurrentFragment() instanceof SubstitutionFragment);
		return activity;
	}

	/** Sets the text, then lets the typing pause pass (the fragment checks it on the wall clock). */
	private static void type(SearchView search, String text) throws InterruptedException {
		search.setQuery(text, false);
		// The sleep moves the wall clock that the fragment reads, and idleFor runs the main-looper
		// work that was delayed by the same pause. The two are used together.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String text(View parent, int id) {
		// Assumes the view with that id is a TextView; any other view type throws
		// ClassCastException.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
