package com.welvibex.eTool.webservices;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Download file asynchronously on task service
 */
public class FileDownloaderTask extends AsyncTask<String, Void, File> {
	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * directory where are stored files
	 */
	public static String pdfDir;

	/**
	 * The string address for doc web service from dispositif appel.
	 */
	private static String urlDocumentWebService;

	/**
	 * The SOAP request format, filled with the file id
	 */
	private static String unformatedSoapRequest;

	/**
	 * Application context.
	 */
	private Context context;

	/**
	 * the document to download
	 */
	private DocumentModel documentModel;

	/**
	 * fileNameWithExtension is the final name; tempFileName adds "Temp" after it, so "a.pdf" is
	 * written as "a.pdfTemp".
	 */
	private String fileNameWithExtension;
	private String tempFileName;

	/**
	 * Initialize attributes like context, documentModel, file names and build url
	 * and assign it to urlDocumentWebService.
	 */
	public FileDownloaderTask(DocumentModel documentModel) {
		Logger.d(LOG_TAG, "FileDownloaderTask() constructor entry - idDocument= " + documentModel.getId());
		context = EToolApplication.getContext();
		this.documentModel = documentModel;
		this.fileNameWithExtension = documentModel.getFileName();
		this.tempFileName = fileNameWithExtension.concat("Temp");
		Logger.i(LOG_TAG, "doc id = " + documentModel.getFileId());
		// These static fields are shared by all tasks and overwritten by each new constructor.
		urlDocumentWebService = context.getString(R.string.urlPrefix)
				+ context.getString(R.string.urlSuffixBinarydataUrl);
		unformatedSoapRequest = context.getString(R.string.soapFileDownload);
		// The cast holds because both pieces are plain strings from getString.
		pdfDir = (String) TextUtils.concat(
				context.getString(R.string.externalRootDirectory),
				context.getString(R.string.pdfDirectory));
	}

	@Override
	protected File doInBackground(String... params) {
		Logger.d(LOG_TAG, "doInBackground() entry");
		File document = downloadSoapFile();
		return document;
	}

	@Override
	protected void onPostExecute(File document) {
		Logger.d(LOG_TAG, "onPostExecute() entry");
		DocumentDownloader documentDownloader = EToolApplication.getDocumentDownloader();
		if (isCancelled()) {
			documentDownloader.onCancelDownloaded(documentModel);
			Logger.i(LOG_TAG, "onPostExecute task isCancelled for " + documentModel.getId());
		} else {
			// A null file means the download, the parse or the move to the final name failed.
			if (document == null) {
				documentDownloader.onInterruptDownload(documentModel);
			} else {
				documentDownloader.onFinishedDownloaded(documentModel, document);
			}
		}
	}

	/**
	 * Connect to url and get document.
	 * 
	 * @return the file corresponding to document downloaded or null if failed
	 */
	private File downloadSoapFile() {
		Logger.v(LOG_TAG, "downloadSoapFile() entry");
		HttpURLConnection urlConnection = null;
		File file = null;
		try {
			URL docUrl = new URL(urlDocumentWebService);
			// Open connextion
			urlConnection = (HttpURLConnection) docUrl.openConnection();
			// send the request
			setRequest(urlConnection);

			InputStream in = new BufferedInputStream(
					urlConnection.getInputStream());
			file = storeInTempFile(in);
		} catch (MalformedURLException e) {
			Logger.e(LOG_TAG, "MalformedURLException", e);
			return null;
		} catch (IOException e) {
			Logger.e(LOG_TAG, "IOException", e);
			return null;
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return file;
	}

	/**
	 * Set the request and connection options.
	 * 
	 * @param urlConnection
	 *            the connection to open
	 * @throws IOException
	 *             connection error
	 */
	private void setRequest(HttpURLConnection urlConnection) throws IOException {
		Logger.v(LOG_TAG, "setRequest() entry");
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);

		// Set request properties
		urlConnection.setRequestProperty(
				context.getString(R.string.connexionProperties),
				context.getString(R.string.connexionPropertiesValue));

		urlConnection.setRequestProperty(
				context.getString(R.string.contentTypeProperties),
				context.getString(R.string.contentTypePropertiesValue));

		// The file id is substituted into the request format with String.format.
		byte[] soapContentByte = String.format(unformatedSoapRequest,
				documentModel.getFileId()).getBytes();

		int contentLength = soapContentByte.length;
		urlConnection.setRequestProperty(
				context.getString(R.string.contentLengthProperties),
				String.valueOf(contentLength));

		// Write request body
		OutputStream output = new BufferedOutputStream(
				urlConnection.getOutputStream());
		output.write(soapContentByte);
		output.flush();
		output.close();
		// The response code is only logged here; an error reply still goes on to the XML parser.
		Logger.d(LOG_TAG, "RESPONSE CODE :" + urlConnection.getResponseCode());
	}

	private File storeInTempFile(InputStream in) {
		try {
			File tempFile = buildTempFile();
			saxParseInput(in, tempFile);
			// Writing to the temporary file first means the final name is used only after parsing
			// succeeded.
			return moveTempToFinal(tempFile);

		} catch (ParserConfigurationException e) {
			Logger.e(LOG_TAG, "ParserConfigurationException", e);
		} catch (SAXException e) {
			Logger.e(LOG_TAG, "SAXException", e);
		} catch (IOException e) {
			Logger.e(LOG_TAG, "IOException", e);
		}

		return null;
	}

	/**
	 * Rename the temporary file to the final file name.
	 * @param tempFile the downloaded temporary file
	 * @return the final file
	 */
	private File moveTempToFinal(File tempFile) {
		File fileDirectory = buildFileDirectory();
		File fileToReturn = new File(fileDirectory, fileNameWithExtension);
		// Rejects file names such as "../x" that would resolve outside the document directory; the
		// temporary file is then deleted.
		if (!isInsideDirectory(fileDirectory, fileToReturn)) {
			tempFile.delete();
			return null;
		}
		tempFile.renameTo(fileToReturn);
		return fileToReturn;
	}

	/**
	 * Create the temporary file in the document directory if missing.
	 * @return the temporary file
	 * @throws IOException
	 */
	private File buildTempFile() throws IOException {
		File fileDirectory = buildFileDirectory();
		File documentFile = new File(fileDirectory, tempFileName);
		// The same containment check on the temporary name; the IOException makes storeInTempFile
		// return null.
		if (!isInsideDirectory(fileDirectory, documentFile)) {
			throw new IOException("Invalid file name: " + tempFileName);
		}
		// A temporary file left by an earlier attempt is reused.
		if (!documentFile.exists()) {
			documentFile.createNewFile();
		}
		return documentFile;
	}

	/**
	 * Create the document directory if missing.
	 * @return the document directory
	 */
	private File buildFileDirectory() {
		// pdfDir is resolved under the app's external files directory.
		File fileDirectory = new File(context.getExternalFilesDir(null),pdfDir);
		if (!fileDirectory.exists()) {
			fileDirectory.mkdirs();
		}
		return fileDirectory;
	}

	private static boolean isInsideDirectory(File directory, File file) {
		try {
			// The trailing separator stops "/a/docs2/x" from matching the directory "/a/docs".
			String dirPath = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			// A path that cannot be canonicalised is treated as outside the directory.
			return false;
		}
	}

	private void saxParseInput(InputStream in, File tempFile)
			throws ParserConfigurationException, SAXException, IOException {
		// A fresh factory for each download, independent of the static one in FaqSoapManager.
		SAXParserFactory saxPF = SAXParserFactory.newInstance();
		XMLReader xmlR = saxPF.newSAXParser().getXMLReader();
		DocumentParser myXMLHandler = new DocumentParser(tempFile);
		xmlR.setContentHandler(myXMLHandler);
		xmlR.parse(new InputSource(in));
	}

}
