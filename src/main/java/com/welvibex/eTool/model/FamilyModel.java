/*
 * Holds a product family (name, description, picture id) and an ordered list of its ranges.
 * Families sort by upper-cased name under the default locale's collation, like the other models.
 */
package com.welvibex.eTool.model;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FamilyModel extends AbstractModel implements  Comparable<FamilyModel> {

	private String name;
	private String description;
	private String pictureId;
	/**
	 * A list, so ranges keep the order addRange appends them in, and the same range can be added
	 * twice. There is no lookup by id.
	 */
	private List<RangeModel> ranges;

	public FamilyModel(String id, String name) {
		super(id, ModelType.FAMILY);
		this.name = name;
		this.description = "";
		this.pictureId = "";
		ranges = new ArrayList<RangeModel>();
	}

	/*** Family specific data beans ***/
	public String getName() {
		return name;
	}

	/**
	 * The only setter for name, which compareTo reads.
	 */
	public void setItemLabel(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	public List<RangeModel> getRanges() {
		return ranges;
	}

	public void setRanges(List<RangeModel> ranges) {
		this.ranges = ranges;
	}
	
	public void addRange(RangeModel range) {
		ranges.add(range);
	}

	public int compareTo(FamilyModel another) {
		Collator myCollator = Collator.getInstance(Locale.getDefault());
		return myCollator.getCollationKey(this.getName().toUpperCase())
				.compareTo(myCollator.getCollationKey(another.getName().toUpperCase()));
	}

}
