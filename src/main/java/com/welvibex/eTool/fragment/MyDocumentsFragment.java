/*
 * Lists documents from refreshData's background query, filtered into shownDocuments by updateList
 * according to docTypeFilter and showPending, and drawn by DocumentsAdapter. Every change of
 * filter, pending toggle or data goes through updateList, which also sets the pending bar's
 * visibility, colour and counted title. A document change reported by the controller triggers
 * refreshData on the UI thread. The connectivity listener, registered from onStart to onStop,
 * enables Download all only while connected.
 */
package com.welvibex.eTool.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.broadcastReceivers.ConnectivityListener;
import com.welvibex.eTool.broadcastReceivers.InternetConnectionReceiver;
import com.welvibex.eTool.controller.DataControllerCallback;
import com.welvibex.eTool.controller.DataDocumentController;
import com.welvibex.eTool.controller.DocumentsAndProductsViewController;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocTypeModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.DocumentModel.DownloadState;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * My documents: the downloaded, downloading and pending documents, optionally of one doc type.
 * Pending ones show only while the pending bar is toggled on. A tapped document opens when
 * downloaded and is fetched when pending; in Modify mode it is removed instead: its file deleted and
 * its state set back to not downloaded.
 */
public class MyDocumentsFragment extends Fragment implements DataControllerCallback, DataBaseModificationListener,
		ConnectivityListener {
	private final String LOG_TAG = getClass().getSimpleName();
	private static final String ID_MY_DOCUMENTS = "myDocuments";

	/**
	 * Every document the last query returned; the whole list is replaced on each answer.
	 */
	private List<DocumentModel> documents = new ArrayList<DocumentModel>();
	/**
	 * What the list shows, rebuilt in place by updateList; list positions index into it, so it
	 * changes only together with notifyDataSetChanged.
	 */
	private final List<DocumentModel> shownDocuments = new ArrayList<DocumentModel>();
	/** Id of the doc type shown, null for every type. */
	private String docTypeFilter;
	/**
	 * Off by default, so pending documents are counted but hidden until the bar is tapped.
	 */
	private boolean showPending;
	/**
	 * Toggled by the modify button; while it is on, a tap removes the document instead of opening
	 * it.
	 */
	private boolean modifyMode;

	private Button modifyButton;
	private Button downloadAllButton;
	private View pendingLayout;
	private TextView pendingTitle;
	private DocumentsAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_docs, container, false);
		modifyButton = (Button) view.findViewById(R.id.my_docs_modify_button);
		downloadAllButton = (Button) view.findViewById(R.id.my_documents_download_all_button);
		pendingLayout = view.findViewById(R.id.my_documents_download_state_filter_layout);
		pendingTitle = (TextView) view.findViewById(R.id.my_documents_download_state_filter_title);
		ListView listView = (ListView) view.findViewById(R.id.my_docs_list_view);
		adapter = new DocumentsAdapter();
		listView.setAdapter(adapter);

		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's label switches between the finish and modify strings to match the
				// mode.
				modifyMode = !modifyMode;
				modifyButton.setText(modifyMode ? R.string.myDocsFinishButton : R.string.myDocsModifyButton);
			}
		});
		view.findViewById(R.id.my_docs_filter_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
		});
		pendingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the filter and rebuilds the list; the bar's colour and title follow in
				// updateList.
				showPending = !showPending;
				updateList();
			}
		});
		downloadAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks all loaded documents, not just the shown ones, so pending documents hidden
				// by the doc-type filter or the pending toggle are downloaded too.
				for (DocumentModel document : documents) {
					if (document.getStatus() == DownloadState.DOWNLOAD_PENDING) {
						EToolApplication.getDocumentDownloader().downloadDocument(document);
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Positions map onto shownDocuments, the list the adapter draws.
				onDocumentClick(shownDocuments.get(position));
			}
		});

		getDocumentController().registerListener(this);
		// The list stays empty until the query answers through onDataReceived.
		refreshData();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reading the current state right after registering sets the button without waiting for
		// the next connectivity change.
		InternetConnectionReceiver.registerConnectivityListener(this);
		onConnectionStateChanged(InternetConnectionReceiver.getCurrentNetworkInfo());
	}

	@Override
	public void onStop() {
		super.onStop();
		InternetConnectionReceiver.unRegisterConnectivityListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getDocumentController().unregisterListener(this);
	}

	public void refreshData() {
		Logger.d(LOG_TAG, "refreshData()");
		getDocumentController().getDownloadedOrDownloadingDocumentsInBackground(ID_MY_DOCUMENTS, this);
	}

	/**
	 * Download all works only while connected.
	 */
	@Override
	public void onConnectionStateChanged(NetworkInfo networkInfo) {
		// A null NetworkInfo counts as not connected.
		downloadAllButton.setEnabled(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String idCallback, Object result, Object... params) {
		// Answers that arrive after the fragment has left its activity are dropped, since
		// updateList needs resources.
		if (ID_MY_DOCUMENTS.equals(idCallback) && getActivity() != null) {
			documents = (List<DocumentModel>) result;
			updateList();
		}
	}

	@Override
	public void onErrorReceived(String idCallback, String error) {
		Logger.w(LOG_TAG, "onErrorReceived: " + idCallback + " " + error);
	}

	/**
	 * Arrives on the worker thread that saved the document.
	 */
	@Override
	public void onDocumentModification(DocumentModel document) {
		// Null once detached, and the change is then ignored.
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshData();
				}
			});
		}
	}

	@Override
	public void onBusinessModification(Map<String, BusinessModel> businesses) {
	}

	@Override
	public void onFamilyModification() {
	}

	@Override
	public void onRangeModification(RangeModel range) {
	}

	private void onDocumentClick(DocumentModel document) {
		if (modifyMode) {
			// Deletes the local file if there is one, then resets the state and saves it in the
			// background; the list itself is not changed here.
			File file = EToolApplication.getDocumentDownloader().getDownloadedDocument(document);
			if (file != null) {
				file.delete();
			}
			document.setStatus(DownloadState.NOT_DOWNLOADED);
			getDocumentController().updateDownloadDocumentDataInBackground(document);
		} else {
			// Outside Modify mode the shared controller decides whether to open or fetch the
			// document.
			DocumentsAndProductsViewController.onDocumentClick(getActivity(), document);
		}
	}

	private void updateList() {
		shownDocuments.clear();
		// Counts the pending documents that pass the doc-type filter, shown or not, so the bar's
		// title gives the number it would reveal or hide.
		int pending = 0;
		for (DocumentModel document : documents) {
			// The doc-type filter applies first, so pending documents of other types are neither
			// shown nor counted.
			if (docTypeFilter != null && !hasDocType(document, docTypeFilter)) {
				continue;
			}
			if (document.getStatus() == DownloadState.DOWNLOAD_PENDING) {
				pending++;
				if (!showPending) {
					continue;
				}
			}
			shownDocuments.add(document);
		}
		// The bar appears only when at least one document is pending; with zero it is gone even
		// while showPending is on.
		pendingLayout.setVisibility(pending > 0 ? View.VISIBLE : View.GONE);
		pendingLayout.setBackgroundColor(getResources().getColor(
				showPending ? R.color.myDocsFilterByDownloadStateSelected : R.color.myDocsFilterByDownloadState));
		int title;
		// Showing pending documents picks a hide title and hiding them picks a show title,
		// singular for exactly one and plural otherwise, zero included; e.g. 3 pending with
		// showPending off gives the plural show title formatted with 3.
		if (showPending) {
			title = pending == 1 ? R.string.myDocsHideDownloadPendingStateTitleSingle
					: R.string.myDocsHideDownloadPendingStateTitlePlural;
		} else {
			title = pending == 1 ? R.string.myDocsShowDownloadPendingStateTitleSingle
					: R.string.myDocsShowDownloadPendingStateTitlePlural;
		}
		pendingTitle.setText(getString(title, pending));
		adapter.notifyDataSetChanged();
	}

	private static boolean hasDocType(DocumentModel document, String docTypeId) {
		// Matches by doc-type id; a document with no doc types never matches a filter.
		for (DocTypeModel docType : document.getDocTypes()) {
			if (docTypeId.equals(docType.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Offers every doc type of the loaded documents, after the choice of all types.
	 */
	private void showFilterDialog() {
		// LinkedHashMap lists a type shared by several documents once, in first-seen order; the
		// last label seen for an id wins.
		Map<String, String> docTypes = new LinkedHashMap<String, String>();
		for (DocumentModel document : documents) {
			for (DocTypeModel docType : document.getDocTypes()) {
				docTypes.put(docType.getId(), docType.getLabel());
			}
		}
		// ids lines up with labels shifted by one, because label 0 is the all-types choice.
		final List<String> ids = new ArrayList<String>(docTypes.keySet());
		List<String> labels = new ArrayList<String>();
		labels.add(getString(R.string.myDocsSelectAllFilterType));
		labels.addAll(docTypes.values());
		new AlertDialog.Builder(getActivity()).setTitle(R.string.myDocsChooseFilterDialogTitle)
				.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 clears the filter and item n picks ids[n-1]; e.g. with types A
						// and B, tapping the third item (which 2) filters on B.
						docTypeFilter = which == 0 ? null : ids.get(which - 1);
						updateList();
					}
				}).show();
	}

	private static DataDocumentController getDocumentController() {
		return EToolApplication.getDBManager().getDataDocumentController();
	}

	private class DocumentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shownDocuments.size();
		}

		@Override
		public Object getItem(int position) {
			return shownDocuments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is its position in shownDocuments.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row uses document_row_layout, so any recycled view fits and is only rebound.
			View row = convertView != null ? convertView
					: LayoutInflater.from(getActivity()).inflate(R.layout.document_row_layout, parent, false);
			DocumentsAndProductsViewController.bindDocumentRow(row, shownDocuments.get(position));
			return row;
		}
	}
}
