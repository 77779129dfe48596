/*
 * Holds only the OId given at construction, fixed afterwards; it does not extend AbstractModel.
 */
package com.welvibex.eTool.model;

/**
 * A node of a range, keyed by its OId in RangeModel.
 */
public class NodeModel {

	private String oId;

	public NodeModel(String oId) {
		this.oId = oId;
	}

	public String getOId() {
		return oId;
	}
}
