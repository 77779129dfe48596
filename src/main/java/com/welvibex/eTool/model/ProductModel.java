/*
 * Tags its id with the PRODUCT model type through AbstractModel. ProductParser builds these,
 * setting the range id from the last rId read and the description from the par element that
 * follows the product's pId.
 */
package com.welvibex.eTool.model;

/**
 * A product of the catalogue: its reference is the id, with a description and the range it
 * belongs to. Description and range id stay null until set.
 */
public class ProductModel extends AbstractModel {

	private String description;
	private String rangeId;

	public ProductModel(String id) {
		super(id, ModelType.PRODUCT);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRangeId() {
		return rangeId;
	}

	public void setRangeId(String rangeId) {
		this.rangeId = rangeId;
	}
}
