/*
 * Reads and writes rows of the FUNCTIONS table and of the FAMILIES_BY_FUNCTIONS table that links
 * functions to families, all through the shared database from DataBaseHelper. One query returns
 * the functions of a business, keyed by ID and sorted with FaqModelComparator.sortByValue. Batch
 * methods add, update or delete functions and function-family links, each inside one transaction.
 * In addOrUpdateFunction and addFunctionAndFamilyRelation, a failing row is logged and skipped, so
 * the rest of the batch is still committed.
 */
package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.util.FaqModelComparator;
import com.welvibex.eTool.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionAdapter {

    // Table name
    public static final String FUNCTION_TABLE = "FUNCTIONS";

    public static final String TABLE_RELATION = "FAMILIES_BY_FUNCTIONS";

    // Table fields name
    public static final String ID_FIELDNAME = "ID";

    public static final String NAME_FIELDNAME = "NAME";

    public static final String DESCRIPTION_FIELDNAME = "DESCRIPTION";

    public static final String LABEL_FIELDNAME = "LABEL";

    public static final String PICTUREID_FIELDNAME = "PICTURE_ID";
    
    public static final String FUNCTION_ID_FIELDNAME = "FUNCTION_ID";
    
    public static final String FAMILY_ID_FIELDNAME = "FAMILY_ID";

    public static final String WHERE_CONDITION = ID_FIELDNAME + "=?";

    /**
     * Binds the function ID first and the family ID second, the order used in
     * deleteFunctionAndFamilyRelation.
     */
    public static final String WHERE_DELETE_RELATION = FUNCTION_ID_FIELDNAME + "=? AND " + FAMILY_ID_FIELDNAME + "=?";

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Keeps a function only if it is linked to the given business through FUNCTIONS_BY_BUSINESS,
     * has at least one row in FAMILIES_BY_FUNCTIONS, and has at least one linked family, joined to
     * FAMILIES, that has a row in RANGES_BY_FAMILIES. GROUP BY on the function ID returns each
     * function once, even when it has several links. The single placeholder takes the business ID.
     */
    public final static String query_GET_FUNCTION_BY_BUSINESS =

    "SELECT F.* FROM (" + "SELECT FU.* FROM (SELECT b.* FROM "
            + "FUNCTIONS_BY_BUSINESS" + " a INNER JOIN "
            + FunctionAdapter.FUNCTION_TABLE + " b ON a."
            + "FUNCTION_ID" + " = b." + ID_FIELDNAME
            + " WHERE a." + "BUSINESS_ID" + "=?) FU "
            + "INNER JOIN " + FunctionAdapter.TABLE_RELATION + " FF ON FU." + ID_FIELDNAME + " = FF."
            + FUNCTION_ID_FIELDNAME + " " + "GROUP BY FU." + ID_FIELDNAME + " HAVING COUNT(FU." + ID_FIELDNAME
            + ") > 0) F " + "WHERE EXISTS(SELECT FA.* FROM (SELECT b.* FROM " + FunctionAdapter.TABLE_RELATION
            + " a INNER JOIN " + "FAMILIES" + " b ON a." + FAMILY_ID_FIELDNAME + " = b."
            + ID_FIELDNAME + " WHERE a." + FUNCTION_ID_FIELDNAME + "=F." + ID_FIELDNAME + ") FA "
            + "INNER JOIN " + "RANGES_BY_FAMILIES" + " FF ON FA." + ID_FIELDNAME + " = FF."
            + "FAMILY_ID" + " GROUP BY FA." + ID_FIELDNAME
            + " HAVING COUNT(FA." + ID_FIELDNAME + ") > 0)";

    public Map<String, FunctionModel> getFunctionsForBusiness(String pBusinessId) {
        Map<String, FunctionModel> functionsMap = new HashMap<String, FunctionModel>();
        SQLiteDatabase database = DataBaseHelper.instance().getReadableDatabase();
        Cursor functionsCursor = database.rawQuery(query_GET_FUNCTION_BY_BUSINESS,
                new String[] { pBusinessId });
        int countFunctions = functionsCursor.getCount();
        for (int iFunction = 0; iFunction < countFunctions; iFunction++) {
            functionsCursor.moveToPosition(iFunction);
            // Columns are looked up by name on each row; F.* carries the FUNCTIONS columns through
            // every nested select.
            String id = functionsCursor.getString(functionsCursor.getColumnIndex(ID_FIELDNAME));
            String name = functionsCursor.getString(functionsCursor.getColumnIndex(NAME_FIELDNAME));
            String pictureId = functionsCursor.getString(functionsCursor
                    .getColumnIndex(PICTUREID_FIELDNAME));
            Logger.i(this.TAG + ":getFunctionsForBusiness", "id " + id + ", name " + name
                    + ", pictureId " + pictureId);
            FunctionModel functionModel = new FunctionModel(id, name, pictureId);
            functionModel.setDescription(functionsCursor.getString(functionsCursor
                    .getColumnIndex(DESCRIPTION_FIELDNAME)));
            functionModel.setLabel(functionsCursor.getString(functionsCursor
                    .getColumnIndex(LABEL_FIELDNAME)));
            // Keyed by function ID; the GROUP BY in the query keeps the IDs unique, so no entry
            // overwrites another.
            functionsMap.put(id, functionModel);
        }
        functionsCursor.close();
        // The map that is returned is the one built by sortByValue, not functionsMap itself.
        return FaqModelComparator.sortByValue(functionsMap);
    }

    /**
     * Add or update functions in database
     * 
     * @param pFunctionList
     * @param pAction
     */
    public void addOrUpdateFunction(List<FunctionModel> pFunctionList,
            DataBaseHelper.ACTION_DATABASE pAction) {
        Logger.d(TAG, "addOrUpdateFunction : " + pFunctionList.size());
        SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
        ContentValues values = new ContentValues();
        FunctionModel function;
        int nbFunction = pFunctionList.size();
        database.beginTransaction();
        for (int i = 0; i < nbFunction; i++) {
            function = pFunctionList.get(i);
            // The same ContentValues is reused for every function; the non-key columns are set
            // first and the ID only where an insert needs it.
            values.put(NAME_FIELDNAME, function.getName());
            values.put(DESCRIPTION_FIELDNAME, function.getDescription());
            values.put(LABEL_FIELDNAME, function.getLabel());
            values.put(PICTUREID_FIELDNAME, function.getPictureId());
            try {
                switch (pAction) {
                case ACTION_ADD:
                    values.put(ID_FIELDNAME, function.getId());
                    // With CONFLICT_IGNORE, adding an ID that already exists leaves the stored row
                    // unchanged.
                    database.insertWithOnConflict(FUNCTION_TABLE, null, values,
                            SQLiteDatabase.CONFLICT_IGNORE);
                    break;
                case ACTION_UPDATE:
                    // The update sets only the non-key columns on the row whose ID matches. If no
                    // row matched, the ID is added and the function is inserted, so an update also
                    // creates missing functions.
                    int nbRowsEffected = database.update(FUNCTION_TABLE, values, WHERE_CONDITION,
                            new String[] { function.getId() });
                    if (nbRowsEffected == 0) {
                        values.put(ID_FIELDNAME, function.getId());
                        database.insertWithOnConflict(FUNCTION_TABLE, null, values,
                                SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    break;
                default:
                    Logger.d(TAG, "action does not exist...");
                    break;
                }
            } catch (SQLException e) {
                Logger.e(TAG, "Function add/update exception: ", e);
            }
            // Clearing stops an ID put in this pass from being sent in the next pass, where the
            // update branch must not set it.
            values.clear();
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }
    
    /**
     * Delete functions in database
     * 
     * @param functionsIdList
     */
    public void deleteFunctions(List<String> functionsIdList) {
        Logger.d(TAG, "deleteFunctions : " + functionsIdList.size());
        SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
        int nbFunction = functionsIdList.size();
        database.beginTransaction();
        for (int i = 0; i < nbFunction; i++) {
            // Each ID is deleted with its own statement, all inside one transaction; an ID with no
            // row deletes nothing.
            database.delete(FUNCTION_TABLE, WHERE_CONDITION,
            new String[] { functionsIdList.get(i) });
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }
    
    /**
     * Inserts one link row per family ID, each pairing that family with the given function ID. An
     * empty list runs an empty transaction.
     */
    public void addFunctionAndFamilyRelation(String functionId, List<String> familiesId) {

        Logger.d(TAG, "addFunctionAndFamilyRelation : " + functionId);
        ContentValues values = new ContentValues();
        SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();

        int nbId = familiesId.size();
        
        database.beginTransaction();
        
        for (int i = 0; i < nbId; i++) {
            // Both columns are set again on every pass because the values are cleared at the end
            // of each pass.
            values.put(FUNCTION_ID_FIELDNAME, functionId);
            values.put(FAMILY_ID_FIELDNAME, familiesId.get(i));
            try {
                database.insert(TABLE_RELATION, null, values);
            } catch (SQLException e) {
                Logger.e(TAG, "Family (id:" + functionId + ")/range(id:"  + familiesId.get(i) +") relation add exception: ", e);
            }
            values.clear();
        }
        
        database.setTransactionSuccessful();
        database.endTransaction();
    }
    
    
    /**
     * Deletes the link rows for the given function and each listed family in one transaction.
     * Links to families not in the list stay, and a pair with no row deletes nothing.
     */
    public void deleteFunctionAndFamilyRelation(String functionId, List<String> familiesId) {

        Logger.d(TAG, "deleteFunctionAndFamilyRelation : " + functionId);
        SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();

        int nbId = familiesId.size();
        database.beginTransaction();
        for (int i = 0; i < nbId; i++) {
            database.delete(TABLE_RELATION, WHERE_DELETE_RELATION,
                            new String[] { functionId, familiesId.get(i) } );
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

}
