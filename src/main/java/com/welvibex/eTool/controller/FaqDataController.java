/*
 * Looks up FAQs through the application's FAQ SOAP manager without blocking the main thread.
 * getFaqsForQuery queues a search task whose results reach the callback with the caller's request
 * id. HTMLDownloader fetches one FAQ's full details and reports SUCCESS or ERROR with the
 * refreshed model. Both use AsyncTask, so the SOAP call runs in doInBackground and the callback
 * runs on the main thread.
 */
package com.welvibex.eTool.controller;

import android.os.AsyncTask;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.model.FaqModel;
import com.welvibex.eTool.ui.HTMLDownloaderResult;
import com.welvibex.eTool.util.Logger;

import java.util.List;

//pour rechercher une FAQ contenant une chaine de caractere saisie dans la barre de recherche
// responsible for retrieving all faqs for a particular string
public class FaqDataController {

	private final String LOG_TAG = getClass().getSimpleName();

	public void getFaqsForQuery(String query, String idRequest, DataControllerCallback listener) {

		GetAllDocumentsTask task = new GetAllDocumentsTask(query, idRequest, listener);
		// Queued on the shared serial executor, so searches complete in the order they were
		// issued.
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	private class GetAllDocumentsTask extends AsyncTask<Void, Void, List<FaqModel>> {

		private String idCallback;
		private DataControllerCallback listener;
		private String query;

		GetAllDocumentsTask(String query, String idCallback, DataControllerCallback listener) {
			this.idCallback = idCallback;
			this.listener = listener;
			this.query = query;
		}

		@Override
		protected List<FaqModel> doInBackground(Void... params) {
			return getAllFaqsForQuery(query);

		}

		private List<FaqModel> getAllFaqsForQuery(String query) {

			return EToolApplication.getFaqSoapManager().findFaqByQuery(query);
		}


		@Override
		protected void onPostExecute(List<FaqModel> result) {
			Logger.d(LOG_TAG, "GetAllDocumentsTask() - onPostExecute");

			if (listener == null) {
				Logger.w(LOG_TAG, "GetAllDocumentsTask() - NO lISTENER FOUND");
				return;
			}

			listener.onDataReceived(idCallback, result);

		}
	}

	/**
	 * The result listener must be set before the task finishes, because onPostExecute calls it
	 * without a null check; the FAQ id is the first execute argument.
	 */
	public class HTMLDownloader extends AsyncTask<String, Void, String> {

		private HTMLDownloaderResult htmlDownloaderResult;
		private String msg = "ERROR";
		private FaqModel faqModel;

		public HTMLDownloader(FaqModel faqModel) {
			this.faqModel = faqModel;
		}

		public void setHtmlDownloaderResult(HTMLDownloaderResult htmlDownloaderResult) {
			this.htmlDownloaderResult = htmlDownloaderResult;
		}

		@Override
		protected String doInBackground(String... faqIds) {

			// Get Full Detail of FAQ

			faqModel.setId(faqIds[0]);
			// The model is replaced by whatever the manager returns, and that object is what
			// onPostExecute reports.
			faqModel = getFAQDetails(faqModel);

			// ERROR only when both question and answer are null; a model with just an answer still
			// counts as SUCCESS.
			String result = (faqModel.getQuestion() == null && faqModel.getAnswer() == null) ? "ERROR" : "SUCCESS";

			if(result.equals("ERROR"))
				Logger.d(LOG_TAG, "HTMLDownloader: empty response");

			return result;
		}

		private FaqModel getFAQDetails(FaqModel faqModel){
			return EToolApplication.getFaqSoapManager().getFAQItemClickedDetails(faqModel);
		}


		@Override
		protected void onPostExecute(String msg) {
			htmlDownloaderResult.onResultSuccess(faqModel, msg);
		}

	}

}
