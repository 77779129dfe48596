/*
 * Uses BusinessModel as the header type, so the base adapter groups and disables business rows and
 * treats every other row as a function. getView picks the row layout from the item's class and
 * fills one text view with the name.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvibex.eTool.R;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.FunctionModel;

/**
 * Rows of the catalogue's first list: each business as a header row followed by its functions.
 * Only function rows can be chosen.
 */
public class CatalogBusinessAndFunctionsListViewAdapter extends CatalogHeaderListViewAdapter {

	public CatalogBusinessAndFunctionsListViewAdapter(Context context) {
		super(context, BusinessModel.class);
	}

	/**
	 * @return the name of the business whose header row comes last at or before position
	 */
	public String getBusinessTitleForThisFunction(int position) {
		// Null when no business row appears at or before the position, for example when a function
		// row comes first.
		BusinessModel header = (BusinessModel) getHeaderBefore(position);
		return header == null ? null : header.getName();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbstractModel item = items.get(position);
		if (convertView == null) {
			// A recycled view matches the item's layout because the base adapter gives headers and
			// other rows separate view types.
			convertView = inflater.inflate(item instanceof BusinessModel ? R.layout.catalog_business_listview_row_layout
					: R.layout.catalog_functions_listview_row_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.itemTextView)).setText(item instanceof BusinessModel
				? ((BusinessModel) item).getName() : ((FunctionModel) item).getName());
		return convertView;
	}
}
