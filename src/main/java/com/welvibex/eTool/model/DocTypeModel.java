/*
 * A doc-type model with a settable label; MyDocumentsFragment filters documents by its id and
 * shows its label.
 */
package com.welvibex.eTool.model;

/**
 * A document type; the label is its translated name and stays null until set.
 */
public class DocTypeModel extends AbstractModel {

	private String label;

	public DocTypeModel(String id) {
		super(id, ModelType.DOCTYPE);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
