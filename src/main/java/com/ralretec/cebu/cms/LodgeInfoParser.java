/*
 * Parses a CMS XML document into lists of XmlData records, each record a map from element or
 * attribute names to text. loadData builds a DOM from the stream into the shared static doc,
 * recreates the lists, then runs one extraction pass per section: DATA_LIST, DATA, every
 * MULTIMEDIA_LIST, INTRO_LIST, ROOM_INFO_LIST, PATH_LIST, FAC_INFO_LIST, COUPON_LIST and
 * BOARD_LIST. It returns the DATA records, and most other lists are read through getters
 * afterwards. Most passes treat each element child of a section as one record: loadAttribute
 * stores its children's attributes as "<child>_<attr>", and loadText stores their trimmed text
 * under the child name. Each pass catches and prints its own exceptions, so a malformed section
 * leaves its list partly or wholly empty without stopping the other passes.
 */
package com.ralretec.cebu.cms;

import com.ralretec.cebu.utill.ToLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LodgeInfoParser {
	/**
	 * Static, so every instance shares the last parsed document. loadData clears it first, so a
	 * parse that throws leaves it null and every list empty.
	 */
	static Document doc;
	/**
	 * Filled by getDataListInfo with at most one record, holding the first DATA_LIST element's
	 * attributes.
	 */
	ArrayList<XmlData> dataLists ;
	/**
	 * Records from the first DATA element; this is the list loadData returns.
	 */
	ArrayList<XmlData> datas;
	ArrayList<XmlData> mul_xmlData;
	ArrayList<XmlData> boa_xmlData;
	ArrayList<XmlData> cou_xmlData;
	ArrayList<XmlData> cop_xmlData;
	ArrayList<XmlData> introList;
	ArrayList<XmlData> pathList;
	ArrayList<XmlData> roomList;
	ArrayList<XmlData> facList;

	/**
	 * Like the other getters, this returns null until loadData has run on this instance. Otherwise
	 * it returns the field's current list, which the next loadData replaces rather than clears, so
	 * a list already handed out keeps its old contents.
	 */
	public ArrayList<XmlData> getIntroList() {
		return introList;
	}

	public ArrayList<XmlData> getPathList() {
		return pathList;
	}

	public ArrayList<XmlData> getRoomList() {
		return roomList;
	}

	public ArrayList<XmlData> getFacList() {
		return facList;
	}

	public ArrayList<XmlData> getBoa_xmlData() {
		return boa_xmlData;
	}

	public ArrayList<XmlData> getCou_xmlData() {
		return cou_xmlData;
	}

	public ArrayList<XmlData> getCop_xmlData() {
		return cop_xmlData;
	}

	public ArrayList<XmlData> getMul_xmlData() {
		return mul_xmlData;
	}

	/**
	 * Parses is into doc and then rebuilds every list from it. The stream is closed after a
	 * successful parse. Call this before any getter or getXInfo method, since those read the lists
	 * and the doc it sets up.
	 */
	public ArrayList<XmlData> loadData(InputStream is) {
		
		doc = null;
		try {

			// parse using builder to get DOM representation of the XML file
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// If the factory refuses either feature, the exception is printed and parsing
			// continues with the factory's default settings.
			try {
				// 외부 엔티티 로드 차단 (지원하지 않는 파서는 무시)
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			doc = builder.parse(is);
			// normalize merges adjacent text nodes, so loadText sees one text node per run of text
			// rather than fragments.
			doc.getDocumentElement().normalize();
			is.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		// The lists are recreated after parsing, even when parsing failed. Each pass therefore
		// appends to an empty list, and repeated calls don't pile up old records. When doc is
		// null, every pass adds nothing.
		dataLists = new ArrayList<XmlData>();
		datas = new ArrayList<XmlData>();
		mul_xmlData = new ArrayList<XmlData>();
		boa_xmlData = new ArrayList<XmlData>();
		cou_xmlData = new ArrayList<XmlData>();
		cop_xmlData = new ArrayList<XmlData>();
		
		
		introList = new ArrayList<XmlData>();
		pathList = new ArrayList<XmlData>();
		roomList = new ArrayList<XmlData>();
		facList = new ArrayList<XmlData>();
		
		// Each pass only reads doc and appends to its own list, so the order of these calls does
		// not change any result.
		getDataListInfo();
		getDataInfo();
		getMediaInfo();
		getIntroInfo();
		getRoomInfo();
		getPathInfo();
		getFacInfo();
		getCouponInfo();
		getBoardInfo();
		return datas;
	}

	/**
	 * Stores the attributes of the first DATA_LIST element as one record keyed "DATA_<attr>". If
	 * there is no DATA_LIST, item(0) is null and loadAttribute throws; the exception is printed
	 * and dataLists stays empty.
	 */
	public void getDataListInfo() {
		try {
			XmlData xmlData = new XmlData();
			
			if (doc != null) {
				Node dataNode = doc.getElementsByTagName("DATA_LIST").item(0);
				xmlData = loadAttribute(dataNode, xmlData);
				dataLists.add(xmlData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One XmlData collects the attributes of the first DATA element and all of its children. It is
	 * added once, at its first child with non-empty text.
	 */
	public void getDataInfo() {
		try {
			XmlData xmlData = new XmlData();
			if (doc != null) {
				
				// Only the first DATA element is read. If none is present, the exception from the
				// null node is printed and datas stays empty.
				Node dataNode = doc.getElementsByTagName("DATA").item(0);
				xmlData = loadAttribute(dataNode, xmlData);
				
				NodeList childNodes = dataNode.getChildNodes();
				for(int i=0; i < childNodes.getLength(); i++) {
					Node child = childNodes.item(i);
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						// NodeName
						String nodeName = child.getNodeName();
						
						if(child.hasAttributes()) {
							// Child attributes go into the same record as "<child>_<attr>", so two
							// children with the same name and the same attribute overwrite each
							// other's value.
							loadAttribute(child, xmlData);
						}
						
						// NodeText
						
						String text = loadText(child);
						if(text != null && !text.equals("")) {
							xmlData.sector.put(nodeName, text);
							// XmlData does not override equals, so contains is an identity check.
							// It stops the one shared record from being added again for each later
							// child that has text.
							if(!datas.contains(xmlData))
								datas.add(xmlData);
						}

					} //If
				}
			} //If
			
		}
			catch (Exception e) {
			e.printStackTrace();
		}
	}


	//multimedia_list 
	public void getMediaInfo() {
		try {

			if (doc != null) {
				// getElementsByTagName matches every MULTIMEDIA_LIST at any depth, so image lists
				// inside PATH_LIST entries also land in mul_xmlData.
				NodeList mediaNodes = doc.getElementsByTagName("MULTIMEDIA_LIST");
				// This local list shadows the datas field, which this pass leaves untouched.
				ArrayList<Node> datas = new ArrayList<Node>();
				for(int i=0; i<mediaNodes.getLength();i++) {
					NodeList dataList = mediaNodes.item(i).getChildNodes();
					for(int j=0; j<dataList.getLength(); j++) {
						Node data = dataList.item(j);
						if (data.getNodeType() == Node.ELEMENT_NODE) {
							datas.add(data);
						}
					}
				}
				
				
				String nodeName = null;
				String text = null;
				for(int i=0; i<datas.size(); i++) {
					Node data = datas.get(i);
					if (data.getNodeType() == Node.ELEMENT_NODE) {
						XmlData xmlData = new XmlData();
						nodeName = data.getNodeName();
						if(data.hasAttributes()) {
							xmlData = loadAttribute(data, xmlData);
						}
						
						// NodeText
						text = loadText(data);
						if(text != null && !text.equals("")) {
							xmlData.sector.put(nodeName, text);
							mul_xmlData.add(xmlData);
						}
					}
				}

				// Logs only the name and text of the last element examined, or null twice when
				// there were none.
				ToLog.ToLog("sy", nodeName+"::::::"+text);
				}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
		
		//Intro 값 정보
	public void getIntroInfo() {
		try {

			if (doc != null && doc.getElementsByTagName("INTRO_LIST").getLength() > 0) {
				NodeList datas = doc.getElementsByTagName("INTRO_LIST").item(0).getChildNodes();
				for(int i=0; i<datas.getLength(); i++) {
					Node data = datas.item(i);
					if (data.getNodeType() == Node.ELEMENT_NODE) {
						XmlData xmlData = new XmlData();
						NodeList dataChilds = datas.item(i).getChildNodes();
						for(int j=0; j<dataChilds.getLength(); j++) {
							Node childNode = dataChilds.item(j);
							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								
								String nodeName = childNode.getNodeName();
								if(childNode.hasAttributes()) {
									xmlData = loadAttribute(childNode, xmlData);
								}
							
								// NodeText
								String text = loadText(childNode);
								if(text != null && !text.equals("")) {
									xmlData.sector.put(nodeName, text);
									if(!introList.contains(xmlData))
										introList.add(xmlData);
								}
							}
						}
					}
				}
						
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//Room 초기 정보값
	public void getRoomInfo() {
		try {

			if (doc != null && doc.getElementsByTagName("ROOM_INFO_LIST").getLength() > 0) {
				NodeList datas = doc.getElementsByTagName("ROOM_INFO_LIST").item(0).getChildNodes();
				for(int i=0; i<datas.getLength(); i++) {
					Node data = datas.item(i);
					if (data.getNodeType() == Node.ELEMENT_NODE) {
						XmlData xmlData = new XmlData();
						NodeList dataChilds = datas.item(i).getChildNodes();
						for(int j=0; j<dataChilds.getLength(); j++) {
							Node childNode = dataChilds.item(j);
							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								
								String nodeName = childNode.getNodeName();
								if(childNode.hasAttributes()) {
									xmlData = loadAttribute(childNode, xmlData);
								}
							
								// NodeText
								String text = loadText(childNode);
								if(text != null && !text.equals("")) {
									xmlData.sector.put(nodeName, text);
									if(!roomList.contains(xmlData))
										roomList.add(xmlData);
								}
							}
						}
					}
				}
						
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//Path 초기 정보값
	public void getPathInfo() {
		try {

			if (doc != null && doc.getElementsByTagName("PATH_LIST").getLength() > 0) {
				Node pathNode = doc.getElementsByTagName("PATH_LIST").item(0);
				NodeList datas = pathNode.getChildNodes();
				for(int i=0; i<datas.getLength(); i++) {
					Node data = datas.item(i);
					if (data.getNodeType() == Node.ELEMENT_NODE) {
						XmlData xmlData = new XmlData();
						NodeList dataChilds = datas.item(i).getChildNodes();
						for(int j=0; j<dataChilds.getLength(); j++) {
							Node childNode = dataChilds.item(j);
							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								
								String nodeName = childNode.getNodeName();
								if(nodeName.equals("MULTIMEDIA_LIST")) {
									// getNode searches depth-first, so this is the first DATA
									// anywhere below the MULTIMEDIA_LIST. If there is none, it
									// returns null, and the exception from loadAttribute ends the
									// whole pass, keeping the records added so far.
									Node imageNode = getNode(childNode, "DATA");
									// The record under construction is replaced by a fresh one
									// holding only that DATA's attributes, keyed "DATA_<attr>".
									// Later children with text fill this new object, which joins
									// pathList at the first of them; text gathered before this
									// point stays in the earlier record.
									xmlData = new XmlData();
									xmlData = loadAttribute(imageNode, xmlData);
									
								} else {
									// NodeText
									String text = loadText(childNode);
									if(text != null && !text.equals("")) {
										xmlData.sector.put(nodeName, text);
										if(!pathList.contains(xmlData))
											pathList.add(xmlData);
									}
								}
								
								
							}
						}
					}
				}
						
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//Facility 초기 정보값
	public void getFacInfo() {
		try {

			if (doc != null && doc.getElementsByTagName("FAC_INFO_LIST").getLength() > 0) {
				NodeList datas = doc.getElementsByTagName("FAC_INFO_LIST").item(0).getChildNodes();
				
				for(int i=0; i<datas.getLength(); i++) {
					Node data = datas.item(i);
					if (data.getNodeType() == Node.ELEMENT_NODE) {
						XmlData xmlData = new XmlData();
						NodeList dataChilds = datas.item(i).getChildNodes();
						for(int j=0; j<dataChilds.getLength(); j++) {
							Node childNode = dataChilds.item(j);
							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								
								
								String nodeName = childNode.getNodeName();
								if(childNode.hasAttributes()) {
									xmlData = loadAttribute(childNode, xmlData);
								}
							
								// NodeText
								String text = loadText(childNode);
								if(text != null && !text.equals("")) {
									xmlData.sector.put(nodeName, text);
									if(!facList.contains(xmlData))
										facList.add(xmlData);
								}
							}
						}
					}
				}
						
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//COUPON Xml 파싱
	public void getCouponInfo() {
		try {
			
			if (doc != null && doc.getElementsByTagName("COUPON_LIST").getLength() > 0) {
				NodeList datas = doc.getElementsByTagName("COUPON_LIST").item(0).getChildNodes();
				for(int i=0; i<datas.getLength(); i++) {
					Node data = datas.item(i);
					XmlData xmlData = new XmlData();
					// This runs before the element check. Text and other non-element children
					// report no attributes, so they add nothing here.
					if(data.hasAttributes()) {
						xmlData = loadAttribute(data, xmlData);
					}
					
					if (data.getNodeType() == Node.ELEMENT_NODE) {
						NodeList dataChilds = datas.item(i).getChildNodes();
						for(int j=0; j<dataChilds.getLength(); j++) {
							Node childNode = dataChilds.item(j);
							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								// NodeName
								String nodeName = childNode.getNodeName();
								if(childNode.hasAttributes()) {
									xmlData = loadAttribute(childNode, xmlData);
								}

								// NodeText
								String text = loadText(childNode);
								if(text != null && !text.equals("")) {
									xmlData.sector.put(nodeName, text);
									if(!cop_xmlData.contains(xmlData))
										cop_xmlData.add(xmlData);
								}
							}
						}
					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Same record shape as getIntroInfo, applied to the first BOARD_LIST and filling boa_xmlData.
	 */
	public void getBoardInfo() {
		try {

			if (doc != null && doc.getElementsByTagName("BOARD_LIST").getLength() > 0) {
				NodeList datas = doc.getElementsByTagName("BOARD_LIST").item(0).getChildNodes();
				for(int i=0; i<datas.getLength(); i++) {
					Node data = datas.item(i);
					if (data.getNodeType() == Node.ELEMENT_NODE) {
						XmlData xmlData = new XmlData();
						NodeList dataChilds = datas.item(i).getChildNodes();
						for(int j=0; j<dataChilds.getLength(); j++) {
							Node childNode = dataChilds.item(j);
							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								
								// NodeName
								String nodeName = childNode.getNodeName();
								if(childNode.hasAttributes()) {
									xmlData = loadAttribute(childNode, xmlData);
								}
							
								// NodeText
								String text = loadText(childNode);

								if(text != null && !text.equals("")) {
									xmlData.sector.put(nodeName, text);
									if(!boa_xmlData.contains(xmlData))
										boa_xmlData.add(xmlData);
								}
							}
						}
					}
				}
						
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

		// Node Text정보 얻기
	public String loadText(Node node) {
		NodeList childNode = node.getChildNodes();
		for (int i = 0; i < childNode.getLength(); i++) {
			Node child = childNode.item(i);
			short type = child.getNodeType();
			
			// Blank text, such as the line break before a CDATA block, is passed over.
			if ((type == Node.TEXT_NODE
					|| type == Node.CDATA_SECTION_NODE) && child.getTextContent().trim().length() > 0) {
				return child.getTextContent().trim();
			}
		}
		return null;
	}

	// NodeAttribute정보 얻기
	public XmlData loadAttribute( Node node, XmlData xmlData) {
		String prefix = node.getNodeName();
		if(prefix.equals("DATA_LIST")) {
			prefix = "DATA_";
		}else {
			prefix = prefix + "_";
		}
		
		NamedNodeMap attrNodeMap = node.getAttributes();
		for(int i=0; i<attrNodeMap.getLength(); i++) {
			Node attrNode = attrNodeMap.item(i);
			xmlData.sector.put(prefix+attrNode.getNodeName(), attrNode.getTextContent());
			ToLog.ToLog("sy", prefix+attrNode.getNodeName()+"  "+attrNode.getTextContent());
		}
		return xmlData;
	}
	
	/**
	 * Pre-order search: checks e itself, then each child and that child's subtree in document
	 * order, and returns null when nothing matches. Example: for <M><X><DATA/></X><DATA/></M>, the
	 * DATA inside X is returned before its later sibling.
	 */
	private Node getNode(Node e, String name) {
		if (e.getNodeName().equals(name)) {
			return e;
		} else {
			Node findNode = null;
			NodeList list = e.getChildNodes();
			for (int i = 0; i < list.getLength(); i++) {
				Node childNode = list.item(i);
				if (childNode.getNodeName().equals(name)) {
					findNode = childNode;
					break;
				} else {
					findNode = getNode(childNode, name);
					if (findNode != null) {
						break;
					}
				}
			}
			return findNode;
		}
	}
	
}
