package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvibex.eTool.R;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.RangeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the catalogue's second list: each family of a function as a header row followed by its
 * ranges. Only range rows can be chosen.
 */
public class CatalogFamiliesAndRangesListViewAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<AbstractModel> items = new ArrayList<AbstractModel>();

	public CatalogFamiliesAndRangesListViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<AbstractModel> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * @return the name of the family whose header row comes last at or before position
	 */
	public String getFamilyTitle(int position) {
		for (int i = position; i >= 0; i--) {
			if (items.get(i) instanceof FamilyModel) {
				return ((FamilyModel) items.get(i)).getName();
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
		return items.get(position) instanceof FamilyModel ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return items.get(position) instanceof RangeModel;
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
