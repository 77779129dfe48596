/*
 * SAX handler that sorts changed catalogue categories into update and delete id lists for each
 * kind, and into maps from a parent id to its child ids. Each category's child values are
 * collected as their tags close. The closing category tag then files the id according to the
 * collected type, while the total count comes from an attribute of the return element. None of the
 * lists or maps is ever cleared, so parsing several replies with one instance accumulates them,
 * and endDocument adds each reply's total to the running count.
 */
package com.welvibex.eTool.parser;

import com.welvibex.eTool.util.Logger;
import com.welvibex.eTool.util.TagParser;
import com.welvibex.eTool.webservices.update.UpdateKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a changed-categories reply: category elements with a type attribute (ADD, UPDATE or
 * DELETE), a categoryId, a categoryTypeId (BUSINESS, FUNCTION or FAMILY) and the parentCategoryId
 * elements naming the business of a function or the function of a family. ADD and UPDATE ids are
 * both to be fetched and written; one instance collects all pages of a sync.
 */
public class GetUpdatedCategoriesParser extends DefaultHandler {

	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Becomes true after any reply whose total is zero or missing, and no code here sets it back
	 * to false.
	 */
	public boolean noUpdateThisTime = false;
	/**
	 * Sum of the totals of every reply parsed; for example, pages reporting 120 and 30 give 150.
	 */
	public int currentNbUpdate = 0;

	/**
	 * Total of the reply being parsed: reset to 0 at each document start, and left at 0 when the
	 * return element has no total attribute.
	 */
	private int nbCategoryWillBeUpdated;
	private String currentType;
	private String categoryId;
	private String categoryTypeId;
	private List<String> parentIds = new ArrayList<String>();
	/**
	 * Cleared at every start tag, so at a closing tag it holds only the text written after the
	 * last opening tag.
	 */
	private StringBuilder currentValue = new StringBuilder();

	private List<String> updateBusinessId = new ArrayList<String>();
	private List<String> updateFunctionsId = new ArrayList<String>();
	private List<String> updateFamilyId = new ArrayList<String>();
	private List<String> deleteBusinessId = new ArrayList<String>();
	private List<String> deleteFunctionsId = new ArrayList<String>();
	private List<String> deleteFamilyId = new ArrayList<String>();
	private Map<String, List<String>> addedBindBusinessFunction = new HashMap<String, List<String>>();
	private Map<String, List<String>> addedBindFamiliesFunction = new HashMap<String, List<String>>();
	private Map<String, List<String>> deletedBindBusinessFunction = new HashMap<String, List<String>>();
	private Map<String, List<String>> deletedBindFamiliesFunction = new HashMap<String, List<String>>();

	@Override
	public void startDocument() throws SAXException {
		nbCategoryWillBeUpdated = 0;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		currentValue.setLength(0);
		if (TagParser.RETURN_TAG.equals(localName)) {
			String nb = atts.getValue(TagParser.NRTOTALRESULT_TAG);
			if (nb != null) {
				// Non-numeric text makes parseInt throw NumberFormatException, which ends the
				// parse.
				nbCategoryWillBeUpdated = Integer.parseInt(nb);
			}
		}
		else if (TagParser.category_tag.equals(localName)) {
			currentType = atts.getValue(TagParser.TYPE_ATTR);
			// Reset so a category lacking an id, type or parent element never inherits the
			// previous category's values.
			categoryId = null;
			categoryTypeId = null;
			parentIds.clear();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String value = currentValue.toString().trim();
		if (TagParser.category_id_tag.equals(localName)) {
			categoryId = value;
		}
		else if (TagParser.category_parentid_tag.equals(localName)) {
			parentIds.add(value);
		}
		else if (TagParser.category_typeid_tag.equals(localName)) {
			categoryTypeId = value;
		}
		else if (TagParser.category_tag.equals(localName)) {
			Logger.v(LOG_TAG, "category " + categoryId + " " + categoryTypeId + " " + currentType);
			// Only the exact name DELETE counts as a deletion; ADD, UPDATE, any other type and a
			// missing attribute all go to the update side.
			boolean delete = UpdateKind.DELETE.name().equals(currentType);
			// A categoryTypeId other than these three names leaves the category recorded nowhere.
			if ("BUSINESS".equals(categoryTypeId)) {
				(delete ? deleteBusinessId : updateBusinessId).add(categoryId);
			}
			else if ("FUNCTION".equals(categoryTypeId)) {
				(delete ? deleteFunctionsId : updateFunctionsId).add(categoryId);
				// For example, an ADD of function F1 with parents B1 and B2 adds F1 to
				// updateFunctionsId and maps B1 to [F1] and B2 to [F1].
				putBindValues(delete ? deletedBindBusinessFunction : addedBindBusinessFunction);
			}
			else if ("FAMILY".equals(categoryTypeId)) {
				(delete ? deleteFamilyId : updateFamilyId).add(categoryId);
				putBindValues(delete ? deletedBindFamiliesFunction : addedBindFamiliesFunction);
			}
		}
	}

	/**
	 * Files the current category under each of its parents.
	 */
	private void putBindValues(Map<String, List<String>> map) {
		// A category with no parent elements adds no binding; a parent listed twice in one
		// category files the child twice.
		for (String parentId : parentIds) {
			if (!map.containsKey(parentId)) {
				map.put(parentId, new ArrayList<String>());
			}
			map.get(parentId).add(categoryId);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The parser may deliver one text value in several chunks, so each chunk is appended to
		// the buffer.
		currentValue.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		currentNbUpdate += nbCategoryWillBeUpdated;
		if (nbCategoryWillBeUpdated == 0) {
			noUpdateThisTime = true;
		}
	}

	public List<String> getUpdateBusinessId() {
		return updateBusinessId;
	}

	public List<String> getUpdateFunctionsId() {
		return updateFunctionsId;
	}

	public List<String> getUpdateFamilyId() {
		return updateFamilyId;
	}

	public List<String> getDeleteBusinessId() {
		return deleteBusinessId;
	}

	public List<String> getDeleteFunctionsId() {
		return deleteFunctionsId;
	}

	public List<String> getDeleteFamilyId() {
		return deleteFamilyId;
	}

	/**
	 * Business id to the ids of its added or updated functions.
	 */
	public Map<String, List<String>> getAddedBindBusinessFunction() {
		return addedBindBusinessFunction;
	}

	/**
	 * Function id to the ids of its added or updated families.
	 */
	public Map<String, List<String>> getAddedBindFamiliesFunction() {
		return addedBindFamiliesFunction;
	}

	public Map<String, List<String>> getDeletedBindBusinessFunction() {
		return deletedBindBusinessFunction;
	}

	public Map<String, List<String>> getDeletedBindFamiliesFunction() {
		return deletedBindFamiliesFunction;
	}
}
