/*
 * Downloads an image by sending a SOAP POST request, writes the base64-decoded text of the first
 * "return" element to a file in the app's files directory, then decodes that file into a Bitmap.
 * The Bitmap is set on the ImageView only if the view is still tied to this task. doInBackground
 * stores the image name in a field that setRequest, storeImage and getBitmap all read, so it must
 * be set before the download starts. A malformed URL or an IO failure returns the default image.
 * Parse or storage failures are only logged or ignored, and getBitmap then decodes whatever file
 * exists, giving null if there is none.
 */
package com.welvibex.eTool.webservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.welvibex.eTool.EToolApplication;
import com.welvibex.eTool.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SoapBitmapDownloaderTask extends AsyncTask<String, Void, Bitmap>{
	private final String TAG = getClass().getSimpleName();
	/**
	 * Appended to the image name to form the stored file name, so "logo" becomes "logo.JPG" in
	 * both storeImage and getBitmap.
	 */
	public final static String imageExtension = ".JPG";

	private String imageName;
	private static  String urlImageWebService;
	private static  String unformatedSoapRequest;
	/**
	 * Held weakly so a pending download does not keep the view alive; onPostExecute reads it back.
	 */
	private final WeakReference<ImageView> imageViewReference;

	static {
		// Resolved once, when the class is loaded, from the application context's string
		// resources, so every task posts to the same endpoint with the same request template.
		Context ctx = EToolApplication.getContext();
		urlImageWebService = ctx.getString(R.string.urlPrefix) + ctx.getString(R.string.urlSuffixBinarydataUrl);
		unformatedSoapRequest = ctx.getString(R.string.soapImageDownload);
	}

	public SoapBitmapDownloaderTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	// Actual download method, run in the task thread
	protected Bitmap doInBackground(String... params) {
		// params comes from the execute() call: params[0] is the image name.
		imageName = params[0];
		return downloadSoapBitmap();
	}

	/**
	 * The connection is disconnected in the finally block on every path, including the successful
	 * return.
	 */
	private Bitmap downloadSoapBitmap() {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(urlImageWebService);
			urlConnection = (HttpURLConnection) url.openConnection();
			setRequest(urlConnection);
			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			parseSoapImageResponse(in);

			// The bitmap is read back from the stored file, not from the response held in memory.
			return getBitmap();
		} catch (MalformedURLException e) {
			Log.i(TAG,"MalformedURLException");
		} catch (IOException e) {
			Log.i(TAG,"IOException: "+e);
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return getDefaultImage();
	}

	private Bitmap getDefaultImage() {
		return DownloadedDrawable.defaultImage.getBitmap();
	}

	private Bitmap getBitmap() {
		Bitmap retour = null;
		// Same folder and file name as storeImage, so the read finds the file just written.
		File folder = new File(EToolApplication.getContext().getFilesDir(), "/images/");
		File imageFile = new File(folder, imageName+imageExtension);
		String imagePath = imageFile.getAbsolutePath();
		retour = BitmapFactory.decodeFile(imagePath);
		return retour;
	}

	private void setRequest(HttpURLConnection urlConnection) throws IOException {
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setRequestProperty(EToolApplication.getContext().getString(R.string.connexionProperties), EToolApplication.getContext().getString(R.string.connexionPropertiesValue));
		// send POST data request to server
		String content = String.format(unformatedSoapRequest, imageName);
		// Content-Length is computed from these same bytes, so the header matches the body that is
		// written.
		byte[] soapContentByte = content.getBytes();
		int contentLength = soapContentByte.length;
		urlConnection.setRequestProperty(EToolApplication.getContext().getString(R.string.contentLengthProperties), String.valueOf(contentLength));

		OutputStream output = new BufferedOutputStream(urlConnection.getOutputStream());
		output.write(soapContentByte);
		output.flush();
		output.close();

		// Asking for the response code sends the request and reads the status before
		// getInputStream is used.
		urlConnection.getResponseCode();
		Log.i(TAG,"IOException: "+urlConnection.getResponseCode());
	}

	private void parseSoapImageResponse(InputStream soapStreamResponse) {
		try {
			// extract image from SOAP response
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// SOAP messages carry no DTD: refuse doctype declarations where the parser supports it
			try {
				// A parser that lacks this feature throws here; the exception is ignored and
				// parsing continues with the default settings.
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
			Document doc = documentBuilder.parse(soapStreamResponse);
			doc.getDocumentElement().normalize();
			// Only the first "return" element is used; if there is none, no file is written.
			NodeList list = doc.getElementsByTagName("return");
			if(list.getLength()>0) {
				Node node = list.item(0);
				String imageString = node.getTextContent();
				// decode image
				byte[] imageByte = Base64.decode(imageString,Base64.DEFAULT);

				storeImage(imageByte);
			}
		} catch (ParserConfigurationException e) {
			Log.i(TAG,"ParserConfigurationException");
		} catch (SAXException e) {
			Log.i(TAG,"SAXException");
		} catch (IOException e) {
			Log.i(TAG,"IOException: "+e);
		}
	}


	private void storeImage(byte[] image) {
		File folder = new File(EToolApplication.getContext().getFilesDir(), "/images/");
		// Creates any missing folders; FileOutputStream then overwrites an existing file of the
		// same name.
		folder.mkdirs();
		try {
			File file = new File(folder, imageName+imageExtension);
			file.createNewFile();
			// The stream is closed even if the write fails; any exception from this block is
			// discarded.
			try (FileOutputStream fOut = new FileOutputStream(file)) {
				fOut.write(image);
			}
		} catch(Exception e) {
		}
	}

	@Override
	// Once the image is downloaded, associates it to the imageView
	protected void onPostExecute(Bitmap bitmap) {
		Bitmap bitmapToSet = bitmap;
		// A cancelled task passes null, which clears the view instead of showing the image, but
		// still only when the task matches.
		if (isCancelled()) {
			bitmapToSet = null;
			Log.i(TAG,"onPostExecute task isCancelled for "+imageName);
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();
			// If the view has since been given another task, this result is dropped.
			SoapBitmapDownloaderTask bitmapDownloaderTask = ImageDownloader.getSoapBitmapDownloaderTask(imageView);
			// Change bitmap only if this process is still associated with it
			if (this == bitmapDownloaderTask) {
				imageView.setImageBitmap(bitmapToSet);
			} else {
				Log.i(TAG,"onPostExecute task is not the same for "+imageName);
			}
		} else {
			Log.i(TAG,"onPostExecute lost imageViewReference for "+imageName);
		}
	}

	public String getImageName() {
		return imageName;
	}
	
	/**
	 * Before doInBackground sets the name it is null, so this returns false.
	 */
	public boolean isDownloading(String imageName){
		boolean retour = false;
		String currentDownloadName = getImageName();
		if(currentDownloadName!=null && currentDownloadName.equals(imageName)){
			retour = true;
		}
		return retour;
	}
}
