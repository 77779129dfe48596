/*
 * Holds one function: its name, label, description, picture id and image path, and the families
 * under it, indexed by id. Functions sort by upper-cased name under the default locale's
 * collation, so case is ignored.
 */
package com.welvibex.eTool.model;

import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FunctionModel extends AbstractModel implements Comparable<FunctionModel> {

	/**
	 * Starts as an empty string and is changed only through setItemLeftImagePath.
	 */
	private String imagePath = "";
	private String name;
	private String description;
	private String label;
	/**
	 * Taken as given from the constructor, so unlike description and label it gets no empty
	 * default and may be null.
	 */
	private String pictureId;
	/**
	 * Keyed by each family's getId(). A second family with the same id replaces the first, and
	 * getFamily returns null for an unknown id.
	 */
	private Map<String, FamilyModel> families;

	public FunctionModel(String id, String name, String pictureId) {
		super(id, ModelType.FUNCTION);
		this.name = name;
		this.description = "";
		this.label = "";
		this.pictureId = pictureId;
		families = new HashMap<String, FamilyModel>();

	}

	/*** Function specific data beans ***/

	public String getImagePath() {
		return imagePath;
	}

	public void setItemLeftImagePath(String path) {
		this.imagePath = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public Map<String, FamilyModel> getFamilies() {
		return families;
	}
	
	public void setFamilies(Map<String, FamilyModel> families) {
		this.families = families;
	}
	
	public FamilyModel getFamily(String id) {
		return families.get(id);
	}
	
	public void addFamily(FamilyModel family) {
		families.put(family.getId(), family);
	}

	public int compareTo(FunctionModel another) {
		Collator myCollator = Collator.getInstance(Locale.getDefault());
		return myCollator.getCollationKey(this.getName().toUpperCase())
				.compareTo(myCollator.getCollationKey(another.getName().toUpperCase()));
	}

}
