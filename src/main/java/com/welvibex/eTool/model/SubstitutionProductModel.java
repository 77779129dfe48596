/*
 * A plain data holder for a substitution product. It keeps an id, a commercial reference, a
 * category, a commercial status, node and scope ids, a quantity and an isProduct flag.
 */
package com.welvibex.eTool.model;

/**
 * Has no constructor and does not extend AbstractModel. A new instance therefore has every string
 * field null and isProduct true until the setters run.
 */
public class SubstitutionProductModel {
	

	private String id;
	
	private String commRef;

	private String category;

	private boolean isProduct = true;

	private String commercialStatus;
	
	private String nodeId;
	
	private String scopeId;
	
	/**
	 * Stored as text, not as a number, so callers must parse it before doing arithmetic.
	 */
	private String quantity;


	public String getCommRef() {
		return commRef;
	}

	public void setCommRef(String commRef) {
		this.commRef = commRef;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public boolean isProduct() {
		return isProduct;
	}

	public void setProduct(boolean isProduct) {
		this.isProduct = isProduct;
	}

	public String getCommercialStatus() {
		return commercialStatus;
	}

	public void setCommercialStatus(String commercialStatus) {
		this.commercialStatus = commercialStatus;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	public String getScopeId() {
		return scopeId;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}
	
	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

}
