/*
 * Gives callers access to family records through a FamilyAdapter: the families tied to one
 * function, bulk add, update and delete, and adding or removing links between a family and ranges.
 * The lookup can run on the calling thread or as an AsyncTask on AsyncTask.SERIAL_EXECUTOR. That
 * task returns the list, together with the request id and function id, to a DataControllerCallback
 * on the main thread. Registered DataBaseModificationListener objects receive onFamilyModification
 * only when callListener is invoked; the write methods here do not call it.
 */
package com.welvibex.eTool.controller;

import android.os.AsyncTask;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.FamilyAdapter;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataFamilyController {

    public final String LOG_TAG = getClass().getSimpleName();

    private FamilyAdapter familyAdapter;
    /**
     * Copy-on-write, so callListener can walk the list while another thread registers or
     * unregisters.
     */
    private List<DataBaseModificationListener> listeners;

    public DataFamilyController() {
        Logger.d(LOG_TAG, "DataFamilyController constructor entry()");

        familyAdapter = new FamilyAdapter();
        listeners = new CopyOnWriteArrayList<DataBaseModificationListener>();
    }

    /**
     * The equals-based contains check skips a listener that is already present, so each is
     * notified once per callListener call.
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

    /**
     * No data is loaded or passed: listeners only learn that families changed and must query again
     * themselves. They run on whichever thread calls this.
     */
    public void callListener() {
        Logger.d(LOG_TAG, "callListener() entry");

        if (listeners.size() > 0) {
            for (DataBaseModificationListener listener : listeners) {
                listener.onFamilyModification();
            }
        }
    }

    /**
     * Synchronous: the adapter query for idFonction blocks the calling thread.
     */
    public List<FamilyModel> getFamilyByFonction(String idFonction) {
        Logger.d(LOG_TAG, "getFamilyByFonction() entry  - idFonction : " + idFonction);
        return familyAdapter.getFamiliesForFonction(idFonction);
    }

    /**
     * idFunction comes last here but second in the task constructor, so keep the order in mind
     * when editing either call.
     */
    public void getFamilyByFonctionInBackground(String idRequest, DataControllerCallback listener, String idFunction) {
        Logger.d(LOG_TAG, "getFamilyByFonctionInBackground() entry  - idFunction : " + idFunction);
        new AsyncTaskGetFamiliesForFonction(idRequest, idFunction, listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    public void addOrUpdateFamilies(List<FamilyModel> familyModels, DataBaseHelper.ACTION_DATABASE action) {

        Logger.d(LOG_TAG, "addOrUpdateFunction()");
        familyAdapter.addOrUpdateFamily(familyModels,action);
    }

    public void deleteFamilies(List<String> familiesId) {
        Logger.d(LOG_TAG, "deleteFamilies()");
        familyAdapter.deleteFamilies(familiesId);
    }

    public void addFamilyAndRangesRelation(String familyId, List<String> rangesId) {
        Logger.d(LOG_TAG, "addFamilyAndRangesRelation() " + familyId);
        familyAdapter.addFamilyAndRangesRelation(familyId, rangesId);
    }

    public void deleteFamilyAndRangesRelation(String familyId, List<String> rangesId) {
        Logger.d(LOG_TAG, "deleteFamilyAndRangesRelation() " + familyId);
        familyAdapter.deleteFamilyAndRangesRelation(familyId, rangesId);
    }

    /**
     * The String varargs parameter is ignored. idFunction from the constructor is both queried and
     * echoed back as the third argument of onDataReceived, so the caller can match the list to its
     * function.
     */
    private class AsyncTaskGetFamiliesForFonction extends AsyncTask<String, Boolean, List<FamilyModel>>{

        private final DataControllerCallback listener;
        private final  String idRequest;
        private final String idFunction;

        public AsyncTaskGetFamiliesForFonction(String idRequest, String idFunction, DataControllerCallback listener) {

            this.idRequest = idRequest;
            this.listener = listener;
            this.idFunction = idFunction;
        }

        /**
         * Runs on the main thread; with a null callback the list is discarded and only a warning
         * is logged.
         */
        @Override
        protected void onPostExecute(List<FamilyModel> result) {
            Logger.d(LOG_TAG, "getFamilyByFonctionInBackground() - onPostExecute");
            if(listener == null){
                Logger.w(LOG_TAG, "getFamilyByFonctionInBackground() - NO lISTENER FOUND");
            }else {
                listener.onDataReceived(idRequest, result, idFunction);
            }
        }


        @Override
        protected void onPreExecute() {
            Logger.d(LOG_TAG, "getFamilyByFonctionInBackground() - onPreExecute");
        }


        @Override
        protected void onProgressUpdate(Boolean... values){
            Logger.d(LOG_TAG, "getFamilyByFonctionInBackground() - onProgressUpdate");
        }

        /**
         * Runs on a worker thread and reuses the synchronous getFamilyByFonction, so the adapter
         * query stays off the main thread.
         */
        @Override
        protected List<FamilyModel> doInBackground(String...params) {
            Logger.d(LOG_TAG, "getFamilyByFonctionInBackground() - do in Background()");
            return getFamilyByFonction(idFunction);
        }
    }
}
