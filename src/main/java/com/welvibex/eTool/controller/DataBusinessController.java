/*
 * Wraps a BusinessAdapter so callers can read, write and delete business records and the links
 * between a business and its functions. Most calls run on the calling thread. The full read can
 * also run as an AsyncTask, whose result goes back to a DataControllerCallback. The class also
 * keeps DataBaseModificationListener objects: callListener rereads every business and pushes that
 * map to each of them. The write methods never call it themselves, so it has to be invoked after a
 * write for listeners to see the change.
 */
package com.welvibex.eTool.controller;

import android.os.AsyncTask;
import android.util.Log;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.BusinessAdapter;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.util.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataBusinessController {

    public final String LOG_TAG = getClass().getSimpleName();

    private BusinessAdapter businessAdapter;
    /**
     * Made a copy-on-write list in the constructor, so callListener can iterate while another
     * thread registers or unregisters without a ConcurrentModificationException.
     */
    private List<DataBaseModificationListener> listeners;

    /**
     * The equals-based contains check ignores duplicates, so each listener is told at most once
     * per callListener call.
     */
    public void registerListener(DataBaseModificationListener listener) {
        Logger.d(LOG_TAG, "registerListener() entry");
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(DataBaseModificationListener listener) {
        Logger.d(LOG_TAG, "unregisterListener() entry");
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void callListener() {

        Logger.d(LOG_TAG, "callListener() entry");
        // When nobody is registered the database read is skipped entirely. Otherwise one map is
        // loaded on the calling thread and that same instance is handed to every listener.
        if (listeners.size() > 0) {
            Map<String, BusinessModel> listBusiness = getAllBusiness();

            for (DataBaseModificationListener listener : listeners) {
                listener.onBusinessModification(listBusiness);
            }
        }
    }

    public DataBusinessController() {
        businessAdapter = new BusinessAdapter();
        listeners = new CopyOnWriteArrayList<DataBaseModificationListener>();
    }

    /**
     * Synchronous: the adapter query blocks whatever thread calls this, which is why the
     * background variant exists.
     */
    public Map<String, BusinessModel> getAllBusiness() {

        Logger.d(LOG_TAG, "getAllBusiness()");

        Map<String, BusinessModel> business = businessAdapter.getAllBusiness();

        return business;
    }

    /**
     * SERIAL_EXECUTOR runs this task one at a time, after any AsyncTask already queued on it in
     * the process. idRequest is passed back untouched so the caller can match the result to its
     * request.
     */
    public void getAllBusinessInBackground(String idRequest, DataControllerCallback listener) {
        Logger.d(LOG_TAG, "getAllBusinessInBackground()");
        new AsyncTaskGetAllBusiness(idRequest, listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void addOrUpdateBusiness(List<BusinessModel> businessModelList, DataBaseHelper.ACTION_DATABASE action) {

        Logger.d(LOG_TAG, "addOrUpdateBusiness()");
        businessAdapter.addOrUpdateBusiness(businessModelList, action);
    }

    public void deleteBusiness(List<String> businessId) {
        Logger.d(LOG_TAG, "deleteBusiness()");
        businessAdapter.deleteBusiness(businessId);
    }

    public void addFunctionAndBusinessRelation(String businessId, List<String> functionsId) {
        Logger.d(LOG_TAG, "addFunctionAndBusinessRelation() " + businessId);
        businessAdapter.addFunctionAndBusinessRelation(businessId, functionsId);
    }

    public void deleteFunctionAndBusinessRelation(String businessId, List<String> functionsId) {
        Logger.d(LOG_TAG, "addFunctionAndBusinessRelation() " + businessId);
        businessAdapter.deleteFunctionAndBusinessRelations(businessId, functionsId);
    }

    private class AsyncTaskGetAllBusiness extends AsyncTask<Void, Boolean, Map<String, BusinessModel>>{


        private final DataControllerCallback listener;
        private final  String idRequest;
        /**
         * Shadows the outer LOG_TAG, so this task logs under its own simple class name,
         * AsyncTaskGetAllBusiness.
         */
        private final String LOG_TAG = getClass().getSimpleName();

        public AsyncTaskGetAllBusiness(String idRequest, DataControllerCallback listener) {

            this.idRequest = idRequest;
            this.listener = listener;

        }

        /**
         * Runs on the main thread after doInBackground. With a null callback the map is dropped
         * and only a warning is logged.
         */
        @Override
        protected void onPostExecute(Map<String, BusinessModel> result) {
            Logger.d(LOG_TAG, "onPostExecute()");
            if(listener == null){
                Logger.w(LOG_TAG, "onPostExecute() - No listener Found");
            }else {
                listener.onDataReceived(idRequest, result);
            }

        }


        @Override
        protected void onPreExecute() {
            Log.d(LOG_TAG, "onPreExecute()");
        }


        @Override
        protected void onProgressUpdate(Boolean... values){
            Log.d(LOG_TAG, "onProgressUpdate()");
        }

        /**
         * Runs on a worker thread and reuses the outer synchronous getAllBusiness, so the adapter
         * query stays off the main thread.
         */
        @Override
        protected Map<String, BusinessModel> doInBackground(Void...params) {

            Log.d(LOG_TAG, "doInBackground()");

            return getAllBusiness();
        }
    }
}
