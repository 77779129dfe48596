package com.welvibex.eTool.controller;

import android.os.AsyncTask;

import com.welvibex.eTool.database.DataBaseModificationListener;
import com.welvibex.eTool.database.adapter.RangeAdapter;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataRangeController {

    public final String LOG_TAG = getClass().getSimpleName(); // log tag

    private RangeAdapter dBAdapter; // rangeAdapter
    private List<DataBaseModificationListener> listeners; // list of DataBaseModificationListener ;

    public DataRangeController() {
        Logger.d(LOG_TAG, "DataRangeController constructor entry()");
        dBAdapter = new RangeAdapter();
        listeners = new CopyOnWriteArrayList<DataBaseModificationListener>();
    }


    // les DataBaseModificationListener enregistrés sont notifiés des modifications d'un range
    public void registerListener(DataBaseModificationListener listener) {
        Logger.d(LOG_TAG, "registerListener() entry");
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unregisterListener(DataBaseModificationListener listener) {
        Logger.d(LOG_TAG, "unregisterListener() entry");
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    // méthode pour recupérer la liste des ranges en utilisant l'Id d'une famille; la méthode utilise le
    // adapter qui permet de request avec la base de donnée locaux
    public List<RangeModel> getRangeByFamily(String idFamily) {


        Logger.d(LOG_TAG, "getRangeByFamily() entry  - idFamily : " + idFamily);

        // Synchronous query on the calling thread; getRangeByFamilyInBackground calls it from a
        // worker thread.
        return dBAdapter.getListRangeForOneFamily(idFamily);

    }

    // cette méthode appelle directement un asyncTask pour executer une tâche de fond
    // qui exécutera les requêtes à la base pour récupérer la liste des ranges avec l'Id d'une famille
    public void getRangeByFamilyInBackground(String idRequest, String idFamily, DataControllerCallback listener) {
        Logger.d(LOG_TAG, "getRangeByFamilyInBackground() entry - idRequest : " + idRequest);

        AsyncTaskGetRangeByFamily task = new AsyncTaskGetRangeByFamily(idRequest, idFamily, listener);

        // Queued on the process-wide serial executor, so it runs after any earlier serial task
        // such as a pending favorite update.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    // task pour recupérer la liste de tous les ranges
    public void getAllRanges(String idRequest, DataControllerCallback listener){

        GetAllRangesTask task = new GetAllRangesTask(idRequest, listener);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    // liaision entre le range et les documentRangeId
    // appel de la méthode du rangeAdapter pour la liaison
    public void addRangeAndDocumentsRelation(String rangeId, List<String> documentsId) {
        Logger.d(LOG_TAG, "addRangeAndDocumentsRelation(): " + rangeId);
        dBAdapter.addRangeAndDocumentsRelation(rangeId, documentsId);
    }

    // suppresion de la relation entre le range, à partir de son rangeId,  et une liste de documentRangeId
    // la méthode du rangeAdapter est appelée
    public void deleteRangeAndDocumentsRelation(String rangeId, List<String> documentsId) {
        Logger.d(LOG_TAG, "deleteRangeAndDocumentsRelation() " + rangeId);
        dBAdapter.deleteRangeAndDocuments(rangeId, documentsId);
    }

    // asyncTask plus l'argument DataControllerCallback qui permet de
    // callBack pour manipuler les données récupérées
    public void getFavoritesRanges(String idCallback, DataControllerCallback listener) {
        // idCallback is returned unchanged with the favorites list.
        GetFavoritesRangesTask task = new GetFavoritesRangesTask(idCallback, listener);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }

    // la méthode getListOfFavoritesRanges retourne la liste des ranges favoris
    private List<RangeModel> getListOfFavoritesRanges(){
        // Called from GetFavoritesRangesTask.doInBackground, so the query runs off the main
        // thread.
        Logger.d(LOG_TAG, "getListOfFavoritesRanges()");
        return dBAdapter.getListOfFavoritesRanges();
    }

    // méthode pour lancer la méthode d'update du favorite avec en argument un RangeModel
    public void updateFavoriteRange(RangeModel range) {

        // Listeners are notified only when the adapter returns a positive value; zero or a
        // negative value means no notification.
        int res = dBAdapter.updateStateFavorite(range);

        if (res > 0) {
            // Listeners run on the caller's thread, which is a worker thread when reached through
            // updateFavoriteRangeInBackground, so they must not touch views directly.
            for (DataBaseModificationListener listener : listeners)
                listener.onRangeModification(range);
        }
    }

    // méthode qu'on peut lancer dans une tache de fond et qui permet d'updater l'état du favoris
    public void updateFavoriteRangeInBackground(RangeModel range){

        Logger.d(LOG_TAG, "updateFavoriteRangeInBackground() entry");
        AsyncTaskUpdateFavoriteRange task= new AsyncTaskUpdateFavoriteRange();

        // The range travels as the execute parameter and is read back as params[0]; only the first
        // one is used.
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, range);

    }

    // retourne un range à partir de son Id.
    public RangeModel getRange(String rangeId) {

        // Synchronous read on the calling thread.
        return dBAdapter.getRange(rangeId);
    }

    // MAJ  de plusieur range dans la base locale
    public void updateManyRange(ArrayList<RangeModel> rangeList){
        // An empty list skips the adapter call; a null list throws NullPointerException at size().
        if(rangeList.size() != 0)
            dBAdapter.updateManyRange(rangeList);
    }

    //supprime plusieur range dans la base locale
    public void deleteManyRange(ArrayList<RangeModel> rangeList){
        // Same rule as updateManyRange: an empty list does nothing, a null list throws.
        if(rangeList.size() != 0)
            dBAdapter.deleteManyRange(rangeList);
    }

    //Ajoute plusieurs range dans la base locale
    public void addManyRange(ArrayList<RangeModel> rangeList){
        // Same rule as updateManyRange: an empty list does nothing, a null list throws.
        if(rangeList.size() != 0)
            dBAdapter.addManyRange(rangeList);
    }



    /**
     * This task has no onPostExecute, so the caller gets no callback; only registered listeners
     * hear of a change, and only if the update succeeded.
     */
    private class AsyncTaskUpdateFavoriteRange extends AsyncTask<RangeModel, Void, Void>{

        @Override
        protected Void doInBackground(RangeModel... params) {
            updateFavoriteRange(params[0]);
            return null;
        }
    }

    // AsnycTask de récupération des range pour une familyModel
    private class AsyncTaskGetRangeByFamily extends AsyncTask<Void, Boolean, List<RangeModel>> {

        private final String idRequest;
        private final String idFamily;

        private final DataControllerCallback listener;

        public AsyncTaskGetRangeByFamily(String idRequest, String idFamily, DataControllerCallback listener) {
            this.idRequest = idRequest;
            this.listener = listener;
            this.idFamily = idFamily;
        }

        @Override
        protected void onPostExecute(List<RangeModel> result) {
            Logger.d(LOG_TAG, "getListRangeForOneFamily::onPostExecute()");
            if (listener == null) {
                Logger.w(LOG_TAG, "getListRangeForOneFamily::onPostExecute() - No listener Found");
                return;
            }
            // This overload also passes idFamily back so the receiver can tell which family the
            // ranges belong to.
            listener.onDataReceived(idRequest, result, idFamily);
        }

        @Override
        protected List<RangeModel> doInBackground(Void... params) {
            Logger.d(LOG_TAG, "getListRangeForOneFamily::doInBackground()");
            // Runs the outer synchronous query on the worker thread.
            return getRangeByFamily(idFamily);
        }
    }

    // asyncTask qui permet de récupérer la liste des Range
    private class GetAllRangesTask extends AsyncTask<Void, Void, List<RangeModel>> {

        private DataControllerCallback listener;
        private String idCallback;

        // cosntructeur de la sous classe GetAllRangesTask
        GetAllRangesTask (String idCallback, DataControllerCallback listener) {

            this.idCallback = idCallback;
            this.listener = listener;
        }

        @Override
        protected List<RangeModel> doInBackground(Void... params) {
            return getListOfAllRanges();
        }

        //à la fin de la tache, on notifie le callbackListener de la nouvelle données
        @Override
        protected void onPostExecute(List<RangeModel> result) {

            Logger.d(LOG_TAG, "getListOfAllRanges() - onPostExecute");

            if (listener == null) {
                Logger.w(LOG_TAG, "getListOfAllRanges() - NO lISTENER FOUND");
                return;
            }

            listener.onDataReceived(idCallback, result);
        }

        //récuperartion de la liste de tous les ranges
        private List<RangeModel> getListOfAllRanges(){

            Logger.d(LOG_TAG, "getListOfAllRanges()");

            // Reads through the outer controller's adapter, on the worker thread.
            return dBAdapter.getListOfAllRanges();

        }
    }

    // asyncTask pour recuperer la liste des ranges favoris à partir de la méthode du
    // rangeAdapter
    private class GetFavoritesRangesTask extends AsyncTask<Void, Void, List<RangeModel>>{

        private DataControllerCallback listener;
        private String idCallback;

        GetFavoritesRangesTask(String idCallback, DataControllerCallback listener){
            this.idCallback = idCallback;
            this.listener = listener;
        }

        @Override
        protected List<RangeModel> doInBackground(Void... params) {

            // asyncTask avec l'appel de la méthode getListOfFavoritesRanges
            // codée plus haut
            return getListOfFavoritesRanges();
        }

        // on notifie le callbakcListener
        //quand les données sont prêtes
        @Override
        protected void onPostExecute(List<RangeModel> result) {
            Logger.d(LOG_TAG, "GetFavoritesTask() - onPostExecute");

            if (listener == null){
                Logger.w(LOG_TAG, "GetFavoritesTask() - NO lISTENER FOUND");
                return;
            }

            listener.onDataReceived(idCallback, result);
        }
    }



}
