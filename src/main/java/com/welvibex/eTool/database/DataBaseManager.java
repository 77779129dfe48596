/*
 * Holds one instance of each data controller and tracks whether the bundled database can be used
 * yet. initDB names the database for DataBaseHelper, registers this manager as a state listener
 * and then has the helper built, which unpacks the database in the background when it is missing.
 * The helper's ready and close events set or clear the isReady flag that callers read through
 * isReady.
 */
package com.welvibex.eTool.database;

import android.content.Context;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.DataBusinessController;
import com.welvibex.eTool.controller.DataDocumentController;
import com.welvibex.eTool.controller.DataFamilyController;
import com.welvibex.eTool.controller.DataFunctionController;
import com.welvibex.eTool.controller.DataProductController;
import com.welvibex.eTool.controller.DataRangeController;
import com.welvibex.eTool.controller.FaqDataController;
import com.welvibex.eTool.util.Logger;

public class DataBaseManager implements DataBaseStateListener {

	private final String TAG = this.getClass().getSimpleName();
	
	private Context context;
	private DataDocumentController dataDocumentController;
	private DataFunctionController dataFunctionController;
	private DataRangeController dataRangeController;
	private DataFamilyController dataFamilyController;
	private FaqDataController faqDataController;
	private DataBusinessController dataBusinessController;
	private DataProductController dataProductController;
	
	/** This is a flag, which tell if the Database is ready for use**/
	private boolean isReady = false;	

	public DataBaseManager(Context pContext) {
		context = pContext;
		dataDocumentController = new DataDocumentController();
		dataFamilyController = new DataFamilyController();
		dataFunctionController = new DataFunctionController();
		dataRangeController = new DataRangeController();
		dataBusinessController = new DataBusinessController();
		dataProductController = new DataProductController();
		faqDataController = new FaqDataController();


	}
	/**
	 * Must run before any DataBaseHelper.instance() call, because the helper constructor reads
	 * DATABASE_NAME and locks on it. Listener registration comes before initIfNeeded so the
	 * listener is already in the list when the unpack task calls dataBaseIsReady. If a helper
	 * already exists, initIfNeeded builds nothing and no new ready event is sent.
	 */
	public void initDB() {
		context = EToolApplication.getContext();
		DataBaseHelper.DATABASE_NAME = context.getResources().getString(R.string.database_name);
		// With false, the asset is unpacked only when the database file is missing.
		DataBaseHelper.setForceClean(false);
		DataBaseHelper.addStateListener(this);
		DataBaseHelper.initIfNeeded();
	
	}
	
	public DataDocumentController getDataDocumentController() {
		return dataDocumentController;
	}

	public FaqDataController getFaqDataController() {
		return faqDataController;
	}
	public DataFamilyController getDataFamilyController() {
		return dataFamilyController;
	}

	public DataFunctionController getDataFunctionController() {
		return dataFunctionController;
	}
	
	public DataRangeController getDataRangeController() {
		return dataRangeController;
	}
	
	public DataBusinessController getDataBusinessController() {
		return dataBusinessController;
	}
	
	public DataProductController getDataProductController() {
		return dataProductController;
	}
	
	//--- Listener Methods--------//
	@Override
	public boolean onDataBaseReady() {
		// Called from the unpack task's onPostExecute once the database file exists.
		Logger.v(this.TAG, "set database to ready");
		this.isReady = true;
		// Keep listening after the first ready event
		return false;
	}

	@Override
	public void onDataBaseClose() {
		Logger.v(this.TAG, "set database to not ready");
		// Reached when close() brings the helper's usage counter to zero, which also drops the
		// shared helper instance.
		this.isReady = false;
	}
	
// -------------- get/set ---------------//
	
	public boolean isReady(){
		// Stays false until the background unpack finishes, so callers have to check again later
		// instead of reading tables straight away.
		Logger.v(this.TAG, "isReady ="+((this.isReady)?"TRUE":"FALSE"));
		return this.isReady;
	}
	


}
