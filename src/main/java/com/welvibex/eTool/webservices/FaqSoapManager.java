package com.welvibex.eTool.webservices;

import android.content.Context;
import android.text.TextUtils;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.model.FaqModel;
import com.welvibex.eTool.parser.FaqItemDetailParser;
import com.welvibex.eTool.parser.FaqParser;
import com.welvibex.eTool.util.FaqModelComparator;
import com.welvibex.eTool.util.FileUtil;
import com.welvibex.eTool.util.Logger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Web service used to search FAQs and fetch their details.
 */
public class FaqSoapManager {
	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Instance of factory parser SAX.
	 */
	private static SAXParserFactory saxParserFactory;

	/**
	 * String dispositif access with specific country of application.
	 */
	private String urlPrefix;

	/**
	 * String address for FAQ search web service.
	 */
	private String urlFaqWebService;

	/**
	 * Instance of application context
	 */
	private Context context;
	/**
	 * Instance of SAX parser
	 */
	private FaqParser faqParser;

	/**
	 * FAQs returned by the last search request
	 */
	private List<FaqModel> foundFaqs;

	// country and language of the application
	private String isoLanguage;
	private String isoCountry;

	/**
	 * FaqSoapManager class constructor get some attributes of Context
	 * application and set up urlFaqWebService from string value dispositif
	 * address
	 */
	public FaqSoapManager() {
		Logger.d(LOG_TAG, "FaqSoapManager() constructor entry");
		this.context = EToolApplication.getContext();
		this.urlPrefix = context.getString(R.string.urlPrefix);
		urlFaqWebService = urlPrefix
				+ context.getString(R.string.urlPrefixFAQ);
		this.foundFaqs = new ArrayList<FaqModel>();
		// The factory is static and replaced by every constructor; getXmlReader depends on at
		// least one instance having been built.
		saxParserFactory = SAXParserFactory.newInstance();
		initTargetParameters();
	}

	/**
	 * Initialize isoCountry and isoLanguage
	 */
	private void initTargetParameters() {
		isoCountry = context.getString(R.string.isoCountry);
		isoLanguage = context.getString(R.string.isoLanguage);

	}

	public List<FaqModel> findFaqByQuery(String query) {
		Logger.v(LOG_TAG, "getUpdatedDocuments() entry");
		HttpURLConnection urlConnection = null;
		// Reset so that any failure below returns null instead of the previous search results.
		foundFaqs = null;
		int maxRequest = 5;
		faqParser = new FaqParser();
		try {
			URL docUrl = new URL(urlFaqWebService);
			Logger.v(LOG_TAG, "Launch getUpdatedDocuments request");
			boolean isConnected = false;
			// try maxRequest to get a healthy inputStream
			for (int cpt = 0; cpt < maxRequest && !isConnected; cpt++) {
				try {
					urlConnection = (HttpURLConnection) docUrl.openConnection();
					setRequest(urlConnection, getSearchFaqsRequest(query));
					isConnected = true;
				} catch (IOException e) {
					Logger.w(LOG_TAG, "findFaqByQuery: IOException query: " + query + " Try again [" + cpt + "]");
					urlConnection.disconnect();
				}
			}
			final InputStream in = new PureSoapInputStream(urlConnection.getInputStream());
			XMLReader xmlReader = getXmlReader();
			xmlReader.setContentHandler(faqParser);
			InputSource is = new InputSource(in);
			// specify the encoding of the stream
			is.setEncoding("UTF-8");

			xmlReader.parse(is);

			foundFaqs = faqParser.getFaqs();
		} catch (MalformedURLException e) {
			Logger.e(LOG_TAG, "MalformedURLException", e);
		} catch (IOException e) {
			Logger.e(LOG_TAG, "IOException", e);
		} catch (SAXException e) {
			Logger.e(LOG_TAG, "SAXException", e);
		} catch (ParserConfigurationException e) {
			Logger.e(LOG_TAG, "ParserConfigurationException", e);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "Exception", e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// Results are sorted only when parsing finished; callers must handle a null return.
		if (foundFaqs != null) {
			Collections.sort(foundFaqs, new FaqModelComparator());
		}
		return foundFaqs;
	}

	/**
	 * Create the FAQ search request
	 * 
	 * @return search request
	 */
	private String getSearchFaqsRequest(String query) {
		String contentScope = context.getString(R.string.soapFaqLocale,
				isoCountry, isoLanguage);

		// The query is escaped, so markup characters stay text in the XML body.
		String contentRequest = context.getString(R.string.soapSearchFaq,
				contentScope, TextUtils.htmlEncode(query));
		return contentRequest;
	}

	/**
	 * Set up request body in xml format.
	 * 
	 * @param pUrlConnection
	 *            the url to connect
	 * @param pRequest
	 *            the string request
	 * @throws IOException
	 *             exception when connection is not established
	 */
	private void setRequest(HttpURLConnection pUrlConnection, String pRequest)
			throws IOException {
		Logger.v(LOG_TAG, "@@setRequest() entry " + pRequest);
		// read the response
		pUrlConnection.setDoInput(true);
		// write the request body
		pUrlConnection.setDoOutput(true);
		// timeout to 1min
		pUrlConnection.setConnectTimeout(60000);
		pUrlConnection.setRequestProperty(
				context.getString(R.string.connexionProperties),
				context.getString(R.string.connexionPropertiesValue));
		pUrlConnection.setRequestProperty(
				context.getString(R.string.contentTypeProperties),
				context.getString(R.string.contentTypePropertiesValue));

		// Content-Length must count bytes, not characters; with UTF-8, "é" is two bytes.
		byte[] soapContentByte = pRequest.getBytes();
		int contentLength = soapContentByte.length;

		// Request properties must be set before getOutputStream, which opens the connection.
		pUrlConnection.setRequestProperty(
				context.getString(R.string.contentLengthProperties),
				String.valueOf(contentLength));

		// Write request body
		OutputStream output = new BufferedOutputStream(
				pUrlConnection.getOutputStream());
		output.write(soapContentByte);
		output.flush();
		output.close();

		// getResponseCode sends the request and waits for the reply; 4xx and 5xx become an
		// IOException for the caller.
		if (pUrlConnection.getResponseCode() >= 400) {
			throw new IOException();
		}
	}

	/**
	 * Configure and create XML reader
	 * 
	 * @return instance of xmlReader
	 * @throws ParserConfigurationException
	 *             SAX parser exception
	 * @throws SAXException
	 *             SAX parser exception
	 */
	public static XMLReader getXmlReader()
			throws ParserConfigurationException, SAXException {
		// Throws NullPointerException if called before any FaqSoapManager has been constructed.
		SAXParser sp = saxParserFactory.newSAXParser();
		return sp.getXMLReader();
	}


	public FaqModel getFAQItemClickedDetails(FaqModel aFaqModel) {
		Logger.v(LOG_TAG, "getFAQItemClickedDetails() entry");
		HttpURLConnection urlConnection = null;

		// The detail parser is built from the given model.
		FaqItemDetailParser fdp = new FaqItemDetailParser(aFaqModel);

		try {
			URL docUrl = new URL(urlFaqWebService);
			urlConnection = (HttpURLConnection) docUrl.openConnection();

			setRequest(urlConnection, getFaqContentRequest(aFaqModel.getId()));

			InputStream in = FileUtil
					.readSoapEnvelope(urlConnection.getInputStream());
			try {
				XMLReader xmlReader = getXmlReader();
				xmlReader.setContentHandler(fdp);

				InputSource is = new InputSource(in);
				is.setEncoding("UTF-8");
				xmlReader.parse(is);

				aFaqModel = fdp.getFaqDetail();

			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			// Taken again after the parse handlers so that a partial result is still returned when
			// parsing failed.
			aFaqModel = fdp.getFaqDetail();
		} catch (MalformedURLException e) {
			Logger.e(LOG_TAG, "MalformedURLException", e);
		} catch (IOException e) {
			Logger.e(LOG_TAG, "IOException", e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		// On a connection or URL failure, the model passed in is returned unchanged.
		return aFaqModel;
	}

	/**
	 * Create the FAQ content request for the given FAQ id
	 */
	private String getFaqContentRequest(String id) {
		String contentScope = context.getString(R.string.soapFaqLocale,
				isoCountry, isoLanguage);
		String contentRequest = context.getString(R.string.soapGetFaqContent,
				contentScope, id);
		return contentRequest;
	}

}
