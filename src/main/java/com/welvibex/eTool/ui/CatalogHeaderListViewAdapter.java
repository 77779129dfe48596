/*
 * Base adapter over one flat list that mixes header rows with the rows under them. headerType
 * tells them apart through isInstance, so subclasses of that type count as headers too. From that
 * one test it supplies counts, view types and enabled flags, while subclasses build the views.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.welvibex.eTool.model.AbstractModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a catalogue list: header rows of one model type, each followed by the models under it.
 * Only the rows under a header can be chosen.
 */
abstract class CatalogHeaderListViewAdapter extends BaseAdapter {

	protected final LayoutInflater inflater;
	/**
	 * setItems stores the caller's list itself, not a copy.
	 */
	protected List<AbstractModel> items = new ArrayList<AbstractModel>();
	private final Class<? extends AbstractModel> headerType;

	CatalogHeaderListViewAdapter(Context context, Class<? extends AbstractModel> headerType) {
		inflater = LayoutInflater.from(context);
		this.headerType = headerType;
	}

	public void setItems(List<AbstractModel> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * @return the header row that comes last at or before position, or null
	 */
	protected AbstractModel getHeaderBefore(int position) {
		// Scans back from the position itself, which must be within the list; for example, with
		// rows [B1, F1, F2, B2, F3], position 2 gives B1 and position 3 gives B2.
		for (int i = position; i >= 0; i--) {
			if (headerType.isInstance(items.get(i))) {
				return items.get(i);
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
		return headerType.isInstance(items.get(position)) ? 0 : 1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False tells the list that some rows, the headers, are disabled, so it consults isEnabled
		// for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !headerType.isInstance(items.get(position));
	}
}
