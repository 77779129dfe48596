/*
 * Reads a range update response and passes each range, with its update type, to the
 * UpdatesEvolutions object given to the constructor. startElement takes rangeId and type from each
 * range tag and opens a RangeModel. Child text gathered in currentValue is applied at child end
 * tags only while inside a range, and the closing range tag hands the model over. categoriesIds
 * text goes to putRelation with the type and rangeId, and at document end the nrTotalResult count
 * is added to the shared object's currentNbUpdate.
 */
package com.welvibex.eTool.parser;

import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.webservices.update.UpdatesEvolutions;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UpdateRangeParser extends DefaultHandler {

	private final String LOG_TAG = getClass().getSimpleName();
	private final static String mockContent = "Bienvenue \u00c3\u20ac Galaswinda Darli Da Da Da";
	private boolean needMockContent = false;
	private RangeModel currentRange;
	private int nbRangeWillBeUpdated;
	private String currentValue = "";
	private String currentUpdateType;
	private String rangeId;
	private UpdatesEvolutions rangesEvolutions;
	private boolean isInRange = false;
	
	public UpdateRangeParser(UpdatesEvolutions rangesEvolutions) {
		this.rangesEvolutions = rangesEvolutions;
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("return")) {
			int nbAtts = atts.getLength();
			for (int i = 0; i < nbAtts; i++) {
				if ("nrTotalResult".equals(atts.getQName(i)))
					this.nbRangeWillBeUpdated = Integer.parseInt(atts
							.getValue(i));
			}
		} else if (localName.equals("range")) {
			isInRange = true;
			// Reset for each range, so a missing attribute leaves an empty string rather than the
			// previous range's value.
			rangeId = "";
			currentUpdateType = "";
			int nbAtts = atts.getLength();
			String currentAtt = null;
			for (int i = 0; i < nbAtts; i++) {
				currentAtt = atts.getQName(i);
				if ("rangeId".equals(currentAtt)) {
					rangeId = atts.getValue(i);
				} else if ("type".equals(currentAtt)) {
					currentUpdateType = atts.getValue(i);
				}
			}
			currentRange = new RangeModel(rangeId);
		} else 
			currentValue = new String();
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("range")) {
			rangesEvolutions.add(currentUpdateType, currentRange);
			isInRange = false;
		} else if (isInRange) {
			if (localName.equals("rangeName"))
				currentRange.setName(currentValue);
			else if (localName.equals("pictureId"))
				currentRange.setPictureId(currentValue);
			else if (localName.equals("shortDescription"))
				currentRange.setItemDescriptionLabel(currentValue);
			else if (localName.equals("presentation1"))
				currentRange.setPresentation(currentValue);
			else if (localName.equals("productSelectorUrl"))
				currentRange.setProductsURL(currentValue);
			else if (localName.equals("categoriesIds"))
				rangesEvolutions.putRelation(currentUpdateType, currentValue, rangeId);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		Logger.i(LOG_TAG, "endDocument nbRange " + rangesEvolutions.size());
		rangesEvolutions.currentNbUpdate += nbRangeWillBeUpdated;
		if(nbRangeWillBeUpdated == 0)
			rangesEvolutions.noUpdateThisTime = true;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentValue = currentValue.concat(needMockContent ? mockContent : new String(ch, start, length));
	}

}
