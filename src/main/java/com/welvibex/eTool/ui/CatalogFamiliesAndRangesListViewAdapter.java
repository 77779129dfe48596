/*
 * Uses FamilyModel as the header type. Family rows show just the name, while every other row is
 * cast to RangeModel and shows its name and description. getFamilyTitle finds the family that a
 * range row sits under.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvibex.eTool.R;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.RangeModel;

/**
 * Rows of the catalogue's second list: each family of a function as a header row followed by its
 * ranges. Only range rows can be chosen.
 */
public class CatalogFamiliesAndRangesListViewAdapter extends CatalogHeaderListViewAdapter {

	public CatalogFamiliesAndRangesListViewAdapter(Context context) {
		super(context, FamilyModel.class);
	}

	/**
	 * @return the name of the family whose header row comes last at or before position
	 */
	public String getFamilyTitle(int position) {
		// Null when no family row appears at or before the position.
		FamilyModel header = (FamilyModel) getHeaderBefore(position);
		return header == null ? null : header.getName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbstractModel item = items.get(position);
		if (item instanceof FamilyModel) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.catalog_families_listview_row_layout, parent, false);
			}
			((TextView) convertView.findViewById(R.id.itemTextView)).setText(((FamilyModel) item).getName());
		} else {
			// A recycled view here always comes from the range layout, because the base adapter
			// keeps family and range rows in separate view types, so both text views exist.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.catalog_ranges_listview_row_layout, parent, false);
			}
			RangeModel range = (RangeModel) item;
			((TextView) convertView.findViewById(R.id.itemTitleTextView)).setText(range.getName());
			((TextView) convertView.findViewById(R.id.itemDescriptionTextView)).setText(range.getDescription());
		}
		return convertView;
	}
}
