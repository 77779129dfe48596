/*
 * Collects the range changes of one update run in separate update, add and delete lists, plus
 * family-to-range links split into an added map and a deleted map. Callers record entries through
 * add and putRelation, which map their action string to UpdateKind, then read the live collections
 * through the getters. getInstance lazily creates one shared instance, and the public constructor
 * also allows separate collectors.
 */
package com.welvibex.eTool.webservices.update;

import com.welvibex.eTool.model.RangeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdatesEvolutions {
	/**
	 * Public and assignable, so callers can replace the shared instance; getInstance builds a new
	 * one whenever this is null.
	 */
	public static UpdatesEvolutions INSTANCE;

	private ArrayList<RangeModel> elementsToUpdate ;
	private ArrayList<RangeModel> elementsToAdd ;
	private ArrayList<RangeModel> elementsToDelete ;

	private Map<String, List<String>> deletedBindFamilyRanges;
	private Map<String, List<String>> addedBindFamilyRanges;
	
	public int currentNbUpdate = 0;
	public boolean noUpdateThisTime=false;

	public UpdatesEvolutions(){
		elementsToUpdate = new ArrayList<>() ;
		elementsToAdd = new ArrayList<>() ;
		elementsToDelete = new ArrayList<>() ;

		deletedBindFamilyRanges = new HashMap<>();
		addedBindFamilyRanges = new HashMap<>();
	}

	public static UpdatesEvolutions getInstance(){
		if ( INSTANCE == null ){
			INSTANCE = new UpdatesEvolutions() ;
		}
		return INSTANCE;
	}

	/**
	 * The type string must exactly match an UpdateKind constant name, such as "ADD". Any other
	 * string makes valueOf throw IllegalArgumentException, null throws NullPointerException, and
	 * in both cases nothing is stored.
	 */
	public void add(final String currentUpdateType, RangeModel range) {
		UpdateKind kind = UpdateKind.valueOf(currentUpdateType);
		switch (kind) {
		case UPDATE:
			elementsToUpdate.add(range);
			break;
		case ADD:
			elementsToAdd.add(range);
			break;
		case DELETE:
			elementsToDelete.add(range);
			break;
		}
	}

	/**
	 * Records a family/range relation; UPDATE and ADD go to the added map, DELETE to the deleted map.
	 */
	public void putRelation(final String action, String familyId, String rangeId) {
		UpdateKind kind = UpdateKind.valueOf(action);
		switch (kind) {
		case UPDATE:
			putBindValue(addedBindFamilyRanges, familyId, rangeId);
			break;
		case ADD:
			putBindValue(addedBindFamilyRanges, familyId, rangeId);
			break;
		case DELETE:
			putBindValue(deletedBindFamilyRanges, familyId, rangeId);
			break;
		}
	}

	/**
	 * Appends to the family's list and creates it on first use; duplicates are kept, so putting
	 * F1/R1 twice gives F1 -> [R1, R1].
	 */
	private void putBindValue(Map<String, List<String>> map, String familyId, String rangeId){
		if (map.containsKey(familyId)) {
			List<String> res = map.get(familyId);
			res.add(rangeId);
		} else {
			List<String> newList = new ArrayList<String>();
			newList.add(rangeId);
			map.put(familyId, newList);
		}

	}

	/**
	 * Returns the internal list itself, so a caller's changes alter this collector's state; the
	 * other getters do the same.
	 */
	public ArrayList<RangeModel> getElementsToUpdate() {
		return elementsToUpdate;
	}

	public ArrayList<RangeModel> getElementsToAdd() {
		return elementsToAdd;
	}

	public ArrayList<RangeModel> getElementsToDelete() {
		return elementsToDelete;
	}


	public Map<String, List<String>> getDeletedBindFamilyRanges() {
		return deletedBindFamilyRanges;
	}

	public Map<String, List<String>> getAddedBindFamilyRanges() {
		return addedBindFamilyRanges;
	}

	/**
	 * Counts range entries only, not family relations: 2 updates, 1 add and 0 deletes give 3.
	 */
	public int size(){
		return elementsToUpdate.size() + elementsToAdd.size() + elementsToDelete.size();
	}

	public String sizeToString() {
		return "elements ToUpdate"  + elementsToUpdate.size() + " ToAdd " + elementsToAdd.size() + " ToDelete " + elementsToDelete.size(); 
	}


}
