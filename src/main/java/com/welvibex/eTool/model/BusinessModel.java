/*
 * Holds one business entry: its name, a hidden flag, a rank and the functions under it, indexed by
 * id. Businesses sort by name, ignoring case.
 */
package com.welvibex.eTool.model;

import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BusinessModel extends AbstractModel implements Comparable<BusinessModel> {

	private String name;
	private boolean isHidden;
	private int rank;
	/**
	 * Keyed by each function's getId(). Adding a function whose id is already present replaces the
	 * earlier one, and getFunction returns null for an unknown id.
	 */
	private Map<String, FunctionModel> functions;
	
	public BusinessModel(String id, String name) {
		super(id, ModelType.BUSINESS);
		this.name = name;
		this.isHidden = false;
		this.rank = 0;
		functions = new HashMap<String, FunctionModel>();

	}

	/*** Business specific data beans ***/
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public void setHidden(boolean isHidden) {
		this.isHidden = isHidden;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public Map<String, FunctionModel> getFunctions() {
		return functions;
	}
	
	public void setFunctions(Map<String, FunctionModel> functions) {
		this.functions = functions;
	}
	
	public FunctionModel getFunction(String id) {
		return functions.get(id);
	}
	
	public void addFunction(FunctionModel function) {
		functions.put(function.getId(), function);
	}

	/**
	 * Upper-cases both names and compares their collation keys under the default locale, so case
	 * is ignored. For example, "apple" against "Banana" compares "APPLE" with "BANANA" and returns
	 * a negative value. Both names must be non-null.
	 */
	public int compareTo(BusinessModel another) {
		Collator myCollator = Collator.getInstance(Locale.getDefault());
		return myCollator.getCollationKey(this.getName().toUpperCase())
				.compareTo(myCollator.getCollationKey(another.getName().toUpperCase()));
	}
}
