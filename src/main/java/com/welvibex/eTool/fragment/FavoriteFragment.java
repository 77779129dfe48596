/*
 * Lists the favourite documents and ranges through a SearchFragment.RowsAdapter, so rows look and
 * act as in the search, with range rows opening over the list in this view's StackLayout.
 * loadFavorites asks both controllers at once. Each answer comes back through onDataReceived under
 * its own callback id and replaces only its own list before the rows are rebuilt. Listeners
 * registered in onCreateView and dropped in onDestroyView turn any document or range change into a
 * reload on the main thread.
 */
package com.welvibex.eTool.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.DataControllerCallback;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Favorites: the favourite documents and ranges, in the search's rows. The list is read again on
 * each document or range change, so a favourite added or removed anywhere shows here.
 */
public class FavoriteFragment extends Fragment implements DataControllerCallback, DataBaseModificationListener {

	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Callback ids that tell the two favourites queries apart in onDataReceived.
	 */
	private static final String ID_FAVORITE_DOCUMENTS = "favoriteDocuments";
	private static final String ID_FAVORITE_RANGES = "favoriteRanges";

	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Starts empty, so rows can be built when only one of the two queries has answered.
	 */
	private List<DocumentModel> documents = new ArrayList<DocumentModel>();
	private List<RangeModel> ranges = new ArrayList<RangeModel>();
	private SearchFragment.RowsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_with_tab, container, false);
		// The adapter gets this view's StackLayout, so a tapped range opens over the favourites
		// list.
		adapter = new SearchFragment.RowsAdapter((EToolActivity) getActivity(),
				(StackLayout) view.findViewById(R.id.stackLayout));
		ListView listView = (ListView) view.findViewById(R.id.fragmentListContent);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		EToolApplication.getDBManager().getDataDocumentController().registerListener(this);
		EToolApplication.getDBManager().getDataRangeController().registerListener(this);
		loadFavorites();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EToolApplication.getDBManager().getDataDocumentController().unregisterListener(this);
		EToolApplication.getDBManager().getDataRangeController().unregisterListener(this);
	}

	private void loadFavorites() {
		// The two requests are independent; their answers may come back in either order.
		EToolApplication.getDBManager().getDataDocumentController().getFavorites(ID_FAVORITE_DOCUMENTS, this);
		EToolApplication.getDBManager().getDataRangeController().getFavoritesRanges(ID_FAVORITE_RANGES, this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String idCallback, Object result, Object... params) {
		if (ID_FAVORITE_DOCUMENTS.equals(idCallback)) {
			// Each answer replaces only its own list while the other keeps its last value, so one
			// reload redraws the rows twice, once per answer.
			documents = (List<DocumentModel>) result;
		} else if (ID_FAVORITE_RANGES.equals(idCallback)) {
			ranges = (List<RangeModel>) result;
		}
		// Products are never favourites here; the empty list makes the adapter leave out the
		// product section and its header.
		adapter.setRows(documents, ranges, new ArrayList<ProductModel>());
	}

	@Override
	public void onErrorReceived(String idCallback, String error) {
		// On failure the previously shown list stays as it was.
		Logger.w(LOG_TAG, "onErrorReceived() - " + idCallback + " : " + error);
	}

	/**
	 * Comes on the worker thread that saved the change; the favourites are read again from the main
	 * thread.
	 */
	private void onModification() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				loadFavorites();
			}
		});
	}

	@Override
	public void onDocumentModification(DocumentModel document) {
		onModification();
	}

	@Override
	public void onRangeModification(RangeModel range) {
		onModification();
	}

	/**
	 * Business and family changes do not alter favourites, so they are ignored.
	 */
	@Override
	public void onBusinessModification(Map<String, BusinessModel> businesses) {
	}

	@Override
	public void onFamilyModification() {
	}
}
