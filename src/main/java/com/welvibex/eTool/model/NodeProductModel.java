/*
 * Holds only an id, tagged with the NODE_PRODUCT model type through AbstractModel.
 */
package com.welvibex.eTool.model;

/**
 * A product node of a range, keyed by its id in RangeModel.
 */
public class NodeProductModel extends AbstractModel {

	public NodeProductModel(String id) {
		super(id, ModelType.NODE_PRODUCT);
	}
}
