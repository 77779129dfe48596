/*
 * Wraps a product adapter over the local database, with a direct read and write plus an
 * asynchronous read. getAllProductsInBackground queues a task whose doInBackground calls the outer
 * getAllProducts off the main thread. Its onPostExecute then hands the list, tagged with the
 * caller's request id, to the callback on the main thread. Listener registration only maintains a
 * list without duplicates.
 */
package com.welvibex.eTool.controller;

import android.os.AsyncTask;

import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.ProductAdapter;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;

//responsible for calling the backgroung task to get product list from the local DB(separate background thread)
public class DataProductController {

    public final String LOG_TAG = getClass().getSimpleName();

    private ProductAdapter dBAdapter;
    private List<DataBaseModificationListener> listeners;

    public DataProductController() {
        Logger.d(LOG_TAG, "DataProductController constructor entry()");
        dBAdapter = new ProductAdapter();
        listeners = new ArrayList<DataBaseModificationListener>();
    }

    public void registerListener(DataBaseModificationListener listener) {
        Logger.d(LOG_TAG, "registerListener() entry");
        // The contains check keeps a listener from being stored twice, so registering the same
        // object again does nothing.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unregisterListener(DataBaseModificationListener listener) {
        Logger.d(LOG_TAG, "unregisterListener() entry");
        // Unregistering a listener that was never added does nothing.
        if (listeners.contains(listener))
            listeners.remove(listener);
    }


    public void addAllProducts(List<ProductModel> productList) {
        Logger.d(LOG_TAG, "addAllProducts() entry");
        dBAdapter.addAllProducts(productList);
    }

    public List<ProductModel> getAllProducts() {
        // Runs the adapter query on whichever thread calls it; the background task calls this same
        // method from doInBackground.
        return dBAdapter.getAllProducts();
    }

    public void getAllProductsInBackground(String idRequest, DataControllerCallback listener) {

        Logger.d(LOG_TAG, "getAllBusinessInBackground()");
        AsyncTaskGetAllProducts task = new AsyncTaskGetAllProducts(idRequest, listener);
        // SERIAL_EXECUTOR runs queued tasks one at a time in submission order across the process,
        // so this read waits behind any serial task already queued.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class AsyncTaskGetAllProducts extends AsyncTask<Void, Void, List<ProductModel>> {
        public final String LOG_TAG = getClass().getSimpleName();
        private final String idRequest;

        private final DataControllerCallback listener;

        public AsyncTaskGetAllProducts(String idRequest, DataControllerCallback listener) {
            this.idRequest = idRequest;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(List<ProductModel> result) {
            Logger.d(LOG_TAG, "onPostExecute()");
            // With no callback the result is dropped after a warning.
            if (listener == null) {
                Logger.w(LOG_TAG, "onPostExecute() - No listener Found");
                return;
            }

            listener.onDataReceived(idRequest, result);
        }

        @Override
        protected List<ProductModel> doInBackground(Void... params) {
            Logger.d(LOG_TAG, "doInBackground()");
            return getAllProducts();
        }
    }
}
