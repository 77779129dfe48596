/*
 * Collects text only while a return element is open. startElement creates the buffer, characters
 * appends only when the buffer exists, and endElement decodes and writes it, then drops it.
 * endDocument fails the parse when nothing was written, so a reply with no return element reports
 * failure just like a write or decode error.
 */
package com.welvibex.eTool.webservices;

import android.util.Base64;

import com.welvibex.eTool.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a file download reply: the base64 text of its "return" element is decoded into
 * the given file, replacing what the file held. A reply without that element is an error, so the
 * download counts as failed.
 */
public class DocumentParser extends DefaultHandler {
	private final String LOG_TAG = getClass().getSimpleName();
	private static final String CONTENT_TAG = "return";

	private final File file;
	private StringBuilder content;
	private boolean written;

	public DocumentParser(File file) {
		this.file = file;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (CONTENT_TAG.equals(name(localName, qName))) {
			// A second return element starts a new buffer and, when it closes, overwrites the file
			// again, so the last one wins.
			content = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (content != null) {
			content.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (content == null || !CONTENT_TAG.equals(name(localName, qName))) {
			return;
		}
		try (OutputStream out = new FileOutputStream(file)) {
			// Malformed base64 text throws IllegalArgumentException, which is wrapped below like
			// an I/O failure.
			out.write(Base64.decode(content.toString(), Base64.DEFAULT));
		} catch (IOException | IllegalArgumentException e) {
			throw new SAXException(e);
		}
		Logger.d(LOG_TAG, "file written: " + file.getName());
		content = null;
		written = true;
	}

	@Override
	public void endDocument() throws SAXException {
		if (!written) {
			throw new SAXException("No file content in the reply");
		}
	}

	/**
	 * A parser that is not namespace-aware gives an empty localName and a prefixed qName.
	 */
	private static String name(String localName, String qName) {
		// For example, the qName ns:return gives return; without a colon, indexOf is -1 and
		// substring(0) keeps the whole name.
		return localName.length() > 0 ? localName : qName.substring(qName.indexOf(':') + 1);
	}
}
