package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes the RANGES table and its DOCUMENTS_BY_RANGES link table through the shared
 * DataBaseHelper instance. Every read closes its cursor before returning.
 */
public class RangeAdapter
{
    /**
     * Log tag for debug
     */
    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * @param idFamily
     *            The family identifiant.
     * 
     * @return the list of ranges for one family.
     */
    public List<RangeModel> getListRangeForOneFamily(String idFamily)
    {
        // Returns the ranges linked to idFamily through RANGES_BY_FAMILIES; an unknown family
        // gives an empty list.
        Logger.d(LOG_TAG, "getListRangeForOneFamily() entry");
        List<RangeModel> vList = new ArrayList<RangeModel>();

        SQLiteDatabase vDb = DataBaseHelper.instance().getReadableDatabase();
        Cursor vRangeCursor = vDb.rawQuery(Range.GET_RANGE_BY_ID_FAMILY_query,
                new String[] { idFamily });

        fillRangeList(vDb, vList, vRangeCursor);

        vRangeCursor.close();
        // Only this list is sorted, by RangeModel's natural order; the other getters return rows
        // in query order.
        Collections.sort(vList);
        return vList;
    }

    /**
     * Fill a given list of {@link RangeModel} from a cursor.
     * 
     * @param callerDb
     *            The database the cursor comes from.
     * @param toFillList
     *            list to fill will all the askedRange data.
     * @param asRangeCursor
     *            The cursor to read
     */
    private void fillRangeList(SQLiteDatabase callerDb,
            List<RangeModel> toFillList, Cursor asRangeCursor)
    {

        // Column indexes are looked up once for all rows; the queries passed in select whole
        // RANGES rows, so each column is present.
        int idColumnIndex = asRangeCursor.getColumnIndex(Range.ID);
        int nameColumnIndex = asRangeCursor.getColumnIndex(Range.NAME);
        int descriptionColumnIndex = asRangeCursor
                .getColumnIndex(Range.DESCRIPTION);
        int productsHTMLDataColumnIndex = asRangeCursor
                .getColumnIndex(Range.PRODUCTS_HTML_DATA);
        int productsURLColumnIndex = asRangeCursor
                .getColumnIndex(Range.PRODUCTS_URL);
        int docsHTMLDataColumnIndex = asRangeCursor
                .getColumnIndex(Range.DOCS_HTML_DATA);
        int docsURLColumnIndex = asRangeCursor.getColumnIndex(Range.DOCS_URL);
        int presentationColumnIndex = asRangeCursor
                .getColumnIndex(Range.PRESENTATION);
        int pictureIdColumnIndex = asRangeCursor
                .getColumnIndex(Range.PICTURE_ID);
        int visitedColumnIndex = asRangeCursor.getColumnIndex(Range.IS_VISITED);
        int favoriteColumnIndex = asRangeCursor
                .getColumnIndex(Range.IS_FAVORITE);

        int countRanges = asRangeCursor.getCount();
        for (int iRange = 0; iRange < countRanges; iRange++)
        {
            // Rows are visited by absolute position from 0 to getCount() - 1; an empty cursor adds
            // nothing to the list.
            asRangeCursor.moveToPosition(iRange);

            String id = asRangeCursor.getString(idColumnIndex);
            String name = asRangeCursor.getString(nameColumnIndex);
            String description = asRangeCursor
                    .getString(descriptionColumnIndex);

            RangeModel range = new RangeModel(id, name, description);

            // set other params
            range.setProductsHTMLData(asRangeCursor
                    .getString(productsHTMLDataColumnIndex));
            range.setProductsURL(asRangeCursor
                    .getString(productsURLColumnIndex));
            range.setDocsHTMLData(asRangeCursor
                    .getString(docsHTMLDataColumnIndex));
            range.setDocsURL(asRangeCursor.getString(docsURLColumnIndex));
            range.setPresentation(asRangeCursor
                    .getString(presentationColumnIndex));
            range.setPictureId(asRangeCursor.getString(pictureIdColumnIndex));
            // Only the integer 1 reads as true; 0, any other number or NULL (read as 0) gives
            // false.
            range.setVisited(asRangeCursor.getInt(visitedColumnIndex) == 1);
            range.setFavorite(asRangeCursor.getInt(favoriteColumnIndex) == 1);

            toFillList.add(range);
        }
    }

    /**
     * @return All ranges of the database.
     */
    public List<RangeModel> getListOfAllRanges()
    {
        Logger.d(LOG_TAG, "getListOfAllRanges()");

        List<RangeModel> vList = new ArrayList<RangeModel>();
        SQLiteDatabase vDb = DataBaseHelper.instance().getReadableDatabase();
        Log.i(LOG_TAG, "getListOfAllRanges request to DB wil be made");
        Cursor vRangesCursor = vDb.rawQuery(Range.GET_ALL_RANGES_query, null);

        fillRangeList(vDb, vList, vRangesCursor);

        vRangesCursor.close();
        return vList;
    }

    /**
     * @return All Favorites ranges.
     */
    public List<RangeModel> getListOfFavoritesRanges()
    {
        Logger.d(LOG_TAG, "getListOfFavoritesRanges()");

        List<RangeModel> vList = new ArrayList<RangeModel>();
        SQLiteDatabase vDb = DataBaseHelper.instance().getReadableDatabase();
        Cursor vRangesCursor = vDb.rawQuery(Range.GET_FAVORITES_RANGES_query,
                null);

        fillRangeList(vDb, vList, vRangesCursor);

        vRangesCursor.close();
        return vList;
    }

    /**
     * Update range state favorite.
     * 
     * @param aRange
     *            Range
     * @return number of affected rows
     */
    public int updateStateFavorite(RangeModel aRange)
    {
        Logger.d(LOG_TAG, "updateStateFavorite");

        String idString = aRange.getId();
        boolean isFavourite = aRange.isFavorite();

        ContentValues dataToUpdate = new ContentValues();

        // The Boolean is stored as 1 or 0, the form that fillRangeList and the favorites query
        // test against.
        dataToUpdate.put(Range.IS_FAVORITE, isFavourite);

        SQLiteDatabase vDb = DataBaseHelper.instance().getReadableDatabase();

        // Returns the number of changed rows, 0 when no range has this ID.
        return vDb.update(Range.TABLE_NAME, dataToUpdate, Range.WHERE_CONDITION,
                new String[]
                { idString });
    }

    /**
     * get range by id.
     * 
     * @param aRangeId
     *            Range Id
     * @return {@link RangeModel}
     */
    public RangeModel getRange(String aRangeId)
    {
        Logger.d(LOG_TAG, "getRange()");
        SQLiteDatabase vDb = DataBaseHelper.instance().getReadableDatabase();
        Cursor vRangeCursor = vDb.query(Range.TABLE_NAME, null,
                Range.WHERE_CONDITION, new String[]
                { aRangeId }, null, null, null);

        List<RangeModel> vList = new ArrayList<RangeModel>();

        fillRangeList(vDb, vList, vRangeCursor);

        vRangeCursor.close();
        // With no row for aRangeId the list is empty and get(0) throws IndexOutOfBoundsException;
        // since ID is unique, at most one row can match.
        return vList.get(0);
    }

    /**
     * Update many {@link RangeModel}.
     * 
     * @param aListOfRange
     *            The list of ranges to update.
     */
    public void updateManyRange(ArrayList<RangeModel> aListOfRange)
    {
        Logger.d(LOG_TAG, "updateManyRange");

        SQLiteDatabase vDb = DataBaseHelper.instance().getWritableDatabase();

        int nbRanges = aListOfRange.size();

        // All updates and inserts run in one transaction and are committed together by
        // setTransactionSuccessful and endTransaction.
        vDb.beginTransaction();
        for (int iRange = 0; iRange < nbRanges; iRange++)
        {
            RangeModel rangeToUpdate = aListOfRange.get(iRange);

            try
            {
                // Update values leave out ID, HTML data, docs URL, visited and favorite, so an
                // existing row keeps its stored values for those columns while the listed fields
                // are overwritten.
                ContentValues valuesToMod = getRangeContentValuesForUpdate(rangeToUpdate);
                // An update that touches no row means no range has this ID yet, so the range is
                // inserted instead; together the two steps form an insert-or-update keyed on ID.
                int nbRowsEffected = vDb.update(Range.TABLE_NAME,
                        valuesToMod, Range.WHERE_CONDITION, new String[]
                                { rangeToUpdate.getId() });

                // if not row effected by update, no doubt the row doesn't
                // exists
                if (nbRowsEffected == 0)
                {
                    ContentValues valuesToAdd = getRangeContentValuesForAdd(rangeToUpdate);
                    vDb.insertWithOnConflict(Range.TABLE_NAME, null,
                            valuesToAdd, SQLiteDatabase.CONFLICT_IGNORE);
                }
            }
            catch (SQLException e)
            {
                // A failing range is only logged; the loop goes on and the transaction is still
                // committed with the other ranges.
                Logger.e(LOG_TAG, "Range add/update exception: ", e);
            }
        }
        vDb.setTransactionSuccessful();
        vDb.endTransaction();
    }

    /**
     * Update range.
     * 
     * @param aRangeToUpdate
     *            range to update
     * @return rows affected
     */
    public int updateRange(RangeModel aRangeToUpdate)
    {
        Logger.d(LOG_TAG, "updateRange");

        ContentValues dataToUpdate = getRangeContentValuesForUpdate(aRangeToUpdate);

        SQLiteDatabase vDb = DataBaseHelper.instance().getReadableDatabase();

        return vDb.update(Range.TABLE_NAME, dataToUpdate,
                Range.WHERE_CONDITION, new String[]
                { aRangeToUpdate.getId() });
    }

    /**
     * Delete many {@link RangeModel}.
     * 
     * @param aListOfRange
     *            The list of ranges to delete.
     */
    public void deleteManyRange(ArrayList<RangeModel> aListOfRange)
    {
        Logger.d(LOG_TAG, "deleteManyRange");

        SQLiteDatabase vDb = DataBaseHelper.instance().getWritableDatabase();

        int nbRanges = aListOfRange.size();

        // All deletes share one transaction; an ID with no row deletes nothing and is not
        // reported.
        vDb.beginTransaction();
        for (int iRange = 0; iRange < nbRanges; iRange++)
        {
            RangeModel rangeToDel = aListOfRange.get(iRange);

            vDb.delete(Range.TABLE_NAME, Range.WHERE_CONDITION, new String[]
                    { rangeToDel.getId() });
        }
        vDb.setTransactionSuccessful();
        vDb.endTransaction();
    }

    /**
     * Add many {@link RangeModel} into DB.
     * 
     * @param aListOfRange
     *            Ranges to add
     */
    public void addManyRange(ArrayList<RangeModel> aListOfRange)
    {
        Logger.d(LOG_TAG, "addManyRange");

        SQLiteDatabase vDb = DataBaseHelper.instance().getWritableDatabase();

        int nbRanges = aListOfRange.size();

        vDb.beginTransaction();
        for (int iRange = 0; iRange < nbRanges; iRange++)
        {
            RangeModel rangeToAdd = aListOfRange.get(iRange);
            ContentValues dataToAdd = getRangeContentValuesForAdd(rangeToAdd);

            try
            {
                // With CONFLICT_IGNORE a row that breaks a constraint, such as a duplicate ID, is
                // skipped and the existing row stays as it is.
                vDb.insertWithOnConflict(Range.TABLE_NAME, null, dataToAdd,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            catch (SQLException e)
            {
                Logger.e(LOG_TAG, "Range add exception: ", e);
            }
            dataToAdd.clear();
        }
        vDb.setTransactionSuccessful();
        vDb.endTransaction();
    }

    /**
     * @param aRangeModel
     *            range
     * @return content values to add
     */
    private ContentValues getRangeContentValuesForAdd(RangeModel aRangeModel)
    {
        // Insert values are the update values plus ID, so an inserted row leaves the remaining
        // columns to their table defaults.
        ContentValues rangeValues = getRangeContentValuesForUpdate(aRangeModel);
        rangeValues.put(Range.ID, aRangeModel.getId());
        return rangeValues;
    }

    /**
     * @param aRangeModel
     *            the range
     * @return content values to update
     */
    private ContentValues getRangeContentValuesForUpdate(
            RangeModel aRangeModel)
    {
        ContentValues rangeValues = new ContentValues();
        rangeValues.put(Range.NAME, aRangeModel.getName());
        rangeValues.put(Range.PICTURE_ID, aRangeModel.getPictureId());
        rangeValues.put(Range.DESCRIPTION, aRangeModel.getDescription());
        rangeValues.put(Range.PRESENTATION, aRangeModel.getPresentation());
        rangeValues.put(Range.PRODUCTS_URL, aRangeModel.getProductsURL());
        return rangeValues;
    }

    /**
     * Add relation between a range and the documents list
     * 
     * @param aRangeId
     *            the range Id
     * @param aDocListId
     *            the documents list id
     */
    public void addRangeAndDocumentsRelation(String aRangeId,
            List<String> aDocListId)
    {
        Logger.d(LOG_TAG, "addRangeAndDocumentsRelation : " + aRangeId);

        ContentValues vLinkValues = new ContentValues();

        SQLiteDatabase vDb = DataBaseHelper.instance().getWritableDatabase();

        int nbDocId = aDocListId.size();

        vDb.beginTransaction();
        for (int iDocId = 0; iDocId < nbDocId; iDocId++)
        {
            // The same ContentValues is reused for every document; both keys are written again on
            // each pass and cleared afterwards.
            vLinkValues.put(Range.RANGE_ID_FIELDNAME, aRangeId);
            vLinkValues.put(Range.DOCUMENT_ID_FIELDNAME, aDocListId.get(iDocId));
            try
            {
                // A pair rejected by a table constraint is skipped through CONFLICT_IGNORE instead
                // of ending the batch.
                vDb.insertWithOnConflict(Range.TABLE_RELATION, null,
                        vLinkValues, SQLiteDatabase.CONFLICT_IGNORE);
            }
            catch (SQLException e)
            {
                Logger.e(LOG_TAG, "Range (id:" + aRangeId
                        + ")/document(id:" + aDocListId.get(iDocId)
                        + ") relation add exception: ", e);
            }
            vLinkValues.clear();
        }
        vDb.setTransactionSuccessful();
        vDb.endTransaction();
    }

    /**
     * Delete a relation between range and document
     * 
     * @param aRangeId
     *            the range id
     * @param aDocListId
     *            the document id
     */
    public void deleteRangeAndDocuments(String aRangeId,
            List<String> aDocListId)
    {
        Logger.d(LOG_TAG, "deleteRangeAndDocuments : " + aRangeId);

        SQLiteDatabase vDb = DataBaseHelper.instance().getWritableDatabase();

        int nbDocId = aDocListId.size();
        vDb.beginTransaction();
        for (int iDocId = 0; iDocId < nbDocId; iDocId++)
        {
            // Each delete removes only the link for this exact range and document pair; other
            // links of the range remain.
            vDb.delete(Range.TABLE_RELATION, Range.WHERE_DELETE_RELATION,
                    new String[]
                    { aRangeId, aDocListId.get(iDocId) });
        }
        vDb.setTransactionSuccessful();
        vDb.endTransaction();
    }

    ////////////////////////// INNER CLASS ///////////////////////////////////////////

    /**
     * Table names, column names and queries for {@link Range}.
     */
    public static final class Range
    {
        /**
         * All ranges.
         */
        public static final String GET_ALL_RANGES_query = "SELECT * FROM RANGES";

        /**
         * get favourites ranges.
         */
        public static final String GET_FAVORITES_RANGES_query = "SELECT * FROM RANGES WHERE IS_FAVORITE=1";

        /**
         * get range by Id
         */
        public static final String GET_RANGE_query = "SELECT * FROM RANGES WHERE ID=?";

        /**
         * get range by id family.
         */
        public static final String GET_RANGE_BY_ID_FAMILY_query = "SELECT * FROM RANGES_BY_FAMILIES a, RANGES b WHERE a.RANGE_ID=b.ID AND a.FAMILY_ID=?";

        /**
         * The table name to deal with.
         */
        public static final String TABLE_NAME = "RANGES";
        /**
         * The relation {@link #TABLE_NAME} vs DOCUMENTS table to remember
         * between a Range and documents ids
         */
        public static final String TABLE_RELATION = "DOCUMENTS_BY_RANGES";
        /**
         * The relation table fields which identify the range.
         */
        public static final String RANGE_ID_FIELDNAME = "RANGE_ID";
        /**
         * The relation table fields which identify the document.
         */
        public static final String DOCUMENT_ID_FIELDNAME = "DOCUMENT_ID";

        /**
         * Range ID column name, ID is unique.
         */
        public static final String ID = "ID";
        /**
         * Range NAME
         */
        public static final String NAME = "NAME";
        /**
         * Range picture ID
         */
        public static final String PICTURE_ID = "PICTURE_ID";
        /**
         * Range description.
         */
        public static final String DESCRIPTION = "DESCRIPTION";
        /**
         * Range presentation
         */
        public static final String PRESENTATION = "PRESENTATION";
        /**
         * Range product HTML DATA
         */
        public static final String PRODUCTS_HTML_DATA = "PRODUCTS_HTML_DATA";
        /**
         * Range product url
         */
        public static final String PRODUCTS_URL = "PRODUCTS_URL";
        /**
         * Range is visited
         */
        public static final String IS_VISITED = "IS_VISITED";
        /**
         * Range is favourites
         */
        public static final String IS_FAVORITE = "IS_FAVORITE";
        /**
         * Range documents HTML data
         */
        public static final String DOCS_HTML_DATA = "DOCS_HTML_DATA";
        /**
         * Range document url
         */
        public static final String DOCS_URL = "DOCS_URL";
        /**
         * Range documents parsing state
         */
        public static final String DOCS_PARSING_STATE = "DOCS_PARSING_STATE";

        /**
         * Update condition where statement
         */
        public static final String WHERE_CONDITION = "ID=?";

        /**
         * condition to delete relation
         */
        public static final String WHERE_DELETE_RELATION = "RANGE_ID=? AND DOCUMENT_ID=?";
    }
}
