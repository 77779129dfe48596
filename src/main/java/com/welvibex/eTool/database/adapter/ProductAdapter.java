/*
 * Maps the PRODUCTS table to ProductModel objects: one query reads every row in id order, and a
 * batch write inserts or replaces rows inside a single transaction.
 */
package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the PRODUCTS table: one row per product reference, with its description and
 * the range it belongs to.
 */
public class ProductAdapter {
	private final String LOG_TAG = getClass().getSimpleName();
	public static final String TABLE_PRODUCT = "PRODUCTS";
	public static final String ID = "ID";
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String RANGE_ID = "RANGE_ID";
	public static final String GET_ALL_PRODUCTS_query = "SELECT * FROM " + TABLE_PRODUCT + " ORDER BY " + ID;

	public List<ProductModel> getAllProducts() {
		Logger.d(LOG_TAG, "getAllProducts() entry");
		List<ProductModel> listProducts = new ArrayList<ProductModel>();

		SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();
		Cursor c = db.rawQuery(GET_ALL_PRODUCTS_query, null);
		// Column positions are looked up once, before the loop, and reused for every row.
		int positionId = c.getColumnIndex(ID);
		int positionDescription = c.getColumnIndex(DESCRIPTION);
		int positionRangeId = c.getColumnIndex(RANGE_ID);
		while (c.moveToNext()) {
			// An empty table leaves the loop at once and yields an empty list.
			ProductModel product = new ProductModel(c.getString(positionId));
			product.setDescription(c.getString(positionDescription));
			product.setRangeId(c.getString(positionRangeId));
			listProducts.add(product);
		}
		// The cursor is closed after the last row is read; the database itself stays open.
		c.close();
		return listProducts;
	}

	/**
	 * Writes all products in one transaction; a product whose id is already stored replaces the
	 * stored row.
	 */
	public void addAllProducts(List<ProductModel> productList) {
		Logger.d(LOG_TAG, "addAllProducts() Size : " + productList.size());
		SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
		// A single ContentValues is reused for every row and cleared after each insert.
		ContentValues cv = new ContentValues();

		// Wrapping all the inserts in one transaction makes them a single commit; an empty list
		// commits nothing.
		db.beginTransaction();
		for (ProductModel product : productList) {
			cv.put(ID, product.getId());
			cv.put(DESCRIPTION, product.getDescription());
			cv.put(RANGE_ID, product.getRangeId());
			// CONFLICT_REPLACE deletes any row that clashes on a unique key and then inserts this
			// one.
			db.insertWithOnConflict(TABLE_PRODUCT, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			cv.clear();
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
