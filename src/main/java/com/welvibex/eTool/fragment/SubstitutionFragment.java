/*
 * Lets the user look up substitutes for a commercial reference and browse their details. Typing
 * more than two characters asks SubstitutionDataController for suggestions once typing pauses.
 * Submitting the query or tapping a suggestion requests the substitution details. Both answers
 * come back through onDataReceived or onErrorReceived, which tell the requests apart by their id
 * string and switch the result area between progress, no-result and detail views. Tapping a
 * product in the details swaps the search container's children for a web page about it, and that
 * view's back button puts them back. onCreateView must run before anything else, because every
 * view field is created there.
 */
package com.welvibex.eTool.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SearchViewCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.DataControllerCallback;
import com.welvibex.eTool.controller.SubstitutionDataController;
import com.welvibex.eTool.model.SubstitutionDetailsModel;
import com.welvibex.eTool.model.SubstitutionProductModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SubstitutionFragment extends Fragment implements
		DataControllerCallback {

	/**
	 * Tag passed to Logger by every log call in this class.
	 */
	private final String LOG_TAG = getClass().getSimpleName();
	private SubstitutionDataController substitutionDataController;
	private StackLayout substitutionFragmentLay;
	private ListView listView;
	private ListView suggestionList;
	private LinearLayout substitutionSuggestionsLay;
	private LinearLayout substitutionSearchInfo;
	private LinearLayout substitutionDisclaimer;
	private LinearLayout searchAndTabContainer;
	private RelativeLayout relativeContainer;
	private ProgressBar progressBar;
	private TextView noResultView;
	private LinearLayout substitutionDetails;
	private ScrollView substitutionDetailsScrollView;
	private LinearLayout waitResultContentView;
	private LinearLayout substitutionProductDetails;
	private ProgressDialog loadInfo;
	/**
	 * Prefix of the callback id for suggestion requests; the current request time is appended to
	 * it when matching answers in onDataReceived.
	 */
	private final String substitutionForQueryIdRequest = "SEARCH_SUBSTITUTION_FOR_QUERY";
	/**
	 * Callback id for detail requests; it is compared as is, with nothing appended.
	 */
	private final String substitutionDetailsForCommercialRefIdRequest = "SEARCH_DETAILS_FOR_COMMERCIAL_REF";
	private LayoutInflater inflater;
	private View searchView;
	private ProgressBar suggestionsProgressBar;
	private StackLayout stackLayout;
	private ArrayAdapter<String> substitutionSuggestionAdapter;
	/**
	 * Time in milliseconds of the latest suggestion request, set in createSuggestionList; only a
	 * suggestion answer whose id ends with this value is handled.
	 */
	private long currentRequestId;
	/**
	 * True only while a tapped suggestion is being written into the search field, so
	 * onQueryTextChange ignores that change.
	 */
	private boolean clickedOnSuggestionItem = false;
	/**
	 * Last details shown by showResult; while it is null, an empty suggestion answer also shows
	 * the no-result view.
	 */
	private SubstitutionDetailsModel globalSubsDetails = null;
	/**
	 * Children of searchAndTabContainer saved while a product page is shown; the back button
	 * re-adds them in order and empties the list.
	 */
	private List<View> tmpViewList = new ArrayList<View>();
	/**
	 * Time of the latest keystroke that can start a suggestion request; the delayed check in
	 * onQueryTextChange compares against it.
	 */
	private long currentRequestTime = 0;

	/**
	 * Keeps the letters, digits, underscores and hyphens of the inserted span and drops any other
	 * character; returning null keeps the typed text as is.
	 */
	InputFilter alphaNumericFilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if (Character.isLetterOrDigit(c) || c == '_' || c == '-') {
					kept.append(c);
				}
			}
			// Returning null accepts the input unchanged; otherwise the filtered text replaces it.
			// For example, typing "AB#1" keeps "AB1".
			return kept.length() == end - start ? null : kept;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		Logger.d(LOG_TAG, "onCreateView() entry");
		this.inflater = inflater;
		// A new controller is made on each view creation, and both kinds of request go through it.
		substitutionDataController =  new SubstitutionDataController();

		substitutionFragmentLay = (StackLayout) inflater.inflate(
				R.layout.fragment_with_tab, null, false);
		
		substitutionSearchInfo = (LinearLayout) inflater.inflate(R.layout.substitution_search_info_button, null, false);
		
		substitutionDisclaimer = (LinearLayout) inflater.inflate(R.layout.substitution_disclaimer, null, false);
		// The info button opens the help dialog; initSearchBar later adds it inside the search
		// view.
		substitutionSearchInfo.findViewById(R.id.substitutionInfoBtn).setOnClickListener(
				new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showHelp(v);
						}
					});

		
		
		substitutionSuggestionsLay = (LinearLayout) inflater.inflate(
				R.layout.substitution_suggestions_list, null, false);

		suggestionList = (ListView) substitutionSuggestionsLay
				.findViewById(R.id.substitutionSuggestionsList);
		suggestionsProgressBar = (ProgressBar) substitutionSuggestionsLay.findViewById(R.id.fragmentProgressBarContent);

		// The adapter set here is replaced by a new one each time suggestions arrive in
		// onDataReceived.
		String[] stringArray = new String[]{"", " ", " "};
		substitutionSuggestionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.substitution_suggestion_item,R.id.itemText, stringArray);
				
		suggestionList.setAdapter(substitutionSuggestionAdapter);
		substitutionSuggestionAdapter.setNotifyOnChange(true);
		substitutionSuggestionsLay.setVisibility(View.GONE);
		suggestionList.setOnItemClickListener(onSubstitutionSuggestionListClickListener);

		searchAndTabContainer = (LinearLayout) substitutionFragmentLay
				.findViewById(R.id.searchAndTabContainer);
		relativeContainer = (RelativeLayout) searchAndTabContainer.findViewById(R.id.relativeContainer);

		stackLayout = (StackLayout) substitutionFragmentLay.findViewById(R.id.stackLayout);
		waitResultContentView = (LinearLayout) substitutionFragmentLay.findViewById(R.id.fragmentLinearLayoutContent);

		substitutionDetails = (LinearLayout) inflater.inflate( R.layout.substitution_details, null, false);
		substitutionDetails.setVisibility(View.GONE);
		substitutionDetailsScrollView = (ScrollView) substitutionDetails.findViewById(R.id.substitutionDetailsScrollView);

		// Details and disclaimer are added after the existing children, so they sit below them in
		// the result area.
		waitResultContentView.addView(substitutionDetails, waitResultContentView.getChildCount());
		waitResultContentView.addView(substitutionDisclaimer, waitResultContentView.getChildCount());
		progressBar = (ProgressBar) substitutionFragmentLay
				.findViewById(R.id.fragmentProgressBarContent);
		noResultView = (TextView) substitutionFragmentLay
				.findViewById(R.id.fragmentNoContentTextView);
		noResultView.setText(getActivity().getString(R.string.substitutionNoResults));
		substitutionProductDetails = (LinearLayout) inflater.inflate(R.layout.faq_details, null, false);
		
		// initList needs substitutionDetailsScrollView and relativeContainer, and initSearchBar
		// needs substitutionSearchInfo and substitutionSuggestionsLay, so both calls must come
		// after the inflation above.
		initList();
		initSearchBar();
		// The screen starts with the no-result text and the disclaimer shown.
		showNoResultTextView();
		// From here stackLayout refers to the root layout, so removeStack removes the root's
		// second child.
		stackLayout = substitutionFragmentLay;

		return substitutionFragmentLay;
	}

	@SuppressWarnings("deprecation")
	private void initSearchBar() {

		searchView = SearchViewCompat.newSearchView(getActivity());
		View mainSearchView = ((SearchView) searchView).getChildAt(0);
		mainSearchView.setBackgroundColor(Color.parseColor(getActivity().getString(R.color.lightGray)));
		// The search plate and submit area belong to the platform's internal layout, so they are
		// looked up by name at run time.
		int searchPlateId = mainSearchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
		View searchPlate = mainSearchView.findViewById(searchPlateId);
		searchPlate.setBackgroundResource(R.drawable.search_field_bd);
		int searchBtnId = mainSearchView.getContext().getResources().getIdentifier("android:id/submit_area", null,null);
		View searchBtn = mainSearchView.findViewById(searchBtnId);
		searchBtn.setBackgroundResource(R.drawable.button_bg);
		((ViewGroup) mainSearchView).addView(substitutionSearchInfo);
		
		if (searchView != null) { 
			// Converts 45dp to pixels with rounding: at density 2.0 it is 90 + 0.5, truncated to
			// 90; at density 1.5 it is 67.5 + 0.5 = 68.
			float dp = 45f;
	        float fpixels = getResources().getDisplayMetrics().density * dp;
	        int pixels = (int) (fpixels + 0.5f);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pixels);
			searchView.setLayoutParams(lp);
			// Index 0 puts the search bar above the container's other children.
			searchAndTabContainer.addView(searchView,0);
			searchAndTabContainer.setBackgroundResource(R.drawable.bg_list);
			searchView.setBackgroundColor(Color.WHITE);

			
			// The suggestion panel goes at index 1 of relativeContainer, so it is drawn over the
			// view at index 0.
			relativeContainer.addView(substitutionSuggestionsLay,1);
			
			SearchViewCompat.setSubmitButtonEnabled(searchView, true);
			SearchViewCompat.setOnQueryTextListener(searchView, onQueryListener);
			// Not iconified, so the field is open at once instead of showing only the search icon.
			SearchViewCompat.setIconified(searchView, false);

			int id = searchView.getContext().getResources()
					.getIdentifier("android:id/search_src_text", null, null);
			EditText editText = (EditText) searchView.findViewById(id);
			// Only letters, digits, '_' and '-' can reach the query.
			editText.setFilters(new InputFilter[] { alphaNumericFilter });
		}

	}
	
	@SuppressLint("DefaultLocale")
	private void createSuggestionList(String newText){
		// The panel shows its spinner until onDataReceived gets the answer for this request id.
		substitutionSuggestionsLay.setVisibility(View.VISIBLE);
		showSuggestionsProgressBar();
		// The timestamp is both the request id and the value onDataReceived matches against, so an
		// answer to an older request matches neither branch there and is ignored.
		currentRequestId = Calendar.getInstance().getTimeInMillis();
		// The query is upper-cased before it is sent.
		substitutionDataController.getSubstitutionSuggestionsForQuery(newText.toUpperCase(), substitutionForQueryIdRequest, this, currentRequestId);
	}

	private void getSubstitutionDetails(String commercialRef) {
		// Uses a fixed callback id, so onDataReceived handles every detail answer it receives.
		substitutionDataController.getSubstitutionDetailsForCommercialRef(commercialRef, substitutionDetailsForCommercialRefIdRequest, this);
		
	}
	
	private SearchViewCompat.OnQueryTextListenerCompat onQueryListener = new SearchViewCompat.OnQueryTextListenerCompat() {
		
		@Override
		public boolean onQueryTextSubmit(final String newFilter) {
			boolean doQuery;
			// Queries run only once the application's database manager reports ready.
			if (EToolApplication.getDBManager().isReady()) {
				Logger.d(LOG_TAG, "isReady");
				closeKeyboard();
				doQuery = doQuery(newFilter);
			} else {
				// Database not ready yet: the submit is tried again after one second, and false
				// is returned so this submit is not reported as handled.
				Handler handler = new Handler();
				Runnable delayed = new Runnable() {

					@Override
					public void run() {
						// The same listener runs again, so it keeps retrying each second until the
						// database is ready.
						onQueryTextSubmit(newFilter);
					};

				};
				handler.postDelayed(delayed, 1000);
				doQuery = false;
			}
			return doQuery;
		}

		@Override
		public boolean onQueryTextChange(final String newText) {
			// Skips the text change caused by writing a tapped suggestion into the field.
			if(! clickedOnSuggestionItem){
				if(newText != null && newText.length() > 2){ 
					// Each keystroke moves this time forward; a run posted earlier starts a
					// request only if no keystroke came in the last 400 ms. Keys at 0 and 300 ms:
					// the run at 500 ms sees 300 > 100 and does nothing, while the run at 800 ms
					// sees 300 <= 400 and requests.
					currentRequestTime = System.currentTimeMillis();
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							// only request suggestions once typing has paused
							if(currentRequestTime <= (System.currentTimeMillis() - 400)){
								createSuggestionList(newText); 
							}
						}
					};
					handler.postDelayed(runnable, 500);	 
				} else {
					// Two characters or fewer, or null text, just hide the suggestion panel.
					substitutionSuggestionsLay.setVisibility(View.GONE);
				}
			}
			// False leaves the platform's default handling of the text change in place.
			return false;
		}
	};
	
	protected boolean doQuery(String newFilter) {
		// An empty or null query removes the stacked view instead of searching.
		if (newFilter != null && !newFilter.isEmpty()) {
			loadData(newFilter);
		} else {
			removeStack();
		}
		return true;
	}
	
	private void removeStack() {
		Logger.d(LOG_TAG, "Remove stack");
		// Index 0 is kept; only the second child is removed, and only when there is one.
		if (stackLayout.getChildCount() > 1) {
			stackLayout.removeViewAt(1);
		}
	}
	
	protected void loadData(String searchString) {
		Logger.d(LOG_TAG, "LoadData for query: " + searchString);
		// The spinner stays until onDataReceived shows the result or the no-result text.
		showProgressBar();
		getSubstitutionDetails(searchString);
	}

	private AdapterView.OnItemClickListener onSubstitutionSuggestionListClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemId) {
			clickedOnSuggestionItem = true;
			substitutionSuggestionsLay.setVisibility(View.GONE);
			showNoResultTextView();
			// Passing true submits the query, so onQueryTextSubmit loads the details of the tapped
			// item.
			SearchViewCompat.setQuery(searchView, ((TextView)view.findViewById(R.id.itemText)).getText(), true);
			// Cleared right after setQuery so later typing asks for suggestions again.
			clickedOnSuggestionItem = false;
		}
	};

	private void initList() {
		listView = (ListView) substitutionFragmentLay
				.findViewById(R.id.fragmentListContent);
		listView.setVisibility(View.GONE);
		// Touching the details or the container hides suggestions and the keyboard; returning
		// false lets the touch still scroll or reach children.
		substitutionDetailsScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.d(LOG_TAG, "waitResultContentView  OnTouchListener called");
				hideSuggestions();
				closeKeyboard();
				return false;
			}
		});
		
		relativeContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.d(LOG_TAG, "waitResultContentView  OnTouchListener called");
				hideSuggestions();
				closeKeyboard();
				return false;
			}
		});
		
	}

	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Each step can be null when no view has focus or the view is not attached, and then
		// nothing is hidden.
		if (imm != null) {
			View focused = getActivity().getCurrentFocus();
			if (focused != null) {
				IBinder windowToken = focused.getWindowToken();
				if (windowToken != null) {
					imm.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(), 0);
				}
			}
		}
	}
	
	private void hideSuggestions(){
		Logger.d(LOG_TAG, "hideSuggestions called");
		substitutionSuggestionsLay.setVisibility(View.GONE);
	}

	public void showHelp(View v){
		
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle(getActivity().getResources().getString(R.string.substitutionHelp));
		alertDialog.setMessage(getActivity().getResources().getString(R.string.substitutionInfo));	 
		// The button listener is empty; a positive button closes the dialog by default.
		alertDialog.setButton(
				AlertDialog.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.closeNotifBtn),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setIcon(R.drawable.icon_info_default);
		alertDialog.show();
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Shows only the spinner in the result area while details load.
	 */
	private void showProgressBar() {
		Logger.d(LOG_TAG, "show ProgressBar() entry");
		waitResultContentView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
		substitutionDisclaimer.setVisibility(View.GONE);
		substitutionDetails.setVisibility(View.GONE);
	}
	
	private void showSuggestionsProgressBar() {
		Logger.d(LOG_TAG, "show showSuggestionsProgressBar() entry");
		suggestionList.setVisibility(View.GONE);
		suggestionsProgressBar.setVisibility(View.VISIBLE);
	}

	private void showResult(SubstitutionDetailsModel details){
		
		Logger.d(LOG_TAG, "showResult() entry");
		TextView substitutionReason;
		TextView substitutionDate;
		LinearLayout substitutionComments;
		TextView substitutionCommentsTextView;
		
		// Hides the spinner, no-result text and disclaimer before filling in the details.
		noResultView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		substitutionDisclaimer.setVisibility(View.GONE);

		
		waitResultContentView.setVisibility(View.VISIBLE);
		
		substitutionReason = (TextView) substitutionDetails.findViewById(R.id.substitutionReason);
		substitutionDate = (TextView) substitutionDetails.findViewById(R.id.substitutionDate);
		
		substitutionReason.setText(details.getReason());
		// The date is shown in its toString form.
		substitutionDate.setText(details.getSubstitutionDate().toString());
		
		LinearLayout substitutionList = (LinearLayout) substitutionDetails.findViewById(R.id.substitutionList);
		// Clears items from any earlier result so they don't pile up.
		substitutionList.removeAllViews();
		
		LinearLayout productItem; 
		final int productCount = details.getSubstitutionProductModelList().size();
		// Counts down to place a separator only between products: with 3 products it gives item,
		// plus, item, plus, item.
		int howManyLeft = productCount;
		
		for(int i = 0; i < productCount; i++){

			productItem = (LinearLayout) inflater.inflate(R.layout.substitution_list_item, null, false);
			
			TextView productDetailsTextView = (TextView) productItem.findViewById(R.id.quantityTextView);
			final SubstitutionProductModel productModel = details.getSubstitutionProductModelList().get(i);
			
			productDetailsTextView.setText(getActivity().getString(R.string.substitutionQuantity, productModel.getCommRef(),productModel.getQuantity()));
			
			productItem.setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Each item captures its own model, so a tap opens that product's
							// page.
							findSubstitutionProductDetails(productModel);
						}
					});
			
			substitutionList.addView(productItem);
			
			// separator between consecutive products
			if(--howManyLeft > 0){
				LinearLayout plus = (LinearLayout) inflater.inflate(R.layout.substitution_plus, null, false);
				substitutionList.addView(plus);
			} 
		}
		
		// The comments block is added after the last product, and only when the comments are
		// non-empty.
		if(details.getComments() != null && details.getComments().length() > 0){
			substitutionComments = (LinearLayout) inflater.inflate(R.layout.substitution_coments, null, false);
			substitutionCommentsTextView = (TextView) substitutionComments.findViewById(R.id.substitutionComments);
			substitutionCommentsTextView.setText(details.getComments());
			substitutionList.addView(substitutionComments);
		}

		
		substitutionDetails.setVisibility(View.VISIBLE);
		// Recorded so a later empty suggestion answer leaves these details on screen.
		globalSubsDetails = details;
	}
	
	private void showSuggestions() {
		suggestionList.setVisibility(View.VISIBLE);
		suggestionsProgressBar.setVisibility(View.GONE);
	}

	private void showNoResultTextView() {
		Logger.d(LOG_TAG, "showNoResultTextView() entry");
		waitResultContentView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
    	noResultView.setVisibility(View.VISIBLE);
    	substitutionDisclaimer.setVisibility(View.VISIBLE);
    	substitutionDetails.setVisibility(View.GONE);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String idCallback, Object result, Object... params) {

		// A suggestion answer counts only if its id ends with the current request time.
		if(idCallback != null && idCallback.equals(substitutionForQueryIdRequest + currentRequestId)){
			
			if((result != null) && ((List<String>)result).size() > 0){	
				// Sorts the result list in place before showing it.
				Collections.sort(((List<String>)result));
				// A new adapter is built around the result list for each answer.
				substitutionSuggestionAdapter = new ArrayAdapter<String>(getActivity(), R.layout.substitution_suggestion_item,R.id.itemText, (List<String>) result);
				suggestionList.setAdapter(substitutionSuggestionAdapter);
				showSuggestions();	
			} else {
				if(globalSubsDetails == null){
					showNoResultTextView();
				}
				// Hides the spinner first, then the whole panel.
				suggestionsProgressBar.setVisibility(View.GONE);
				hideSuggestions();
			}
			
		} else if(idCallback != null && idCallback.equals(substitutionDetailsForCommercialRefIdRequest)){
			
			// Details with an empty product list are treated like no result.
			if((result != null) && ((SubstitutionDetailsModel) result).getSubstitutionProductModelList().size() > 0){
				showResult((SubstitutionDetailsModel) result);
			} else {
				showNoResultTextView();
				suggestionsProgressBar.setVisibility(View.GONE);
				hideSuggestions();
			}
		}

	}

	@Override
	public void onErrorReceived(String idCallback, String error) {
		// A failed request ends like one with no result
		onDataReceived(idCallback, null);
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void findSubstitutionProductDetails(final SubstitutionProductModel model) {
		Logger.d(LOG_TAG, "findFaqDetails");
		
		// keep the current views so the back button can restore them
		for(int i =0;i < searchAndTabContainer.getChildCount();i++){
			View view = searchAndTabContainer.getChildAt(i);
			tmpViewList.add(view);
		}
		searchAndTabContainer.removeAllViews();
	
		WebView substitutionWebView = (WebView) substitutionProductDetails.findViewById(R.id.faqWebView);
		
		String productURLPrefix=getActivity().getString(R.string.urlPrefixProduct);
		// The URL is the product prefix string followed by the suffix filled with the product's
		// commercial reference and scope id.
		String productUrlSuffix=getActivity().getString(R.string.urlSuffixSubstProduct,model.getCommRef(),model.getScopeId());
		String URL = productURLPrefix+productUrlSuffix;		
		Logger.d(LOG_TAG, "URL: " + URL);
			
		substitutionWebView.setWebViewClient(new WebViewClient() {
			
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	return super.shouldOverrideUrlLoading(view, url);
            }
            
            @Override
            public void onLoadResource(WebView view, String url) {
            	// Called for each resource; the dialog is created only when none is showing, so
            	// there is at most one.
            	addLoader();
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
            	hideLoader();
			}
		});
		
	
		substitutionWebView.getSettings().setBuiltInZoomControls(true);
		substitutionWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		substitutionWebView.getSettings().setJavaScriptEnabled(true);
		Button backButton = (Button) substitutionProductDetails.findViewById(R.id.backButton);
		
		final TextView substitutionCommRefTV = (TextView) substitutionProductDetails.findViewById(R.id.faqDetailsId);
		substitutionWebView.loadUrl(URL);
		substitutionCommRefTV.setText(model.getCommRef());
		// The details view replaces the removed children as the container's only child.
		searchAndTabContainer.addView(substitutionProductDetails, 0);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drops the details view, then re-adds the saved children at their old indexes.
				searchAndTabContainer.removeAllViews();
				for(int i = 0;i < tmpViewList.size();i++){
					View view = tmpViewList.get(i);
					searchAndTabContainer.addView(view, i);
				}
				tmpViewList.clear();
			}
		});
	}
	
	private void addLoader() {
		if (loadInfo == null || !loadInfo.isShowing()) {
			// Indeterminate dialog with an empty title; it is kept so hideLoader can dismiss it.
			loadInfo = ProgressDialog
					.show(getActivity(),
							"",
							getResources().getString(
									R.string.substitutionLoading), true);
		}
	}

	public void hideLoader() {
		if (loadInfo != null) {
			if (loadInfo.isShowing()) {
				// An IllegalArgumentException from dismiss is caught and ignored, so hiding never
				// throws.
				try {
					loadInfo.dismiss();
				} catch (IllegalArgumentException e) {
				}
			}
			// Cleared even if dismiss failed, so the next addLoader makes a new dialog.
			loadInfo = null;
		}
	}
}
