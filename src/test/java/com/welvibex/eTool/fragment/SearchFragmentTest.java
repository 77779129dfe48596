/*
 * Checks the search screen against the synced catalogue. One query fills a sectioned list of
 * documents, ranges and products, and the tab row narrows it to one section. A range row opens its
 * detail in the stack layout, and a query with no match or an empty query clears the results. The
 * rows helper turns the list back into strings, headers through their string resource and models
 * through their id, so each expectation reads as plain text.
 */
package com.welvibex.eTool.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.SearchViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.R;
import com.welvibex.eTool.TestSupport;
import com.welvibex.eTool.model.AbstractModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

	@BeforeClass
	public static void startBackend() {
		TestSupport.startBackend();
	}

	@Test
	public void findsDocumentsRangesAndProductsByTab() {
		TestSupport.awaitSync();
		EToolActivity activity = Robolectric.buildActivity(EToolActivity.class).setup().get();
		activity.getSlidingMenu().getMenu().findViewById(R.id.menuBar_search_item).performClick();
		ShadowLooper.idleMainLooper();
		View search = activity.getCurrentFragment().getView();
		ViewGroup searchAndTabs = (ViewGroup) search.findViewById(R.id.searchAndTabContainer);
		// The tab row is the second child of the search container, after the search view. As the
		// clicks below show, tab 1 keeps documents, tab 2 ranges and tab 3 products.
		ViewGroup tabs = (ViewGroup) searchAndTabs.getChildAt(1);
		ListView list = (ListView) search.findViewById(R.id.fragmentListContent);

		// A document title, a range name and a product reference
		SearchViewCompat.setQuery(searchAndTabs.getChildAt(0), "d2", false);
		// The list fills asynchronously, so the test waits for rows instead of idling the looper
		// once.
		TestSupport.idleUntil(() -> list.getCount() > 0);
		assertEquals(Arrays.asList("Documents", "D3", "Ranges", "R2", "Products", "D2-300"), rows(list));
		tabs.getChildAt(1).performClick();
		assertEquals(Arrays.asList("Documents", "D3"), rows(list));
		tabs.getChildAt(3).performClick();
		assertEquals(Arrays.asList("Products", "D2-300"), rows(list));
		tabs.getChildAt(2).performClick();
		assertEquals(Arrays.asList("Ranges", "R2"), rows(list));

		// With the ranges tab selected, position 1 is R2, the row after the Ranges header. The
		// click pushes its page onto the stack as a second child whose first text view holds the
		// range name.
		list.performItemClick(null, 1, 0);
		StackLayout stack = (StackLayout) search.findViewById(R.id.stackLayout);
		assertEquals("Rotary dimmer D2", ((TextView) stack.getChildAt(1).findViewById(R.id.itemTextView1)).getText()
				.toString());

		SearchViewCompat.setQuery(searchAndTabs.getChildAt(0), "zebra", false);
		// A new query pops the stack back to its single base child. With no match, the list hides
		// and the no-content text shows the no-result string.
		assertEquals(1, stack.getChildCount());
		assertEquals(View.GONE, list.getVisibility());
		TextView noResult = (TextView) search.findViewById(R.id.fragmentNoContentTextView);
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals(activity.getString(R.string.no_result_found), noResult.getText().toString());

		SearchViewCompat.setQuery(searchAndTabs.getChildAt(0), "", false);
		// An empty query empties the list and hides the whole content layout.
		assertEquals(Collections.emptyList(), rows(list));
		assertEquals(View.GONE, search.findViewById(R.id.fragmentLinearLayoutContent).getVisibility());
	}

	/** Each row: a header's text or a model's id. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// Every row that is not a model is cast to Integer and read as a string resource id,
			// so any other row type would throw ClassCastException here.
			rows.add(row instanceof AbstractModel ? ((AbstractModel) row).getId()
					: list.getContext().getString((Integer) row));
		}
		return rows;
	}
}
