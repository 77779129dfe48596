/*
 * Supplies FAQ rows to a list, building a fresh FaqItemView for each position. In edit mode each
 * row's trash button toggles that row's confirm button, and the confirm button deletes the FAQ
 * through the fragment's adapter and rebuilds the list. Edit mode therefore needs the two-argument
 * constructor, since both handlers reach the fragment. Which row shows its confirm button is kept
 * both in the visible child views and in each FaqModel's selected flag. The reload flag is only
 * stored and read back here.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welvibex.eTool.R;
import com.welvibex.eTool.fragment.ConsultedFaqFragment;
import com.welvibex.eTool.model.FaqModel;
import com.welvibex.eTool.util.Logger;

import java.util.List;

public class FaqListAdapter extends BaseAdapter {
	private final String LOG_TAG = getClass().getSimpleName();
	private List<FaqModel> faqList; 
    private boolean needReloadData;
    private boolean isEdit = false;
    Context context;
	private ConsultedFaqFragment consultedFaqFragment;
    
    public FaqListAdapter(Context context){
    	this.context = context;
	}
    public FaqListAdapter(Context context, ConsultedFaqFragment consultedFaqFragment){
    	this.context = context;
    	this.consultedFaqFragment = consultedFaqFragment;
	}
	public void setFaqList(List<FaqModel> faqList) {
		Logger.d(LOG_TAG, "FAQ ADAPTER NEW DATA");
		this.faqList = faqList;
        notifyDataSetChanged();
	}
	public void setFaqList(List<FaqModel> faqList, boolean isEdit) {
		Logger.d(LOG_TAG, "FAQ ADAPTER NEW DATA, isEdit: " + isEdit);
		this.faqList = faqList;
		this.isEdit = isEdit;
        notifyDataSetChanged();
	}

	public boolean needReloadData() {
		return needReloadData;
	}

	public void setNeedReload(boolean needReloadData) {
		this.needReloadData =  needReloadData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before data arrives.
		return faqList == null ? 0 : faqList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null, and getView then returns a row with no data
		// set.
		return ( faqList != null && faqList.size() > position) ? faqList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Logger.i(LOG_TAG, "getView for FAQ "+position + "isEdit: " + isEdit);
		final FaqModel data = (FaqModel) getItem(position);
		// A new row is inflated on every call and convertView is ignored, so listeners never carry
		// over from another position.
		final View result = new FaqItemView(context);
		if(data!=null){
			((FaqItemView)result).setData(data, isEdit);
			if(isEdit){
				((FaqItemView)result).getDeleteBtn().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only one delete confirmation is shown at a time
						if(((FaqItemView)result).getDeleteConfirmBtn().getVisibility() == View.GONE ){
							// Hides the confirm button in every child currently attached to the
							// fragment's list.
							for(int i=0; i< consultedFaqFragment.getConsultedFaqList().getChildCount();i++){
								consultedFaqFragment.getConsultedFaqList().getChildAt(i).
									findViewById(R.id.confirmDeleteBtn).setVisibility(View.GONE);
							}
							// Kept in the models too, for rows built again when scrolled back.
							for (FaqModel faq : faqList) {
								faq.setCurrentlySelected(false);
							}
							data.setCurrentlySelected(true);
							((FaqItemView)result).getDeleteConfirmBtn().setVisibility(View.VISIBLE);
						}else{
							((FaqItemView)result).getDeleteConfirmBtn().setVisibility(View.GONE);
							data.setCurrentlySelected(false);
						}
						
					}
				});
				((FaqItemView)result).getDeleteConfirmBtn().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deletes through the fragment's current adapter, then reInitList rebuilds
						// the list in the same edit mode.
						consultedFaqFragment.getFaqAdapter().deleteFaq(data);
						consultedFaqFragment.reInitList(isEdit);
					}
				});
				// Applies the stored selection so a newly built row matches the one whose confirm
				// button was open.
				if(data.isCurrentlySelected()){
					((FaqItemView)result).getDeleteConfirmBtn().setVisibility(View.VISIBLE);
				}else{
					((FaqItemView)result).getDeleteConfirmBtn().setVisibility(View.GONE);
				}
			}
		}
		return result;
	}
	public boolean isEdit() {
		return isEdit;
	}
	/**
	 * Unlike setFaqList, this does not call notifyDataSetChanged, so visible rows keep their mode
	 * until redrawn.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

}
