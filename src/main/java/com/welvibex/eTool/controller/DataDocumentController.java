/*
 * Sits between callers and a DocumentAdapter for document records: lookups by range, the
 * downloaded-or-downloading set, favourites and the full list, plus bulk add, update and delete.
 * Each read can run as an AsyncTask queued on AsyncTask.SERIAL_EXECUTOR, and its result reaches a
 * DataControllerCallback on the main thread tagged with the caller's request id. The two
 * per-document updates, favourite state and download data, pass the changed model to every
 * registered DataBaseModificationListener, but only when the adapter returns a positive value.
 * Bulk writes and deletes notify no one.
 */
package com.welvibex.eTool.controller;

import android.os.AsyncTask;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.DocumentAdapter;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataDocumentController {

    public final String LOG_TAG = getClass().getSimpleName();

    private DocumentAdapter dBAdapter;
    /**
     * Copy-on-write, so the notification loops can run on a background task thread while listeners
     * are added or removed from another thread.
     */
    private List<DataBaseModificationListener> listeners;

    /**
     * The equals-based check keeps each listener in the list only once, so it is notified once per
     * change.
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

    public DataDocumentController() {

        Logger.d(LOG_TAG, "DataDocumentController constructor entry()");

        dBAdapter = new DocumentAdapter();
        listeners = new CopyOnWriteArrayList<DataBaseModificationListener>();
    }

    /**
     * Synchronous: the range query blocks the calling thread.
     */
    public List<DocumentModel> getDocumentByRange(String idRange) {
        Logger.d(LOG_TAG, "getDocumentByRange() entry  - idRange : " + idRange);
        return dBAdapter.getListDocumentForOneRange(idRange);
    }

    /**
     * Argument order differs from the task constructor: here idRange comes last, while
     * AsyncTaskGetDocumentByRange takes it second.
     */
    public void getDocumentByRangeInBackground(String idRequest, DataControllerCallback listener, String idRange) {
        Logger.d(LOG_TAG, "getDocumentByRangeInBackground() entry  - idRange : " + idRange);
        new AsyncTaskGetDocumentByRange(idRequest, idRange, listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Listeners hear of the change only when the adapter returns a value above zero; for 0 or
     * below nothing is sent. They run on the calling thread, which is a worker thread when reached
     * through updateDownloadDocumentDataInBackground.
     */
    public void updateDownloadDocumentData(DocumentModel documentModel){
        int res = dBAdapter.updateDocumentForDownload(documentModel);
        if(res > 0) {
            for (DataBaseModificationListener listener : listeners){
                listener.onDocumentModification(documentModel);
            }
        }
    }

    /**
     * The model travels as the task's single varargs argument and is read back as params[0]. No
     * callback is taken, so the outcome is visible only through registered listeners.
     */
    public void updateDownloadDocumentDataInBackground(DocumentModel documentModel){
        Logger.d(LOG_TAG, "updateDownloadDocumentDataInBackground() entry");
        new DataDocumentController.AsyncTaskUpdateDownloadDocumentData().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, documentModel);
    }


    /**
     * Synchronous counterpart of the background variant below; it runs the adapter query on the
     * calling thread.
     */
    public List<DocumentModel> getDownloadedOrDownloadingDocuments(){
        Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocuments() entry");
        return dBAdapter.getDownloadingOrDownloadedDocuments();
    }

    public void getDownloadedOrDownloadingDocumentsInBackground(String idRequest, DataControllerCallback listener){
        Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() entry");
        new AsyncTaskGetDownloadedOrDownloadingDocuments(idRequest, listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Same rule as the download update: listeners get the model only when the adapter's result is
     * above zero, and they run on whichever thread called this.
     */
    public void updateFavoriteDocument(DocumentModel documentModel) {
        int res = dBAdapter.updateStateFavorite(documentModel);
        if(res > 0) {
            for (DataBaseModificationListener listener : listeners){
                listener.onDocumentModification(documentModel);
            }
        }

    }

    public void updateFavoriteDocumentInBackground(DocumentModel documentModel) {
        Logger.d(LOG_TAG, "updateFavoriteDocumentInBackground() entry");
        new AsyncTaskUpdateFavoriteDocument().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, documentModel);
    }


    /**
     * Despite the name there is no synchronous form. The list arrives only through the callback,
     * after any earlier serial tasks finish.
     */
    public void getAllDocuments(String idRequest, DataControllerCallback listener) {
        DataDocumentController.GetAllDocumentsTask task = new DataDocumentController.GetAllDocumentsTask(idRequest, listener);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * doInBackground calls the private getListOfAllDocuments on a worker thread. onPostExecute
     * then forwards the list with the stored id on the main thread, or logs a warning if no
     * callback was given.
     */
    private class GetAllDocumentsTask extends AsyncTask<Void, Void, List<DocumentModel>> {

        private String idCallback;
        private DataControllerCallback listener;

        GetAllDocumentsTask(String idCallback, DataControllerCallback listener) {
            this.idCallback = idCallback;
            this.listener = listener;
        }

        @Override
        protected List<DocumentModel> doInBackground(Void... params) {
            return getListOfAllDocuments();
        }

        @Override
        protected void onPostExecute(List<DocumentModel> result) {
            Logger.d(LOG_TAG, "GetAllDocumentsTask() - onPostExecute");
            if (listener == null) {
                Logger.w(LOG_TAG, "GetAllDocumentsTask() - NO lISTENER FOUND");
            } else {
                listener.onDataReceived(idCallback, result);
            }
        }
    }

    private List<DocumentModel> getListOfAllDocuments() {

        Logger.d(LOG_TAG, "getListOfAllDocuments");
        return dBAdapter.getListOfAllDocuments();
    }



    /**
     * Like getAllDocuments but for favourites; the result is delivered only through the callback.
     */
    public void getFavorites(String idRequest, DataControllerCallback listener) {
        DataDocumentController.GetFavoritesTask task = new DataDocumentController.GetFavoritesTask(idRequest, listener);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class GetFavoritesTask extends AsyncTask<Void, Void, List<DocumentModel>> {

        private String idCallback;
        private DataControllerCallback listener;

        GetFavoritesTask(String idCallback, DataControllerCallback listener) {
            this.idCallback = idCallback;
            this.listener = listener;
        }

        @Override
        protected List<DocumentModel> doInBackground(Void... params) {
            return getListOfFavoriteDocument();
        }

        @Override
        protected void onPostExecute(List<DocumentModel> result) {
            Logger.d(LOG_TAG, "GetFavoritesTask() - onPostExecute");
            if (listener == null) {
                Logger.w(LOG_TAG, "GetFavoritesTask() - NO lISTENER FOUND");
            } else {
                listener.onDataReceived(idCallback, result);
            }
        }
    }


    private List<DocumentModel> getListOfFavoriteDocument() {

        Logger.d(LOG_TAG, "getListOfFavoriteDocument() entry");
        return dBAdapter.getListOfFavoritesDocuments();
    }


    /**
     * Changes written here are not pushed to listeners; callers that need a notification must
     * arrange it themselves.
     */
    public void addOrUpdateDocument(List<DocumentModel> documents, DataBaseHelper.ACTION_DATABASE action) {

        Logger.d(LOG_TAG, "addOrUpdateDocument()");
        dBAdapter.updateOrAddListOfDocument(documents, action);
    }

    public void deleteDocuments(List<DocumentModel> documents){

        Logger.d(LOG_TAG, "deleteDocuments()");
        dBAdapter.deleteDocuments(documents);
    }

    /**
     * The String varargs parameter is ignored; the range id comes from the constructor. It is
     * returned as the third argument of onDataReceived so the caller can tell which range the list
     * belongs to.
     */
    private class AsyncTaskGetDocumentByRange extends AsyncTask<String, Boolean, List<DocumentModel>>{

        private final DataControllerCallback listener;
        private final  String idRequest;
        private final String idRange;

        public AsyncTaskGetDocumentByRange(String idRequest, String idRange, DataControllerCallback listener) {

            this.idRequest = idRequest;
            this.listener = listener;
            this.idRange = idRange;
        }

        @Override
        protected void onPostExecute(List<DocumentModel> result) {
            Logger.d(LOG_TAG, "getDocumentByRangeInBackground() - onPostExecute");

            if(listener == null){
                Logger.w(LOG_TAG, "getDocumentByRangeInBackground() - NO lISTENER FOUND");
            }else {
                listener.onDataReceived(idRequest, result, idRange);
            }
        }


        @Override
        protected void onPreExecute() {
            Logger.d(LOG_TAG, "getDocumentByRangeInBackground() - onPreExecute");
        }


        @Override
        protected void onProgressUpdate(Boolean... values){
            Logger.d(LOG_TAG, "getDocumentByRangeInBackground() - onProgressUpdate");
        }

        /**
         * size() is called on the adapter's result for logging, so this path expects a non-null
         * list.
         */
        @Override
        protected List<DocumentModel> doInBackground(String...params) {
            Logger.d(LOG_TAG, "getDocumentByRangeInBackground() - do in Background()");
            List<DocumentModel> res = getDocumentByRange(idRange);
            Logger.d(LOG_TAG, "getDocumentByRangeInBackground() - size : " + res.size());
            return res;
        }
    }

    /**
     * Same pattern as the range task without an extra key. The result is the list from
     * getDownloadedOrDownloadingDocuments, sent back with idRequest only.
     */
    private class AsyncTaskGetDownloadedOrDownloadingDocuments extends AsyncTask<String, Boolean, List<DocumentModel>>{

        private final DataControllerCallback listener;
        private final  String idRequest;

        public AsyncTaskGetDownloadedOrDownloadingDocuments(String idRequest, DataControllerCallback listener) {

            this.idRequest = idRequest;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(List<DocumentModel> result) {
            Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() - onPostExecute");
            if(listener == null){
                Logger.w(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() - NO lISTENER FOUND");
            }else {
                listener.onDataReceived(idRequest, result);
            }
        }


        @Override
        protected void onProgressUpdate(Boolean... values){
            Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() - onProgressUpdate");
        }

        @Override
        protected List<DocumentModel> doInBackground(String...params) {
            Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() - do in Background()");
            List<DocumentModel> res = getDownloadedOrDownloadingDocuments();
            Logger.d(LOG_TAG, "getDownloadedOrDownloadingDocumentsInBackground() - size : " + res.size());
            return res;
        }
    }

    /**
     * Has no onPostExecute, so nothing reports back on the main thread. Listener notification
     * happens inside updateFavoriteDocument on the worker thread, and only the first model passed
     * to executeOnExecutor is used.
     */
    private class AsyncTaskUpdateFavoriteDocument extends AsyncTask<DocumentModel, Void, Void>{


        @Override
        protected Void doInBackground(DocumentModel... params) {
            updateFavoriteDocument(params[0]);
            return null;
        }

    }

    /**
     * Like the favourite task: only params[0] is updated, and listeners are notified from the
     * worker thread through updateDownloadDocumentData.
     */
    private class AsyncTaskUpdateDownloadDocumentData extends AsyncTask<DocumentModel, Void, Void>{

        @Override
        protected Void doInBackground(DocumentModel... params) {
            updateDownloadDocumentData(params[0]);
            return null;
        }

    }
}
