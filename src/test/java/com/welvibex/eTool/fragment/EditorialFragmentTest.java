/*
 * Opens the quick start guide from the menu and checks how the action bar's list navigation, the
 * tab row and the web view follow each other. Picking a section rebuilds the tabs, and clicking a
 * tab selects it and loads its page. Leaving for the catalogue and coming back restores list mode
 * and the chosen section.
 */
package com.welvibex.eTool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.R;
import com.welvibex.eTool.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditorialFragmentTest {

	@BeforeClass
	public static void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void guideShowsSectionsTabsAndPages() {
		TestSupport.awaitSync();
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		activity.getSlidingMenu().getMenu().findViewsWithText(found, activity.getString(R.string.elementQuickStartGuide),
				View.FIND_VIEWS_WITH_TEXT);
		// The menu entry is found by its label, and the first match is taken.
		View guideItem = found.get(0);
		guideItem.performClick();
		ShadowLooper.idleMainLooper();

		ActionBar actionBar = activity.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		View guide = activity.getCurrentFragment().getView();
		// The tabs are the first child of the editorial container.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) guide.findViewById(R.id.container_editorial)).getChildAt(0);
		WebView webView = (WebView) guide.findViewById(R.id.tab_webview_editorial);
		assertEquals(3, tabs.getChildCount());
		assertTrue(tabs.getChildAt(0).isSelected());
		assertTrue(lastPage(webView).contains("<h1>Concept</h1>"));

		// Choosing section 1 rebuilds the row to five tabs.
		actionBar.setSelectedNavigationItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(5, tabs.getChildCount());
		assertEquals(activity.getString(R.string.tab_warehouse), ((TextView) tabs.getChildAt(0)).getText().toString());

		tabs.getChildAt(2).performClick();
		assertTrue(tabs.getChildAt(2).isSelected());
		assertTrue(lastPage(webView).contains("<h1>Office</h1>"));

		activity.selectCatalog(activity.findViewById(R.id.menuBar_catalog_item));
		ShadowLooper.idleMainLooper();
		// Leaving for the catalogue turns list navigation off; returning to the guide keeps
		// section 1 selected.
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, actionBar.getNavigationMode());
		guideItem.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, actionBar.getNavigationMode());
		assertEquals(1, actionBar.getSelectedNavigationIndex());
	}

	/**
	 * Returns the HTML of the last loadDataWithBaseURL call on the web view, as its shadow
	 * recorded it.
	 */
	private static String lastPage(WebView webView) {
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}
}
