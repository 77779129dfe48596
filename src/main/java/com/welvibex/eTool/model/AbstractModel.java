/*
 * Holds the id shared by every model and the kind fixed at construction; the id can be changed
 * later, the kind cannot.
 */
package com.welvibex.eTool.model;

/**
 * Base of the catalogue models: an id and the kind of model it is.
 */
public abstract class AbstractModel {

	public enum ModelType {
		BUSINESS, FUNCTION, FAMILY, RANGE, DOCUMENT, DOCTYPE, FAQ, PRODUCT, NODE_PRODUCT, LANGUAGE
	}

	private String id;
	protected final ModelType modelType;

	public AbstractModel(String id, ModelType modelType) {
		this.id = id;
		this.modelType = modelType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
