/*
 * SAX handler that fills one FaqModel from a response in which the answer document is wrapped
 * twice: the text of return is itself XML, and inside it the text of an xml element is Base64.
 * When a wrapper ends, the collected text goes to a reader from FaqSoapManager with this same
 * handler, so the nested parse runs re-entrantly. The nested QUESTION and ANSWER ends then call
 * the model's setters. Boolean flags choose which builder characters appends to, and getFaqDetail
 * returns the filled model.
 */
package com.welvibex.eTool.parser;

import android.util.Base64;
import android.util.Log;

import com.welvibex.eTool.model.FaqModel;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.webservices.FaqSoapManager;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class FaqItemDetailParser extends DefaultHandler {

	private final String TAG = getClass().getSimpleName();
	private FaqModel faqDetail;
	private String answer;
	private String question;
	private String value;
	private String returnText;
	private String xmlText;
	private StringBuilder returnBuilder;
	private StringBuilder xmlBuilder;
	private StringBuilder textBuilder;
	private String finalValue = null;
	boolean bReturn = false;
	boolean bXML = false;
	boolean bQuestion = false;
	boolean bAnswer = false;

	public FaqItemDetailParser(FaqModel Faq) {
		super();
		this.faqDetail = Faq;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// All three builders are reset at every element start, so text gathered before a child
		// element opens is discarded.
		returnBuilder = new StringBuilder();
		xmlBuilder = new StringBuilder();
		textBuilder = new StringBuilder();
		if ("return".equals(qName)) {
			bReturn = true;
		}

		if ("xml".equalsIgnoreCase(qName)) {
			
			bXML = true;

		}
		if ("QUESTION".equalsIgnoreCase(qName)) {
			bQuestion = true;
		}
		if ("ANSWER".equalsIgnoreCase(qName)) {
			bAnswer = true;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {

		// Checked on any element end, not just return's, so the first element to close after
		// return opened triggers the nested parse. That parse reuses this handler and rewrites its
		// flags and fields before control comes back here, and a SAXException from it propagates
		// out.
		if (bReturn) {
			bReturn = false;
			try {
				XMLReader xmlReader = FaqSoapManager.getXmlReader();
				xmlReader.setContentHandler(this);
				InputSource is = new InputSource(new StringReader(returnText));
				is.setEncoding("UTF-8");
				xmlReader.parse(is);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} finally {
				bReturn = false;
			}

		} else if (bXML) {
			bXML = false;

			try {
				// xmlText already holds the joined text because characters rebuilds it from
				// xmlBuilder on each chunk; trimming drops surrounding whitespace before decoding.
				xmlText = xmlText.trim();
				// the xml element carries a Base64 encoded document that is parsed again
				byte[] data = Base64.decode(xmlText, Base64.DEFAULT);
				// The bytes are turned into text with the platform default charset.
				finalValue = new String(data);
				Log.i("jdoe", finalValue);

				XMLReader xmlReader = FaqSoapManager.getXmlReader();
				xmlReader.setContentHandler(this);
				InputSource is = new InputSource(new StringReader(finalValue));
				is.setEncoding("UTF-8");
				xmlReader.parse(is);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
		} else if (bQuestion) {

			bQuestion = false;
			// question holds the full joined text; textBuilder is dropped afterwards, and the next
			// startElement creates a new one before any ANSWER text arrives.
			faqDetail.setQuestion(question);
			textBuilder=null;

		} else if (bAnswer) {

			bAnswer = false;
			faqDetail.setAnswer(answer);
		}

	}
	
	/**
	 * SAX may deliver one text run in several calls. The builders join the chunks so each field
	 * holds the whole text so far. QUESTION and ANSWER share textBuilder.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		 value = new String(ch, start, length);
	        if(value.length() != 0) 
	        {   
		if (bReturn) {

			returnText = new String(ch, start, length);
			returnBuilder.append(returnText);
			returnText = new String(returnBuilder);
			Logger.d(TAG, "FAQ PARSER: value:" + returnText);
		} else if (bXML) {

			xmlText = new String(ch, start, length);
			xmlBuilder.append(xmlText);
			xmlText = new String(xmlBuilder);
			Logger.d(TAG, "FAQ PARSER: value:" + xmlText);
		}

		else if (bQuestion) {

			question = new String(ch, start, length);
			textBuilder.append(question);
			question = new String(textBuilder);
		}

		else if (bAnswer) {

			answer = new String(ch, start, length);
			textBuilder.append(answer);
			answer = new String(textBuilder);
		}

	        }
	}
	
	public FaqModel getFaqDetail() {
		return faqDetail;
	}
}
