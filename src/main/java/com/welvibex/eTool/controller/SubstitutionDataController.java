/*
 * Fetches product-substitution data from the application's substitution SOAP manager on background
 * threads. One entry point requests suggestion strings for a typed query, and the other requests
 * the details for a commercial reference. Each creates its own AsyncTask, runs the SOAP call in
 * doInBackground and delivers the result to the callback on the main thread. A null callback drops
 * the result apart from a warning log.
 */
package com.welvibex.eTool.controller;

import android.os.AsyncTask;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.model.SubstitutionDetailsModel;
import com.welvibex.eTool.util.Logger;

import java.util.List;

public class SubstitutionDataController {
	
	private final String LOG_TAG = getClass().getSimpleName();
	
	public void getSubstitutionSuggestionsForQuery(String query, String idRequest, DataControllerCallback listener, long requestId) {

		GetSuggestionsTask task = new GetSuggestionsTask(query, idRequest, listener, requestId);
		// Suggestion and detail tasks share AsyncTask's serial executor, so a details request
		// waits behind any suggestion lookups queued earlier.
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	
	public void getSubstitutionDetailsForCommercialRef(String commercialRef, String idRequest, DataControllerCallback listener) {
		GetDetailsTask task = new GetDetailsTask(commercialRef, idRequest, listener);
		task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	
	private class GetDetailsTask extends AsyncTask<Void, Void, SubstitutionDetailsModel> {

		private String idCallback;
		private DataControllerCallback listener;
		private String query;

		GetDetailsTask(String query, String idCallback, DataControllerCallback listener) {
			this.idCallback = idCallback;
			this.listener = listener;
			this.query = query;
		}

		@Override
		protected SubstitutionDetailsModel doInBackground(Void... params) {
			return getDetailsForCommercialRef(query);

		}

		private SubstitutionDetailsModel getDetailsForCommercialRef(String query) {

			return EToolApplication.getSubstitutionSoapManager().findSuggestionDetailsByCommercialRef(query);
		}


		@Override
		protected void onPostExecute(SubstitutionDetailsModel result) {
			Logger.d(LOG_TAG, "GetSuggestionsTask() - onPostExecute");

			if (listener == null) {
				Logger.w(LOG_TAG, "GetSuggestionsTask() - NO lISTENER FOUND");
				return;
			}

			// Details go through the three-argument onDataReceived overload with 0 as the extra
			// argument, unlike the suggestion path.
			listener.onDataReceived(idCallback, result, 0);

		}
	}

	private class GetSuggestionsTask extends AsyncTask<Void, Void, List<String>> {

		private String idCallback;
		private DataControllerCallback listener;
		private String query;
		private long requestId;

		GetSuggestionsTask(String query, String idCallback, DataControllerCallback listener, long requestId) {
			this.idCallback = idCallback;
			this.listener = listener;
			this.query = query;
			this.requestId = requestId;
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			return getSuggestionsForQuery(query);

		}

		private List<String> getSuggestionsForQuery(String query) {

			return EToolApplication.getSubstitutionSoapManager().findSuggestionsByQuery(query);
		}


		@Override
		protected void onPostExecute(List<String> result) {
			Logger.d(LOG_TAG, "GetSuggestionsTask() - onPostExecute");

			if (listener == null) {
				Logger.w(LOG_TAG, "GetSuggestionsTask() - NO lISTENER FOUND");
				return;
			}

			// The callback id is the request id string with the numeric requestId appended, so
			// "search" and 7 give "search7". This lets the receiver tell apart responses from
			// successive queries that share idRequest.
			listener.onDataReceived(idCallback + requestId, result);

		}
	}
}
