/*
 * Manages the families table and the family-to-range link table in the SQLite database reached
 * through DataBaseHelper. The read method lists the families linked to a function that have at
 * least one range, sorted by FamilyModel's own ordering. Each write method takes a list and works
 * through it in one transaction, reusing a single ContentValues and clearing it after each row.
 * Families and their range links are written by separate methods, and deleting a family here does
 * not touch its links.
 */
package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FamilyAdapter {
    public final String LOG_TAG = this.getClass().getSimpleName();

    public static final String TABLE_NAME = "FAMILIES";
    public static final String TABLE_RELATION = "RANGES_BY_FAMILIES";
    public static final String RANGE_ID_FIELDNAME = "RANGE_ID";
    public static final String FAMILY_ID_FIELDNAME = "FAMILY_ID";

    public static final String WHERE_CONDITION = "ID=?";
	/**
	 * Matches one link row; the bound arguments must be given in the order range ID, then family
	 * ID.
	 */
	public static final String WHERE_DELETE_RELATION = RANGE_ID_FIELDNAME+"=? AND "+ FAMILY_ID_FIELDNAME+"=?";

    public static final String NAME = "NAME";
    public static final String DESCRIPTION = "DESCRIPTION";

    public static final String PICTURE_ID = "PICTURE_ID";
    public static final String ID = "ID";

    /**
     * The inner SELECT finds the families linked to the function. The join with RANGES_BY_FAMILIES
     * keeps only families that have at least one range, and GROUP BY FA.ID folds their several
     * link rows into one, so a family with three ranges appears once.
     */
    public static final String GET_FAMILY_BY_FONCTION_ID_query = "SELECT FA.* FROM (SELECT b.* FROM FAMILIES_BY_FUNCTIONS a INNER JOIN FAMILIES b ON a.FAMILY_ID = b.ID WHERE a.FUNCTION_ID=?) FA INNER JOIN RANGES_BY_FAMILIES FF ON FA.ID = FF.FAMILY_ID GROUP BY FA.ID HAVING COUNT(FA.ID) > 0";


    public List<FamilyModel> getFamiliesForFonction(String functionId) {
		
		Logger.d(LOG_TAG, "getFamiliesForFonction() entry - functionId ="+functionId);
		List<FamilyModel> listFamilies = new ArrayList<FamilyModel>();
		
		SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();

        Cursor c = db.rawQuery(GET_FAMILY_BY_FONCTION_ID_query, new String[]{functionId});
		
		int nbFamily = c.getCount();
		
		for (int iFamily=0; iFamily<nbFamily; ++iFamily) {
			c.moveToPosition(iFamily);
			String id= c.getString(c.getColumnIndex(ID));
			String name = c.getString(c.getColumnIndex(NAME));
			FamilyModel family = new FamilyModel(id, name);
			family.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
			family.setPictureId(c.getString(c.getColumnIndex(PICTURE_ID)));
			listFamilies.add(family);
		}

        c.close();

		// Sorts by FamilyModel's compareTo, so the order does not depend on the query.
		Collections.sort(listFamilies);
		
		return listFamilies;	
	}

    /**
     * Each family is handled in its own try block, so an SQLException is logged and the loop goes
     * on to the next family. The transaction is still committed after the loop.
     */
    public void addOrUpdateFamily(List<FamilyModel> familyList, DataBaseHelper.ACTION_DATABASE action){
        Logger.i(LOG_TAG, "addOrUpdateFamily : " + familyList.size());

        SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
        
        ContentValues cv = new ContentValues();

        int nbFamily = familyList.size();

        db.beginTransaction();

        for (int iFamily = 0; iFamily < nbFamily; iFamily++) {

            FamilyModel famModel = familyList.get(iFamily);

            cv.put(NAME, famModel.getName());
            cv.put(DESCRIPTION, famModel.getDescription());
            cv.put(PICTURE_ID, famModel.getPictureId());

            try {
                int nbRowsEffected = 0;
                switch (action) {
                    case ACTION_ADD:
                        cv.put(ID, famModel.getId());
                        db.insert(TABLE_NAME, null, cv);
                        break;
                    case ACTION_UPDATE:
                        // Tries the update first; if no row has this ID (0 rows changed), it
                        // inserts the family with its ID. The ID goes into the values only on
                        // insert paths, so an update never rewrites the key.
                        nbRowsEffected = db.update(TABLE_NAME,
                                cv,
                                WHERE_CONDITION,
                                new String[]{famModel.getId()});

                        if (nbRowsEffected == 0) {
                            cv.put(ID, famModel.getId());
                            db.insert(TABLE_NAME, null, cv);
                        }
                        break;
                    default:
                        Logger.d(LOG_TAG,  "action does not exist...");
                        break;
                }
            }catch(SQLException e){
                Logger.e(LOG_TAG, "Family add/update exception: ", e);
            }
            cv.clear();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void deleteFamilies(List<String> familiesId) {
		
		Logger.d(LOG_TAG, "deleteFamilies : "+familiesId.size());
		
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		int nbId = familiesId.size();

        db.beginTransaction();
		
		for (int iFamily=0; iFamily< nbId; iFamily++) {	
			db.delete(TABLE_NAME, WHERE_CONDITION, new String[] {familiesId.get(iFamily)});
		}
        db.setTransactionSuccessful();
        db.endTransaction();
	}
	
	/**
	 * Adds one link row per range ID. A failed insert is logged and skipped, and the remaining
	 * rows in the transaction are still committed.
	 */
	public void addFamilyAndRangesRelation(String familyId, List<String> listRangesId) {
		
		Logger.d(LOG_TAG, "addFamilyAndRangesRelation : "+familyId);
		
		ContentValues cv = new ContentValues();
		
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		int nbId = listRangesId.size();

        db.beginTransaction();
        for (int iChild = 0; iChild < nbId; iChild++) {
			cv.put(RANGE_ID_FIELDNAME, listRangesId.get(iChild));
			cv.put(FAMILY_ID_FIELDNAME, familyId);

			try {
				db.insert(TABLE_RELATION, null, cv);
			} catch (SQLException e) {
				Logger.e(LOG_TAG, "Family (id:"+ familyId+ ")/range(id:" + listRangesId.get(iChild) + ") relation add exception: ", e);
			}
			cv.clear();
		}
        db.setTransactionSuccessful();
        db.endTransaction();
    }
	
	public void deleteFamilyAndRangesRelation(String familyId, List<String> listRangesId) {
		
		Logger.d(LOG_TAG, "deleteFamilyAndRangesRelation : "+familyId);
		
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		int nbId = listRangesId.size();

        db.beginTransaction();
		
		for (int iChild=0; iChild< nbId; iChild++) {	
			// Deletes the link between this family and each listed range; the argument order
			// matches WHERE_DELETE_RELATION.
			db.delete(TABLE_RELATION, 
					  WHERE_DELETE_RELATION, 
					  new String[] {listRangesId.get(iChild), familyId});
		}
		db.setTransactionSuccessful();
        db.endTransaction();
	}
}
