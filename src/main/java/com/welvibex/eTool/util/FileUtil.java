package com.welvibex.eTool.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

public class FileUtil {


	/**
	 * Open default application to read pdf.
	 * @param context the context used to start the viewer
	 * @param idDocument id of the document
	 * @param document the pdf file to open
	 */
	public static void openPdfDocument(Context context, String idDocument, File document) {
		if(document != null) {
			Uri pdfUri = Uri.fromFile(document);
			Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
			pdfIntent.setDataAndType(pdfUri, "application/pdf");
			pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				context.startActivity(pdfIntent);
				XitiUtil.markPage(String.format("Document::%s", document.getName()));
			} catch (ActivityNotFoundException e) {
				Logger.w("FileUtil", "No application to open " + document.getName());
			}
		}
	}

	/**
	 * Cut soap headers and footers and then return corresponding InputStream.
	 * 
	 * @param is
	 *            the inputStream to cut off
	 * @return inputStream holding only the soap envelope, or null on read error.
	 */
	@SuppressLint("NewApi")
	public static InputStream readSoapEnvelope(
			InputStream is) {
		if (is != null) {
			try {
				// The bytes are decoded with the platform default charset and re-encoded as UTF-8
				// below.
				String response = new String(IOUtils.toByteArray(is));
				int start = response.indexOf("<soap:Envelope");
				// "</soap:Envelope>" is 16 characters long, so end points just past the closing
				// tag and substring keeps it.
				int end = response.indexOf("</soap:Envelope>") + 16;
				// A response without the envelope tags makes substring throw an unchecked
				// exception, which the IOException handler does not catch.
				String responseTrimmed = response.substring(start, end);
				Logger.i("Response", responseTrimmed);
				return new ByteArrayInputStream(responseTrimmed.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				return null;
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
	
}
