/*
 * Loads a function's families, then sends one ranges request per family. Once every family has its
 * ranges, the adapter receives the family-then-ranges rows. Answers are routed by their id string,
 * and each ranges answer carries its family id in params[0], which keys the map.
 */
package com.welvibex.eTool.controller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.ui.CatalogFamiliesAndRangesListViewAdapter;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Second view of the catalogue: under the business and function names, the families of the function,
 * each followed by its ranges.
 */
public class FamilyAndRangeListViewController implements DataControllerCallback {

	private final String LOG_TAG = getClass().getSimpleName();
	private static final String ID_FAMILIES = "familiesOfFunction";
	private static final String ID_RANGES = "rangesOfFamily";

	private final View familiesAndRangesLayout;
	private final ListView familiesAndRangesListView;
	private final CatalogFamiliesAndRangesListViewAdapter adapter;

	/**
	 * Replaced by each families answer; its order is the order of the rows.
	 */
	private List<FamilyModel> families = new ArrayList<FamilyModel>();
	/**
	 * Ranges keyed by family id, filled one answer at a time; the list is shown once it has as
	 * many entries as there are families.
	 */
	private final Map<String, List<RangeModel>> rangesByFamily = new HashMap<String, List<RangeModel>>();

	public FamilyAndRangeListViewController(EToolActivity activity, ViewGroup container) {
		familiesAndRangesLayout = LayoutInflater.from(activity).inflate(R.layout.catalog_families_ranges_layout,
				container, false);
		familiesAndRangesListView = (ListView) familiesAndRangesLayout.findViewById(R.id.itemFamilyRangeListView);
		familiesAndRangesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new CatalogFamiliesAndRangesListViewAdapter(activity);
		familiesAndRangesListView.setAdapter(adapter);
	}

	/**
	 * Sets the two header texts at once; the list itself follows when the background answers
	 * arrive.
	 */
	public void setData(String functionId, String functionName, String businessTitle) {
		Logger.d(LOG_TAG, "setData() - functionId : " + functionId);
		((TextView) familiesAndRangesLayout.findViewById(R.id.itemBusinessNameTextView)).setText(businessTitle);
		((TextView) familiesAndRangesLayout.findViewById(R.id.itemFunctionNameTextView)).setText(functionName);
		EToolApplication.getDBManager().getDataFamilyController().getFamilyByFonctionInBackground(ID_FAMILIES, this,
				functionId);
	}

	public View getFamiliesAndRangesLayout() {
		return familiesAndRangesLayout;
	}

	public ListView getFamiliesAndRangesListView() {
		return familiesAndRangesListView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String idCallback, Object result, Object... params) {
		if (ID_FAMILIES.equals(idCallback)) {
			families = (List<FamilyModel>) result;
			DataRangeController rangeController = EToolApplication.getDBManager().getDataRangeController();
			for (FamilyModel family : families) {
				// Here the family id comes before the callback, unlike in the families request.
				rangeController.getRangeByFamilyInBackground(ID_RANGES, family.getId(), this);
			}
		} else if (ID_RANGES.equals(idCallback)) {
			// params[0] is taken as this answer's family id; a repeated answer for one family
			// replaces its list without adding to the count.
			rangesByFamily.put((String) params[0], (List<RangeModel>) result);
			// Example: with two families, the first ranges answer gives size 1, the second gives
			// size 2, and the rows are built.
			if (rangesByFamily.size() == families.size()) {
				List<AbstractModel> items = new ArrayList<AbstractModel>();
				for (FamilyModel family : families) {
					items.add(family);
					// Families are listed in the order of the families answer, each followed by
					// its ranges in the order of their answer.
					items.addAll(rangesByFamily.get(family.getId()));
				}
				adapter.setItems(items);
			}
		}
	}

	@Override
	public void onErrorReceived(String idCallback, String error) {
		Logger.w(LOG_TAG, "onErrorReceived() - " + idCallback + " : " + error);
	}
}
