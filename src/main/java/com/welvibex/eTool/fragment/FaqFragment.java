/*
 * Drives an FAQ search screen: a submitted query goes to a FaqDataController, whose callback fills
 * a list and a result-count bar, and tapping a row downloads that FAQ's HTML and swaps the search
 * UI for a detail view. The detail view renders the question and answer in a WebView and opens PDF
 * attachments in an external viewer, either directly or through a pop-up list. Two asynchronous
 * paths report back to this fragment: onDataReceived/onErrorReceived for searches and
 * onResultSuccess for a single FAQ download. The views are built once in onCreateView and reused,
 * so the fragment keeps its state in fields, such as the current filter, the shared loading dialog
 * and the views saved for the back button.
 */
package com.welvibex.eTool.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SearchViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorberel.widget.stacklayout.StackLayout;
import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.DataControllerCallback;
import com.welvibex.eTool.controller.FaqDataController;
import com.welvibex.eTool.database.adapter.FaqAdapter;
import com.welvibex.eTool.model.FaqModel;
import com.welvibex.eTool.ui.FaqListAdapter;
import com.welvibex.eTool.ui.HTMLDownloaderResult;
import com.welvibex.eTool.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;

public class FaqFragment extends Fragment implements DataControllerCallback,
		HTMLDownloaderResult {

	private final String LOG_TAG = getClass().getSimpleName();

	private StackLayout faqFragmentLay;

	private ListView listView;

	private StackLayout stackLayout;

	private FaqDataController faqDataController;

	private ProgressBar progressBar;

	private ProgressDialog loadInfo;

	/**
	 * Callback id passed with each search; onDataReceived ignores any callback whose id differs,
	 * so replies to other requests do not touch this list.
	 */
	private final String faqIdRequest = "SEARCH_FAQ_FOR_QUERY";

	private TextView resultCountView;

	private LinearLayout faqResultBar;

	private LinearLayout faqDetails;
	
	private RelativeLayout faqDetailsRL;

	private TextView queryTextView;

	private LinearLayout waitResultContentView;

	private TextView noResultView;

	private Button consultedFAQBtn;

	private View pview;

	private PopupWindow fileRefPopup;

	/**
	 * Type codes for getFileFromURL that choose the subdirectory under the app's external files
	 * directory.
	 */
	private static final int PDF = 1;

	private static final int IMAGE = 2;

	private LinearLayout searchAndTabContainer;

	private View searchView;

	private FaqListAdapter listAdapter;

	/**
	 * Holds the search container's children while the detail view replaces them; the back button
	 * re-adds them at their old indices and then clears the list.
	 */
	private List<View> tmpViewList = new ArrayList<View>();

	private FaqAdapter faqAdapter;

	/**
	 * Last non-empty query, shown in the result label when results arrive.
	 */
	private String currentFilter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(LOG_TAG, "onCreateView() entry");

		faqDataController = new FaqDataController();
		faqAdapter = new FaqAdapter();

		faqFragmentLay = (StackLayout) inflater.inflate(
				R.layout.fragment_with_tab, null, false);

		faqDetails = (LinearLayout) inflater.inflate(R.layout.faq_details,
				null, false);
		faqDetailsRL = (RelativeLayout) faqDetails.findViewById(R.id.faqDetailsRL);
		faqResultBar = (LinearLayout) inflater.inflate(
				R.layout.faq_results_bar, null, false);
		consultedFAQBtn = (Button) faqResultBar
				.findViewById(R.id.consultedFAQBtn);
		resultCountView = (TextView) faqResultBar
				.findViewById(R.id.resultCount);
		queryTextView = (TextView) faqResultBar
				.findViewById(R.id.resultsLabel);

		searchAndTabContainer = (LinearLayout) faqFragmentLay
				.findViewById(R.id.searchAndTabContainer);
		stackLayout = (StackLayout) faqFragmentLay
				.findViewById(R.id.stackLayout);
		waitResultContentView = (LinearLayout) faqFragmentLay
				.findViewById(R.id.fragmentLinearLayoutContent);
		progressBar = (ProgressBar) faqFragmentLay
				.findViewById(R.id.fragmentProgressBarContent);
		noResultView = (TextView) faqFragmentLay
				.findViewById(R.id.fragmentNoContentTextView);
		noResultView.setText(Html.fromHtml(getActivity().getString(
				R.string.faqNoResultsPage)));
		noResultView.setLinkTextColor(Color.BLUE);
		final Pattern pagePattern = Pattern.compile(getActivity().getString(
				R.string.urlMatcher));
		final String pageUrl = getActivity().getString(R.string.urlMatcher);
		// The same string serves as the match pattern and as the scheme prefix that Linkify puts
		// before each match to build the link target.
		Linkify.addLinks(noResultView, pagePattern, pageUrl);

		pview = inflater.inflate(R.layout.popup_center, null, false);

		initSearchBar();
		initList();

		// From here on stackLayout refers to the root layout, so removeStack removes the root's
		// second child, not a child of the inner stack view.
		stackLayout = faqFragmentLay;

		return faqFragmentLay;
	}

	@SuppressWarnings("deprecation")
	private void initSearchBar() {
		searchView = SearchViewCompat.newSearchView(getActivity());

		View mainSearchView = ((SearchView) searchView).getChildAt(0);
		mainSearchView.setBackgroundColor(Color.parseColor(getActivity()
				.getString(R.color.lightGray)));

		// The search plate and submit area are framework views with no public id, so their ids are
		// looked up by name at runtime.
		int searchPlateId = mainSearchView.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = mainSearchView.findViewById(searchPlateId);
		searchPlate.setBackgroundResource(R.drawable.search_field_bd);

		int searchBtnId = mainSearchView.getContext().getResources()
				.getIdentifier("android:id/submit_area", null, null);
		View searchBtn = mainSearchView.findViewById(searchBtnId);
		searchBtn.setBackgroundResource(R.drawable.button_bg);

		if (searchView != null) {
			float searchBarHeightInDp = 45f;
			float scale = getResources().getDisplayMetrics().density;
			// Converts dp to pixels and rounds to nearest; at density 2.0, 45 * 2 + 0.5 = 90.5,
			// which truncates to 90 px.
			int searchBarHeightInPix = (int) (searchBarHeightInDp * scale + 0.5f);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					searchBarHeightInPix);
			searchView.setLayoutParams(lp);

			// Index 0 puts the search bar above everything; the result bar is then put at index 1,
			// directly under it.
			searchAndTabContainer.addView(searchView, 0);

			resultCountView.setText("0 ");
			queryTextView.setText(getActivity().getString(
					R.string.faq_results_label, ""));
			consultedFAQBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((EToolActivity) getActivity()).switchToConsultedFaq();
				}
			});

			searchAndTabContainer.setBackgroundResource(R.drawable.bg_list);
			searchView.setBackgroundColor(Color.WHITE);
			searchAndTabContainer.addView(faqResultBar, 1);
			SearchViewCompat.setSubmitButtonEnabled(searchView, true);

			SearchViewCompat.setOnQueryTextListener(searchView,
					onQueryListener);
			SearchViewCompat.setIconified(searchView, false);
		}
	}

	private SearchViewCompat.OnQueryTextListenerCompat onQueryListener = new SearchViewCompat.OnQueryTextListenerCompat() {
		@Override
		public boolean onQueryTextSubmit(final String newFilter) {
			// A query submitted before the database is ready is not lost: it is retried every 1000
			// ms on the main thread until the database reports ready.
			boolean isReady = EToolApplication.getDBManager().isReady();
			if (isReady) {
				Logger.d(LOG_TAG, "isReady");
				closeKeyboard();
				return doQuery(newFilter);
			} else {
				// The db is not ready yet, try again later
				Handler h = new Handler();
				Runnable r = new Runnable() {
					@Override
					public void run() {
						onQueryTextSubmit(newFilter);
					}
				};

                h.postDelayed(r, 1000);
				// Returning false leaves the submit to the search view while the retry is pending.
				return false;
			}
		}
	};

	protected boolean doQuery(String newFilter) {
		// A null or empty query clears the stacked view instead of searching; either way the
		// submit counts as handled.
		if (newFilter != null && !newFilter.isEmpty()) {
			// refresh list view
			currentFilter = newFilter;
			loadData(newFilter);
		} else {
			// remove the stacked view
			removeStack();
		}

		return true;
	}

	private void removeStack() {
		Logger.d(LOG_TAG, "Remove stack");
		if (stackLayout.getChildCount() > 1) {
			stackLayout.removeViewAt(1);
		}
	}

	protected void loadData(String searchString) {
		Logger.d(LOG_TAG, "LoadData for query: " + searchString);
		showProgressBar();
		// The result comes back asynchronously through onDataReceived or onErrorReceived with
		// faqIdRequest as its id.
		faqDataController.getFaqsForQuery(searchString, faqIdRequest, this);
	}

	private void initList() {
		listView = (ListView) faqFragmentLay
				.findViewById(R.id.fragmentListContent);

		listAdapter = new FaqListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(onRowClickListener);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard();
				return false;
			}
		});
	}

	/**
	 * Hides the soft keyboard only when there is a manager, a focused view and a window token;
	 * otherwise it does nothing.
	 */
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			View focused = getActivity().getCurrentFocus();
			if (focused != null) {
				IBinder token = focused.getWindowToken();
				if (token != null) {
					imm.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(), 0);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * The list area has three states: loading (this method), results (showResult) and no results
	 * (showNoResultTextView), each setting the visibility of the list, the waiting container and
	 * its progress bar and message.
	 */
	private void showProgressBar() {
		Logger.d(LOG_TAG, "show ProgressBar() entry");
		listView.setVisibility(View.GONE);
		waitResultContentView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		noResultView.setVisibility(View.GONE);
	}

	private void showResult() {
		Logger.d(LOG_TAG, "showResult() entry");
		listView.setVisibility(View.VISIBLE);
		waitResultContentView.setVisibility(View.GONE);
	}

	private void showNoResultTextView() {
		Logger.d(LOG_TAG, "showNoResultTextView() entry");
		listView.setVisibility(View.GONE);
		waitResultContentView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		noResultView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDataReceived(String idCallback, Object result,
			Object... params) {
		if (idCallback != null && idCallback.equals(faqIdRequest)) {
			// A null result and an empty list are handled the same way: the no-result message is
			// shown and the count is set to "0 ".
			if (result != null && ((List<FaqModel>) result).size() != 0) {
				listAdapter.setFaqList((List<FaqModel>) result);
				// The count bar shows the list size, for example "3" for three matches, followed
				// by the label filled with the current filter.
				resultCountView.setText(Integer
						.toString(((List<FaqModel>) result).size()));
				queryTextView.setText(" "
						+ getActivity().getString(
								R.string.faq_results_label, currentFilter));
				showResult();
			} else {
				showNoResultTextView();
				resultCountView.setText("0 ");
				queryTextView.setText(getActivity().getString(
						R.string.faq_results_label, currentFilter));
			}
		}
	}

	@Override
	public void onErrorReceived(String idCallback, String error) {
		// A failed search ends like one with no result
		onDataReceived(idCallback, null);
	}

	private AdapterView.OnItemClickListener onRowClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The consulted FAQ fragment is found by a tag made from a resource id's decimal
			// string, and its list is reset before the download starts.
			FaqModel faq = (FaqModel) listAdapter.getItem(position);
			// reset the fragment for consulted docs
            ConsultedFaqFragment fragment = (ConsultedFaqFragment) getFragmentManager()
                    .findFragmentByTag(Integer.toString(R.id.consultedFragmentFaq));
			if (fragment != null) {
				fragment.reInitList();
			}
			findFaqDetails(faq);
		}
	};

	/**
	 * msg is a status marker from the downloader: "TIMEOUT" and "ERROR" show a toast and close the
	 * loader; any other value shows the details and stores the FAQ through faqAdapter. On success
	 * the loader stays until the WebView calls onPageFinished.
	 */
	@Override
	public void onResultSuccess(FaqModel faqModel, String msg) {
		if (msg.equals("TIMEOUT")) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.faqTimeout),
					Toast.LENGTH_SHORT).show();
			hideLoader();
		} else if (msg.equals("ERROR")) {
			Toast.makeText(getActivity(),
					getActivity().getString(R.string.faqError),
					Toast.LENGTH_SHORT).show();
			hideLoader();
		} else {
			showFaqDetails(faqModel);
			faqAdapter.addFaq(faqModel);
		}
	}

	/**
	 * Replaces the search UI with the detail view and installs a back button that restores it.
	 */
	private void showFaqDetails(FaqModel faqModel) {
		// keep the current children of searchAndTabContainer to restore them on back
		for (int i = 0; i < searchAndTabContainer.getChildCount(); i++) {
			View v = searchAndTabContainer.getChildAt(i);
			tmpViewList.add(v);
		}

		searchAndTabContainer.removeAllViews();
		final WebView faqWebView = (WebView) faqDetails
				.findViewById(R.id.faqWebView);
		faqWebView.getSettings().setBuiltInZoomControls(true);

		faqWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {

			}

			public void onPageFinished(WebView view, String url) {
				FaqFragment.this.hideLoader();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links ending in .pdf or .PDF open in an external PDF viewer; the method returns
				// true for every URL, so the WebView itself never navigates away from the FAQ
				// page.
				if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "application/pdf");

					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Logger.w(LOG_TAG, "No application to open the PDF");
					}
				}
				return true;
			}
		});

		final Button backButton = (Button) faqDetails
				.findViewById(R.id.backButton);
		backButton.setText(getActivity().getString(R.string.faqResults));

		TextView faqIdTV = (TextView) faqDetails
				.findViewById(R.id.faqDetailsId);
		Button faqDetailsAttachmentsBtn = (Button) faqDetails
				.findViewById(R.id.attachmentsButton);

		// Set PDF's to the proper views
		faqAdapter.setFaqPDFAttachments(faqModel);

		final List<String> attachments = faqModel.getAttachments();
		if (attachments != null && attachments.size() > 0) {
			faqDetailsAttachmentsBtn.setText(getActivity().getString(
					R.string.faqAttachments, attachments.size()));
			faqDetailsAttachmentsBtn.setVisibility(View.VISIBLE);
			// One attachment opens at once on tap; several open a pop-up list to choose from.
			if (attachments.size() == 1) {
				faqDetailsAttachmentsBtn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String pathToFile = attachments.get(0);
								Logger.d(LOG_TAG, "ATTACHMENT to open: "
										+ pathToFile);

								File file = new File(pathToFile);

								Intent intent = new Intent(
										android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(file),
										"application/pdf");
								// NO_HISTORY keeps the viewer out of the back stack once the user
								// leaves it.
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									Logger.w(LOG_TAG, "No application to open the PDF");
								}
							}
						});
			} else {
				faqDetailsAttachmentsBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								addPopUpWithFiles(attachments);

							}
						});
			}
		} else {
			faqDetailsAttachmentsBtn.setVisibility(View.GONE);
		}

		// The HTML is loaded from a string with an empty base URL, so it is not tied to any server
		// address.
		faqWebView.loadDataWithBaseURL("", loadFaqContent(faqModel),
				"text/html", "utf-8", "");
		faqIdTV.setText(faqModel.getId());

		// faqDetails is the same view each time, so it is re-added rather than rebuilt; its
		// listeners are replaced on each call.
		searchAndTabContainer.addView(faqDetails, 0);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchAndTabContainer.removeAllViews();
				for (int i = 0; i < tmpViewList.size(); i++) {
					View view = tmpViewList.get(i);
					searchAndTabContainer.addView(view, i);
				}
				tmpViewList.clear();
			}
		});
	}

	/**
	 * Builds a complete HTML page with fixed styles; the question and answer are concatenated as
	 * raw markup, so any HTML they contain is rendered, not shown as text.
	 */
	public static String loadFaqContent(FaqModel faqModel) {
		String html = "<html>"
				+ "<head>"
				+ "<title>FAQ Content</title>"
				+ "<style type=\"text/css\">"
				+ "body {color:rgb(0,0,0); font-size:13px; font-family:\"Helvetica\";background:\"transparent\";}"
				+ "a {color:rgb(79,166,0);}"
				+ "#faqQuestion {color:rgb(0,149,48); font-size:18px;}"
				+ "</style></head>"
				+ "<body>"
				+ "<div id=\"faqQuestion\">"
				+ faqModel.getQuestion()
				+ "</div>"
				+ "<div>"
				+ faqModel.getAnswer() + "</div>" + "<div></div>" + "</body>"
				+ "</html>";

		return html;
	}

	private void findFaqDetails(FaqModel faqModel) {
		addLoader();
		// Each download uses a new controller and a new inner HTMLDownloader, which reports back
		// through onResultSuccess on this fragment.
		FaqDataController fdc = new FaqDataController();
		FaqDataController.HTMLDownloader task = fdc.new HTMLDownloader(faqModel);
		task.setHtmlDownloaderResult(this);

		Logger.d(LOG_TAG, "findFaqDetails: looking for HTML for FAQ ID: "
				+ faqModel.getId());
		task.execute(faqModel.getId());
	}

	private void addLoader() {
		// A new dialog is created only when none is showing, so quick repeated taps do not stack
		// dialogs.
		if (loadInfo == null || !loadInfo.isShowing()) {
			loadInfo = ProgressDialog.show(getActivity(), "", getResources()
					.getString(R.string.loading), true);
		}
	}

	public void hideLoader() {
		if (loadInfo != null) {
			if (loadInfo.isShowing()) {
				// dismiss() may throw an IllegalArgumentException when the
				// dialog's window is no longer attached
				try {
					loadInfo.dismiss();
				} catch (IllegalArgumentException e) {

				}
			}
			// Clearing the field lets addLoader create a new dialog next time even if dismiss
			// failed.
			loadInfo = null;
		}
	}

	/**
	 * Downloads the URL into the app's external files directory and returns the target File; a
	 * type other than PDF or IMAGE leaves the subdirectory empty, so the file lands in the
	 * external files directory itself.
	 */
	public File getFileFromURL(String url, int type) {
		String pdfDirPath = "";
		Logger.d(LOG_TAG, "getFileFromURL: url: " + url);
		if (type == PDF) {
			pdfDirPath = (String) TextUtils.concat(
					getActivity().getString(R.string.externalRootDirectory),
					getActivity().getString(R.string.pdfDirectory));
		} else if (type == IMAGE) {
			pdfDirPath = (String) TextUtils.concat(
					getActivity().getString(R.string.externalRootDirectory),
					getActivity().getString(R.string.imageDirectory));
		}

		File pdfDir = new File(getActivity().getExternalFilesDir(null),
				pdfDirPath);
		if (!pdfDir.exists()) {
			pdfDir.mkdirs();
		}

		// The file name is the text after the last "/", URL-decoded, then reduced to its last path
		// element; for example ".../docs/a%2Fb.pdf" gives "a%2Fb.pdf", then "a/b.pdf", then
		// "b.pdf".
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		try {
			fileName = URLDecoder.decode(fileName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		fileName = new File(fileName).getName();

		File pdfFile = new File(pdfDir, fileName);

		try {

			URL pdfUrl = new URL(url);
			URLConnection urlConn = pdfUrl.openConnection();
			// The whole body is read one byte at a time into a growable buffer starting at 5000
			// bytes and written to disk only after the read ends.
			ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			try (InputStream is = urlConn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is)) {
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			}

			// The output file is opened only after the full download succeeded, so a failed read
			// leaves any existing file untouched.
			try (FileOutputStream fos = new FileOutputStream(pdfFile)) {
				fos.write(baf.toByteArray());
				fos.flush();
			}

			return pdfFile;
		} catch (IOException e) {
			Logger.e(LOG_TAG, "getFileFromURL Exception: ", e);
		}

		// Reached only after an IOException; the same File is returned, so callers get a path
		// whose file may be missing or left over from an earlier download.
		return pdfFile;
	}

	private void addPopUpWithFiles(final List<String> filePaths) {
		// Instantiate the pop-up container
		fileRefPopup = new PopupWindow(pview,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		ListView item_container = (ListView) pview
				.findViewById(R.id.item_container);
		// The old adapter is cleared before the new file list is attached to the reused list view.
		item_container.setAdapter(null);

		// A background drawable is needed for a PopupWindow to close on outside touches.
		fileRefPopup.setBackgroundDrawable(new BitmapDrawable());
		View pvu = fileRefPopup.getContentView();
		pvu.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					fileRefPopup.dismiss();

				}
				// Returning false lets the back key event continue after the pop-up is dismissed.
				return false;
			}
		});

		List<String> fileNames = new ArrayList<String>();
		for (int i = 0; i < filePaths.size(); i++) {
			String path = filePaths.get(i);
			// Only the last path segment is shown, but a tap uses the full path at the same index
			// of filePaths, so both lists must keep the same order.
			String fileName = path.substring(path.lastIndexOf("/") + 1,
					path.length());
			fileNames.add(fileName);
		}

		final ArrayAdapter<String> itemAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.file_refs_list_item, R.id.file_name,
				fileNames);
		item_container.setAdapter(itemAdapter);
		item_container
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> view, View childView,
							int position, long id) {
						String pathToFile = filePaths.get(position);
						Logger.d(LOG_TAG, "ATTACHMENT to open: " + pathToFile);

						File file = new File(pathToFile);

						Intent intent = new Intent(
								android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								"application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Logger.w(LOG_TAG, "No application to open the PDF");
						}
					}

				});

		// Anchored to the top right; the y offset in pixels is the detail header's bottom plus its
		// height plus 60, for example 100 + 80 + 60 = 240.
		fileRefPopup.showAtLocation(searchAndTabContainer, Gravity.TOP | Gravity.RIGHT,
				0, faqDetailsRL.getBottom() + faqDetailsRL.getHeight() + 60);
	}

}
