package com.welvibex.eTool.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Singleton helper that unpacks the bundled database from a zipped asset and tells registered
 * listeners when it is ready. DATABASE_NAME must be set before the first instance() or
 * initIfNeeded() call, because the constructor passes it to the superclass and locks on it.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	
	private static final int DATABASE_VERSION = 2;
	public static String DATABASE_NAME;
	private static String DATABASE_PATH;
	
	private static DataBaseHelper instance = null;

	private final String TAG = this.getClass().getSimpleName();
	private Context context;
	private SQLiteDatabase db = null;
	
	private static boolean forceClean = false;

	// ----------------------------------------
	// ---------------LISTENERS----------------
	// ----------------------------------------
	private static ArrayList<DataBaseStateListener> dataBaseStateListeners = new ArrayList<DataBaseStateListener>();
	/**
	 * Counts instance() calls. close() shuts the database only when this drops to zero, so each
	 * instance() call must be matched by exactly one close().
	 */
	private static final AtomicInteger usageCounter = new AtomicInteger(0);
	/**
	 * Set while listeners are being notified. addStateListener refuses new listeners during that
	 * time.
	 */
	private static boolean isCallingListeners = false;
	
	/**
	 * Constructor uses the application context in order to access to the application assets and resources.
	 */
	private DataBaseHelper() {
		super(EToolApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);

		// Locks on the name string. A null DATABASE_NAME throws NullPointerException here.
		synchronized (DATABASE_NAME) {
			this.context = EToolApplication.getContext();

			this.initDBPath();

			// Create the database if it doesn't exist
			this.createDB();
		}
	}

	// ----------------------------------------
	// ---------------OVERRIDE-----------------
	// ----------------------------------------
	/**
	 * This is overidde necessary even it is empty
	 */
	@Override
	public void onCreate(SQLiteDatabase db) { }
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String myPath = DATABASE_PATH + DATABASE_NAME;
		// If the handle passed in is closed, the file at DATABASE_PATH + DATABASE_NAME is reopened
		// read-write.
		if(!db.isOpen()){
			db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE|
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		// Moving from version 1 to DATABASE_VERSION 2 adds the QUESTION and ANSWER columns to
		// FAQS.
		if (newVersion > oldVersion) {
			Log.i(TAG,"OnUpgrade");
			db.execSQL("ALTER TABLE FAQS ADD COLUMN QUESTION VARCHAR");
			db.execSQL("ALTER TABLE FAQS ADD COLUMN ANSWER VARCHAR");
		}

	}

	// ----------------------------------------
	// ---------------GETTER&SETTER------------
	// ----------------------------------------


	public static DataBaseHelper instance() {
		initIfNeeded();
		usageCounter.incrementAndGet();
		return instance;
	}
	
	public static void initIfNeeded() {
		if(instance == null) {
			instance = new DataBaseHelper();
		} 
	}
	

	@SuppressLint("SdCardPath")
	private void initDBPath() {
		Logger.i(TAG, "initDBPath");
		// The path is computed once per process and reused by every later instance.
		if(DATABASE_PATH == null) {
			DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
			Logger.i(this.TAG, "DATABASE_PATH "+DATABASE_PATH);
		}
	}

	/**
	 * Creates a database and initialise it if necessary.
	 */
	private void createDB() {
		Logger.i(this.TAG, "createDB");
		// The serial executor runs the initialization tasks of successive instances one at a time,
		// in order. onPostExecute then fires the ready event on the main thread.
		new initDatabaseAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}
	

	
	private class initDatabaseAsyncTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The database is unpacked only when a clean is forced or the file is missing.
			// Otherwise the existing file and its data are kept.
			if(DataBaseHelper.forceClean || !DataBaseHelper.this.isDatabasePresent())
			{
				Logger.i(DataBaseHelper.this.TAG , "initDatabaseAsyncTask: InitDatabase()");
				DataBaseHelper.this.initDatabase();

			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A database that could not be unpacked is never announced as ready.
			if(DataBaseHelper.this.isDatabasePresent()) {
				DataBaseHelper.this.dataBaseIsReady();
			}
		}
	}
	

	/**
	 * Check if a database is present 
	 * @return true if yes, false otherwise
	 */
	private boolean isDatabasePresent() {
		String myPath = DATABASE_PATH + DATABASE_NAME;
		File databasePath = context.getDatabasePath(myPath);
		databasePath.exists();	

		if(databasePath.exists()) {
			return true;	
		} else {
			return false;
		}
	}

	/**     
	 * Copies the database from the local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 */
	private void initDatabase() {
		Logger.i(this.TAG , "initDatabase()");
		try {
			// The copy must come first, because addAndroidMetaTable opens the copied file.
			this.copyZipedDataBase();
			this.addAndroidMetaTable();
		}catch(IOException e){
			// A partial copy is removed, so the next start unpacks the asset again.
			Logger.e(TAG, "initDatabase", e);
			new File(DATABASE_PATH + DATABASE_NAME).delete();
		}
	}
	
	public void copyDB() {

		Log.i("--> TOM","Start kpoui");
		try {
			String path = Environment.getExternalStorageDirectory() + "/manoj/";
			Log.i("--> TOM","Start 2");
			Log.i("--> TOM","Start 3");

			String currentDBPath = "eToolDatabase_nl.sqlite";
			String backupDBPath = "eToolDatabase_nl_BE.sqlite.bak";
			File currentDB = new File(DataBaseHelper.DATABASE_PATH, currentDBPath);
			File backupDB = new File(path, backupDBPath);
			try (FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
				Log.i("--> TOM","Start 4");
				dst.transferFrom(src, 0, src.size());
				Log.i("--> TOM","Start 5");
			}

		} catch (Exception e) {

		}
	}
	
	private void copyZipedDataBase() throws IOException { 
		// The asset is DATABASE_NAME + ".zip". Every entry is written to the same output file, so
		// with several entries the last one wins.
		InputStream myInput = context.getAssets().open(DATABASE_NAME+".zip");
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(myInput));
		try {
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				String outFileName = DATABASE_PATH + DATABASE_NAME;
				new File(DATABASE_PATH).mkdirs();
				File outFile = new File(outFileName);
				Logger.i(TAG, "DATABASE_PATH: " + DATABASE_PATH + "/" + outFileName);
    
				try (OutputStream myOutput = new FileOutputStream(outFile)) {
					byte[] buffer = new byte[1024];
					int length;
					// Copies in 1024-byte chunks. read returns -1 at the end of the current entry,
					// not the end of the archive.
					while ((length = zis.read(buffer)) != -1) {
						myOutput.write(buffer, 0, length);
					}
				}
			}
		} finally {
			zis.close();
		}
	}
	

	private void addAndroidMetaTable(){
		// Add Android meta Data Table
		db = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// Android reads the locale for a database from android_metadata.
		String sql = "CREATE TABLE if not exists'android_metadata' ('locale' TEXT DEFAULT 'en_US')";
		db.execSQL(sql);
		// Adds one row each time this runs. The freshly copied file replaces any earlier one just
		// before.
		sql = "INSERT INTO 'android_metadata' VALUES ('en_US')";
		db.execSQL(sql);
		db.close();
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#close()
	 */
	@Override
	public void close() {
		// Only the last holder really closes. Clearing instance makes the next instance() build a
		// new helper, rerun initialization and fire the ready event again.
		if(usageCounter.decrementAndGet() == 0) {
			super.close();
			instance = null;
			this.dataBaseIsClose();
		}
	}
	

	/**
	 * Force database to be cleaned
	 * @param wantToForce
	 */
	static void setForceClean(boolean wantToForce) {
		DataBaseHelper.forceClean = wantToForce;
		
	}
	
	// ----------------------------------------
	// ---------------LISTENERS----------------
	// ----------------------------------------
	/**
	 * This method add a new listener to the ArrayList
	 * @param pNewListener
	 * @return TRUE if succeeded
	 */
	public static boolean addStateListener(DataBaseStateListener pNewListener)
	{
		boolean addSuccess = false;
		if(pNewListener != null && !isCallingListeners)
		{
			dataBaseStateListeners.add(pNewListener);
			addSuccess = true;
		}
		return addSuccess;
	}
	
	/**
	 * This method removes a listener from the ArrayList
	 * 
	 * @param pRmListener
	 */
	public static void removeStateListener(DataBaseStateListener pRmListener)
	{
		if(pRmListener != null)
		{
			dataBaseStateListeners.remove(pRmListener);
		}
	}
	
	/**
	 * This methods is called every time the database is ready
	 */
	public void dataBaseIsReady()
	{	
		if(!dataBaseStateListeners.isEmpty())
		{
			isCallingListeners = true;
			 @SuppressWarnings("unchecked")
			ArrayList<DataBaseStateListener> clonedListenerList = (ArrayList<DataBaseStateListener>) dataBaseStateListeners.clone();
			 for (DataBaseStateListener clonedListener : clonedListenerList) {
				if(clonedListener.onDataBaseReady()) //If the listener is a one-shot , remove it.
				{
					dataBaseStateListeners.remove(clonedListener);
				}
			 }
			 isCallingListeners = false;
		}
	}
	
	/**
	 * This methods is called when the database is close.
	 */
	public void dataBaseIsClose()
	{	
		if(!dataBaseStateListeners.isEmpty())
		{
			isCallingListeners = true;
			// Loops over the live list directly. Adding listeners is refused while this loop runs.
			for (DataBaseStateListener listener : dataBaseStateListeners) {
				listener.onDataBaseClose();
			}
			isCallingListeners = false;
		}
	}
	
	// ----------------------------------------
	// ------------------ENUM------------------
	// ----------------------------------------
	/**
	 * Kind of write operation applied to the database
	 */
	public static enum ACTION_DATABASE {
		ACTION_ADD, ACTION_UPDATE, ACTION_DELETE
	}
}
