/*
 * Shows a two-level guide: the action bar's drop-down picks a section, which fills a row of tab
 * views, and picking a tab loads an HTML asset into the single WebView. onCreateView wires the
 * drop-down and shows section 0. The drop-down callback and the tab click listeners both go
 * through showSection and selectTab, which share tabRow, webView and currentSection. The three
 * public methods switch the drop-down off and on and pause or resume the WebView's playback.
 */
package com.welvibex.eTool.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvibex.eTool.R;
import com.welvibex.eTool.util.Logger;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Quick start guide. A drop-down in the action bar picks a section, shown as a row of tabs; a
 * tab shows its page in one WebView. The pages are assets named after the tab's string,
 * e.g. editorial/tab_concept.html.
 */
public class EditorialFragment extends Fragment implements ActionBar.OnNavigationListener {
	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * The tabs of each section, in the order of drop_down_array_values.
	 */
	private static final int[][] SECTION_TABS = {
			{ R.string.tab_concept, R.string.tab_offre, R.string.tab_avantage },
			{ R.string.tab_warehouse, R.string.tab_data_center, R.string.tab_office, R.string.tab_atelier,
					R.string.tab_retail } };
	private LinearLayout tabRow;
	private WebView webView;
	/**
	 * -1 matches no section, so the first showSection(0) always builds the tabs; afterwards it
	 * holds the index of the section whose tabs are in tabRow.
	 */
	private int currentSection = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(LOG_TAG, "onCreateView called");
		View editorial = inflater.inflate(R.layout.editorial, container, false);
		// The tab row is the first child of the container, above the WebView.
		tabRow = (LinearLayout) ((ViewGroup) editorial.findViewById(R.id.container_editorial)).getChildAt(0);
		webView = (WebView) editorial.findViewById(R.id.tab_webview_editorial);

		// The drop-down's position indexes SECTION_TABS, so drop_down_array_values and
		// SECTION_TABS must keep the same length and order.
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.drop_down_spinner,
				android.R.id.text1, getResources().getTextArray(R.array.drop_down_array_values));
		adapter.setDropDownViewResource(R.layout.drop_down_item);
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setListNavigationCallbacks(adapter, this);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Builds section 0 now, so the tabs and page show before the spinner's own first report of
		// position 0, which showSection then ignores.
		showSection(0);
		return editorial;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Logger.d(LOG_TAG, "onNavigationItemSelected called with " + itemPosition);
		showSection(itemPosition);
		// Returning true marks the selection as handled.
		return true;
	}

	/**
	 * The spinner also reports its selection when it is first laid out; the section shown already
	 * is left as it is.
	 */
	private void showSection(int section) {
		if (section == currentSection)
			return;
		currentSection = section;
		// Old tabs are dropped before the new section's tabs are inflated; each click listener
		// keeps its tab's string id through the final loop variable.
		tabRow.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (final int tab : SECTION_TABS[section]) {
			TextView titleTab = (TextView) inflater.inflate(R.layout.editorial_tab, tabRow, false);
			titleTab.setText(tab);
			titleTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(v, tab);
				}
			});
			tabRow.addView(titleTab);
		}
		// Every section in SECTION_TABS needs at least one tab, since the first one is selected
		// and loaded here.
		selectTab(tabRow.getChildAt(0), SECTION_TABS[section][0]);
	}

	private void selectTab(View selected, int tab) {
		// Selection is recomputed over all tabs by identity with the given view, so exactly one
		// tab is marked and coloured as selected.
		for (int i = 0; i < tabRow.getChildCount(); i++) {
			TextView titleTab = (TextView) tabRow.getChildAt(i);
			titleTab.setSelected(titleTab == selected);
			titleTab.setTextColor(getResources().getColor(
					titleTab == selected ? R.color.editorialTabSelectedTextColor : R.color.editorialTabTextColor));
		}
		// Uses the resource entry name rather than the translated text, so the file name does not
		// change with the locale.
		String page = "editorial/" + getResources().getResourceEntryName(tab) + ".html";
		String html;
		// try-with-resources closes the asset stream whether or not reading succeeds.
		try (InputStream in = getActivity().getAssets().open(page)) {
			html = IOUtils.toString(in, getString(R.string.htmlTypeUTF8));
		} catch (IOException e) {
			Logger.w(LOG_TAG, "No page " + page);
			html = getString(R.string.noDataWebview);
		}
		// The base URL lets relative links and images in the page resolve inside the editorial
		// asset folder.
		webView.loadDataWithBaseURL("file:///android_asset/editorial/", html, getString(R.string.htmlType),
				getString(R.string.htmlTypeUTF8), null);
	}

	public void removeActionBarSpinner() {
		Logger.d(LOG_TAG, "removeActionBarSpinner called");
		// Standard mode hides the drop-down but leaves its callbacks set, so
		// reShowActionBarSpinner only has to switch the mode back.
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	/**
	 * Also resumes the page that pauseVideo paused on leaving.
	 */
	public void reShowActionBarSpinner() {
		Logger.d(LOG_TAG, "reShowActionBarSpinner called");
		getActivity().getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		webView.onResume();
	}

	/**
	 * Pausing the WebView stops the media its page plays.
	 */
	public void pauseVideo() {
		Logger.d(LOG_TAG, "pauseVideo called");
		webView.onPause();
	}
}
