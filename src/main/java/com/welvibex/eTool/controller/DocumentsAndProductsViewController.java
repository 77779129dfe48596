/*
 * Shows one range and switches a single ListView between two adapters, both instances of the inner
 * RowsAdapter class reading this controller's documents and products lists. setData must run
 * before the favourite button is tapped or a products answer arrives, since both read range.
 * Documents come from a per-range query, while products arrive as the full list and are filtered
 * here by range id. Document changes reach the rows through a listener that is registered only
 * while the view is attached. The static row binding and click handling are usable outside this
 * class too.
 */
package com.welvibex.eTool.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvibex.eTool.EToolActivity;
import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.DocumentModel.DownloadState;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.FileUtil;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.webservices.ImageDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Third view of the catalogue: a range's header (family, name, description, picture) with its
 * favourite button, then its documents or its products, as the two buttons choose. Tapping a
 * document downloads it, or opens it once downloaded; a row's bookmark saves the document as
 * favourite. Document rows follow download and favourite changes while the view is attached.
 */
public class DocumentsAndProductsViewController implements DataControllerCallback, DataBaseModificationListener {

	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Callback ids that onDataReceived uses to route the two answers.
	 */
	private static final String ID_DOCUMENTS = "documentsOfRange";
	private static final String ID_PRODUCTS = "productsOfRange";

	private final View view;
	private final ListView contentListView;
	private final ImageView favoriteButton;
	/**
	 * Two adapters over the controller's lists; showDocuments swaps which one the ListView uses.
	 */
	private final BaseAdapter documentsAdapter = new RowsAdapter(true);
	private final BaseAdapter productsAdapter = new RowsAdapter(false);
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private RangeModel range;
	/**
	 * Replaced by each documents answer and updated in place by document changes.
	 */
	private List<DocumentModel> documents = new ArrayList<DocumentModel>();
	/**
	 * Kept as a single instance and refilled, so productsAdapter always reads the same list.
	 */
	private final List<ProductModel> products = new ArrayList<ProductModel>();

	public DocumentsAndProductsViewController(final EToolActivity activity, ViewGroup container) {
		view = LayoutInflater.from(activity).inflate(R.layout.catalog_range_contentview_layout, container, false);
		contentListView = (ListView) view.findViewById(R.id.documentsOrProductsContentView);
		favoriteButton = (ImageView) view.findViewById(R.id.rangeFavoriteButton);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The model is flipped and the icon updated at once; the database write follows in
				// the background.
				range.setFavorite(!range.isFavorite());
				showRangeFavorite();
				EToolApplication.getDBManager().getDataRangeController().updateFavoriteRangeInBackground(range);
			}
		});
		view.findViewById(R.id.documentsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDocuments(true);
			}
		});
		view.findViewById(R.id.productsButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDocuments(false);
			}
		});
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				// Product rows ignore taps: a tap does something only while the documents adapter
				// is set.
				if (parent.getAdapter() == documentsAdapter) {
					// The row's position indexes documents, the list the documents adapter reads.
					onDocumentClick(activity, documents.get(position));
					// Refreshed so the row redraws any state the click changed.
					documentsAdapter.notifyDataSetChanged();
				}
			}
		});
		// Document changes arrive only while the view is in a window; changes made while it is
		// detached are not seen.
		view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				EToolApplication.getDBManager().getDataDocumentController()
						.registerListener(DocumentsAndProductsViewController.this);
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				EToolApplication.getDBManager().getDataDocumentController()
						.unregisterListener(DocumentsAndProductsViewController.this);
			}
		});
		// The documents list is shown first, with the documents button disabled.
		showDocuments(true);
	}

	/**
	 * Shows the range (a RangeModel) under the title of its family, and loads its documents and
	 * products.
	 */
	public void setData(AbstractModel model, String familyTitle) {
		// The cast throws ClassCastException if model is not a RangeModel.
		range = (RangeModel) model;
		Logger.d(LOG_TAG, "setData() - range : " + range.getId());
		((TextView) view.findViewById(R.id.rangeTitle)).setText(familyTitle);
		((TextView) view.findViewById(R.id.itemTextView1)).setText(range.getName());
		((TextView) view.findViewById(R.id.itemTextView2)).setText(range.getDescription());
		// The picture is loaded by its id into the header image.
		new ImageDownloader().download(range.getPictureId(), (ImageView) view.findViewById(R.id.rangeDetailViewImage));
		showRangeFavorite();
		// Both requests go out together, so their answers can arrive in either order; each answer
		// refreshes only its own adapter.
		EToolApplication.getDBManager().getDataDocumentController().getDocumentByRangeInBackground(ID_DOCUMENTS, this,
				range.getId());
		EToolApplication.getDBManager().getDataProductController().getAllProductsInBackground(ID_PRODUCTS, this);
	}

	public View getView() {
		return view;
	}

	/**
	 * Fills a row inflated from R.layout.document_row_layout: title, reference, size, date,
	 * download state and a bookmark that saves the document as favourite.
	 */
	public static void bindDocumentRow(View row, final DocumentModel document) {
		((TextView) row.findViewById(R.id.document_title_tv)).setText(document.getTitle());
		((TextView) row.findViewById(R.id.document_ref_tv))
				.setText(row.getContext().getString(R.string.document_ref, document.getReference()));
		((TextView) row.findViewById(R.id.document_size_tv)).setText(document.getFileSize());
		((TextView) row.findViewById(R.id.document_date_tv)).setText(document.getDocumentDate());
		// While a document downloads, the progress bar replaces the state image; otherwise the
		// image shows downloaded, pending (redownload) or downloadable.
		boolean downloading = document.getStatus() == DownloadState.DOWNLOADING;
		row.findViewById(R.id.document_downloadStateProgress).setVisibility(downloading ? View.VISIBLE : View.GONE);
		ImageView stateImage = (ImageView) row.findViewById(R.id.document_downloadStateImage);
		stateImage.setVisibility(downloading ? View.GONE : View.VISIBLE);
		// Any state other than downloaded or pending, apart from downloading, shows the
		// can-download picture.
		stateImage.setImageResource(document.getStatus() == DownloadState.DOWNLOADED ? R.drawable.picto_doc_downloaded
				: document.getStatus() == DownloadState.DOWNLOAD_PENDING ? R.drawable.picto_redownload
						: R.drawable.picto_doc_can_downloaded);
		final ImageView favorite = (ImageView) row.findViewById(R.id.document_favorite_iv);
		favorite.setImageResource(document.isFavorite() ? R.drawable.icon_bookmark_small_active
				: R.drawable.icon_bookmark_small_default);
		// A new listener is set on every bind, so a recycled row always acts on the document it
		// now shows.
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				document.setFavorite(!document.isFavorite());
				favorite.setImageResource(document.isFavorite() ? R.drawable.icon_bookmark_small_active
						: R.drawable.icon_bookmark_small_default);
				// The stored favourite is written in the background after the model and icon have
				// changed.
				EToolApplication.getDBManager().getDataDocumentController().updateFavoriteDocumentInBackground(document);
			}
		});
	}

	/**
	 * Opens a downloaded document, or starts its download.
	 */
	public static void onDocumentClick(Context context, DocumentModel document) {
		// Only DOWNLOADED opens the file; pending, downloading or any other state asks the
		// downloader to download.
		if (document.getStatus() == DownloadState.DOWNLOADED) {
			FileUtil.openPdfDocument(context, document.getTitle(),
					EToolApplication.getDocumentDownloader().getDownloadedDocument(document));
		} else {
			EToolApplication.getDocumentDownloader().downloadDocument(document);
		}
	}

	private void showDocuments(boolean showDocuments) {
		// Setting the adapter again makes the ListView rebuild its rows from the chosen list.
		contentListView.setAdapter(showDocuments ? documentsAdapter : productsAdapter);
		// The button of the list shown is disabled
		view.findViewById(R.id.documentsButton).setEnabled(!showDocuments);
		view.findViewById(R.id.productsButton).setEnabled(showDocuments);
	}

	private void showRangeFavorite() {
		// Big bookmark icons are used here, and small ones in the document rows.
		favoriteButton.setImageResource(range.isFavorite() ? R.drawable.icon_bookmark_big_active
				: R.drawable.icon_bookmark_big_default);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(String idCallback, Object result, Object... params) {
		if (ID_DOCUMENTS.equals(idCallback)) {
			// The list is replaced, not copied, so later onDocumentModification calls update the
			// answer's own objects.
			documents = (List<DocumentModel>) result;
			documentsAdapter.notifyDataSetChanged();
		} else if (ID_PRODUCTS.equals(idCallback)) {
			// The products answer holds every product; only those with the current range's id are
			// kept, so range must already be set.
			products.clear();
			for (ProductModel product : (List<ProductModel>) result) {
				// range.getId() sits on the left, so a product with no range id simply fails the
				// test.
				if (range.getId().equals(product.getRangeId())) {
					products.add(product);
				}
			}
			productsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onErrorReceived(String idCallback, String error) {
		Logger.w(LOG_TAG, "onErrorReceived() - " + idCallback + " : " + error);
	}

	/**
	 * May come on a worker thread; the row of the document is refreshed on the main thread.
	 */
	@Override
	public void onDocumentModification(final DocumentModel document) {
		// The matching shown object is updated rather than replaced, so the adapter keeps its
		// list.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				for (DocumentModel shown : documents) {
					// Matching is by id, because the object passed in need not be the one that is
					// shown.
					if (shown.getId().equals(document.getId())) {
						shown.setStatus(document.getStatus());
						shown.setFavorite(document.isFavorite());
						documentsAdapter.notifyDataSetChanged();
					}
				}
			}
		});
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

	/**
	 * One class serves both lists: documentRows picks the list, the row layout and the binding.
	 */
	private class RowsAdapter extends BaseAdapter {

		private final boolean documentRows;

		RowsAdapter(boolean documentRows) {
			this.documentRows = documentRows;
		}

		@Override
		public int getCount() {
			return documentRows ? documents.size() : products.size();
		}

		@Override
		public Object getItem(int position) {
			return documentRows ? documents.get(position) : products.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they are not stable across a new answer.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when none is recycled, and the binding below always rewrites
			// every field.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						documentRows ? R.layout.document_row_layout : R.layout.product_row_layout, parent, false);
			}
			if (documentRows) {
				bindDocumentRow(convertView, documents.get(position));
			} else {
				((TextView) convertView.findViewById(R.id.productId)).setText(products.get(position).getId());
				((TextView) convertView.findViewById(R.id.productDescription))
						.setText(products.get(position).getDescription());
			}
			return convertView;
		}
	}
}
