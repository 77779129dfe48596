/*
 * Collects one suggestion string per commRefLists element from a SAX stream. startElement tracks
 * open tags on elementStack and opens a fresh buffer at each commRefLists, characters appends text
 * found directly inside commRef, and endElement stores the buffer when its commRefLists closes.
 * Several commRef children are joined with no separator, so commRef A1 followed by commRef B2
 * gives the single suggestion A1B2.
 */
package com.welvibex.eTool.parser;

import com.welvibex.eTool.util.Logger;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubstitutionSuggestionParser extends DefaultHandler {

	private final String TAG = getClass().getSimpleName();	
	private ArrayList<String> suggestionList;
	private Stack<String> elementStack;
	StringBuilder sb = new StringBuilder();
	
	boolean isUrl = false;
	
	public SubstitutionSuggestionParser() {
		suggestionList = new ArrayList<String>();
		elementStack = new Stack<String>();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		elementStack.push(qName);
		if ("commRefLists".equals(qName)) {
			// sb is replaced for each commRefLists, so it holds the text of all its commRef.
			sb = new StringBuilder();
			Logger.d(TAG, "commRefLists found");
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)throws SAXException {
		elementStack.pop();
		if ("commRefLists".equals(qName)) {
			String suggestion = sb.toString();
			Logger.d(TAG, "endElement value: "+suggestion);
			// A commRefLists with no commRef text adds nothing to the list.
			if (suggestion != null && suggestion.length() > 0)
				suggestionList.add(suggestion);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {
		String value = new String(ch, start, length);
		
		Logger.d(TAG, "SUBSTITUTION SUGGESTION PARSER: original string:"+new String(ch));
		Logger.d(TAG, "SUBSTITUTION SUGGESTION: value:"+value);
				
		if (value.length() == 0)
			return;
		
		// Only text whose innermost open tag is commRef counts; whitespace between tags has the
		// parent on top of the stack and is dropped.
		if ("commRef".equals(currentElement())) {
			sb.append(value);
		}
		
	}
	
	private String currentElement() {
		return elementStack.peek();
	}
	
	public ArrayList<String> getSuggestions() {
		Logger.d(TAG, "getSuggestions");
		for (int i=0; i<suggestionList.size(); i++) {
			Logger.d(TAG, "getSuggestions: "+suggestionList.get(i));
		}
		// Returns the live list, so it holds every commRefLists closed so far.
		return suggestionList;
	}
	

}
