/*
 * Builds the business-then-functions rows in two rounds of background requests: one for all
 * businesses, then one per business for its functions. Answers are told apart by their id string.
 * The functions map fills until it holds an entry for every business, and only then does the
 * adapter receive the full list. A sync change restarts the whole load with the new businesses.
 */
package com.welvibex.eTool.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseManager;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.DataBaseStateListener;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.CatalogBusinessAndFunctionsListViewAdapter;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * First view of the catalogue: the businesses, each followed by its functions. It reads once the
 * database is ready, reloads when the sync changed the businesses, and tells the fragment's handler
 * (message 0) the first time its list holds something.
 */
public class BusinessAndFunctionsListViewController
		implements DataControllerCallback, DataBaseStateListener, DataBaseModificationListener {

	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Callback ids that onDataReceived uses to route each answer.
	 */
	private static final String ID_BUSINESSES = "businesses";
	private static final String ID_FUNCTIONS = "functionsOfBusiness";

	private final View businessAndFunctionsLayout;
	private final ListView businessAndFunctionsListView;
	private final CatalogBusinessAndFunctionsListViewAdapter adapter;
	/**
	 * Moves sync callbacks, which arrive on another thread, onto the main thread.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private Handler fragmentHandler;
	/**
	 * Guards the single message sent to fragmentHandler, even across reloads.
	 */
	private boolean firstFunctionShown = false;

	/**
	 * Replaced as a whole on each load; its iteration order is the order in which the rows are
	 * shown.
	 */
	private Map<String, BusinessModel> businesses = new HashMap<String, BusinessModel>();
	private final Map<String, Map<String, FunctionModel>> functionsByBusiness = new HashMap<String, Map<String, FunctionModel>>();

	public BusinessAndFunctionsListViewController(Context context, ViewGroup container) {
		businessAndFunctionsLayout = LayoutInflater.from(context).inflate(R.layout.catalog_business_functions_layout,
				container, false);
		businessAndFunctionsListView = (ListView) businessAndFunctionsLayout.findViewById(R.id.itemListView);
		businessAndFunctionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new CatalogBusinessAndFunctionsListViewAdapter(context);
		businessAndFunctionsListView.setAdapter(adapter);

		DataBaseManager dbManager = EToolApplication.getDBManager();
		dbManager.getDataBusinessController().registerListener(this);
		// If the database is not ready, loading waits for onDataBaseReady, which returns true so
		// that this listener is removed after one call.
		if (dbManager.isReady()) {
			loadBusinesses();
		} else {
			DataBaseHelper.addStateListener(this);
		}
	}

	public View getBusinessAndFunctionsLayout() {
		return businessAndFunctionsLayout;
	}

	public ListView getBusinessAndFunctionsListView() {
		return businessAndFunctionsListView;
	}

	public void setFragmentHandler(Handler fragmentHandler) {
		this.fragmentHandler = fragmentHandler;
	}

	private void loadBusinesses() {
		Logger.d(LOG_TAG, "loadBusinesses()");
		EToolApplication.getDBManager().getDataBusinessController().getAllBusinessInBackground(ID_BUSINESSES, this);
	}

	/**
	 * Keeps the businesses (in their order) and asks for each one's functions.
	 */
	private void onBusinessesLoaded(Map<String, BusinessModel> businesses) {
		this.businesses = businesses;
		// Clearing drops the functions of the previous load, so the completeness check counts only
		// answers for this load.
		functionsByBusiness.clear();
		// With no businesses, no function answer will arrive, so the list, now empty, is shown
		// here.
		if (businesses.isEmpty()) {
			showList();
		}
		DataFunctionController functionController = EToolApplication.getDBManager().getDataFunctionController();
		for (String businessId : businesses.keySet()) {
			functionController.getFunctionsForBusinessInBackground(ID_FUNCTIONS, this, businessId);
		}
	}

	private void showList() {
		List<AbstractModel> items = new ArrayList<AbstractModel>();
		for (BusinessModel business : businesses.values()) {
			items.add(business);
			// Every business has an entry here by the time this runs, because showList is reached
			// only when both maps have the same size or are empty.
			items.addAll(functionsByBusiness.get(business.getId()).values());
		}
		Logger.d(LOG_TAG, "showList() - rows : " + items.size());
		adapter.setItems(items);
		// Nothing is sent while no handler is set; the message then goes out with the first
		// non-empty list shown after a handler is set.
		if (!firstFunctionShown && !items.isEmpty() && fragmentHandler != null) {
			firstFunctionShown = true;
			fragmentHandler.sendEmptyMessage(0);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String idCallback, Object result, Object... params) {
		if (ID_BUSINESSES.equals(idCallback)) {
			onBusinessesLoaded((Map<String, BusinessModel>) result);
		} else if (ID_FUNCTIONS.equals(idCallback)) {
			Pair<String, Map<String, FunctionModel>> functions = (Pair<String, Map<String, FunctionModel>>) result;
			// An answer for a business no longer listed comes from an older load
			if (businesses.containsKey(functions.first)) {
				// A repeated answer for the same business overwrites its entry without changing
				// the count.
				functionsByBusiness.put(functions.first, functions.second);
				// Example: with three businesses, the third function answer makes the sizes equal,
				// and the list is shown once.
				if (functionsByBusiness.size() == businesses.size()) {
					showList();
				}
			}
		}
	}

	@Override
	public void onErrorReceived(String idCallback, String error) {
		Logger.w(LOG_TAG, "onErrorReceived() - " + idCallback + " : " + error);
	}

	@Override
	public boolean onDataBaseReady() {
		// After this one load the listener is done; later changes arrive through
		// onBusinessModification.
		loadBusinesses();
		return true;
	}

	@Override
	public void onDataBaseClose() {
	}

	/**
	 * Called on the sync's thread; the list is rebuilt on the main thread.
	 */
	@Override
	public void onBusinessModification(final Map<String, BusinessModel> businesses) {
		// The map is handed over as received, and onBusinessesLoaded keeps it as the new
		// businesses.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				onBusinessesLoaded(businesses);
			}
		});
	}

	@Override
	public void onFamilyModification() {
	}

	@Override
	public void onDocumentModification(DocumentModel document) {
	}

	@Override
	public void onRangeModification(RangeModel range) {
	}
}
