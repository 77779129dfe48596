/*
 * Callback through which the data controllers report changed businesses, families, documents and
 * ranges, with one method per kind of data.
 */
package com.welvibex.eTool.database;

import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.DocumentModel;
import com.welvibex.eTool.model.RangeModel;

import java.util.Map;

/**
 * Told by the data controllers when their data changed. The calls may arrive on a worker thread.
 */
public interface DataBaseModificationListener {

	void onBusinessModification(Map<String, BusinessModel> businesses);

	void onFamilyModification();

	void onDocumentModification(DocumentModel document);

	void onRangeModification(RangeModel range);
}
