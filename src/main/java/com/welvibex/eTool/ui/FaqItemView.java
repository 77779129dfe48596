/*
 * Builds one FAQ list row by inflating faq_item_lay into this RelativeLayout and caching its
 * title, id, subtitle and two delete buttons. Callers fill the row through setData and fetch the
 * buttons through the getters to attach their own click handlers, because the view itself attaches
 * none. The two-argument setData also turns HTML entities in the excerpt back into characters and
 * shows or hides the trash button.
 */
package com.welvibex.eTool.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvibex.eTool.R;
import com.welvibex.eTool.model.FaqModel;
import com.welvibex.eTool.util.Logger;

public class FaqItemView extends RelativeLayout{
	public final String LOG_TAG = getClass().getSimpleName();

	private TextView title, idView, subTitle;
	private Button deleteBtn, deleteConfirmBtn;
	private FaqModel faqModel;
	
	public FaqItemView(Context context){
		super(context);
		Logger.d(LOG_TAG, "ProductItemView()");
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true attaches the inflated layout to this view, so the findViewById calls below
		// search it.
		mInflater.inflate(R.layout.faq_item_lay, this, true);
		title = (TextView)findViewById(R.id.faqTitle);
		idView = (TextView)findViewById(R.id.faqId);
		subTitle = (TextView)findViewById(R.id.faqSubTitle);
		deleteBtn = (Button)findViewById(R.id.trashBtn);
		deleteConfirmBtn = (Button)findViewById(R.id.confirmDeleteBtn);
	}
	/**
	 * Shows the excerpt exactly as stored and leaves both delete buttons' visibility unchanged.
	 */
	public void setData(FaqModel faq){
		this.faqModel = faq;
		title.setText(faqModel.getTitle());
		idView.setText(faqModel.getId());
		subTitle.setText(faqModel.getExcerpt());
	}
	public void setData(FaqModel faq, boolean isEdit){
		this.faqModel = faq;
		title.setText(faqModel.getTitle());
		idView.setText(faqModel.getId());
		// Unescape the HTML entities left in the excerpt
		subTitle.setText(faqModel.getExcerpt().replace("&gt;", ">")
				.replace("&lt;", "<")
				.replace("&quot;", "\"")
				);
		// The confirm button is left alone here; the adapter sets it from the model's selected
		// flag.
		if(isEdit){
			deleteBtn.setVisibility(View.VISIBLE);
		}else{
			deleteBtn.setVisibility(View.GONE);
		}
	}
	
	public void showHeader(boolean showValue){
		title.setVisibility(showValue?View.VISIBLE:View.GONE);
	}
	public Button getDeleteBtn() {
		return deleteBtn;
	}
	public Button getDeleteConfirmBtn() {
		return deleteConfirmBtn;
	}

}
