/*
 * Holds only an id, tagged with the LANGUAGE model type through AbstractModel.
 */
package com.welvibex.eTool.model;

/**
 * A language a range is available in, keyed by its id in RangeModel.
 */
public class LanguageModel extends AbstractModel {

	public LanguageModel(String id) {
		super(id, ModelType.LANGUAGE);
	}
}
