/*
 * Searches locally: loadData asks the document, range and product controllers for everything, and
 * each answer lands in onDataReceived under its callback id. showResults then filters the loaded
 * lists by the trimmed, lower-cased query and the current tab through find, and fills the shared
 * RowsAdapter. The query listener and the tab clicks both end in onSearchChanged, which also
 * closes a range view opened over the results. Database listeners only set dataChanged, which
 * reloadDataIfNeeded acts on; a document change also redraws the current rows.
 */
package com.welvibex.eTool.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SearchViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.DataControllerCallback;
import com.welvibex.eTool.controller.DocumentsAndProductsViewController;
import com.welvibex.eTool.database.DataBaseManager;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Local search over the documents (title, reference), ranges (name, description) and products
 * (reference, description) of the database. They are loaded once, and again on a later visit
 * after the database changed. A tab keeps all kinds or only one; an empty query shows nothing.
 */
public class SearchFragment extends Fragment implements DataControllerCallback, DataBaseModificationListener {

	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Callback ids that tell the three loads apart in onDataReceived.
	 */
	private static final String ID_DOCUMENTS = "searchDocuments";
	private static final String ID_RANGES = "searchRanges";
	private static final String ID_PRODUCTS = "searchProducts";
	/** Titles of the tabs: all kinds, then documents (1), ranges (2) and products (3). */
	private static final int[] TABS = { R.string.tab_all, R.string.tab_document, R.string.tab_range,
			R.string.tab_product };

	/**
	 * Runs work from database listeners on the main thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/** Null until loaded. */
	private List<DocumentModel> documents;
	/**
	 * Like documents, null until its answer comes; loadData sets all three back to null.
	 */
	private List<RangeModel> ranges;
	private List<ProductModel> products;
	/** Set by database changes, which may come on a worker thread. */
	private volatile boolean dataChanged;
	/**
	 * Empty until the user types, and an empty query lists no rows.
	 */
	private String query = "";
	/**
	 * Index into TABS; find compares it with 1, 2 or 3 for a single kind, and 0 keeps every kind.
	 */
	private int currentTab;

	private StackLayout stackLayout;
	private LinearLayout tabRow;
	private ListView listView;
	private View messageView;
	private View progressBar;
	private RowsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_with_tab, container, false);
		stackLayout = (StackLayout) view.findViewById(R.id.stackLayout);
		listView = (ListView) view.findViewById(R.id.fragmentListContent);
		messageView = view.findViewById(R.id.fragmentLinearLayoutContent);
		progressBar = view.findViewById(R.id.fragmentProgressBarContent);
		((TextView) view.findViewById(R.id.fragmentNoContentTextView)).setText(R.string.no_result_found);
		// Range rows open over the list in this stackLayout; onSearchChanged closes them again.
		adapter = new RowsAdapter((EToolActivity) getActivity(), stackLayout);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		LinearLayout searchAndTabContainer = (LinearLayout) view.findViewById(R.id.searchAndTabContainer);
		// The search view is built through SearchViewCompat and placed first in the container,
		// with the tab row second.
		View searchView = SearchViewCompat.newSearchView(getActivity());
		SearchViewCompat.setOnQueryTextListener(searchView, new SearchViewCompat.OnQueryTextListenerCompat() {
			@Override
			public boolean onQueryTextChange(String newText) {
				query = newText;
				onSearchChanged();
				return true;
			}
		});
		// Expanded from the start, so the field is ready for typing.
		SearchViewCompat.setIconified(searchView, false);
		searchAndTabContainer.addView(searchView, 0);
		tabRow = new LinearLayout(getActivity());
		for (int i = 0; i < TABS.length; i++) {
			// Copies the loop index into a final local for the click listener.
			final int tab = i;
			TextView titleTab = (TextView) inflater.inflate(R.layout.editorial_tab, tabRow, false);
			titleTab.setText(TABS[i]);
			titleTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(tab);
				}
			});
			tabRow.addView(titleTab);
		}
		searchAndTabContainer.addView(tabRow, 1);
		// Also runs showResults before any data has been requested; with all lists null, the
		// progress bar shows at once.
		selectTab(0);

		DataBaseManager dbManager = EToolApplication.getDBManager();
		// Business and family changes are listened to as well, though only documents, ranges and
		// products are searched, so they also mark the data for reload.
		dbManager.getDataBusinessController().registerListener(this);
		dbManager.getDataFamilyController().registerListener(this);
		dbManager.getDataRangeController().registerListener(this);
		dbManager.getDataDocumentController().registerListener(this);
		loadData();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DataBaseManager dbManager = EToolApplication.getDBManager();
		dbManager.getDataBusinessController().unregisterListener(this);
		dbManager.getDataFamilyController().unregisterListener(this);
		dbManager.getDataRangeController().unregisterListener(this);
		dbManager.getDataDocumentController().unregisterListener(this);
	}

	/**
	 * Called when the fragment is shown again: reloads the data if the database changed since.
	 */
	public void reloadDataIfNeeded() {
		// Listeners never reload on their own, so changes made while the fragment was hidden are
		// picked up only here.
		if (dataChanged) {
			loadData();
		}
	}

	private void loadData() {
		Logger.d(LOG_TAG, "loadData()");
		// Reset before reading, so a change made during the reads marks the data again
		dataChanged = false;
		// With the lists null, showResults keeps the progress bar up until all three answers have
		// come.
		documents = null;
		ranges = null;
		products = null;
		DataBaseManager dbManager = EToolApplication.getDBManager();
		dbManager.getDataDocumentController().getAllDocuments(ID_DOCUMENTS, this);
		dbManager.getDataRangeController().getAllRanges(ID_RANGES, this);
		dbManager.getDataProductController().getAllProductsInBackground(ID_PRODUCTS, this);
		// find skips null lists, so this shows the progress bar over an empty list until answers
		// arrive.
		showResults();
	}

	private void selectTab(int tab) {
		currentTab = tab;
		for (int i = 0; i < tabRow.getChildCount(); i++) {
			TextView titleTab = (TextView) tabRow.getChildAt(i);
			titleTab.setSelected(i == tab);
			titleTab.setTextColor(getResources().getColor(
					i == tab ? R.color.editorialTabSelectedTextColor : R.color.editorialTabTextColor));
		}
		onSearchChanged();
	}

	/**
	 * A new query or tab closes the range opened over the results.
	 */
	private void onSearchChanged() {
		// Child 0 holds the results; a range opened from a row sits at index 1.
		if (stackLayout.getChildCount() > 1) {
			stackLayout.removeViewAt(1);
		}
		showResults();
	}

	/**
	 * Lists what matches the query in the current tab. The progress bar shows while the data loads,
	 * no_result_found when nothing matches.
	 */
	private void showResults() {
		// Matching ignores case under the default locale and ignores surrounding blanks; a query
		// of only spaces counts as empty.
		String word = query.trim().toLowerCase(Locale.getDefault());
		boolean loading = documents == null || ranges == null || products == null;
		adapter.setRows(find(documents, 1, word), find(ranges, 2, word), find(products, 3, word));
		// The no-result message needs a non-empty query and no rows; an empty query shows an empty
		// list instead.
		boolean message = !word.isEmpty() && adapter.isEmpty();
		listView.setVisibility(message ? View.GONE : View.VISIBLE);
		messageView.setVisibility(message ? View.VISIBLE : View.GONE);
		// While loading, the progress bar replaces the no-result text, so a search made before the
		// data arrives does not claim that nothing was found.
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
		messageView.findViewById(R.id.fragmentNoContentTextView).setVisibility(loading ? View.GONE : View.VISIBLE);
	}

	/**
	 * The models whose searched texts contain the word, when the current tab shows their kind.
	 */
	private <T extends AbstractModel> List<T> find(List<T> models, int tab, String word) {
		List<T> found = new ArrayList<T>();
		// Returns an empty list for unloaded data, an empty word, or a tab showing another kind;
		// e.g. on tab 2 only ranges are searched, and the calls for kinds 1 and 3 return nothing.
		if (models != null && !word.isEmpty() && (currentTab == 0 || currentTab == tab)) {
			for (T model : models) {
				for (String text : searchedTexts(model)) {
					// Null texts are skipped; the first matching text adds the model once, and
					// break moves on to the next model.
					if (text != null && text.toLowerCase(Locale.getDefault()).contains(word)) {
						found.add(model);
						break;
					}
				}
			}
		}
		return found;
	}

	private static String[] searchedTexts(AbstractModel model) {
		if (model instanceof DocumentModel) {
			return new String[] { ((DocumentModel) model).getTitle(), ((DocumentModel) model).getReference() };
		}
		if (model instanceof RangeModel) {
			return new String[] { ((RangeModel) model).getName(), ((RangeModel) model).getDescription() };
		}
		// Any other model is treated as a product and searched by its id and description, so only
		// documents, ranges and products may be passed in.
		return new String[] { model.getId(), ((ProductModel) model).getDescription() };
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String idCallback, Object result, Object... params) {
		// Each answer fills its own slot and redraws; the progress bar stays until the last of the
		// three has come, and unknown ids return without a redraw.
		if (ID_DOCUMENTS.equals(idCallback)) {
			documents = (List<DocumentModel>) result;
		} else if (ID_RANGES.equals(idCallback)) {
			ranges = (List<RangeModel>) result;
		} else if (ID_PRODUCTS.equals(idCallback)) {
			products = (List<ProductModel>) result;
		} else {
			return;
		}
		showResults();
	}

	@Override
	public void onErrorReceived(String idCallback, String error) {
		Logger.w(LOG_TAG, "onErrorReceived() - " + idCallback + " : " + error);
	}

	@Override
	public void onBusinessModification(Map<String, BusinessModel> businesses) {
		dataChanged = true;
	}

	@Override
	public void onFamilyModification() {
		dataChanged = true;
	}

	/**
	 * The document downloaded from a row is the one listed: its row shows the new state at once.
	 */
	@Override
	public void onDocumentModification(DocumentModel document) {
		// notifyDataSetChanged has to run on the main thread, hence the post.
		dataChanged = true;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onRangeModification(RangeModel range) {
		dataChanged = true;
	}

	/**
	 * Documents, ranges and products, each kind under its header, in the catalogue's rows. A
	 * document row downloads or opens its document; a range row opens the range's documents and
	 * products over the list, in the given stack, as the catalogue does.
	 */
	static class RowsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		/**
		 * Indexed by view types 0 to 2; type 3 headers are built as TextViews instead of inflated.
		 */
		private static final int[] LAYOUTS = { R.layout.document_row_layout, R.layout.range_row_layout,
				R.layout.product_row_layout };
		private final EToolActivity activity;
		private final StackLayout stackLayout;
		/** Models, and the string id (an Integer) of each header. */
		private final List<Object> rows = new ArrayList<Object>();

		RowsAdapter(EToolActivity activity, StackLayout stackLayout) {
			this.activity = activity;
			this.stackLayout = stackLayout;
		}

		/**
		 * Rebuilds rows as document, range and product sections in that fixed order, and an empty
		 * kind gets no header; e.g. 2 documents, no ranges and 1 product give 5 rows: header, 2
		 * documents, header, product.
		 */
		void setRows(List<DocumentModel> documents, List<RangeModel> ranges, List<ProductModel> products) {
			rows.clear();
			addSection(R.string.documentHeaderName, documents);
			addSection(R.string.rangeHeaderName, ranges);
			addSection(R.string.productHeaderName, products);
			notifyDataSetChanged();
		}

		private void addSection(int header, List<?> models) {
			// models must not be null; callers pass an empty list for a kind with nothing to show.
			if (!models.isEmpty()) {
				rows.add(header);
				rows.addAll(models);
			}
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows, stored as Integer string ids, cannot be clicked.
			return !(rows.get(position) instanceof Integer);
		}

		@Override
		public int getViewTypeCount() {
			// Three model layouts plus the header.
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			Object row = rows.get(position);
			// Anything that is not a document, range or product is a header, type 3.
			return row instanceof DocumentModel ? 0 : row instanceof RangeModel ? 1 : row instanceof ProductModel ? 2 : 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView == null) {
				// Views are reused only for rows of the same type, so a recycled view already has
				// the right layout.
				convertView = type == 3 ? new TextView(activity, null, android.R.attr.listSeparatorTextViewStyle)
						: LayoutInflater.from(activity).inflate(LAYOUTS[type], parent, false);
			}
			Object row = rows.get(position);
			if (type == 0) {
				DocumentsAndProductsViewController.bindDocumentRow(convertView, (DocumentModel) row);
			} else if (type == 1) {
				((TextView) convertView.findViewById(R.id.rangeName)).setText(((RangeModel) row).getName());
				((TextView) convertView.findViewById(R.id.rangeDescription)).setText(((RangeModel) row).getDescription());
			} else if (type == 2) {
				((TextView) convertView.findViewById(R.id.productId)).setText(((ProductModel) row).getId());
				((TextView) convertView.findViewById(R.id.productDescription))
						.setText(((ProductModel) row).getDescription());
			} else {
				((TextView) convertView).setText((Integer) row);
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object row = rows.get(position);
			if (row instanceof DocumentModel) {
				DocumentsAndProductsViewController.onDocumentClick(activity, (DocumentModel) row);
				// Redraws so the tapped row shows any state the click changed on its model.
				notifyDataSetChanged();
			} else if (row instanceof RangeModel) {
				// Each range opens in a new controller built over the same stack.
				DocumentsAndProductsViewController controller = new DocumentsAndProductsViewController(activity,
						stackLayout);
				controller.setData((RangeModel) row, activity.getString(R.string.rangeHeaderName));
				// A range opened later replaces this one
				stackLayout.addView(controller.getView(), 1,
						stackLayout.generateLayoutParams(false, false, "0.;0.5;1.", 1));
			}
		}
	}
}
