/*
 * Sends SOAP requests over HTTP to one substitution web service endpoint and turns the XML replies
 * into either a list of suggestion strings or a details model. The constructor reads the endpoint
 * URL and the brand, country and locale values from string resources once. Each public lookup then
 * builds a SOAP body from those values, posts it through setRequest with up to five attempts,
 * wraps the reply in PureSoapInputStream and parses it with a SAX reader from getXmlReader, using
 * a fresh parser as content handler. Errors are logged, not thrown, so a failure before the parsed
 * result is read makes the lookup return null.
 */
package com.welvibex.eTool.webservices;

import android.content.Context;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.model.SubstitutionDetailsModel;
import com.welvibex.eTool.parser.SubstitutionDetailsParser;
import com.welvibex.eTool.parser.SubstitutionSuggestionParser;
import com.welvibex.eTool.util.Logger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SubstitutionSoapManager {
	/**
	 * The tag is taken from the runtime class, so a subclass would log under its own simple name.
	 */
	private final String LOG_TAG = getClass().getSimpleName();
	private Context context;
	private String urlPrefix;
	/**
	 * Both lookups post to this one URL, the prefix resource followed by the substitution suffix
	 * resource; they differ only in the SOAP body.
	 */
	private String urlSubstitutionWebService;

	/**
	 * Starts as an empty list, but each findSuggestionsByQuery call sets it to null before
	 * sending, so it only holds the last call's result.
	 */
	private List<String> suggestionList;
	/**
	 * Created once and shared; getXmlReader asks it for a new SAXParser on every request.
	 */
	private SAXParserFactory saxParserFactory;
	/**
	 * Both parsers are replaced by new instances on each call, so no parsed data carries over from
	 * an earlier request.
	 */
	private SubstitutionSuggestionParser substitutionSuggestionParser;
	private SubstitutionDetailsParser substitutionDetailsParser;
	private SubstitutionDetailsModel detailsModel;

	
	// INFO -----------------------------------------------------------------------------------------------------------------------------
	// Manage soap webservice for substitution.
	// ----------------------------------------------------------------------------------------------------------------------------------

	
	
	
	
	// #CONSTRUCTOR -------------------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------------------------
	public SubstitutionSoapManager() {
		Logger.d(LOG_TAG, "FaqSoapManager() constructor entry");
		// Every resource lookup in this class, including those made during later requests, goes
		// through this context.
		context = EToolApplication.getContext();
		
		urlPrefix = context.getString(R.string.urlPrefix);
		urlSubstitutionWebService = urlPrefix + context.getString(R.string.urlPrefixSubstitution);
		
		suggestionList = new ArrayList<String>();
		saxParserFactory = SAXParserFactory.newInstance();
		// Must run after context is assigned, because it reads its values from that context.
		initTargetParameters();
	}
	// ----------------------------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------------------------

	
	
	
	
	// #INITIALIZATION -------------------------------------------------------------------------------------------------------------------
	// Initialize context values for webservice request
	// ----------------------------------------------------------------------------------------------------------------------------------
	private String brand;
	private String country;
	private String isoCountry;
	private String isoLanguage;

	/**
	 * Reads brand, country, ISO country and ISO language once; the request builders format them
	 * into the scope and locale fragments of every SOAP body.
	 */
	private void initTargetParameters() {

		brand = context.getString(R.string.brand);
		country = context.getString(R.string.country);
		isoCountry = context.getString(R.string.isoCountry);
		isoLanguage = context.getString(R.string.isoLanguage);
	}

	// ----------------------------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------------------------

	
	
	
	
	// #LISTENING --------------------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------------------------


	public List<String> findSuggestionsByQuery(String query) {
		Logger.v(LOG_TAG, "findSuggestionsByQuery() entry");
		
		HttpURLConnection urlConnection = null;
		// Cleared first so that a failed request returns null instead of the previous call's list.
		suggestionList = null;
		substitutionSuggestionParser = new SubstitutionSuggestionParser();
		
		try {
			URL docUrl = new URL(urlSubstitutionWebService);
			Logger.v(LOG_TAG, "Launch findSuggestionsByQuery request");
			// A retry happens when opening, writing or the status check in setRequest throws
			// IOException; a status of 400 or more counts as such a failure. Each attempt uses a
			// new connection.
			int retry = 5;
			for (int i=0; i < retry; i++) {
				try {
					urlConnection = (HttpURLConnection) docUrl.openConnection();
					setRequest(urlConnection, getSubstitutionSuggestionsRequest(query));
					// Setting i to retry ends the loop after the first accepted send, the same
					// effect as the break in the details lookup.
					i = retry; // exit loop if OK
				}
				catch(IOException e) {
					Logger.w(LOG_TAG, "findSuggestionsByQuery: IOException query: " + query + " Try again [" +i+"]");
					// Releases the failed connection before the next attempt replaces it.
					urlConnection.disconnect();
				}
			}
			// Reads the reply from whichever connection the loop left in urlConnection.
			InputStream inputStream = new PureSoapInputStream(urlConnection.getInputStream());
			XMLReader xmlReader = getXmlReader();
			xmlReader.setContentHandler(substitutionSuggestionParser);
			
			InputSource inputSource = new InputSource(inputStream);
			// Tells the parser to decode the byte stream as UTF-8.
			inputSource.setEncoding("UTF-8");
			xmlReader.parse(inputSource);
			// The result is read only after parse returns, so any parse exception skips this and
			// the method returns null.
			suggestionList = substitutionSuggestionParser.getSuggestions();
			
			
		} catch(MalformedURLException e) {
			Logger.e(LOG_TAG, "MalformedURLException", e);
		} catch(IOException e) {
			Logger.e(LOG_TAG, "IOException", e);
		} catch(SAXException e) {
			Logger.e(LOG_TAG, "SAXException", e);
		} catch(ParserConfigurationException e) {
			Logger.e(LOG_TAG, "ParserConfigurationException", e);
		} catch(Exception e) {
			Logger.e(LOG_TAG, "Exception", e);
		} finally {
			// Runs on both success and failure, so the connection is always closed once reading
			// ends or an error occurs.
			if(urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return suggestionList;
	}
	
	
	public SubstitutionDetailsModel findSuggestionDetailsByCommercialRef(String commercialRef) {
		Logger.v(LOG_TAG, "findSuggestionDetailsByCommercialRef() entry");
		
		HttpURLConnection urlConnection = null;
		// Cleared for the same reason as suggestionList: a call that fails before parsing returns
		// null.
		detailsModel = null;
		substitutionDetailsParser = new SubstitutionDetailsParser();
		
		try {
			URL docUrl = new URL(urlSubstitutionWebService);
			Logger.v(LOG_TAG, "Launch findSuggestionDetailsByCommercialRef request");
			int retry = 5;
			for (int i=0; i < retry; i++) {
				try {
					urlConnection = (HttpURLConnection) docUrl.openConnection();
					setRequest(urlConnection, getSubstitutionDetailsRequest(commercialRef));
					// Leaves the retry loop after the first send that setRequest accepted.
					break;
				}
				catch(IOException e) {
					Logger.w(LOG_TAG, "findSuggestionsByQuery: IOException query: " + commercialRef + " Try again [" +i+"]");
					urlConnection.disconnect();
				}
			}
			InputStream inputStream = new PureSoapInputStream(urlConnection.getInputStream());
			XMLReader xmlReader = getXmlReader();
			xmlReader.setContentHandler(substitutionDetailsParser);
			
			InputSource inputSource = new InputSource(inputStream);
			inputSource.setEncoding("UTF-8");
			xmlReader.parse(inputSource);
			detailsModel = substitutionDetailsParser.getDetails();
			
			Logger.d(LOG_TAG, "SUBSTITUTION DETAILS: ");
			// These log lines dereference the model and its product list. An exception here is
			// caught below, but detailsModel is already set, so the parsed model is still
			// returned.
			Logger.d(LOG_TAG, "SUBSTITUTION DETAILS: reason: " +detailsModel.getReason());
			Logger.d(LOG_TAG, "SUBSTITUTION DETAILS: date: " +detailsModel.getSubstitutionDate());
			Logger.d(LOG_TAG, "SUBSTITUTION DETAILS: id: " +detailsModel.getId());
			Logger.d(LOG_TAG, "SUBSTITUTION DETAILS: commercielRef: " +detailsModel.getCommercialRef());
			for (int i=0; i<detailsModel.getSubstitutionProductModelList().size(); i++) {
				Logger.d(LOG_TAG, "SUBSTITUTION DETAILS PRODUCT: " + detailsModel.getSubstitutionProductModelList().get(i).getCommRef());
			}
			
			
			
		} catch(MalformedURLException e) {
			Logger.e(LOG_TAG, "MalformedURLException", e);
		} catch(IOException e) {
			Logger.e(LOG_TAG, "IOException", e);
		} catch(SAXException e) {
			Logger.e(LOG_TAG, "SAXException", e);
		} catch(ParserConfigurationException e) {
			Logger.e(LOG_TAG, "ParserConfigurationException", e);
		} catch(Exception e) {
			Logger.e(LOG_TAG, "Exception", e);
		} finally {
			if(urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return detailsModel;
	}
// -----------------------------------------------------------------------------------------------------------------------------------
// -----------------------------------------------------------------------------------------------------------------------------------
	
	
	
	
	
// #SOAP REQUEST SETTING -----------------------------------------------------------------------------------------------------------------------
// -----------------------------------------------------------------------------------------------------------------------------------
	private String getSubstitutionSuggestionsRequest(String query) {
		// Brand and country form the scope fragment, which is then formatted with the query into
		// the suggestion template.
		String scope = context.getString(R.string.soapSubstitutionSuggestionScope, brand, country);
		String soap = context.getString(R.string.soapSubstitutionSuggestion, query, scope);
		return soap;
	}
	
	/**
	 * Uses the same scope as the suggestion request plus a locale built from ISO country and
	 * language, formatted into the details template in the order reference, scope, locale.
	 */
	private String getSubstitutionDetailsRequest(String commercialRef) {
		String scope = context.getString(R.string.soapSubstitutionSuggestionScope, brand, country);
		String locale = context.getString(R.string.soapFaqLocale, isoCountry, isoLanguage);
		String soap = context.getString(R.string.soapSubstitutionDetails, commercialRef, scope, locale);
		return soap;
	}
	
	
	/**
	 * Must get a fresh connection that is not yet connected, because HttpURLConnection rejects
	 * request properties after connecting. getOutputStream opens the connection, and
	 * getResponseCode waits for the server's status line.
	 */
	private void setRequest(HttpURLConnection urlConnection, String soapRequest) throws IOException {
		Logger.v(LOG_TAG, "@@setRequest() entry " + soapRequest);
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		// Limits only the connect phase to 60000 ms (60 s); no read timeout is set here.
		urlConnection.setConnectTimeout(60000);
		
		urlConnection.setRequestProperty(context.getString(R.string.connexionProperties), context.getString(R.string.connexionPropertiesValue));
		urlConnection.setRequestProperty(context.getString(R.string.contentTypeProperties), context.getString(R.string.contentTypePropertiesValue));
		
		// The length is counted in bytes, not chars: under UTF-8, 100 characters that include one
		// two-byte 'é' give 101.
		byte[] soapContentByte = soapRequest.getBytes();
		int contentLength = soapContentByte.length;
		// Set before getOutputStream, since headers cannot be added once the connection is open.
		urlConnection.setRequestProperty(context.getString(R.string.contentLengthProperties), String.valueOf(contentLength));
		
		OutputStream output = new BufferedOutputStream(urlConnection.getOutputStream());
		output.write(soapContentByte);
		output.flush();
		// Closing ends the request body, so the following getResponseCode can read the server's
		// answer.
		output.close();
		
		// Turns statuses of 400 and above into an IOException, so the caller's retry loop handles
		// server errors like network errors; 2xx and 3xx pass.
		if(urlConnection.getResponseCode() >= 400) {
			throw new IOException();
		}
	}
	//-------------------------------------------------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------------------------------------------------
	
	
	
	
	


	// #XML PARSER -----------------------------------------------------------------------------------------------------------------
	// -----------------------------------------------------------------------------------------------------------------------------
	private XMLReader getXmlReader() throws ParserConfigurationException, SAXException {
		// Each call gets a new parser from the shared factory, so readers are not reused between
		// requests.
		SAXParser saxParser = saxParserFactory.newSAXParser();
		XMLReader xmlReader = saxParser.getXMLReader();
		// Do not resolve external entities from server responses
		try {
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch(SAXException e) {
			// If the reader rejects these features, parsing still goes ahead with the reader's
			// defaults and only a warning is logged.
			Logger.w(LOG_TAG, "External entity features not supported");
		}
		return xmlReader;
	}
// -----------------------------------------------------------------------------------------------------------------------------

}
