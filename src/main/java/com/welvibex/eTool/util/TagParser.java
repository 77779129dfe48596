/*
 * Holds the XML element and attribute names that parsers match against, grouped by ranges, locale,
 * document results, files, categories, products and response wrappers. Some strings serve under
 * more than one name, such as "rangeId" as both RANGE_ID_ATTR and RANGEID_TAG, and "id" as both
 * DOCUMENT_TYPE_ID_ATTR and FILE_ID_TAG.
 */
package com.welvibex.eTool.util;

/**
 * set of XML tag/element to parse
 */
public class TagParser {
	 public final static String RANGE_TAG = "range";
	 public final static String RANGE_ID_ATTR = "rangeId";
	 public final static String RANGENAME_TAG = "rangeName";
	 public final static String SHORTDESCRIPTION_TAG = "shortDescription";
	 public final static String PRODUCTSELECTORURL_TAG = "productSelectorUrl";
	
	 public final static String ISO_COUNTRY_TAG = "isoCountry";
	 public final static String ISO_LANGUAGE_TAG = "isoLanguage";
	 public static final String LOCALE_TAG = "locale";
	
	 public final static String NRTOTALRESULT_TAG = "nrTotalResult";
	 public final static String DOC_TAG = "doc";
	 public final static String REF_TAG = "reference";
	 public final static String TITLE_TAG = "title";
	 public final static String DOCUMENT_TYPE = "documentType";
	 public final static String DOCUMENT_TYPE_ID_ATTR = "id";
	 public final static String DOCUMENT_TYPE_TRANSLATION_ATTR = "translation";
	
	 /**
	  * Typed as Object rather than String, so it can be compared with equals but must be cast
	  * wherever a String is required.
	  */
	 public final static Object DOCUMENT_DATE_TAG = "documentDate";
	 public final static String RANGEID_TAG = "rangeId";
	 public final static String PICTUREID_TAG = "pictureId";
	
	 public final static String FILE_EXTENSION_TAG = "extension";
	 public final static String FILE_SIZE_TAG = "size";
	 public final static String FILE_ID_TAG = "id";
	 public final static String FILENAME_TAG = "filename";
	 
	
	 public final static String category_tag = "category";
	 public final static String category_id_tag = "categoryId";
	 public final static String category_parentid_tag = "parentCategoryId";
	 public final static String category_typeid_tag = "categoryTypeId";

	 /**
	  * Short element names; "r" and "rId" are separate from the longer RANGE_TAG and RANGE_ID_ATTR
	  * names above.
	  */
	 public final static String product_id_tag ="pId";
	 public final static String product_tag = "p";
	 public final static String product_desc_tag = "par";
	 public final static String range_id_tag = "rId";
	 public final static String range_tag = "r";
	
	
	 public final static String RETURN_TAG = "return";
	 public final static String DOC_ID_TAG = "docId";
	 public final static String CATEGORIES_ID_TAG = "categoriesIds";
	 public final static String PRESENTATION1_TAG = "presentation1";
	 public static final String TYPE_TAG = "type";
	 public static final String TYPE_ATTR = "type";
}
