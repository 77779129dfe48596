/*
 * Holds one substitution record as plain mutable strings plus a list of replacing products. It has
 * no AbstractModel type, and its own id field is separate from the commercial reference. The
 * product list is created with the object, so the getter never returns null unless the setter is
 * given null.
 */
package com.welvibex.eTool.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Details of a substituted commercial reference and the products replacing it. Text fields stay
 * null until set; the product list starts empty.
 */
public class SubstitutionDetailsModel {

	private String id;
	private String commercialRef;
	private String reason;
	private String substitutionDate;
	private String comments;
	private List<SubstitutionProductModel> substitutionProductModelList = new ArrayList<SubstitutionProductModel>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommercialRef() {
		return commercialRef;
	}

	public void setCommercialRef(String commercialRef) {
		this.commercialRef = commercialRef;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Already formatted for display by SubstitutionDetailsParser.
	 */
	public String getSubstitutionDate() {
		return substitutionDate;
	}

	public void setSubstitutionDate(String substitutionDate) {
		this.substitutionDate = substitutionDate;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public List<SubstitutionProductModel> getSubstitutionProductModelList() {
		return substitutionProductModelList;
	}

	/**
	 * Stores the given list itself without copying; the getter hands out that same live list.
	 */
	public void setSubstitutionProductModelList(List<SubstitutionProductModel> substitutionProductModelList) {
		this.substitutionProductModelList = substitutionProductModelList;
	}
}
