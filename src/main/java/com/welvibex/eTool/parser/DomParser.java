/*
 * Turns XML responses read from an InputStream into the app's model objects using the W3C DOM API.
 * Each public parse method builds a fresh factory through newDocumentBuilderFactory and parses the
 * whole stream into a Document. It then walks the direct children of the first descendant element
 * named by root_tag, matching child names case-insensitively against the tag constants and copying
 * each match's first child value into a setter. The AndBinding variants also turn one nested list
 * element into child models and attach them, while parseUpdatedRanges collects every range element
 * into a list. Configuration, parse and I/O failures are logged and answered with null.
 */
package com.welvibex.eTool.parser;

import com.welvibex.eTool.model.BusinessModel;
import com.welvibex.eTool.model.FamilyModel;
import com.welvibex.eTool.model.FunctionModel;
import com.welvibex.eTool.model.RangeModel;
import com.welvibex.eTool.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds no parse state except the log tag, because every call makes its own factory and builder,
 * so one instance can parse several documents in turn.
 */
public class DomParser 
{
	/**
	 * Found with getElementsByTagName on the document element, which searches only its
	 * descendants, so a document whose root element is itself named return yields no match.
	 */
	public static final String root_tag = "return";
	/**
	 * The same id name is matched at every level; which model receives the value depends only on
	 * which loop sees the element.
	 */
	public static final String id_tag = "id";
	/**
	 * Read by both binding parses: under a business each such element yields a FunctionModel, and
	 * under a function it yields a FamilyModel.
	 */
	public static final String subcategories_tag  = "subcategories";
	public static final String subcategories_name_tag = "subcategoryName";
	/**
	 * Wrapper element whose direct children describe one RangeModel in
	 * parseFamilyDetailAndBinding.
	 */
	public static final String ranges_tag  = "ranges";
	/**
	 * Matched case-sensitively by getElementsByTagName in parseUpdatedRanges, unlike the child
	 * names, which are compared with equalsIgnoreCase.
	 */
	public static final String range_tag = "range";
	/**
	 * In parseUpdatedRanges the range fields are read only from inside this child of range, never
	 * from range's own direct children.
	 */
	public static final String detail_tag  = "detail";
	public static final String pictureId_tag  = "pictureId";
	public static final String rangeName_tag  = "rangeName";
	/**
	 * Copied to setItemDescriptionLabel in parseFamilyDetailAndBinding but to setPresentation in
	 * parseUpdatedRanges.
	 */
	public static final String shortDescription_tag  = "shortDescription";
	public static final String rangeId_tag = "rangeId";
	/**
	 * Fills the label of a family but the name of a business or function, depending on the method.
	 */
	public static final String categoryName_tag = "categoryName";

	/**
	 * Resolved at runtime, so a subclass logs under its own simple name.
	 */
	private final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Turns secure processing on and turns off external general entities, external parameter
	 * entities and external DTD loading, so parsing does not fetch or expand outside content. Each
	 * feature is applied on its own, so one the platform parser rejects is skipped while the
	 * others still take effect.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory()
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		setFeatureIfSupported(dbf, XMLConstants.FEATURE_SECURE_PROCESSING, true);
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return dbf;
	}

	/**
	 * Swallowing the exception lets a parser implementation that lacks a feature keep its default
	 * for it instead of failing the whole factory setup.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value)
	{
		try {
			dbf.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}
	
	/**
	 * Reads a family with its ranges. Each ranges child becomes one RangeModel filled from that
	 * element's own direct children and appended with addRange, so two ranges elements give two
	 * ranges in document order.
	 */
	public FamilyModel parseFamilyDetailAndBinding(InputStream inputStream)
	{
		Logger.d(LOG_TAG, "parseFamilyDetailAndBinding entry()");
		
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Reads the entire stream before any walking starts; malformed XML surfaces here as
			// SAXException.
			Document dom = db.parse(inputStream);
			Element docEle = dom.getDocumentElement();
			
			// get a nodelist of elements
			NodeList returnNodes = docEle.getElementsByTagName(root_tag);
			{
				{
					FamilyModel family = new FamilyModel("", "");
						
					// Assumes at least one return element: item(0) is null otherwise, and the
					// getChildNodes call then throws NullPointerException, which is not among the
					// caught types. Only the first return element is read.
					Node returnElement = returnNodes.item(0);
					NodeList childNodes = returnElement.getChildNodes();
					
					// The child list includes whitespace text nodes named #text; they match no
					// constant and fall through every branch.
					for(int j = 0; j < childNodes.getLength(); j++)
					{
						Node c = childNodes.item(j);
						
						String nameTag = c.getNodeName();
						
						if(nameTag.equalsIgnoreCase(categoryName_tag)) 
						{
						// Expects the element to hold a text child; only that first child's value
						// is taken, so text split across several nodes yields just its first
						// piece.
						family.setItemLabel(c.getFirstChild().getNodeValue());	
						}
						
						else if(nameTag.equalsIgnoreCase(id_tag)) 
						{
						family.setId(c.getFirstChild().getNodeValue());	
						}
						
						else if(nameTag.equalsIgnoreCase(pictureId_tag)) 
						{
						family.setPictureId(c.getFirstChild().getNodeValue());
						}

						else if(nameTag.equalsIgnoreCase(ranges_tag)) 
						{
							// A new RangeModel per ranges element; a field appearing twice inside
							// it simply calls the setter again, so the later value wins.
							RangeModel range = new RangeModel("", "", "");
							
							NodeList rangesNode = c.getChildNodes();
							
							for(int k=0; k < rangesNode.getLength(); k++) 
							{
								Node rangeTagNode = rangesNode.item(k);
								String nameTagRange = rangeTagNode.getNodeName();
								
								if(nameTagRange.equalsIgnoreCase(id_tag)) 
								{
								range.setId( rangeTagNode.getFirstChild().getNodeValue());	
								}

								else if(nameTagRange.equalsIgnoreCase(pictureId_tag)) 
								{
								range.setPictureId( rangeTagNode.getFirstChild().getNodeValue());	
								}

								else if(nameTagRange.equalsIgnoreCase(rangeName_tag)) 
								{
								range.setName( rangeTagNode.getFirstChild().getNodeValue());	
								}

								else if(nameTagRange.equalsIgnoreCase(shortDescription_tag)) 
								{
								range.setItemDescriptionLabel(rangeTagNode.getFirstChild().getNodeValue());	
								}
							}
							// Added after the inner loop so the range is complete when attached;
							// if none of its children matched, it still goes in with the
							// constructor's empty strings.
							family.addRange(range);
						}
					}
					
					return family;
				}
			}

		} catch (ParserConfigurationException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (SAXException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (IOException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		}

		// Reached only after a caught failure, since a successful parse returns inside the try;
		// callers must check for null rather than expect an exception.
		return null;
	}

	/**
	 * Same walk as parseFamilyDetailAndBinding without the ranges branch, so the family is
	 * returned with no ranges added even when the response contains them.
	 */
	public FamilyModel parseFamilyDetail(InputStream inputStream)
	{
		Logger.d(LOG_TAG, "parseFamilyDetail entry()");

		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(inputStream);
			Element docEle = dom.getDocumentElement();
			
			// get a nodelist of elements
			NodeList returnNodes = docEle.getElementsByTagName(root_tag);
			{
				{
					FamilyModel family = new FamilyModel("", "");
						
					Node returnElement = returnNodes.item(0);
					NodeList childNodes = returnElement.getChildNodes();
					
					for(int j = 0; j < childNodes.getLength(); j++)
					{
						Node c = childNodes.item(j);
						
						String nameTag = c.getNodeName();
						
						if(nameTag.equalsIgnoreCase(categoryName_tag)) 
						{
						family.setItemLabel(c.getFirstChild().getNodeValue());	
						}
						
						else if(nameTag.equalsIgnoreCase(id_tag)) 
						{
						family.setId(c.getFirstChild().getNodeValue());	
						}
						
						else if(nameTag.equalsIgnoreCase(pictureId_tag)) 
						{
						family.setPictureId(c.getFirstChild().getNodeValue());
						}
						
					}
					
					return family;
				}
			}

		} catch (ParserConfigurationException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (SAXException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (IOException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		}

		return null;
	}

	/**
	 * Reads only the business name from categoryName and its id; every other child, subcategories
	 * included, is skipped.
	 */
	public BusinessModel parseBusinessDetail(InputStream inputStream)
	{
		Logger.d(LOG_TAG, "parseBusinessDetail entry()");
		
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(inputStream);
			Element docEle = dom.getDocumentElement();
			
			// get a nodelist of elements
			NodeList returnNodes = docEle.getElementsByTagName(root_tag);
			{
				{
					BusinessModel business = new BusinessModel("", "");
						
					Node returnElement = returnNodes.item(0);
					NodeList childNodes = returnElement.getChildNodes();
					
					for(int j = 0; j < childNodes.getLength(); j++)
					{
						Node c = childNodes.item(j);
						
						String nameTag = c.getNodeName();
						
						if(nameTag.equalsIgnoreCase(categoryName_tag)) 
						{
						business.setName(c.getFirstChild().getNodeValue());	
						}
						
						else if(nameTag.equalsIgnoreCase(id_tag)) 
						{
						business.setId(c.getFirstChild().getNodeValue());	
						}
						
					}
					
					return business;
				}
			}

		} catch (ParserConfigurationException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (SAXException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (IOException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		}

		return null;
	}

	/**
	 * Like parseBusinessDetail, except that each subcategories child becomes one FunctionModel.
	 * Its id comes from id and its name from subcategoryName, and functions are added with
	 * addFunction in document order.
	 */
	public BusinessModel parseBusinessDetailAndBinding(InputStream inputStream)
	{
		Logger.d(LOG_TAG, "parseBusinessDetailAndBinding entry()");
		
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(inputStream);
			Element docEle = dom.getDocumentElement();
			
			// get a nodelist of elements
			NodeList returnNodes = docEle.getElementsByTagName(root_tag);
			{
				{
					BusinessModel business = new BusinessModel("", "");
						
					Node returnElement = returnNodes.item(0);
					NodeList childNodes = returnElement.getChildNodes();
					
					for(int j = 0; j < childNodes.getLength(); j++)
					{
						Node c = childNodes.item(j);
						
						String nameTag = c.getNodeName();
						
						if(nameTag.equalsIgnoreCase(categoryName_tag)) 
						{
						business.setName(c.getFirstChild().getNodeValue());	
						}
						
						else if(nameTag.equalsIgnoreCase(id_tag)) 
						{
						business.setId(c.getFirstChild().getNodeValue());	
						}
						
						else if(nameTag.equalsIgnoreCase(subcategories_tag)) 
						{
							// A new FunctionModel per subcategories element, added even when none
							// of its children match.
							FunctionModel function = new FunctionModel("", "", "");
							
							NodeList functionNode = c.getChildNodes();
							
							for(int k=0; k < functionNode.getLength(); k++) 
							{
								Node functionTagNode = functionNode.item(k);
								String nameTagFunction = functionTagNode.getNodeName();
								
								if(nameTagFunction.equalsIgnoreCase(id_tag)) 
								{
								function.setId( functionTagNode.getFirstChild().getNodeValue());	
									Logger.d(LOG_TAG,"function name : " + functionTagNode.getFirstChild().getNodeValue());
								}
								else if(nameTagFunction.equalsIgnoreCase(subcategories_name_tag)) 
								{
									Logger.d(LOG_TAG,"function id : " + functionTagNode.getFirstChild().getNodeValue());
								function.setName(functionTagNode.getFirstChild().getNodeValue());	
								}
							}
							business.addFunction(function);
						}
						
					}
					
					return business;
				}
			}

		} catch (ParserConfigurationException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (SAXException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (IOException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		}

		return null;
	}

	/**
	 * Here categoryName fills the function's name, and the picture id is read as well, unlike in
	 * the business parses.
	 */
	public FunctionModel parseFunctionDetail(InputStream inputStream)
	{
		Logger.d(LOG_TAG, "parseFunctionDetail entry()");
		
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(inputStream);
			Element docEle = dom.getDocumentElement();
			
			// get a nodelist of elements
			NodeList returnNodes = docEle.getElementsByTagName(root_tag);
			{
				{
					FunctionModel function = new FunctionModel("", "", "");
									
					Node returnElement = returnNodes.item(0);
					NodeList childNodes = returnElement.getChildNodes();

					for(int j = 0; j < childNodes.getLength(); j++)
					{
						Node c = childNodes.item(j);
						
						String nameTag = c.getNodeName();
						
						if(nameTag.equalsIgnoreCase(categoryName_tag)) 
						{
						function.setName(c.getFirstChild().getNodeValue());	
						}
						
						else if(nameTag.equalsIgnoreCase(id_tag)) 
						{
						function.setId(c.getFirstChild().getNodeValue());	
						}
						
						else if(nameTag.equalsIgnoreCase(pictureId_tag)) 
						{
						function.setPictureId(c.getFirstChild().getNodeValue());
						}
						
					}
					
					return function;
				}
			}

		} catch (ParserConfigurationException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (SAXException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (IOException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		}

		return null;
	}

	/**
	 * Function plus its families: each subcategories child becomes a FamilyModel with its id taken
	 * from id and its label from subcategoryName, attached with addFamily in document order.
	 */
	public FunctionModel parseFunctionDetailAndBinding(InputStream inputStream)
	{
		Logger.d(LOG_TAG, "parseFunctionDetailAndBinding entry()");
		
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(inputStream);
			Element docEle = dom.getDocumentElement();
			
			// get a nodelist of elements
			NodeList returnNodes = docEle.getElementsByTagName(root_tag);
			{
				{
					FunctionModel function = new FunctionModel("", "", "");
									
					Node returnElement = returnNodes.item(0);
					NodeList childNodes = returnElement.getChildNodes();

					for(int j = 0; j < childNodes.getLength(); j++)
					{
						Node c = childNodes.item(j);
						
						String nameTag = c.getNodeName();
						
						if(nameTag.equalsIgnoreCase(categoryName_tag)) 
						{
						function.setName(c.getFirstChild().getNodeValue());	
						}
						
						else if(nameTag.equalsIgnoreCase(id_tag)) 
						{
						function.setId(c.getFirstChild().getNodeValue());	
						}
						
						else if(nameTag.equalsIgnoreCase(pictureId_tag)) 
						{
						function.setPictureId(c.getFirstChild().getNodeValue());
						}
						
						else if(nameTag.equalsIgnoreCase(subcategories_tag)) 
						{
							// A new FamilyModel per subcategories element; its picture id is not
							// read at this level.
							FamilyModel family = new FamilyModel("", "");
							
							NodeList familyNode = c.getChildNodes();
							
							for(int k=0; k < familyNode.getLength(); k++) 
							{
								Node familyTagNode = familyNode.item(k);
								String nameTagFamily = familyTagNode.getNodeName();
								
								if(nameTagFamily.equalsIgnoreCase(id_tag)) 
								{
								family.setId( familyTagNode.getFirstChild().getNodeValue());	
								Logger.d(LOG_TAG,"family name : " + familyTagNode.getFirstChild().getNodeValue());
								}
								else if(nameTagFamily.equalsIgnoreCase(subcategories_name_tag)) 
								{
								family.setItemLabel(familyTagNode.getFirstChild().getNodeValue());	
								}
							}
							function.addFamily(family);
						}
						
					}
					
					return function;
				}
			}

		} catch (ParserConfigurationException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (SAXException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (IOException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		}

		return null;
	}

	/**
	 * getElementsByTagName returns every descendant range element in document order at any depth,
	 * so ranges are gathered wherever they sit, not just under a return element. An empty list
	 * means no range elements, while null means a logged failure.
	 */
	public List<RangeModel> parseUpdatedRanges(InputStream inputStream)
	{
		Logger.d(LOG_TAG, "parseUpdatedRanges entry()");
		
		// Built before parsing but returned only on success; every failure path returns null
		// instead.
		List<RangeModel> listResult = new ArrayList<RangeModel>();
		
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(inputStream);
			Element docEle = dom.getDocumentElement();
			
			// get a nodelist of elements
			NodeList returnNodes = docEle.getElementsByTagName(range_tag);
			for(int i = 0 ; i < returnNodes.getLength();i++)
			{				
				Node rangeElement = returnNodes.item(i);
				String nameRange = rangeElement.getNodeName();
				
				if(nameRange.equalsIgnoreCase(range_tag)) 
				{
					RangeModel range = new RangeModel("", "", "");

					NodeList rangeNode = rangeElement.getChildNodes();

					// Fields come only from detail children, and several detail elements under one
					// range all write into the same RangeModel, with later values overwriting
					// earlier ones.
					for(int j = 0; j < rangeNode.getLength(); j++)
					{
						Node rangeNodeValue = rangeNode.item(j);	
						String nameRangeNode = rangeNodeValue.getNodeName();
						
						if(nameRangeNode.equalsIgnoreCase(detail_tag)) 
						{
							NodeList rangeDetailNode = rangeNodeValue.getChildNodes();

							for(int k=0; k < rangeDetailNode.getLength(); k++)
							{
								Node rangeDetailNodeValue = rangeDetailNode.item(k);
								String nameTag = rangeDetailNodeValue.getNodeName();
								
								if(nameTag.equalsIgnoreCase(id_tag)) 
								{
								range.setId(rangeDetailNodeValue.getFirstChild().getNodeValue());	
								}
								else if(nameTag.equalsIgnoreCase(rangeName_tag)) 
								{
								range.setName(rangeDetailNodeValue.getFirstChild().getNodeValue());	
								}
								else if(nameTag.equalsIgnoreCase(pictureId_tag)) 
								{
								range.setPictureId(rangeDetailNodeValue.getFirstChild().getNodeValue());
								}
								else if(nameTag.equalsIgnoreCase(shortDescription_tag)) 
								{
								range.setPresentation(rangeDetailNodeValue.getFirstChild().getNodeValue());	
								}
							}
						}
					}
					// Added even when no detail field matched, leaving the constructor's empty
					// strings.
					listResult.add(range);
				}	
			}
			return listResult;
			
		} catch (ParserConfigurationException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (SAXException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		} catch (IOException e) {
			Logger.exceptionLogsReportwriteToFile(e, null);
			Logger.e(LOG_TAG,"Exception occured in parsing", e);
		}

		return null;
	}

}
