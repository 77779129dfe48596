/*
 * Holds a product range. It keeps display text, favorite and visited flags, and the products and
 * documentation URLs with their HTML data. It also keeps a documentation parsing state and the
 * nodes, node products, document types, documents and languages attached to the range. Either
 * constructor starts every other string empty, both flags false, the state at zero and every
 * collection empty; the one-argument form also leaves name and description empty. The getters
 * return the collection fields themselves, so callers that add through them change this range.
 * Ranges sort by upper-cased name under the default locale's collation.
 */
package com.welvibex.eTool.model;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RangeModel extends AbstractModel implements Comparable<RangeModel> {

	private String name;
	private String description;
	private String pictureId;
	private String imagePath;
	private boolean isFavorite;
	private boolean isVisited;
	private String presentation;
	private String productsURL;
	private String productsHTMLData;
	private String docsHTMLData;
	private String docsURL;
	/**
	 * Starts at 0 in both constructors and is changed only through setDocsParsingState.
	 */
	private int docsParsingState;
	/**
	 * Keyed by each node's getOId() rather than getId(), so getNode must be given that same value.
	 */
	private Map<String, NodeModel> nodes;
	private Map<String, NodeProductModel> nodeProducts;
	private Map<String, DocTypeModel> docTypes;
	/**
	 * Public, so code can reach the list directly as well as through getDocuments and
	 * setDocuments. Either way it is the same list object.
	 */
	public List<DocumentModel> documents;
	private Map<String, LanguageModel> languages;

	/**
	 * Takes name and description without checks. A null name would make compareTo throw a
	 * NullPointerException when it upper-cases the name.
	 */
	public RangeModel(String id, String name, String description) {
		super(id, ModelType.RANGE);
		this.name = name;
		this.description = description;
		this.pictureId = "";
		this.imagePath = "";
		this.imagePath = "";
		this.isFavorite =  false;
		this.isVisited = false;
		this.presentation = "";
		this.productsURL = "";
		this.productsHTMLData = "";
		this.docsHTMLData = "";
		this.docsURL = "";
		this.docsParsingState = 0;
		nodes = new HashMap<String, NodeModel>();
		nodeProducts = new HashMap<String, NodeProductModel>();
		docTypes = new HashMap<String, DocTypeModel>();
		documents = new ArrayList<DocumentModel>();
		this.languages = new HashMap<String, LanguageModel>();
	}
	
	/**
	 * Builds a range known only by its id, with an empty name and description. Such ranges all
	 * compare as equal in compareTo until setName gives them names.
	 */
	public RangeModel(String id) {
		super(id, ModelType.RANGE);
		this.name = "";
		this.description = "";
		this.pictureId = "";
		this.imagePath = "";
		this.imagePath = "";
		this.isFavorite =  false;
		this.isVisited = false;
		this.presentation = "";
		this.productsURL = "";
		this.productsHTMLData = "";
		this.docsHTMLData = "";
		this.docsURL = "";
		this.docsParsingState = 0;
		nodes = new HashMap<String, NodeModel>();
		nodeProducts = new HashMap<String, NodeProductModel>();
		docTypes = new HashMap<String, DocTypeModel>();
		documents = new ArrayList<DocumentModel>();
		this.languages = new HashMap<String, LanguageModel>();
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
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

	public void setItemDescriptionLabel(String description) {
		this.description = description;
	}

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}
	
	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isVisited() {
		return isVisited;
	}

	public void setVisited(boolean isVisited) {
		this.isVisited = isVisited;
	}
	
	
	public String getPresentation() {
		return presentation;
	}

	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}

	public String getProductsURL() {
		return productsURL;
	}

	public void setProductsURL(String productsURL) {
		this.productsURL = productsURL;
	}

	public String getProductsHTMLData() {
		return productsHTMLData;
	}

	public void setProductsHTMLData(String productsHTMLData) {
		this.productsHTMLData = productsHTMLData;
	}
	

	public String getDocsHTMLData() {
		return docsHTMLData;
	}

	public void setDocsHTMLData(String docsHTMLData) {
		this.docsHTMLData = docsHTMLData;
	}

	public String getDocsURL() {
		return docsURL;
	}

	public void setDocsURL(String docsURL) {
		this.docsURL = docsURL;
	}
	
	public int getDocsParsingState() {
		return docsParsingState;
	}

	public void setDocsParsingState(int docsParsingState) {
		this.docsParsingState = docsParsingState;
	}
	
	public Map<String, NodeModel> getNodes() {
		return nodes;
	}

	public void setNodes(Map<String, NodeModel> nodes) {
		this.nodes = nodes;
	}
	
	public NodeModel getNode(String id) {
		return nodes.get(id);
	}
	
	/**
	 * Replaces any node already stored under the same getOId() value.
	 */
	public void addNode(NodeModel node) {
		nodes.put(node.getOId(), node);
	}
	
	public Map<String, NodeProductModel> getNodeProducts() {
		return nodeProducts;
	}
	
	public void setNodeProducts(Map<String, NodeProductModel> nodeProducts) {
		this.nodeProducts = nodeProducts;
	}
	
	public NodeProductModel getNodeProduct(String id) {
		return nodeProducts.get(id);
	}
	
	/**
	 * Node products, doc types and languages are keyed by getId(). Each add overwrites an entry
	 * with the same id, and each single-item getter returns null when the id is absent.
	 */
	public void addNodeProduct(NodeProductModel nodeProduct) {
		nodeProducts.put(nodeProduct.getId(), nodeProduct);
	}
	
	public Map<String, DocTypeModel> getDocTypes() {
		return docTypes;
	}

	public void setDocTypes(Map<String, DocTypeModel> docTypes) {
		this.docTypes = docTypes;
	}
	
	public DocTypeModel getDocType(String id) {
		return docTypes.get(id);
	}
	
	public void addDocType(DocTypeModel docTypeModel) {
		docTypes.put(docTypeModel.getId(), docTypeModel);
	}
	
	public List<DocumentModel> getDocuments() {
		return documents;
	}

	public void setDocuments(List<DocumentModel> documents) {
		this.documents = documents;
	}
	
	public Map<String, LanguageModel> getLanguages() {
		return languages;
	}

	public void setLanguages(Map<String, LanguageModel> languages) {
		this.languages = languages;
	}
	
	public LanguageModel getLanguage(String id) {
		return languages.get(id);
	}
	
	public void addLanguage(LanguageModel language) {
		languages.put(language.getId(), language);
	}


	/**
	 * Returns a negative value, zero or a positive value as this name collates before, equal to or
	 * after the other name. For example, "range b" and "Range B" both become "RANGE B" and compare
	 * as 0.
	 */
	public int compareTo(RangeModel another) {
		Collator myCollator = Collator.getInstance(Locale.getDefault());
		return myCollator.getCollationKey(this.getName().toUpperCase())
				.compareTo(myCollator.getCollationKey(another.getName().toUpperCase()));
	}

}
