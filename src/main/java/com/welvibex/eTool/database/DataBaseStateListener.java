/*
 * Callback for the database becoming ready or being closed.
 */
package com.welvibex.eTool.database;

/**
 * Told by DataBaseHelper when the database is ready or closed.
 */
public interface DataBaseStateListener {

	/**
	 * @return true when the listener is done and is to be removed.
	 */
	boolean onDataBaseReady();

	void onDataBaseClose();
}
