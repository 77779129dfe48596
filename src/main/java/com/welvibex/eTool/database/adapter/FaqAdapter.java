package com.welvibex.eTool.database.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.FaqModel;
import com.welvibex.eTool.util.FaqModelComparator;
import com.welvibex.eTool.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaqAdapter {

    /**
     * Tag for log output, taken from the runtime class name.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Selection used by deleteFaq; the single placeholder is bound to the FAQ's ID.
     */
    private static final String WHERE_FAQ_ID = Faq.ID + "=?";

    /**
     * Column names of the FAQS table, shared by the insert in addFaq and the cursor lookups in
     * getAllFaqs.
     */
    public static final class Faq {
        public static final String TABLE_NAME = "FAQS";
        public static final String ID = "ID";
        public static final String TITLE = "TITLE";
        public static final String URL = "URL";
        public static final String HTML_DATA = "HTML_DATA";
        public static final String DATE = "DATE";
        public static final String EXCERPT = "EXCERPT";
        public static final String QUESTION = "QUESTION";
        public static final String ANSWER = "ANSWER";
    }

    private static final int NB_INSERT_SIMULTANEOUSLY = 500;

    /**
     * Add a faq in database
     * 
     * @param faq
     */
    public void addFaq(FaqModel faq) {
        Logger.d(LOG_TAG, "FAQ to add : " + faq.getTitle());
        // The transaction wraps a single insert, so the row is committed as soon as endTransaction
        // runs after setTransactionSuccessful.
        SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
        ContentValues values = new ContentValues();

        database.beginTransaction();
        values.put(Faq.ID, faq.getId());
        values.put(Faq.TITLE, faq.getTitle());
        values.put(Faq.URL, faq.getURL());
        values.put(Faq.HTML_DATA, faq.getFaqHTML());
        values.put(Faq.DATE, faq.getFaqDate());
        values.put(Faq.EXCERPT, faq.getExcerpt());
        values.put(Faq.QUESTION, faq.getQuestion());
        values.put(Faq.ANSWER, faq.getAnswer());
        database.insert(Faq.TABLE_NAME, null, values);
        values.clear();
        database.setTransactionSuccessful();
        database.endTransaction();
        Logger.d(LOG_TAG, "insert faq in table ended");
    }

    /**
     * Delete a faq in database
     * 
     * @param faq
     */
    public void deleteFaq(FaqModel faq) {
        Logger.d(LOG_TAG, "FAQ to delete : " + faq.getTitle());
        SQLiteDatabase database = DataBaseHelper.instance().getWritableDatabase();
        database.beginTransaction();
        String[] args = new String[1];
        args[0] = faq.getId();
        database.delete(Faq.TABLE_NAME, WHERE_FAQ_ID, args);
        database.setTransactionSuccessful();
        database.endTransaction();
        // The files are found from the HTML held by the passed model, not from the deleted row, so
        // the caller must pass a model whose HTML is filled in.
        deleteFaqLocalFiles(faq);
        Logger.d(LOG_TAG, "delete faq from table ended");
    }

    /**
     * Get all faqs from the database
     */
    public List<FaqModel> getAllFaqs() {

        Logger.d(LOG_TAG, "getAllFaqs() entry");
        FaqModel faqModel;
        List<FaqModel> result = new ArrayList<FaqModel>();

        SQLiteDatabase database = DataBaseHelper.instance().getReadableDatabase();
        // SELECT * returns every column, so each getColumnIndex lookup below finds its column by
        // name.
        String completeQuery = "SELECT * FROM " + Faq.TABLE_NAME;
        Cursor faqCursor = database.rawQuery(completeQuery, null);
        int countFaqs = faqCursor.getCount();
        // Column indexes are looked up once, before the loop, and reused for every row.
        int idColumnIndex = faqCursor.getColumnIndex(Faq.ID);
        int titleColumnIndex = faqCursor.getColumnIndex(Faq.TITLE);
        int urlColumnIndex = faqCursor.getColumnIndex(Faq.URL);
        int htmlDataColumnIndex = faqCursor.getColumnIndex(Faq.HTML_DATA);
        int dateColumnIndex = faqCursor.getColumnIndex(Faq.DATE);
        int excerptColumnIndex = faqCursor.getColumnIndex(Faq.EXCERPT);
        int questionColumnIndex = faqCursor.getColumnIndex(Faq.QUESTION);
        int answerColumnIndex = faqCursor.getColumnIndex(Faq.ANSWER);
        for (int iFaq = 0; iFaq < countFaqs; iFaq++) {
            faqCursor.moveToPosition(iFaq);
            faqModel = new FaqModel();
            faqModel.setId(faqCursor.getString(idColumnIndex));
            faqModel.setTitle(faqCursor.getString(titleColumnIndex));
            faqModel.setURL(faqCursor.getString(urlColumnIndex));
            faqModel.setFaqHTML(faqCursor.getString(htmlDataColumnIndex));
            faqModel.setFaqDate(faqCursor.getString(dateColumnIndex));
            faqModel.setExcerpt(faqCursor.getString(excerptColumnIndex));
            faqModel.setQuestion(faqCursor.getString(questionColumnIndex));
            faqModel.setAnswer(faqCursor.getString(answerColumnIndex));
            // Each model gets its attachment list from its own HTML before being added to the
            // result.
            setFaqPDFAttachments(faqModel);
            result.add(faqModel);
        }
        // The cursor is closed before sorting, because the models no longer depend on it.
        faqCursor.close();
        Logger.d(LOG_TAG, "@@@ getAllFaqs() result.size" + result.size());

        Collections.sort(result, new FaqModelComparator());
        return result;
    }

    /**
     * Delete local files associated to a FAQ
     * 
     * @param faq
     */
    private void deleteFaqLocalFiles(FaqModel faq) {
        String faqHTML = faq.getFaqHTML();
        if (faqHTML == null || faqHTML.length() < 1) {
            return;
        }
        Pattern link = Pattern.compile(" (?:href|src)=\"([^\"]+)");
        Matcher m = link.matcher(faqHTML);
        while (m.find()) {
            // Only local links are deleted; http links and other links are skipped.
            if (m.group(1).contains("file://")) {
                String pathTofile = m.group(1).replace("file://", "");
                Logger.d(LOG_TAG, "file to delete: " + pathTofile);
                File fileToDelete = new File(pathTofile);
                // Files that are already gone are skipped, so repeated deletes do nothing more.
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                }
            }
        }
    }

    /**
     * Collects the absolute paths of local PDF files linked from the FAQ's HTML and stores them on
     * the model. With null or empty HTML it returns early and leaves the model's attachments as
     * they were.
     */
    public void setFaqPDFAttachments(FaqModel faq) {
        List<String> attachments = new ArrayList<String>();
        String faqHTML = faq.getFaqHTML();
        if (faqHTML == null || faqHTML.length() < 1) {
            return;
        }
        Pattern link = Pattern.compile(" (?:href)=\"([^\"]+)");
        Matcher m = link.matcher(faqHTML);
        while (m.find()) {
            if (m.group(1).contains("file://")
                    && m.group(1).toUpperCase().endsWith(".PDF")) {
                String pathTofile = m.group(1).replace("file://", "");
                Logger.d(LOG_TAG, "found attachment: " + pathTofile);
                File file = new File(pathTofile);
                if (file.exists()) {
                    attachments.add(file.getAbsolutePath());
                }
            }
        }
        faq.setAttachments(attachments);
    }
}
