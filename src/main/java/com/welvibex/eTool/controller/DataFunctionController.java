/*
 * Routes function-record work to a FunctionAdapter: reading the functions of one business as a
 * map, bulk add, update and delete, and adding or removing links between a function and families.
 * The business lookup can run on the caller's thread or as an AsyncTask on
 * AsyncTask.SERIAL_EXECUTOR. That task hands the map back on the main thread, wrapped in a Pair
 * with the business id. Listener registration follows the same add-once pattern as the other
 * controllers.
 */
package com.welvibex.eTool.controller;

import android.os.AsyncTask;
import android.util.Pair;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.FunctionAdapter;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataFunctionController {

    public final String LOG_TAG = getClass().getSimpleName();

    private FunctionAdapter functionAdapter;
    private List<DataBaseModificationListener> listeners;

    /**
     * The equals-based contains check keeps each listener in the list at most once.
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

    public DataFunctionController() {
        functionAdapter = new FunctionAdapter();
        listeners = new ArrayList<DataBaseModificationListener>();
    }

    /**
     * Synchronous: returns the adapter's map for businessId, built on the calling thread.
     */
    public Map<String, FunctionModel> getFunctionsForBusiness(String businessId) {

        Logger.d(LOG_TAG, "getFunctionsForBusiness()");

        Map<String, FunctionModel> functions = functionAdapter.getFunctionsForBusiness(businessId);

        return functions;
    }

    /**
     * The argument order here (request id, callback, business id) matches the task constructor,
     * unlike the other controllers where the key sits second.
     */
    public void getFunctionsForBusinessInBackground(String idRequest, DataControllerCallback listener, String businessId) {
        Logger.d(LOG_TAG, "getFunctionsForBusinessInBackground()");
        new AsyncTaskGetFunctionsForBusiness(idRequest, listener, businessId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void addOrUpdateFunction(List<FunctionModel> functionModels, DataBaseHelper.ACTION_DATABASE action) {

        Logger.d(LOG_TAG, "addOrUpdateFunction()");
        functionAdapter.addOrUpdateFunction(functionModels, action);
    }

    public void deleteFunctions(List<String> functionsId) {
        Logger.d(LOG_TAG, "deleteFunctions()");
        functionAdapter.deleteFunctions(functionsId);
    }

    public void addFamilyAndFunctionsRelation(String functionId, List<String> familiesId) {
        Logger.d(LOG_TAG, "addFamilyAndFunctionsRelation() " + functionId);
        functionAdapter.addFunctionAndFamilyRelation(functionId, familiesId);
    }

    public void deleteFunctionAndFamilyRelation(String functionId, List<String> familiesId) {
        Logger.d(LOG_TAG, "addFunctionAndBusinessRelation() " + functionId);
        functionAdapter.deleteFunctionAndFamilyRelation(functionId, familiesId);
    }

    private class AsyncTaskGetFunctionsForBusiness extends AsyncTask<Void, Boolean, Map<String, FunctionModel>> {

        /**
         * Shadows the outer LOG_TAG, so the task logs under its own simple class name,
         * AsyncTaskGetFunctionsForBusiness.
         */
        public final String LOG_TAG = getClass().getSimpleName();

        private final DataControllerCallback listener;
        private final String idRequest;
        private final String businessId;

        public AsyncTaskGetFunctionsForBusiness(String idRequest, DataControllerCallback listener, String businessId) {

            this.idRequest = idRequest;
            this.listener = listener;
            this.businessId = businessId;
        }

        /**
         * Runs on the main thread. The map is wrapped in an android.util.Pair with businessId so
         * the receiver gets the key alongside the data, and businessId is also passed as the third
         * argument. A null callback only logs a warning.
         */
        @Override
        protected void onPostExecute(Map<String, FunctionModel> result) {
            Logger.d(LOG_TAG, "onPostExecute()");
            if (listener == null) {
                Logger.w(LOG_TAG, "onPostExecute() - No listener Found");
            } else {
                listener.onDataReceived(idRequest, new Pair<>(businessId, result), businessId);
            }
        }


        @Override
        protected void onPreExecute() {
            Logger.d(LOG_TAG, "onPreExecute()");
        }


        @Override
        protected void onProgressUpdate(Boolean... values) {
            Logger.d(LOG_TAG, "onProgressUpdate()");
        }

        /**
         * Runs on a worker thread and reuses the synchronous getFunctionsForBusiness with the
         * businessId stored at construction.
         */
        @Override
        protected Map<String, FunctionModel> doInBackground(Void... params) {

            Logger.d(LOG_TAG, "doInBackground()");

            return getFunctionsForBusiness(businessId);
        }
    }
}
