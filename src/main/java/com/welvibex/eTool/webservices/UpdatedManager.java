/*
 * Brings the local database up to date with a SOAP web service and then records the day it did so.
 * getUpdateWithBSL drives a fixed order. First, paged category-change fetches fill
 * categoriesParser, per-id detail requests turn its id lists into models, and those models are
 * written together with the parser's binding maps. Range changes then collect in rangesEvolutions
 * and document changes in documentParser, each written after its paging loop ends, before the
 * product list is fetched again and the database is copied. Every request goes through setRequest,
 * which posts a body built from a string resource and turns HTTP status 400 or above into an
 * IOException. The doUpdate flags only ever go from true to false and fetchFailed only from false
 * to true, so one instance serves one run.
 */
package com.welvibex.eTool.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.controller.DataBusinessController;
import com.welvibex.eTool.controller.DataDocumentController;
import com.welvibex.eTool.controller.DataFamilyController;
import com.welvibex.eTool.controller.DataFunctionController;
import com.welvibex.eTool.controller.DataRangeController;
import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.database.DataBaseManager;
import com.welvibex.eTool.database.DataBaseStateListener;
import com.welvibex.eTool.model.AbstractModel;
import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.parser.DomParser;
import com.welvibex.eTool.parser.GetUpdatedCategoriesParser;
import com.welvibex.eTool.parser.ProductParser;
import com.welvibex.eTool.parser.UpdateDocumentParser;
import com.welvibex.eTool.parser.UpdateRangeParser;
import com.welvibex.eTool.util.FileUtil;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.webservices.update.UpdatesEvolutions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Incremental sync. It fetches categories changed since searchDate in pages of defaultMaxResults,
 * downloads the details of each one, and writes them to the database. It then does the same for
 * ranges and documents, copies the database, and stores today's date unless a fetch failed. All
 * network calls block the calling thread, and Android rejects network use on the main thread.
 */
public class UpdatedManager {
    /**
     * Lower bound of the change window, as yyyy-MM-dd. It is read from preferences at construction
     * and replaced by referenceDate when it fails to parse; every paged request sends it as
     * sinceDate.
     */
    private String                      searchDate;
    private final String                LOG_TAG                         = getClass().getSimpleName();
    /**
     * Shared start of every service URL; each endpoint adds a suffix resource to it.
     */
    private String                      urlPrefix;
    private Context                     context;

    /**
     * Endpoint for the paged list of changed categories; urlCollecteDataWebService serves the
     * per-id detail requests of getCatAndSubCatList and getRangeOfCat.
     */
    private String                      urlUpdatedCategoriesWebService;
    private String                      urlCollecteDataWebService;

    /**
     * Endpoints for the paged range and document change lists.
     */
    private String                      urlUpdateRange;
    private String                      urlUpdateDocument;

    private String                      brand;

    /**
     * Document requests use brandDocs and countryDocs in place of brand and country; the other
     * scope values are shared by all request builders.
     */
    private String                      brandDocs;
    private String                      channel;
    private String                      country;
    private String                      countryDocs;
    private String                      project;
    private String                      isoCountry;
    private String                      isoLanguage;

    /**
     * Paging loop flags. Each stays true until its fetch method sees the last page or a network
     * error, and nothing sets one back to true, so each loop runs at most once per instance.
     */
    private boolean                     doUpdateRange                   = true;
    private boolean                     doUpdateDocuments               = true;
    private boolean                     doUpdateCategories              = true;

    /**
     * Set when a fetch ends on an error. The since-date is then kept, so the next run asks for the
     * same changes again.
     */
    private boolean                     fetchFailed                     = false;

    /**
     * Namespace aware; getXmlReader builds a fresh reader from it for every response.
     */
    private SAXParserFactory            saxParserFactory;

    /**
     * Used for business and function details; getRangeOfCat builds its own DomParser for families.
     */
    private DomParser                   domParser;

    /**
     * Collects range changes across pages. Its currentNbUpdate gives the next first result, and
     * doUpdateInDbForRange reads its lists after the loop ends.
     */
    private UpdatesEvolutions           rangesEvolutions;

    /**
     * Fallback since-date used when the stored one cannot be parsed.
     */
    private static final String         referenceDate                   = "1991-05-01";

    /**
     * Created by startUpdatedCategories, so it is null until that runs; it keeps the changed and
     * deleted ids and the binding maps of all pages for performActionInDatabase.
     */
    private GetUpdatedCategoriesParser  categoriesParser;

    /**
     * Detail models fetched for the changed ids, filled in getUpdateWithBSL and written by
     * performActionInDatabase; nothing in this class clears them.
     */
    private List<BusinessModel>         businessToUpdate;
    private List<FunctionModel>         functionsToUpdate;
    private List<FamilyModel>           familiesToUpdate;
    /**
     * Created by startUpdatedDocument and filled page by page, like categoriesParser.
     */
    private UpdateDocumentParser        documentParser;

    /**
     * Page size sent as maxResults, and also the divisor in the last-page test of each paging
     * loop.
     */
    private int                         defaultMaxResults               = 40;

    /**
     * Attempts for the detail of one category before it is left out of this run.
     */
    private int                         detailAttempts                  = 5;

    /**
     * Needs the application context to be set, because every URL and scope value comes from its
     * string resources. The since-date is read here only once, so a date stored later by another
     * instance is not seen by this one.
     */
    public UpdatedManager() {
        Logger.d(LOG_TAG, "UpdatedManager() constructor entry");
        context = EToolApplication.getContext();

        urlPrefix = context.getString(R.string.urlPrefix);
        urlUpdatedCategoriesWebService = urlPrefix + context.getString(R.string.urlSuffixCatIncrementalUrl);
        urlCollecteDataWebService = urlPrefix + context.getString(R.string.urlSuffixBaseData);
        urlUpdateRange = urlPrefix + context.getString(R.string.urlSuffixRangeIncrementalUrl);
        urlUpdateDocument = urlPrefix + context.getString(R.string.urlSuffixDocIncrementalUrl);

        domParser = new DomParser();

        businessToUpdate = new ArrayList<>();
        functionsToUpdate = new ArrayList<>();
        familiesToUpdate = new ArrayList<>();

        saxParserFactory = SAXParserFactory.newInstance();
        saxParserFactory.setNamespaceAware(true);

        initTargetParameters();
    }

    /**
     * Loads the since-date and the scope values that every request builder formats into its body.
     */
    private void initTargetParameters() {
        setSearchDateFromPref();

        brand = context.getString(R.string.brand);
        brandDocs = context.getString(R.string.brandDocs);
        channel = context.getString(R.string.channel);
        country = context.getString(R.string.country);
        countryDocs = context.getString(R.string.countryDocs);
        project = context.getString(R.string.project);
        isoCountry = context.getString(R.string.isoCountry);
        isoLanguage = context.getString(R.string.isoLanguage);
    }

    /**
     * Falls back to the defaultSearchDate resource when no date has been stored yet, as on a first
     * run.
     */
    private void setSearchDateFromPref() {
        SharedPreferences eToolPreferences = context.getSharedPreferences("eToolPreferences", Context.MODE_PRIVATE);
        searchDate = eToolPreferences.getString("searchDate", context.getString(R.string.defaultSearchDate));
        Logger.v(LOG_TAG, "@@searchDate = " + searchDate);
    }

    /**
     * Runs one full sync on the calling thread, and does nothing unless the since-date parses and
     * lies before now. Categories are written before ranges, and ranges before documents. Each
     * write may be handed to a database listener, so this method may return before those writes
     * are done.
     */
    public void getUpdateWithBSL() {
        Logger.v(LOG_TAG, "getUpdateWithBSL() entry");

        // Uses the device's default time zone, so refDate is midnight at the start of the
        // searchDate day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        // Stays null only when both the stored date and referenceDate fail to parse, and that
        // skips the whole sync.
        Date refDate = null;
        Date nowDate = new Date();
        String now = formatter.format(nowDate);
        Logger.v(LOG_TAG, "now: " + now);
        Logger.v(LOG_TAG, "searchDate: " + searchDate);
        try {
            refDate = formatter.parse(searchDate);
        }
        catch (ParseException e) {
            // The parse failure is logged to file before the fallback date is tried.
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.w(LOG_TAG, "Date parse Exception. Using the one from static: " + referenceDate);
            try {
                refDate = formatter.parse(referenceDate);
                // The fallback also replaces searchDate, so every request of this run asks for
                // changes since referenceDate.
                searchDate = referenceDate;
            }
            catch (ParseException e1) {
                Logger.e(LOG_TAG, "Date parse Exception", e1);
            }
        }

        // A stored date equal to today still passes: refDate is today at 00:00 and now is later,
        // so a second run on the same day asks again for that day's changes. Only a stored date in
        // the future skips the run.
        if (refDate != null && nowDate.after(refDate)) {
            Logger.v(LOG_TAG, "now is more recent than searchDate reference");

            // Pages through all changed categories first; the id lists read below are complete
            // only after this returns.
            startUpdatedCategories();

            List<String> businessIdList = categoriesParser.getUpdateBusinessId();
            if (businessIdList != null) {
                for (String businessId : businessIdList) {
                    Logger.d(LOG_TAG, "request Business for id :" + businessId);
                    // Makes up to detailAttempts requests per id, and a null result leaves that
                    // business out of this run. The cast relies on parseBusinessDetail returning a
                    // BusinessModel.
                    BusinessModel business = (BusinessModel) getCatAndSubCatList(businessId, false, detailAttempts);
                    if (business != null) {
                        businessToUpdate.add(business);
                    }
                }
            }

            List<String> functionIdList = categoriesParser.getUpdateFunctionsId();
            if (functionIdList != null) {
                for (String functionId : functionIdList) {
                    // Passing true selects the function detail parser.
                    FunctionModel function = (FunctionModel) getCatAndSubCatList(functionId, true, detailAttempts);
                    if (function != null) {
                        functionsToUpdate.add(function);
                    }
                }
            }

            List<String> familiesIdList = categoriesParser.getUpdateFamilyId();
            if (familiesIdList != null) {
                for (String familyId : familiesIdList) {
                    // Families come from the range-of-category request rather than from the shared
                    // detail parser.
                    FamilyModel family = getRangeOfCat(familyId, detailAttempts);
                    if (family != null) {
                        familiesToUpdate.add(family);
                    }
                }
            }

            // Writes the three model lists, then the binding changes and deletions kept by
            // categoriesParser.
            doUpdateInDbForCategories();
            Log.i(LOG_TAG,"--------Coping db! after doUpdateInDbForCategories()--------");

            // Range and document changes are fetched only after the category write has been
            // started, each with its own paging loop and write step.
            startRangeUpdate();

            startUpdatedDocument();
            // Products are fetched whole whatever searchDate is, and an error in this step does
            // not set fetchFailed.
            updateProducts();
            // The copy is made after every fetch and write step has been started; a write handed
            // to a listener may still be pending.
            DataBaseHelper.instance().copyDB();
            Log.i(LOG_TAG,"--------Coping db! after startUpdatedDocument()--------");

            // A fetch loop that ended on an error stops without throwing; the stored date is then
            // kept, so the next run asks again for the changes since it.
            if (!fetchFailed) {
                // Stores the day formatted before the fetches began. Because it holds only the
                // day, the next run asks again for all of that day's changes.
                setSearchDateInPref(now);
            }
        }
    }

    private void setSearchDateInPref(String dateToSet) {
        SharedPreferences userDetails = context.getSharedPreferences("eToolPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userDetails.edit();
        // clear() removes every other key in the eToolPreferences file before searchDate is
        // written, and commit() writes synchronously.
        editor.clear();
        editor.putString("searchDate", dateToSet);
        editor.commit();
    }

    private void startUpdatedCategories() {
        Logger.v(LOG_TAG, "startUpdatedCategories() entry");
        // A fresh parser for each run; its currentNbUpdate starts the paging at the first result
        // and grows as pages are parsed.
        categoriesParser = new GetUpdatedCategoriesParser();
        // Loops until getUpdatedCategories clears the flag on the last page or on a network error.
        while (doUpdateCategories) {
            getUpdatedCategories();
        }
        Logger.v(LOG_TAG, "startUpdatedCategories() END");
    }

    /**
     * Fetches one page and feeds it to categoriesParser, which builds up its results across calls.
     */
    private void getUpdatedCategories() {
        Logger.v(LOG_TAG, "getUpdatedCategories() entry");

        HttpURLConnection urlConnection = null;
        try {
            URL docUrl = new URL(urlUpdatedCategoriesWebService);
            urlConnection = (HttpURLConnection) docUrl.openConnection();
            Logger.v(LOG_TAG, "Launch getUpdatedCategories request");

            String sinceDate = searchDate;
            // The next page starts where the parser's count stopped, for example 0, then 40, then
            // 80.
            String firstResult = String.valueOf(categoriesParser.currentNbUpdate);
            String maxResults = String.valueOf(defaultMaxResults);

            // Throws IOException for a status of 400 or above; the catch below then ends the
            // paging and marks the run failed.
            setRequest(urlConnection, getUpdateCategoriesRequest(sinceDate, firstResult, maxResults));

            // FileUtil.readSoapEnvelope supplies the stream that the SAX handler parses.
            InputStream in = FileUtil.readSoapEnvelope(urlConnection.getInputStream());

            XMLReader xmlReader = getXmlReader();
            xmlReader.setContentHandler(categoriesParser);
            InputSource is = new InputSource(in);
            // Forces UTF-8 decoding, whatever the response declares.
            is.setEncoding("UTF-8");
            xmlReader.parse(is);

            // A page shorter than defaultMaxResults is the last. With 40 per page, a count of 80
            // after two full pages gives 80 % 40 == 0, so a third page is requested; a count of 95
            // gives 15 and the loop stops. When the total is an exact multiple, one more page is
            // requested, and it ends the loop only through noUpdateThisTime or a count that is no
            // longer a multiple.
            if (categoriesParser.noUpdateThisTime || categoriesParser.currentNbUpdate % defaultMaxResults != 0) {
                doUpdateCategories = false;
            }

        }
        catch (MalformedURLException e) {
            // Network and unexpected errors stop the paging and keep the since-date; the parse and
            // parser-configuration catches below change neither flag.
            Logger.exceptionLogsReportwriteToFile(e,null);
            doUpdateCategories = false;
            fetchFailed = true;
            Logger.e(LOG_TAG, "MalformedURLException", e);
        }
        catch (IOException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "IOException", e);
            doUpdateCategories = false;
            fetchFailed = true;
        }
        catch (SAXException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "SAXException", e);
        }
        catch (ParserConfigurationException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "ParserConfigurationException", e);
        }
        catch (Exception e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            doUpdateCategories = false;
            fetchFailed = true;
            Logger.e(LOG_TAG, "Exception", e);
        }
        finally {
            // Runs on every path, including after an error.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Pages through document changes the same way as getUpdatedCategories, except that the request
     * is retried before the response is read.
     */
    private void getUpdatedDocuments() {
        Logger.v(LOG_TAG, "getUpdatedDocuments() entry");

        HttpURLConnection urlConnection = null;
        try {
            URL docUrl = new URL(urlUpdateDocument);
            Logger.v(LOG_TAG, "Launch getUpdatedDocuments request");

            String sinceDate = searchDate;
            // firstResult is computed once, so every retry below asks for the same page.
            String firstResult = String.valueOf(documentParser.currentNbUpdate);
            String maxResults = String.valueOf(defaultMaxResults);

            int index = 0;
            // Allows up to 200 attempts. Success sets index to 200 to leave the loop, and each
            // failure adds one inside the log message: after the first failure the log shows [0]
            // and index becomes 1.
            while (index < 200) {
                try {
                    // Opens a new connection for each attempt, because a failed one is
                    // disconnected in the catch.
                    urlConnection = (HttpURLConnection) docUrl.openConnection();
                    urlConnection.setConnectTimeout(120000);
                    setRequest(urlConnection, getUpdateDocumentsRequest(sinceDate, firstResult, maxResults));
                    index = 200;
                }
                catch (IOException e) { // retry the request on failure
                    // The status line, or null when the server could not be reached
                    Log.d("getDocs", "" + urlConnection.getHeaderField(0));
                    Log.d("getDocs", e.toString());
                    Logger.w(LOG_TAG, "getUpdatedDocuments: IOException for results starting with: " + firstResult
                            + " Try again [" + (index++) + "]");
                    urlConnection.disconnect();
                }
            }

            // Reads the response of the last connection opened in the loop.
            InputStream in = FileUtil.readSoapEnvelope(urlConnection.getInputStream());

            XMLReader xmlReader = getXmlReader();
            xmlReader.setContentHandler(documentParser);
            InputSource is = new InputSource(in);
            is.setEncoding("UTF-8");
            xmlReader.parse(is);
            // Same last-page test as for categories.
            if (documentParser.noUpdateThisTime || documentParser.currentNbUpdate % defaultMaxResults != 0) {
                doUpdateDocuments = false;
            }
        }
        catch (MalformedURLException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            doUpdateDocuments = false;
            fetchFailed = true;
            Logger.e(LOG_TAG, "MalformedURLException", e);
        }
        catch (IOException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "IOException", e);
            doUpdateDocuments = false;
            fetchFailed = true;
        }
        catch (SAXException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "SAXException", e);
        }
        catch (ParserConfigurationException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "ParserConfigurationException", e);
        }
        catch (Exception e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            doUpdateDocuments = false;
            fetchFailed = true;
            Logger.e(LOG_TAG, "Exception", e);
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * Returns the parsed model, or null when all attempts fail. isFunctionDetailRequest chooses
     * between the function and the business DOM parser.
     */
    private AbstractModel getCatAndSubCatList(String id, boolean isFunctionDetailRequest, int attempts) {
        // Retries by recursion on IOException, which includes HTTP errors raised by setRequest.
        // With attempts = 5, the fifth failure sets fetchFailed and returns null.
        // MalformedURLException is caught first and returns null without a retry and without
        // fetchFailed, and other exceptions reach the caller.
        Logger.v(LOG_TAG, "getCatAndSubCatList() entry");
        AbstractModel model = null;

        HttpURLConnection urlConnection = null;
        try {
            URL docUrl = new URL(urlCollecteDataWebService);
            urlConnection = (HttpURLConnection) docUrl.openConnection();

            Logger.v(LOG_TAG, "Launch getCatAndSubCatList request for id : " + id);

            setRequest(urlConnection, getCatAndSubcatListRequest(id));

            System.out.printf("XMLParse", "parseFunctionDetail");
            InputStream in = FileUtil.readSoapEnvelope(urlConnection.getInputStream());
            if (isFunctionDetailRequest) {
                model = domParser.parseFunctionDetail(in);
            }
            else {
                model = domParser.parseBusinessDetail(in);
            }

            return model;
        }
        catch (MalformedURLException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "MalformedURLException", e);
        }
        catch (IOException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "IOException", e);
            if (attempts > 1) {
                // This call's finally block still disconnects its own connection after the retry
                // returns.
                return getCatAndSubCatList(id, isFunctionDetailRequest, attempts - 1);
            }
            fetchFailed = true;
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Like getCatAndSubCatList, but it parses a family and also catches any other Exception. It
     * returns null when all attempts fail.
     */
    private FamilyModel getRangeOfCat(String id, int attempts) {
        // Uses the same recursion as getCatAndSubCatList, so attempts = 5 allows up to five
        // requests, but here parse errors and other exceptions also use up an attempt.
        // MalformedURLException returns null at once and leaves fetchFailed unchanged.
        Logger.v(LOG_TAG, "getRangeOfCat() entry");
        FamilyModel model;

        HttpURLConnection urlConnection = null;
        try {
            URL docUrl = new URL(urlCollecteDataWebService);
            urlConnection = (HttpURLConnection) docUrl.openConnection();

            Logger.v(LOG_TAG, "Launch getRangeOfCat request for id : " + id);

            setRequest(urlConnection, getRangesOfCatRequest(id));

            InputStream in = FileUtil.readSoapEnvelope(urlConnection.getInputStream());

            // Builds a separate DomParser for each call rather than using the shared domParser.
            DomParser parser = new DomParser();
            model = parser.parseFamilyDetail(in);
            return model;
        }
        catch (MalformedURLException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "MalformedURLException", e);
        }
        catch (IOException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "IOException", e);
            if (attempts > 1) {
                return getRangeOfCat(id, attempts - 1);
            }
            fetchFailed = true;
        }
        catch (Exception e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "Exception", e);
            if (attempts > 1) {
                return getRangeOfCat(id, attempts - 1);
            }
            fetchFailed = true;
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;

    }

    /**
     * Sends the SOAP body and checks the status. Headers must be set before getOutputStream, which
     * opens the connection, and getResponseCode completes the exchange, so the caller can read the
     * response afterwards.
     */
    private void setRequest(HttpURLConnection urlConnection, String request) throws IOException {
        Logger.v(LOG_TAG, "@@setRequest() entry " + request);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        // Two minutes to connect.
        urlConnection.setConnectTimeout(120000);
        urlConnection.setRequestProperty(context.getString(R.string.connexionProperties),
                context.getString(R.string.connexionPropertiesValue));
        urlConnection.setRequestProperty(context.getString(R.string.contentTypeProperties),
                context.getString(R.string.contentTypePropertiesValue));
        // Content-Length counts bytes in the platform default charset, not characters: under
        // UTF-8, a 10-character body that holds one two-byte character is sent as 11 bytes.
        byte[] soapContentByte = request.getBytes();
        int contentLength = soapContentByte.length;
        urlConnection.setRequestProperty(context.getString(R.string.contentLengthProperties),
                String.valueOf(contentLength));
        Logger.v(LOG_TAG, "outputstream to write");
        OutputStream output = new BufferedOutputStream(urlConnection.getOutputStream());
        output.write(soapContentByte);
        output.flush();
        output.close();
        
        Logger.d(LOG_TAG, "RESPONSE CODE :" + urlConnection.getResponseCode());
        Logger.d(LOG_TAG, "RESPONSE MESSAGE :" + urlConnection.getResponseMessage());
        // A status of 400 or above becomes an IOException with no message, so callers handle
        // server errors as network failures.
        if (urlConnection.getResponseCode() >= 400) {
            throw new IOException();
        }
    }

    /**
     * Writes at once when the database is ready. Otherwise it registers a listener that writes on
     * readiness, and if registration is refused it starts over with a new readiness check.
     */
    private void doUpdateInDbForCategories() {
        Logger.v(LOG_TAG, "doUpdateInDbForCategories() entry");
        // Wait for the database to be ready before doing anything
        final DataBaseManager dbManager = EToolApplication.getDBManager();
        if (dbManager.isReady()) {
            performActionInDatabase();
        }
        else {
            final DataBaseStateListener categoriesUpdateListener = new DataBaseStateListener() {

                @Override
                public boolean onDataBaseReady() {
                    // Runs whenever the helper reports readiness, which may be after
                    // getUpdateWithBSL has moved on to ranges and the database copy.
                    performActionInDatabase();

                    return true;
                }

                @Override
                public void onDataBaseClose() {
                }
            };

            if (!DataBaseHelper.addStateListener(categoriesUpdateListener)) {
                doUpdateInDbForCategories();
            }
        }
    }

    /**
     * Applies category changes in a fixed order: updated models, added bindings, deleted bindings,
     * then deleted objects, and last it notifies the business and family controllers.
     */
    private void performActionInDatabase() {
        DataBusinessController businessDataController = EToolApplication.getDBManager().getDataBusinessController();
        DataFunctionController functionDataController = EToolApplication.getDBManager().getDataFunctionController();
        DataFamilyController familyDataController = EToolApplication.getDBManager().getDataFamilyController();

        Logger.v(LOG_TAG, "UPDATE OBJECT");
        // Empty lists are skipped; a detail that failed to download is simply absent from its
        // list.
        if (businessToUpdate.size() > 0) {
            businessDataController.addOrUpdateBusiness(businessToUpdate, DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE);
        }
        if (functionsToUpdate.size() > 0) {
            functionDataController.addOrUpdateFunction(functionsToUpdate, DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE);
        }
        if (familiesToUpdate.size() > 0) {
            familyDataController.addOrUpdateFamilies(familiesToUpdate, DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE);
        }

        Logger.v(LOG_TAG, "ADD NEW BINDING");
        // Map contain all new relation between business and function.
        Map<String, List<String>> relationMap = categoriesParser.getAddedBindBusinessFunction();
        // keySet is called on the binding maps without a null check; each key maps to the list of
        // ids to bind to it.
        Set<String> keys = relationMap.keySet();
        for (String businessId : keys) {
            businessDataController.addFunctionAndBusinessRelation(businessId, relationMap.get(businessId));
        }

        // Map contain all new function, family relation
        Map<String, List<String>> relationIdMap = categoriesParser.getAddedBindFamiliesFunction();
        keys = relationIdMap.keySet();
        for (String functionId : keys) {
            functionDataController.addFamilyAndFunctionsRelation(functionId, relationIdMap.get(functionId));
        }

        Logger.v(LOG_TAG, "DELETE OLD BINDING");
        // Clears the added-bindings map once it has been applied, then reuses the variable for the
        // deleted bindings.
        relationMap.clear();
        relationMap = categoriesParser.getDeletedBindBusinessFunction();
        keys = relationMap.keySet();
        for (String businessId : keys) {
            businessDataController.deleteFunctionAndBusinessRelation(businessId, relationMap.get(businessId));
        }

        relationIdMap.clear();
        relationIdMap = categoriesParser.getDeletedBindFamiliesFunction();
        keys = relationIdMap.keySet();
        for (String functionId : keys) {
            functionDataController.deleteFunctionAndFamilyRelation(functionId, relationIdMap.get(functionId));
        }

        Logger.v(LOG_TAG, "DELETE OBJECT");
        // Unlike the binding maps, the deleted-id lists are checked for null.
        if (categoriesParser.getDeleteBusinessId() != null) {
            businessDataController.deleteBusiness(categoriesParser.getDeleteBusinessId());
        }
        if (categoriesParser.getDeleteFunctionsId() != null) {
            functionDataController.deleteFunctions(categoriesParser.getDeleteFunctionsId());
        }
        if (categoriesParser.getDeleteFamilyId() != null) {
            familyDataController.deleteFamilies(categoriesParser.getDeleteFamilyId());
        }
        // Only the business and family controllers are notified here.
        businessDataController.callListener();
        familyDataController.callListener();
    }

    private void startRangeUpdate() {
        Logger.v(LOG_TAG, "startRangeUpdate() entry");
        // Its currentNbUpdate drives the range paging, as categoriesParser's does for categories.
        rangesEvolutions = UpdatesEvolutions.getInstance();
        while (doUpdateRange) {
            updateRanges();
        }
        Logger.i(LOG_TAG, "rangesEvolutions.size " + rangesEvolutions.sizeToString());
        // The write happens once after all pages, even when the loop ended on an error;
        // fetchFailed then only keeps the since-date.
        doDbUpdateRange();
    }

    /**
     * Same ready-or-listen pattern as doUpdateInDbForCategories, for ranges.
     */
    private void doDbUpdateRange() {
        final DataBaseManager dbManager = EToolApplication.getDBManager();
        if (dbManager.isReady()) {
            doUpdateInDbForRange(dbManager.getDataRangeController());
        }
        else {
            final DataBaseStateListener rangeUpdateListener = new DataBaseStateListener() {

                @Override
                public boolean onDataBaseReady() {
                    doUpdateInDbForRange(dbManager.getDataRangeController());
                    return true;
                }

                @Override
                public void onDataBaseClose() {
                }
            };

            if (!DataBaseHelper.addStateListener(rangeUpdateListener)) {
                doDbUpdateRange();
            }
        }

    }

    private void startUpdatedDocument() {
        Logger.i(LOG_TAG, "startUpdatedDocument()");
        documentParser = new UpdateDocumentParser();
        while (doUpdateDocuments) {
            getUpdatedDocuments();
        }
        // As with ranges, the write happens even after a failed fetch.
        doDbUpdateDocument();
    }

    /**
     * Same ready-or-listen pattern as doUpdateInDbForCategories, for documents.
     */
    private void doDbUpdateDocument() {
        final DataBaseManager dbManager = EToolApplication.getDBManager();
        if (dbManager.isReady()) {
            Logger.d(LOG_TAG, "doDbUpdateDocument: dbManager is ready");
            doUpdateInDbForDocument(dbManager.getDataDocumentController());
        }
        else {
            Logger.d(LOG_TAG, "doDbUpdateDocument: dbManager is not ready");
            final DataBaseStateListener documentUpdateListener = new DataBaseStateListener() {

                @Override
                public boolean onDataBaseReady() {
                    Logger.d(LOG_TAG, "doDbUpdateDocument: onDataBaseReady");
                    doUpdateInDbForDocument(dbManager.getDataDocumentController());
                    return true;
                }

                @Override
                public void onDataBaseClose() {
                }
            };

            if (!DataBaseHelper.addStateListener(documentUpdateListener)) {
                doDbUpdateDocument();
            }
        }
    }

    /**
     * Applies range changes in a fixed order: removed family-range bindings, then deleted ranges,
     * added ranges, updated ranges, and last the new family-range bindings.
     */
    private void doUpdateInDbForRange(DataRangeController dataRangeController) {
        Logger.v(LOG_TAG, "doUpdateInDbForRange - deleting binding");
        DataFamilyController familyDataController = EToolApplication.getDBManager().getDataFamilyController();

        Map<String, List<String>> familyRanges = this.rangesEvolutions.getDeletedBindFamilyRanges();
        Set<String> familyIds = familyRanges.keySet();

        for (String familyId : familyIds) {
            familyDataController.deleteFamilyAndRangesRelation(familyId, familyRanges.get(familyId));
            Logger.v(LOG_TAG, "deleteFamilyAndRangesRelation: " + familyId + ", "
                    + String.valueOf(familyRanges.get(familyId)));
        }

        Logger.v(LOG_TAG, "doUpdateInDbForRange - deleting range");
        dataRangeController.deleteManyRange(rangesEvolutions.getElementsToDelete());
        Logger.v(LOG_TAG, "doUpdateInDbForRange - update and add range");
        dataRangeController.addManyRange(rangesEvolutions.getElementsToAdd());
        dataRangeController.updateManyRange(rangesEvolutions.getElementsToUpdate());

        Logger.v(LOG_TAG, "doUpdateInDbForRange - update and add relation");
        // This variable is reused here for the added bindings.
        familyRanges = this.rangesEvolutions.getAddedBindFamilyRanges();
        familyIds = familyRanges.keySet();

        for (String familyId : familyIds) {
            familyDataController.addFamilyAndRangesRelation(familyId, familyRanges.get(familyId));
            Logger.v(LOG_TAG, "addFamilyAndRangesRelation: " + familyId + ", "
                    + String.valueOf(familyRanges.get(familyId)));
        }

    }

    /**
     * Applies document changes in the same shape as ranges: range-document unbinding, deletions,
     * updates, additions, then new range-document bindings.
     */
    private void doUpdateInDbForDocument(DataDocumentController dataDocumentController) {
        Logger.v(LOG_TAG, "doUpdateInDbForDocument entry");
        DataDocumentController documentDataController = EToolApplication.getDBManager().getDataDocumentController();
        DataRangeController dataRangeController = EToolApplication.getDBManager().getDataRangeController();

        Map<String, List<String>> deletedBind = this.documentParser.getDeletedBindRangeDocument();
        Set<String> rangeIds = deletedBind.keySet();
        Logger.v(LOG_TAG, "doUpdateInDbForDocument range to remove relation count: " + rangeIds.size());
        for (String rangeId : rangeIds) {
            Logger.v(LOG_TAG, "doUpdateInDbForDocument delete range:" + rangeId + " and document:"
                    + String.valueOf(deletedBind.get(rangeId)) + " relation");
            dataRangeController.deleteRangeAndDocumentsRelation(rangeId, deletedBind.get(rangeId));
        }

        // The null checks only choose the count that is logged.
        if (null != documentParser.getDocumentsToDeleted()) {
            Logger.v(LOG_TAG, "doUpdateInDbForDocument - deleting [" + documentParser.getDocumentsToDeleted().size()
                    + "] documents");
        }
        else {
            Logger.v(LOG_TAG, "doUpdateInDbForDocument - deleting [0] documents");
        }

        documentDataController.deleteDocuments(documentParser.getDocumentsToDeleted());

        if (null != documentParser.getDocumentsToUpdated()) {
            Logger.v(LOG_TAG, "doUpdateInDbForDocument - update [" + documentParser.getDocumentsToUpdated().size()
                    + "] documents");
        }
        else {
            Logger.v(LOG_TAG, "doUpdateInDbForDocument - update [0] documents");
        }
        // Updated documents go through ACTION_UPDATE and new ones through ACTION_ADD, both with
        // the same controller call.
        documentDataController.addOrUpdateDocument(documentParser.getDocumentsToUpdated(),
                DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE);

        if (null != documentParser.getDocumentsToAdded()) {
            Logger.v(LOG_TAG, "doUpdateInDbForDocument - add [" + documentParser.getDocumentsToAdded().size()
                    + "] documents");
        }
        else {
            Logger.v(LOG_TAG, "doUpdateInDbForDocument - add [0] documents");
        }
        documentDataController.addOrUpdateDocument(documentParser.getDocumentsToAdded(),
                DataBaseHelper.ACTION_DATABASE.ACTION_ADD);

        Logger.v(LOG_TAG, "doUpdateInDbForDocument - update and add relation");
        Map<String, List<String>> addedBind = this.documentParser.getUpdatedBindRangeDocument();
        rangeIds = addedBind.keySet();
        Logger.v(LOG_TAG, "doUpdateInDbForDocument range to add relation count: " + rangeIds.size());

        for (String rangeId : rangeIds) {
            dataRangeController.addRangeAndDocumentsRelation(rangeId, addedBind.get(rangeId));
        }
    }

    /**
     * Fetches one page of range changes. A new UpdateRangeParser for each page writes into the
     * shared rangesEvolutions, so its counts and change lists build up across pages.
     */
    private void updateRanges() {
        Logger.i(LOG_TAG, "updateRanges");
        HttpURLConnection urlConnection = null;
        try {

            String sinceDate = searchDate;
            String firstResult = String.valueOf(rangesEvolutions.currentNbUpdate);
            String maxResults = String.valueOf(defaultMaxResults);

            URL docUrl = new URL(urlUpdateRange);
            urlConnection = (HttpURLConnection) docUrl.openConnection();
            setRequest(urlConnection, getUpdateRangesRequest(sinceDate, firstResult, maxResults));

            XMLReader xmlReader = getXmlReader();
            xmlReader.setContentHandler(new UpdateRangeParser(rangesEvolutions));
            InputSource is = new InputSource(FileUtil.readSoapEnvelope(urlConnection.getInputStream()));
            is.setEncoding("UTF-8");

            xmlReader.parse(is);
            // Same last-page test as for categories.
            if (rangesEvolutions.noUpdateThisTime || rangesEvolutions.currentNbUpdate % defaultMaxResults != 0) {
                doUpdateRange = false;
            }
        }
        catch (MalformedURLException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "MalformedURLException", e);
            doUpdateRange = false;
            fetchFailed = true;
        }
        catch (IOException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "IOException", e);
            doUpdateRange = false;
            fetchFailed = true;
        }
        catch (SAXException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "SAXException", e);
        }
        catch (ParserConfigurationException e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "ParserConfigurationException", e);
        }
        catch (Exception e) {
            Logger.exceptionLogsReportwriteToFile(e,null);
            Logger.e(LOG_TAG, "Exception", e);
            doUpdateRange = false;
            fetchFailed = true;
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

    /**
     * The product list is the file R.string.xmlFileProducts of the binary data service, fetched
     * whole at each run. Its products are added to the database, or replace those of the same id.
     */
    private void updateProducts() {
        // Works in two passes: the first parse hands the SOAP response to a DocumentParser built
        // on productsFile in the app's files directory, and the second parses that file with
        // ProductParser. Any exception is only logged and leaves fetchFailed unchanged; an
        // exception before addAllProducts means it is not called.
        Logger.v(LOG_TAG, "updateProducts() entry");
        HttpURLConnection urlConnection = null;
        try {
            String fileName = context.getString(R.string.xmlFileProducts);
            urlConnection = (HttpURLConnection) new URL(urlPrefix + context.getString(R.string.urlSuffixBinarydataUrl))
                    .openConnection();
            // The download body is a resource format whose one argument is the file name.
            setRequest(urlConnection, String.format(context.getString(R.string.soapFileDownload), fileName));
            File productsFile = new File(context.getFilesDir(), fileName);
            XMLReader xmlReader = getXmlReader();
            xmlReader.setContentHandler(new DocumentParser(productsFile));
            xmlReader.parse(new InputSource(FileUtil.readSoapEnvelope(urlConnection.getInputStream())));

            ProductParser productParser = new ProductParser();
            xmlReader = getXmlReader();
            xmlReader.setContentHandler(productParser);
            xmlReader.parse(new InputSource(new FileInputStream(productsFile)));
            EToolApplication.getDBManager().getDataProductController().addAllProducts(productParser.getProducts());
        }
        catch (Exception e) {
            Logger.e(LOG_TAG, "Exception", e);
        }
        finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Creates a new SAXParser and reader on each call, so no parse starts from a reader used
     * before.
     */
    private XMLReader getXmlReader() throws ParserConfigurationException, SAXException {

        SAXParser sp = saxParserFactory.newSAXParser();
        XMLReader xmlReader = sp.getXMLReader();
        // Do not resolve external entities from the server response
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e) {
            // A reader that does not recognise these features throws a SAXException subclass, and
            // it is then returned with its default settings.
            Logger.w(LOG_TAG, "External entity features not supported by the XML reader");
        }

        return xmlReader;
    }

    /**
     * Formats the scope resource with brand, channel, country, project and the ISO country and
     * language, then places it with the paging values in the ranges request. The argument order
     * must match the placeholders of those resources.
     */
    private String getUpdateRangesRequest(String sinceDate, String firstResult, String maxResults) {
        String scopeLocale = context.getString(R.string.soapScopeLocale, brand, channel, country, project, isoCountry,
                isoLanguage);
        String request = context.getString(R.string.soapGetUpdatedRanges, scopeLocale, sinceDate, firstResult,
                maxResults);
        return request;
    }

    private String getUpdateCategoriesRequest(String sinceDate, String firstResult, String maxResults) {
        String scopeLocale = context.getString(R.string.soapScopeLocale, brand, channel, country, project, isoCountry,
                isoLanguage);
        String request = context.getString(R.string.soapUpdatedCategories, scopeLocale, sinceDate, firstResult,
                maxResults);
        return request;
    }

    /**
     * Differs from the other builders only in using brandDocs and countryDocs.
     */
    private String getUpdateDocumentsRequest(String sinceDate, String firstResult, String maxResults) {
        String scopeLocale = context.getString(R.string.soapScopeLocale, brandDocs, channel, countryDocs, project,
                isoCountry, isoLanguage);
        String request = context.getString(R.string.soapGetUpdatedDocs, scopeLocale, sinceDate, firstResult, maxResults);
        return request;
    }

    /**
     * Detail requests carry the scope and one id, and no paging values.
     */
    private String getCatAndSubcatListRequest(String id) {
        String scopeLocale = context.getString(R.string.soapScopeLocale, brand, channel, country, project, isoCountry,
                isoLanguage);
        String request = context.getString(R.string.soapGetCatAndSubcatList, scopeLocale, id);
        return request;
    }

    /**
     * Same shape as getCatAndSubcatListRequest, with the ranges-of-category template.
     */
    private String getRangesOfCatRequest(String id) {
        String scopeLocale = context.getString(R.string.soapScopeLocale, brand, channel, country, project, isoCountry,
                isoLanguage);
        String request = context.getString(R.string.soapGetRangesOfCat, scopeLocale, id);
        return request;
    }

}
