/*
 * Reads and writes the BUSINESS table and its FUNCTIONS_BY_BUSINESS link table through the shared
 * DataBaseHelper. getAllBusiness runs one nested query that keeps only businesses linked to a
 * function that has a family with at least one range, builds a model for each row keyed by ID, and
 * then sorts the map. Each write method takes the writable database and runs its whole loop in one
 * transaction that is marked successful at the end.
 */
package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.util.FaqModelComparator;
import com.welvibex.eTool.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessAdapter {
	public static final String ID_FIELDNAME = "ID";
	public static final String NAME_FIELDNAME = "NAME";
	public static final String ISHIDDEN_FIELDNAME = "IS_HIDDEN";
	public static final String RANK_FIELDNAME = "RANK";
	
	public static final String FUNCTION_ID_FIELDNAME = "FUNCTION_ID";
	public static final String BUSINESS_ID_FIELDNAME = "BUSINESS_ID";
	
	public static final String TABLE_RELATION = "FUNCTIONS_BY_BUSINESS";
	
	public static final String BUSINESS_TABLE = "BUSINESS";


	/**
	 * Binds a single ID argument.
	 */
	public static final String WHERE_CONDITION = ID_FIELDNAME+"=?";
	/**
	 * The arguments bind in this order: function ID first, then business ID.
	 */
	public static final String WHERE_DELETE_RELATION = FUNCTION_ID_FIELDNAME+"=? AND "+BUSINESS_ID_FIELDNAME+"=?";
	
	// Businesses having at least one function that has a family with at least one range
	public static final String GET_ALL_BUSINESS = 
			"SELECT BUS.* FROM " +
					"(SELECT B.* FROM ("+BUSINESS_TABLE+" B INNER JOIN "+TABLE_RELATION+" FB ON B."+ID_FIELDNAME+" = FB."+BUSINESS_ID_FIELDNAME+") " +
					"GROUP BY B."+ID_FIELDNAME+" HAVING COUNT(B."+ID_FIELDNAME+") > 0) BUS " +
					"WHERE EXISTS(" +
						"SELECT F.* FROM (" +
								"SELECT FU.* FROM (" +
										"SELECT b.* FROM "+TABLE_RELATION+" a INNER JOIN FUNCTIONS b ON a."+FUNCTION_ID_FIELDNAME+" = b.ID " +
										"WHERE a."+BUSINESS_ID_FIELDNAME+"="+"BUS."+ID_FIELDNAME+") FU " +
								"INNER JOIN FAMILIES_BY_FUNCTIONS FF ON FU.ID = FF.FUNCTION_ID " +
								"GROUP BY FU.ID HAVING COUNT(FU.ID) > 0" +
								") F " +
						"WHERE EXISTS(" +
								"SELECT FA.* FROM (" +
										"SELECT b.* FROM FAMILIES_BY_FUNCTIONS a INNER JOIN FAMILIES b ON a.FAMILY_ID = b.ID " +
										"WHERE a.FUNCTION_ID="+"F.ID) FA " +
								"INNER JOIN RANGES_BY_FAMILIES FF ON FA.ID = FF.FAMILY_ID " +
								"GROUP BY FA.ID HAVING COUNT(FA.ID) > 0)" +
					")"; 

	//-------VARIABLES----------
	private final String TAG = this.getClass().getSimpleName();
	
	// -------------GET-------------------
	public Map<String,BusinessModel> getAllBusiness(){
		// GROUP BY on the business ID in the query gives one row per ID, so no map entry is
		// overwritten.
		Map<String,BusinessModel> map = new HashMap<String,BusinessModel>();
		Cursor busCursor = DataBaseHelper.instance().getReadableDatabase().rawQuery(GET_ALL_BUSINESS, null);
		int countBusiness = busCursor.getCount();
		
		// Walks the rows by position from 0 to getCount minus 1, so an empty result returns an
		// empty map.
		for (int iBusiness = 0; iBusiness < countBusiness; iBusiness++) {
			busCursor.moveToPosition(iBusiness);
			String id = busCursor.getString(busCursor.getColumnIndex(ID_FIELDNAME));
			String name = busCursor.getString(busCursor.getColumnIndex(NAME_FIELDNAME));
			Logger.i(TAG+":getAllBusiness", "id "+id+" name "+name);
			BusinessModel businessModel = new BusinessModel(id, name);
			int isHidden = busCursor.getInt(busCursor.getColumnIndex(ISHIDDEN_FIELDNAME));
			// Any nonzero stored value counts as hidden, and 0 counts as visible.
			businessModel.setHidden((isHidden == 0) ? false : true);
			int rank = busCursor.getInt(busCursor.getColumnIndex(RANK_FIELDNAME));
			businessModel.setRank(rank);
			map.put(id, businessModel);
		}
		busCursor.close();
		// The HashMap is replaced by the result of sortByValue, so the order callers see comes
		// from that call.
		map = FaqModelComparator.sortByValue(map);
		return map;
	}
	
	// -------------ADD/DELETE-------------------
	public void addOrUpdateBusiness(List<BusinessModel> businesses, DataBaseHelper.ACTION_DATABASE action) {
		Logger.i(this.TAG,"addOrUpdateBusiness : "+businesses.size());
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		// A single ContentValues is reused for every row.
		ContentValues values = new ContentValues();
		int nbBusiness = businesses.size();
		db.beginTransaction();
		for (int i = 0; i < nbBusiness; i++) {
			BusinessModel business  = businesses.get(i);
			values.put(NAME_FIELDNAME, business.getName());
			// The boolean is stored by SQLite as 1 or 0, which getInt reads back in
			// getAllBusiness.
			values.put(ISHIDDEN_FIELDNAME, business.isHidden());
			values.put(RANK_FIELDNAME, business.getRank());
			try {
				switch (action) {
				case ACTION_ADD:
					// The ID is added only for inserts, so an update never rewrites the key it
					// matches on.
					values.put(ID_FIELDNAME, business.getId());
					db.insert(BUSINESS_TABLE, null, values);
					break;
				case ACTION_UPDATE:
					// Update first, and fall back to an insert. For example, updating business "7"
					// when no row has ID "7" matches 0 rows, so the row is inserted with ID "7".
					int nbRowsEffected = db.update(BUSINESS_TABLE, values, WHERE_CONDITION, new String[] {business.getId()});
					if (nbRowsEffected == 0) {
						values.put(ID_FIELDNAME, business.getId());
						db.insert(BUSINESS_TABLE, null, values);
					}
					break;
				// ACTION_DELETE falls through to here and changes nothing. Deletions go through
				// deleteBusiness.
				default:
					Logger.d(TAG,"action does not exist...");
					break;
				}
				
			} catch (SQLException e) {
				Logger.e(TAG,"Business add/update exception: ",e);
			}
			// Without this clear, an ID put for an insert would be carried into the next row's
			// update values.
			values.clear();
		}
		// The commit happens even if some rows failed and were logged in the catch, so the other
		// rows are kept.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public void deleteBusiness(List<String> businessIdString) {
		Logger.d(this.TAG,"deleteBusiness : "+businessIdString.size());
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		int nbId = businessIdString.size();
		db.beginTransaction();
		for (int i = 0; i < nbId; i++) {
			// Each ID gets its own delete, and an ID with no row deletes nothing. Rows in the
			// relation table are left as they are.
			db.delete(BUSINESS_TABLE, WHERE_CONDITION, new String[] {businessIdString.get(i)});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public void addFunctionAndBusinessRelation(String businessId, List<String> functionsId) {
		Logger.d(this.TAG,"addFunctionAndBusinessRelation : "+businessId);
		ContentValues values = new ContentValues();
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		int nbId = functionsId.size();
		db.beginTransaction();
		for (int i = 0; i < nbId; i++) {
			// Both columns are put again on each pass because the values are cleared at the end of
			// every iteration.
			values.put(BUSINESS_ID_FIELDNAME, businessId);
			values.put(FUNCTION_ID_FIELDNAME, functionsId.get(i));
			try {
				db.insert(TABLE_RELATION, null, values);
			} catch (SQLException e) {
				Logger.e(TAG,"Business (id:"+businessId+")/function(id:"+functionsId.get(i)+") relation add exception: ",e);
			}

			values.clear();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	
	public void deleteFunctionAndBusinessRelations(String businessId, List<String> functionsId) {
		Logger.d(this.TAG,"deleteFunctionAndBusinessRelations : "+businessId);
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		int nbId = functionsId.size();
		db.beginTransaction();
		for (int i = 0; i < nbId; i++) {
			// The argument array follows WHERE_DELETE_RELATION, with the function ID first and the
			// business ID second.
			db.delete(TABLE_RELATION, WHERE_DELETE_RELATION, new String[] {functionsId.get(i),businessId});
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
