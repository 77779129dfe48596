/*
 * SAX handler that builds a list of FaqModel objects, one per return element. elementStack tracks
 * the open element names so characters knows which field a text chunk belongs to. objectStack
 * holds the model under construction, and a finished model reaches getFaqs only if it received a
 * non-empty id.
 */
package com.welvibex.eTool.parser;

import com.welvibex.eTool.model.FaqModel;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FaqParser extends DefaultHandler {

	private final String TAG = getClass().getSimpleName();
	private ArrayList<FaqModel> faqList;
	private Stack<String> elementStack;
	private Stack<FaqModel> objectStack;
	boolean isUrl = false;
	StringBuilder sb;

	public FaqParser() {
		super();
		
		faqList = new ArrayList<FaqModel>();

		elementStack = new Stack<String>();
		objectStack = new Stack<FaqModel>();

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Reset on every element start so that title, excerpt and url accumulate only the chunks
		// of their own element.
		sb = new StringBuilder();
		
		elementStack.push(qName);

		if ("return".equals(qName)) {

			FaqModel faq = new FaqModel();
			objectStack.push(faq);
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		elementStack.pop();

		if ("return".equals(qName)) {
			FaqModel object = objectStack.pop();
			if(object.getId()!= null && object.getId().length()>0)
			{
				faqList.add(object);
			}

		}

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		
		String value = new String(ch, start, length);
        if(value.length() != 0) 
        {    
        	// date and id keep only their latest chunk, because they are set from value directly,
        	// while excerpt, title and url join every chunk through sb. These elements expect an
        	// enclosing return element, since otherwise peek on the empty objectStack throws
        	// EmptyStackException.
        	if ("date".equals(currentElement())) {
            FaqModel faqModel = objectStack.peek();
    			faqModel.setFaqDate(value);
    	
        	} else if ("excerpt".equals(currentElement())) {
            FaqModel faqModel = objectStack.peek();
            	sb.append(value);
    			faqModel.setExcerpt(sb.toString());

        	} else if ("id".equals(currentElement())) {
        	FaqModel faqModel = objectStack.peek();
    			faqModel.setId(value);

       		} else if ("title".equals(currentElement())) {
       		FaqModel faqModel = objectStack.peek();
            	sb.append(value);
       			faqModel.setTitle(sb.toString());

       		} else if ("url".equals(currentElement())) {
			FaqModel faqModel = objectStack.peek();
				sb.append(value);
				faqModel.setURL(sb.toString());

			}

        }
	}

	/**
	 * characters is called only inside an open element, so the stack has an entry whenever this
	 * runs.
	 */
	private String currentElement() {
		return elementStack.peek();
	}

	public ArrayList<FaqModel> getFaqs() {
		return faqList;
	}
}
