/*
 * Turns a document update response into document records grouped by action, plus maps from range
 * ids to document ids. Text is gathered in currentValue and applied to currentDocument or
 * currentLocale at end tags. A doc element starts a record, and its end tag files that record
 * under its action, while range elements bind the current document id to a range. Child elements
 * set fields on whichever doc opened last, so they must appear inside a doc. Matching uses
 * localName, which SAX fills only when the parser is namespace-aware.
 */
package com.welvibex.eTool.parser;

import com.welvibex.eTool.database.DataBaseHelper;
import com.welvibex.eTool.model.DocTypeModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.LocaleModel;
import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.TagParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a document update response. Documents are grouped by action name. For DELETE, UPDATE and
 * ADD documents, the ids are also recorded per rangeId.
 */
public class UpdateDocumentParser extends DefaultHandler {

	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Set to true at document end when the reported total is zero or absent; this class never sets
	 * it back to false.
	 */
	public boolean noUpdateThisTime = false;
	/**
	 * Grows by each parsed document's nrTotalResult, so an instance used for several parses sums
	 * their counts.
	 */
	public int currentNbUpdate = 0;

	/**
	 * Stays 0 when no return element carries an nrTotalResult attribute.
	 */
	private int nbDocumentWillBeUpdated;
	/* ---------Documents---------- */
	private DocumentModel currentDocument;
	/**
	 * Keyed by the ACTION_DATABASE name for ADD, UPDATE and DELETE, or by the raw type attribute
	 * for any other value.
	 */
	private Map<String, List<DocumentModel>> documents = new HashMap<String, List<DocumentModel>>();
	private Map<String, List<String>> deletedBindRangeDocument = new HashMap<String, List<String>>();
	private Map<String, List<String>> updatedBindRangeDocument = new HashMap<String, List<String>>();
	/* ---------Locales---------- */
	private LocaleModel currentLocale;
	/*
	 * ----------- Current action ADD -> Add to database ; DELETE -> Delete from
	 * database; UPDATE -> Update database
	 */
	private String currentType = "";
	private String currentValue = "";

	public List<DocumentModel> getDocumentsToDeleted() {
		// These getters return null when no doc of that action was parsed, because its key is then
		// never put.
		return documents.get(DataBaseHelper.ACTION_DATABASE.ACTION_DELETE.name());
	}

	public List<DocumentModel> getDocumentsToUpdated() {
		return documents.get(DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE.name());
	}

	public List<DocumentModel> getDocumentsToAdded() {
		return documents.get(DataBaseHelper.ACTION_DATABASE.ACTION_ADD.name());
	}

	public Map<String, List<String>> getDeletedBindRangeDocument() {
		return deletedBindRangeDocument;
	}

	public Map<String, List<String>> getUpdatedBindRangeDocument() {
		return updatedBindRangeDocument;
	}

	public UpdateDocumentParser() {
		Logger.v(LOG_TAG,
				"UpdateDocumentParser constructor");
	}

	@Override
	public void startDocument() throws SAXException {
		Logger.v(LOG_TAG,
				"Start parsing document");
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		Logger.v(LOG_TAG, "startElement: namespaceURI: " + namespaceURI
				+ ", localName: " + localName + ", qName: " + qName);
		// Cleared at every start tag, so at an end tag currentValue holds only the text read since
		// the most recent start tag.
		currentValue = "";
		if (localName.equals("return")) {
			int nbAtts = atts.getLength();
			for (int i = 0; i < nbAtts; i++) {
				if ("nrTotalResult".equals(atts.getQName(i)))
					this.nbDocumentWillBeUpdated = Integer.parseInt(atts
							.getValue(i));
			}
		}
		if (localName.equals("doc")) {
			currentDocument = new DocumentModel("");
			// Each doc must carry a type attribute; without one currentType is null and the equals
			// calls below throw NullPointerException.
			currentType = atts.getValue("type");

			// ADD, UPDATE and DELETE become enum names; any other type is kept as written and its
			// documents are filed under that raw key.
			if (currentType
					.equals("UPDATE"))
				currentType = DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE.name();

			if (currentType
					.equals("DELETE"))
				currentType = DataBaseHelper.ACTION_DATABASE.ACTION_DELETE.name();

			if (currentType.equals("ADD"))
				currentType = DataBaseHelper.ACTION_DATABASE.ACTION_ADD.name();

		} else if (localName.equals("locale")) {
			currentLocale = new LocaleModel();
		} else if (localName.equals("range")) {
			int nbAtts = atts.getLength();
			for (int i = 0; i < nbAtts; i++) {
				if ("rangeId".equals(atts.getQName(i)))
					putRelation(atts.getValue(i));
			}
		} else if (localName.equals("documentType")) {

			String label = null;
			String docTypeId = null;

			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getLocalName(i).equals("id")) {
					docTypeId = atts.getValue(i);
				} else if (atts.getLocalName(i).equals("translation")) {
					label = atts.getValue(i);
				}
			}
			// A documentType without an id attribute is ignored; label stays null when there is no
			// translation attribute.
			if (docTypeId != null) {
				if (currentDocument.getDocTypes() == null) {
					currentDocument.setDocTypes(new ArrayList<DocTypeModel>());
				}
				DocTypeModel docType = new DocTypeModel(docTypeId);
				docType.setLabel(label);
				currentDocument.getDocTypes().add(docType);
			}

		}

	}

	public void putRelation(String idRange) {
		Logger.d(LOG_TAG,
				"putRelation for rangeId: " + idRange);
		// Only DELETE goes to the deleted map, UPDATE and ADD share the updated map, and any other
		// type is ignored.
		if (currentType.equals(DataBaseHelper.ACTION_DATABASE.ACTION_DELETE.name())) {
			Logger.d(LOG_TAG,
					"putRelation DELETE");
			putBindValue(deletedBindRangeDocument, idRange);
		} else if (currentType.equals(DataBaseHelper.ACTION_DATABASE.ACTION_UPDATE.name())
				|| currentType.equals(DataBaseHelper.ACTION_DATABASE.ACTION_ADD.name())) {
			Logger.d(LOG_TAG,
					"putRelation UPDATE");
			putBindValue(updatedBindRangeDocument, idRange);
		}
	}

	private void putBindValue(Map<String, List<String>> map, String idRange) {
		// Seeing the same rangeId again appends again, so one document can be listed more than
		// once under a range.
		if (map.containsKey(idRange)) {
			Logger.d(LOG_TAG,
					"putBindValue: map contains key:" + idRange);
			List<String> res = map.get(idRange);
			res.add(currentDocument.getId());
		} else {
			Logger.d(LOG_TAG,
					"putBindValue: map doesn't contain key:" + idRange);
			List<String> newList = new ArrayList<String>();
			newList.add(currentDocument.getId());
			map.put(idRange, newList);
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		Logger.v(LOG_TAG, "endElement: namespaceURI: " + namespaceURI
				+ ", localName: " + localName + ", qName: " + qName);
		if (localName.equals("doc")) {
			Logger.v(LOG_TAG, "endElement: it is DOC");
			// Appends to the list for the current action, creating that list on first use.
			if (documents.containsKey(currentType)) {
				Logger.v(LOG_TAG, "documents contain: "
						+ currentType);
				List<DocumentModel> res = documents.get(currentType);
				res.add(currentDocument);
			} else {
				Logger.v(LOG_TAG, "documents don't contain: "
						+ currentType);
				List<DocumentModel> newList = new ArrayList<DocumentModel>();
				newList.add(currentDocument);
				documents.put(currentType, newList);
			}
		} else if (localName.equals("docId")) {
			currentDocument.setId(currentValue);
		} else if (localName.equals("title")) {
			currentDocument.setTitle(currentValue);
		} else if (localName.equals("reference")) {
			currentDocument.setReference(currentValue);
		}

		else if (localName.equals("locale")) {
			currentDocument.addLocale(currentLocale);
		} else if (localName.equals("isoCountry")) {
			currentLocale.setCountry(currentValue);
		} else if (localName.equals("isoLanguage")) {
			currentLocale.setLanguage(currentValue);
		}

		else if (localName.equals("extension")) {
			currentDocument.setFileExtension(currentValue);
		} else if (localName.equals("id")) {
			currentDocument.setFileId(currentValue);
		} else if (localName.equals("size")) {
			currentDocument.setFileSize(currentValue);
		} else if (localName.equals("filename")) {
			currentDocument.setFileName(currentValue);
		} else if (localName.equals(TagParser.DOCUMENT_DATE_TAG)) {
			currentDocument.setDocumentDate((currentValue));
		}

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text into several chunks; they are joined up. It is cleared at start
		// tags, so an element with no text gets an empty value.
		currentValue += new String(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		Logger.v(
				LOG_TAG,
				"End parsing document");
		// Adds rather than sets, so counts from repeated parses with this instance sum up.
		currentNbUpdate += nbDocumentWillBeUpdated;
		if (nbDocumentWillBeUpdated == 0)
			noUpdateThisTime = true;
	}
}
