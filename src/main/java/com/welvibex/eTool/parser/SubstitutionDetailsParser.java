/*
 * Builds one substitution details record from a SAX stream. Text of reason, substitutionDate,
 * commRef, id and comments fills the details object, and each substProduct element yields a
 * product record filled from its own child elements. startElement pushes every tag onto
 * elementStack so characters can route text by the innermost open tag, and it pushes a new product
 * at each substProduct. endElement pops both and keeps the product only when its id is non-empty.
 * The details object exists only once a productLists element has opened, so that element must come
 * before any details text, and getDetails is meant to be called after parsing ends.
 */
package com.welvibex.eTool.parser;

import android.annotation.SuppressLint;
import android.net.ParseException;

import com.welvibex.eTool.model.SubstitutionDetailsModel;
import com.welvibex.eTool.model.SubstitutionProductModel;
import com.welvibex.eTool.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SubstitutionDetailsParser extends DefaultHandler {
	
	private final String TAG = getClass().getSimpleName();	
	private ArrayList<SubstitutionProductModel> productSubstitutionList;
	private SubstitutionDetailsModel detailsModel;
	private Stack<String> elementStack;
	private Stack<SubstitutionProductModel> objectStack;
	/**
	 * True between a substProduct start tag and its end tag; it decides whether commRef and id
	 * text goes to the current product or to the details record.
	 */
	private boolean isProductNode;

	public SubstitutionDetailsParser() {
		productSubstitutionList = new ArrayList<SubstitutionProductModel>();
		elementStack = new Stack<String>();
		objectStack = new Stack<SubstitutionProductModel>();
		isProductNode = false;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Every tag is pushed, so the top of the stack is always the innermost open element.
		elementStack.push(qName);
		if ("productLists".equals(qName)) {
			// A second productLists replaces the record and drops its gathered text, while
			// products collected before it stay in the list.
			detailsModel = new SubstitutionDetailsModel();
		}

		if ("substProduct".equals(qName)) {
			isProductNode = true;
			SubstitutionProductModel productModel = new SubstitutionProductModel();
			objectStack.push(productModel);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		elementStack.pop();

		if ("substProduct".equals(qName)) {
			SubstitutionProductModel object = objectStack.pop();

			// A product whose id is null or empty is discarded, so a substProduct without id text
			// never reaches the list.
			if (object.getId() != null && object.getId().length() > 0)
				productSubstitutionList.add(object);
			isProductNode = false;
		}

	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one element's text into several calls. Each chunk goes to the setter
		// separately; reason and comments join their chunks up.
		String value = new String(ch, start, length);
		// Whitespace between tags is not skipped here; it reaches the routing below with the
		// parent tag on top of the stack.
		if (value.length() == 0)
			return;

		Logger.d(TAG, "Currnet element: " + currentElement());
		Logger.d(TAG, "Currnet value: " + value);

		if (isProductNode) {
			if ("isProduct".equals(currentElement())) {
				SubstitutionProductModel productModel = objectStack.peek();
				if (value != null)
					productModel.setProduct(Boolean.parseBoolean(value));
			} else if ("commRef".equals(currentElement())) {
				SubstitutionProductModel productModel = objectStack.peek();
				productModel.setCommRef(value);
			} else if ("catId".equals(currentElement())) {
				SubstitutionProductModel productModel = objectStack.peek();
				productModel.setCategory(value);
			} else if ("commStatus".equals(currentElement())) {
				SubstitutionProductModel productModel = objectStack.peek();
				productModel.setCommercialStatus(value);
			} else if ("id".equals(currentElement())) {
				SubstitutionProductModel productModel = objectStack.peek();
				productModel.setId(value);
			} else if ("nodeId".equals(currentElement())) {
				SubstitutionProductModel productModel = objectStack.peek();
				productModel.setNodeId(value);
			} else if ("scopeId".equals(currentElement())) {
				SubstitutionProductModel productModel = objectStack.peek();
				productModel.setScopeId(value);
			} else if ("quantity".equals(currentElement())) {
				SubstitutionProductModel productModel = objectStack.peek();
				productModel.setQuantity(value);
			}

		} else {
			if ("reason".equals(currentElement())) {
				// Each chunk is appended, so a reason split across chunks is joined; the null
				// check keeps the first chunk without a prefix.
				detailsModel.setReason(detailsModel.getReason() == null ? value : detailsModel.getReason() + value);
			} else if ("substitutionDate".equals(currentElement())) {
				 if (value != null) {
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd'T00:00:00-'HH:mm");
					try {
						Date date = format.parse(value);
						Calendar c = Calendar.getInstance();
						c.setTime(date);

						// Gives the two-digit day, the default locale's short month name and the
						// four-digit year, joined by single spaces.
						String dateString = String.format(Locale.getDefault(),
								"%td", c)
								+ " "
								+ String.format(Locale.getDefault(), "%tb", c)
								+ " "
								+ String.format(Locale.getDefault(), "%tY", c);

						detailsModel.setSubstitutionDate(dateString);

					} catch (ParseException e) {
						// On a parse failure only a warning is logged and the stored date stays as
						// it was.
						Logger.w(TAG, "Date parsing exception");
					} catch (java.text.ParseException e) {
						Logger.w(TAG, "Date parsing exception");
					}
				}

			} else if ("commRef".equals(currentElement())) {
				// Outside substProduct, commRef and id belong to the details record rather than to
				// a product.
				detailsModel.setCommercialRef(value);
			} else if ("id".equals(currentElement())) {
				detailsModel.setId(value);
			} else if ("comments".equals(currentElement())) {
				detailsModel.setComments(detailsModel.getComments() == null ? value : detailsModel.getComments() + value);
			}

		}

	}

	private String currentElement() {
		return elementStack.peek();
	}

	public SubstitutionDetailsModel getDetails() {
		// Attaches the products gathered so far; if no productLists element was seen, detailsModel
		// is null and this call throws NullPointerException.
		detailsModel.setSubstitutionProductModelList(productSubstitutionList);
		return detailsModel;
	}

}
