package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvibex.eTool.R;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.FunctionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the catalogue's first list: each business as a header row followed by its functions.
 * Only function rows can be chosen.
 */
public class CatalogBusinessAndFunctionsListViewAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<AbstractModel> items = new ArrayList<AbstractModel>();

	public CatalogBusinessAndFunctionsListViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<AbstractModel> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * @return the name of the business whose header row comes last at or before position
	 */
	public String getBusinessTitleForThisFunction(int position) {
		for (int i = position; i >= 0; i--) {
			if (items.get(i) instanceof BusinessModel) {
				return ((BusinessModel) items.get(i)).getName();
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public AbstractModel getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position) instanceof BusinessModel ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return items.get(position) instanceof FunctionModel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbstractModel item = items.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(item instanceof BusinessModel ? R.layout.catalog_business_listview_row_layout
					: R.layout.catalog_functions_listview_row_layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.itemTextView)).setText(item instanceof BusinessModel
				? ((BusinessModel) item).getName() : ((FunctionModel) item).getName());
		return convertView;
	}
}
