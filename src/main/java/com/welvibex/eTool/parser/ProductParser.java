/*
 * SAX handler that builds the product list in document order. Each closing pId creates a product
 * tied to the range id read last. Each closing par sets the description of the product created
 * last, so a par must come after its product's pId.
 */
package com.welvibex.eTool.parser;

import com.welvibex.eTool.model.ProductModel;
import com.welvibex.eTool.util.TagParser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the product list file (R.string.xmlFileProducts): each range element (r) names its range
 * (rId) and holds its products (p), each with its reference (pId) and description (par).
 */
public class ProductParser extends DefaultHandler {

	private final List<ProductModel> products = new ArrayList<ProductModel>();
	private String rangeId;
	private ProductModel currentProduct;
	private StringBuilder currentValue = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// A fresh buffer at each start tag limits each closing value to the text after the last
		// opening tag.
		currentValue = new StringBuilder();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		currentValue.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = currentValue.toString().trim();
		if (TagParser.range_id_tag.equals(localName)) {
			rangeId = value;
		} else if (TagParser.product_id_tag.equals(localName)) {
			currentProduct = new ProductModel(value);
			currentProduct.setRangeId(rangeId);
			products.add(currentProduct);
		} else if (TagParser.product_desc_tag.equals(localName)) {
			currentProduct.setDescription(value);
		}
	}

	/**
	 * Returns the live list, which is complete only once parsing has ended.
	 */
	public List<ProductModel> getProducts() {
		return products;
	}
}
