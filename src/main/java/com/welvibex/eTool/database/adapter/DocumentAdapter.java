/*
 * Reads and writes document rows in a SQLite database reached through DataBaseHelper's shared
 * instance. Every read method runs a SELECT on DOCUMENTS and passes the cursor to
 * fillDocumentList, which builds one DocumentModel per row and then runs a second query per
 * document to attach its doc types. Writes either change single columns by ID (download state,
 * favorite flag, last opened date) or save whole lists inside one transaction. When a document is
 * saved, its doc types and the document-to-doctype links are saved with it. DOWNLOAD_STATE holds
 * the ordinal of DocumentModel.DownloadState, so that enum's order has to match on the read and
 * write sides.
 */
package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.DocTypeModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class DocumentAdapter {
    private final String LOG_TAG = this.getClass().getSimpleName();
    public static final String TABLE_DOCUMENT = "DOCUMENTS";
    public static final String TABLE_DOCTYPES = "DOCTYPES";
    public static final String TABLE_DOCTYPES_BY_DOCUMENTS = "DOCTYPES_BY_DOCUMENTS";
    public static final String DOWNLOADED_DATE = "DOWNLOADED_DATE";
    public static final String DOWNLOAD_STATE = "DOWNLOAD_STATE";

    public static final String WHERE_CONDITION = "ID=?";
    public static final String IS_FAVORITE = "IS_FAVORITE";
    public static final String LAST_OPENNED_DATE = "LAST_OPENNED_DATE";
    public static final String GET_ALL_DOCUMENTS_query = "SELECT * FROM "+TABLE_DOCUMENT+" ";
    public static final String GET_ALL_FAVORITES_DOCUMENTS_query = "SELECT * FROM "+TABLE_DOCUMENT+" WHERE "+IS_FAVORITE+"=1";
    /**
     * Joins the range-to-document link table with DOCUMENTS, so the cursor has columns from both
     * tables and the only bound argument is the range ID.
     */
    public static final String GET_DOCUMENT_BY_ID_RANGE_query = "SELECT * FROM DOCUMENTS_BY_RANGES a, "+TABLE_DOCUMENT+" b WHERE a.DOCUMENT_ID=b.ID AND a.RANGE_ID=?";
    /**
     * Returns every document whose stored state ordinal is above 0; the state with ordinal 0 is
     * left out.
     */
    public static final String GET_DOWNLOADED_OR_DOWNLOADING_DOCUMENTS_query = "SELECT * FROM "+TABLE_DOCUMENT+" WHERE "+DOWNLOAD_STATE+" > 0";
    public static final String GET_DOCTYPE_BY_ID_DOCUMENT_query = "SELECT * FROM "+TABLE_DOCTYPES+" a, "+TABLE_DOCTYPES_BY_DOCUMENTS+" b WHERE a.ID=b.DOCTYPE_ID AND b.DOCUMENT_ID=?";
    public static final String TITLE = "TITLE";

    public static final String BANNER_URL = "BANNER_URL";
    public static final String DOCUMENT_DATE = "DOCUMENT_DATE";
    public static final String FILE_EXTENSION = "FILE_EXTENSION";

    public static final String FILENAME = "FILENAME";
    public static final String FILE_SIZE = "FILE_SIZE";
    public static final String PICTURE_ID = "PICTURE_ID";
    public static final String FILE_ID = "FILE_ID";
    public static final String REFERENCE = "REFERENCE";
    public static final String ID = "ID";
    public static final String LABEL = "LABEL";

    public static final String PROGRESS = "PROGRESS";
    public static final String DD_DOCTYPE_ID = "DOCTYPE_ID";
    public static final String DD_DOCUMENT_ID = "DOCUMENT_ID";

    /**
     * Returns the documents linked to the range with this ID, in cursor order; an unknown ID gives
     * an empty list.
     */
    public List<DocumentModel> getListDocumentForOneRange(String id) {
        Logger.d(LOG_TAG, "getListDocumentForOneRange() entry");
        List<DocumentModel> listDocuments = new ArrayList<>();

        SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();

        Cursor c = db.rawQuery(GET_DOCUMENT_BY_ID_RANGE_query, new String[]{id});
        fillDocumentList(db, listDocuments, c);
        c.close();
        return listDocuments;
    }

    /**
     * Column indices are looked up once before the loop and reused for every row, while ID is
     * looked up on each row. The list passed in is appended to, not cleared. The cursor stays
     * open, and the caller closes it after this returns.
     */
    private void fillDocumentList(SQLiteDatabase db, List<DocumentModel> listDocuments, Cursor c) {
        int nbDocument = c.getCount();
        int positionTitle = c.getColumnIndex(TITLE);
        int positionBanner_url = c.getColumnIndex(BANNER_URL);

        int positionDocument_date = c.getColumnIndex(DOCUMENT_DATE);
        int positionFileExtension = c.getColumnIndex(FILE_EXTENSION);
        int positionFileName = c.getColumnIndex(FILENAME);

        int positionFileSize = c.getColumnIndex(FILE_SIZE);
        int positionLast_opened_date = c.getColumnIndex(LAST_OPENNED_DATE);

        int positionDownloaded_date = c.getColumnIndex(DOWNLOADED_DATE);

        int positionPictureId = c.getColumnIndex(PICTURE_ID);
        int positionFileId = c.getColumnIndex(FILE_ID);

        int positionREFERENCE = c.getColumnIndex(REFERENCE);
        int positionProgress = c.getColumnIndex(PROGRESS);

        int positionIsFavorite = c.getColumnIndex(IS_FAVORITE);
        int positionDownloadState = c.getColumnIndex(DOWNLOAD_STATE);



        for (int iDocument=0; iDocument<nbDocument; ++iDocument) {
            // Moves to rows by absolute position from 0 to count-1, so the cursor's starting
            // position does not matter.
            c.moveToPosition(iDocument);
            String id = c.getString(c.getColumnIndex(ID));
            DocumentModel doc = new DocumentModel(id);
            doc.setTitle(c.getString(positionTitle));
            doc.setBannerURL(c.getString(positionBanner_url));
            doc.setDocumentDate(c.getString(positionDocument_date));
            doc.setFileExtension(c.getString(positionFileExtension));
            doc.setFileName(c.getString(positionFileName));
            doc.setFileSize(c.getString(positionFileSize));
            doc.setLastOpennedDate(c.getString(positionLast_opened_date));
            doc.setDownloadedDate(c.getString(positionDownloaded_date));
            doc.setPictureId(c.getString(positionPictureId));

            doc.setFileId(c.getString(positionFileId));
            doc.setReference(c.getString(positionREFERENCE));
            doc.setProgress(c.getFloat(positionProgress));

            // A NULL column reads as 0 here, so such a row counts as not favorite; any non-zero
            // value counts as favorite.
            int favori = c.getInt(positionIsFavorite);
            if (favori == 0) {
                doc.setFavorite(false);
            }else {
                doc.setFavorite(true);
            }
            int downloadState = c.getInt(positionDownloadState);
            // Turns the stored integer back into the enum through its ordinal; for example, 2 maps
            // to the third DownloadState constant. Values outside the enum's range throw, so
            // stored values must come from updateDocumentForDownload.
            doc.setStatus(DocumentModel.DownloadState.values()[downloadState]);

            //récupérer la list des doc type
            getTypesOfDocument(db, id, doc);

            listDocuments.add(doc);
        }
    }

    /**
     * Writes the state as an enum ordinal, which is what fillDocumentList reads back. Returns the
     * number of rows changed, which is 0 when no row has this ID.
     */
    public int updateDocumentForDownload(DocumentModel document) {
        Logger.d(LOG_TAG, "updateDocumentForDownload");
        String id = document.getId();
        String downloadedDate = document.getDownloadedDate();
        int status = document.getStatus().ordinal();

        ContentValues cv = new ContentValues();
        cv.put(DOWNLOAD_STATE, status);
        // A null date leaves DOWNLOADED_DATE as it is instead of writing NULL over it.
        if (downloadedDate != null) {
            cv.put(DOWNLOADED_DATE, downloadedDate);
        }

        SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();
        return db.update(TABLE_DOCUMENT, cv, WHERE_CONDITION, new String[]{id});
    }

    public int updateStateFavorite(DocumentModel document) {
        Logger.d(LOG_TAG, "updateStateFavorite");
        String id = document.getId();
        boolean isFavorite = document.isFavorite();

        ContentValues cv = new ContentValues();
        // SQLite stores the Boolean as 1 or 0, which is what the favorites query (IS_FAVORITE=1)
        // and fillDocumentList expect.
        cv.put(IS_FAVORITE, isFavorite);

        SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();
        return db.update(TABLE_DOCUMENT, cv, WHERE_CONDITION, new String[]{id});
    }

    public int updateDocumentAfterClosing(String id, String lastOpennedDate) {
        Logger.d(LOG_TAG, "updateDocumentAfterClosing() entry");

        ContentValues cv = new ContentValues();
        cv.put(LAST_OPENNED_DATE, lastOpennedDate);

        SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();

        return db.update(TABLE_DOCUMENT, cv, WHERE_CONDITION, new String[]{id});
    }

    /**
     * A null list does nothing. Every document in the list is written inside one transaction,
     * which is committed after the loop. One ContentValues is reused and cleared after each
     * document, so no column from one document carries over to the next.
     */
    public void updateOrAddListOfDocument(List<DocumentModel> listDocument, DataBaseHelper.ACTION_DATABASE action){
        if (listDocument != null) {
            Logger.d(LOG_TAG, "updateListOfDocument() Size : " + listDocument.size());

            ContentValues cv = new ContentValues();

            SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
            int nbId = listDocument.size();

            db.beginTransaction();
            for (int iDocument = 0; iDocument < nbId; iDocument++) {
                DocumentModel docModel = listDocument.get(iDocument);
                cv.put(TITLE, docModel.getTitle());
                cv.put(REFERENCE, docModel.getReference());
                cv.put(FILE_ID, docModel.getFileId());

                cv.put(FILENAME, docModel.getFileName());
                cv.put(FILE_EXTENSION, docModel.getFileExtension());
                cv.put(FILE_SIZE, docModel.getFileSize());
                cv.put(DOCUMENT_DATE, docModel.getDocumentDate());
                switch (action) {
                    // ACTION_ADD puts the ID in the values and does a plain insert.
                    case ACTION_ADD:
                        cv.put(ID, docModel.getId());
                        try {
                            db.insert(TABLE_DOCUMENT, null, cv);
                        } catch (SQLException e) {
                            Logger.e(LOG_TAG, "Document add exception", e);
                        }
                        break;
                    // Upsert in two steps. The insert with CONFLICT_IGNORE creates the row only
                    // when the ID is new. The ID is then removed from the values, and the update
                    // rewrites the other columns by ID, so the same code works for new and
                    // existing documents.
                    case ACTION_UPDATE:
                        cv.put(ID, docModel.getId());
                        db.insertWithOnConflict(TABLE_DOCUMENT, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
                        cv.remove(ID);
                        db.update(TABLE_DOCUMENT, cv, WHERE_CONDITION, new String[]{docModel.getId()});
                        break;
                    default:
                        Logger.d(LOG_TAG,  "action does not exist...");
                        break;
                }
                // Runs for every action, including the default branch, so doc types and links are
                // saved even when the document row was not written.
                updateOrAddDocTypeAndRelation(db, docModel);
                cv.clear();
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * For each doc type, inserts the type and then the document-to-type link, both with
     * CONFLICT_IGNORE. An insert that hits a conflict is skipped, so an existing type keeps its
     * stored label and a repeated link is not written again. The caller's transaction covers these
     * writes.
     */
    private void updateOrAddDocTypeAndRelation(SQLiteDatabase db, DocumentModel docModel) {
        List<DocTypeModel> listDocTypes = docModel.getDocTypes();
        //sauvegarde dans la base les docTypes
        ContentValues cv = new ContentValues();
        for (DocTypeModel docType : listDocTypes) {
            cv.put(ID, docType.getId());
            cv.put(LABEL, docType.getLabel());
            db.insertWithOnConflict(TABLE_DOCTYPES, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            cv.clear();

            //sauvegarde la relations
            cv.put(DD_DOCTYPE_ID, docType.getId());
            cv.put(DD_DOCUMENT_ID, docModel.getId());
            db.insertWithOnConflict(TABLE_DOCTYPES_BY_DOCUMENTS, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            cv.clear();
        }
    }

    /**
     * A null list does nothing. Rows are deleted by ID in one transaction, and this method removes
     * rows only from DOCUMENTS.
     */
    public void deleteDocuments(List<DocumentModel> documents) {
        if (documents != null) {
            Logger.d(LOG_TAG, "deleteFamilies : " + documents.size());

            SQLiteDatabase db = DataBaseHelper.instance().getWritableDatabase();
            int nbId = documents.size();

            db.beginTransaction();

            for (int i = 0; i < nbId; i++) {
                db.delete(TABLE_DOCUMENT, WHERE_CONDITION, new String[]{documents.get(i).getId()});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public List<DocumentModel> getDownloadingOrDownloadedDocuments(){
        Logger.d(LOG_TAG, "getDownloadingOrDownloadedDocuments() entry");

        List<DocumentModel> listDocuments = new ArrayList<>();

        SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();

        // An empty argument array is passed because the query has no placeholders.
        Cursor c = db.rawQuery(GET_DOWNLOADED_OR_DOWNLOADING_DOCUMENTS_query, new String[]{});
        fillDocumentList(db, listDocuments, c);
        c.close();
        return listDocuments;
    }

    /**
     * The result replaces the document's doc type list, and a document with no links gets an empty
     * list. The join supplies the ID and LABEL columns read below.
     */
    private void getTypesOfDocument(SQLiteDatabase db, String id, DocumentModel document) {
        List<DocTypeModel> listDoctype = new ArrayList<>();

        Cursor cDoctype = db.rawQuery(GET_DOCTYPE_BY_ID_DOCUMENT_query, new String[]{id});
        int nbDocType = cDoctype.getCount();
        for (int iDocType=0; iDocType<nbDocType; ++iDocType) {
            cDoctype.moveToPosition(iDocType);
            String idDocType = cDoctype.getString(cDoctype.getColumnIndex(ID));
            DocTypeModel docType = new DocTypeModel(idDocType);
            docType.setLabel(cDoctype.getString(cDoctype.getColumnIndex(LABEL)));
            listDoctype.add(docType);
        }
        cDoctype.close();
        //Ajouter liste de docType au document
        document.setDocTypes(listDoctype);
    }

    public List<DocumentModel> getListOfAllDocuments() {
        List<DocumentModel> listDocuments = new ArrayList<>();

        SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();

        // With no WHERE clause, every row in DOCUMENTS is returned, each with its doc types.
        Cursor c = db.rawQuery(GET_ALL_DOCUMENTS_query, null);
        fillDocumentList(db, listDocuments, c);
        c.close();
        return listDocuments;
    }

    public List<DocumentModel> getListOfFavoritesDocuments() {
        List<DocumentModel> listDocuments = new ArrayList<>();

        SQLiteDatabase db = DataBaseHelper.instance().getReadableDatabase();

        Cursor c = db.rawQuery(GET_ALL_FAVORITES_DOCUMENTS_query, null);
        fillDocumentList(db, listDocuments, c);
        c.close();
        return listDocuments;
    }
}
