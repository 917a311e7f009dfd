/*
 * Turns a CMS server's XML reply into flat string maps that the app's screens can read. An
 * InputStream is first parsed into a Document with parsing, then getRoot checks the HEADER and
 * hands back the root element. The extractor methods then walk RESULT_INFO/DATA_LIST and copy
 * attributes, child-tag attributes and tag text into the sector map of XmlData objects, which they
 * return as a list or as a map keyed by each entry's CODE attribute. setAttribute and setTag hold
 * the shared key-naming rules. The extractors reuse three working fields, which each one resets
 * before filling.
 */
package com.ralretec.cebu.utill;

import android.util.Log;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.XmlData;

import giil.xml.AttrList;
import giil.xml.Attribute;
import giil.xml.Document;
import giil.xml.ElemList;
import giil.xml.Element;
import giil.xml.XmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class XmlDomParser {
	
	/**
	 * Working state for the extractors. Each list or map method assigns a new instance here before
	 * filling it, so a result returned earlier keeps its contents when a later call starts over.
	 */
	ArrayList<XmlData> arrayXml;
	XmlData xmlData;
	HashMap<String, XmlData> mapData;
	
	public String getXmlToString(Document doc) {
		return doc.xmlToString();
	}
	
	/**
	 * The stream is closed here once the parse is done, so the caller must not read it again. An
	 * IOException on close is only printed, and the parsed document is still returned.
	 */
	public Document parsing(InputStream is) {
		Document doc;
		doc = new XmlParser().parse(is);
		
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doc;
	}
	
	public Element getRoot(Document doc) {
		// A reply that isn't the CMS's XML, such as a server's error page, has no root to read.
		if(doc == null || doc.getRootElement().getChild("HEADER") == null) {
			return null;
		}
		Element rootElement = doc.getRootElement();

		// The root is returned only when RESULT_TYPE equals S in any case and RESULT_DATA_TOTAL is
		// not the exact string "0". For example, "s" with a total of "3" passes, but "S" with "0"
		// gives null, so an empty result looks the same as a failed one.
		if(!rootElement.getChild("HEADER").getChildText("RESULT_TYPE").equalsIgnoreCase("S") 
		|| rootElement.getChild("HEADER").getChildText("RESULT_DATA_TOTAL").equals("0")) {
			rootElement = null;
		}
		
		return rootElement;
	}
	/**
	 * The int argument is ignored and no header checks are made. doc must be non-null, and the
	 * caller gets the root even for an error or empty reply.
	 */
	public Element getRoot(Document doc, int olleh) {
		return doc.getRootElement();
	}
	
	/**
	 * Reads the second child (index 1) of RESULT_INFO, so RESULT_INFO must have at least two
	 * children. Only when that child's TYPE is CAT does each of its children become one XmlData,
	 * keyed "DATA_" plus the raw attribute name. For example, NAME="x" becomes DATA_NAME=x. Any
	 * other TYPE gives an empty list.
	 */
	public ArrayList<XmlData> getDataList(Element root) {
		arrayXml = new ArrayList<XmlData>();

		ElemList datas = root.getChild("RESULT_INFO").getChildren();

		if(datas.get(1).getAttributeValue("TYPE").equalsIgnoreCase("CAT") ) {
			datas =	datas.get(1).getChildren();
		
			for(int i=0; i<datas.size(); i++) {
				xmlData = new XmlData();
				Element data = datas.get(i);
				AttrList attrList = data.getAttributes();
				for(int j=0; j<attrList.size(); j++) {
					Attribute attr = attrList.get(j);
					xmlData.sector.put("DATA_"+attr.getName(), attr.getValue());
				}
				arrayXml.add(xmlData);	
			}
		}
		return arrayXml;
	}
	
	/**
	 * Unlike getRoot, this ignores RESULT_DATA_TOTAL, so a successful but empty reply still gives
	 * true.
	 */
	public Boolean getResult(Element root) {
		return root.getChild("HEADER").getChildText("RESULT_TYPE").equalsIgnoreCase("S");
	}
	
	/**
	 * Returns a one-element list holding the attributes of the DATA_LIST element itself. Attribute
	 * names keep their case after the DATA_ prefix, unlike setAttribute, which upper-cases them.
	 */
	public ArrayList<XmlData> getDataListAttr(Element root) {
		Element data = root.getChild("RESULT_INFO").getChild("DATA_LIST");

		AttrList attrList = data.getAttributes();
		arrayXml = new ArrayList<XmlData>();
		xmlData = new XmlData();
		for(int i=0; i<attrList.size(); i++) {
			Attribute attr = attrList.get(i);
			xmlData.sector.put("DATA_"+attr.getName(), attr.getValue());
		}
		
		arrayXml.add(xmlData);
		return arrayXml;
	}
	
	/* 공통 및 기타 getData
	 * 리스트 태그 하위의 속성을 리스트로 추출 */
	public ArrayList<XmlData> getBasicData(Element root) {
		// Each DATA_LIST child becomes one XmlData, filled with its own attributes by setAttribute
		// and then its child tags by setTag.
		arrayXml = new ArrayList<XmlData>();

		// A null root, which is what getRoot returns for a failed or empty reply, gives an empty
		// list instead of an exception.
		if (root != null) {
			ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();
						
			for(int i=0; i<datas.size(); i++) {
				xmlData = new XmlData();
				Element datasChild = datas.get(i);
				
				setAttribute(datasChild, xmlData);
				setTag(datasChild, xmlData);
				
				arrayXml.add(xmlData);
			}
		}
		
		return arrayXml;
	}

	/* getBasicData 조건에 맞는 데이터 추출 
	 * selectedPos와 시작 페이지 
	 * 음식이면 MCAT*/
	public ArrayList<XmlData> getBasicData(Element root, int startPage, int selectedPos) {
		new CMSDataManager();
		// Keeps only the DATA_LIST children whose category code appears in the category table
		// picked by startPage and selectedPos.
		arrayXml = new ArrayList<XmlData>();
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();
		for(int i=0; i<datas.size(); i++) {
			xmlData = new XmlData();
			/* LIST 정보 */
			Element datasChild = datas.get(i);
			/* 카테고리 MCAT 값 */
			String mcat;
			// Entries read for startPage 3 keep their category code in the CODE attribute of a
			// TYPE child. All other pages read it from the entry's own MCAT attribute.
			if(startPage != 3) {
				mcat = datasChild.getAttributeValue("MCAT");
			} else {
				mcat = datasChild.getChild("TYPE").getAttributeValue("CODE");
			}
			
			String [] mcats = null;

			// startPage must be 0 to 3 and selectedPos must index the chosen table. Otherwise mcats
			// stays null or the table lookup fails.
			switch(startPage){
			case 0 :
				mcats = CmsDataSet.FOOD_CATE_ALL[selectedPos];
				break;
				
			case 1 :
				mcats = CmsDataSet.SEE_CATE_ALL[selectedPos];
				break;
				
			case 2 :
				mcats = CmsDataSet.ENJ_CATE_ALL[selectedPos];
				break;
				
			case 3 :
				mcats = CmsDataSet.HOT_CATE_ALL[selectedPos];
				break;
			}
			
			/* 아이템의 카테고리가 선택된 카테고리와 동일한지 확인후 setting */
			for(int j=0; j<mcats.length; j++) {
				// The same XmlData is added once per matching table entry. With mcats {"A","B"}
				// and mcat "B" the item is added once, but a table that lists a code twice adds
				// the item twice.
				if(mcats[j].equals(mcat)) {
					setAttribute(datasChild, xmlData);
					setTag(datasChild, xmlData);
					arrayXml.add(xmlData);
				}
			}	
			
			ToLog.ToLog("sy", "mcat::: " + mcat);
		}
		
		return arrayXml;
	}

	
	/* getImagesList 
	 *  이미지 태그 하위의 URL값 리스트로 추출 */
	public ArrayList<XmlData> getImagesList(Element root) {
		// Gives one XmlData per DATA_LIST entry, holding that entry's MULTIMEDIA_LIST URLs as
		// DATA_URL0, DATA_URL1 and so on, in child order. Every entry must have a MULTIMEDIA_LIST
		// child.
		arrayXml = new ArrayList<XmlData>();
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();

		for(int i=0; i<datas.size(); i++) {
			xmlData = new XmlData();
			ElemList images = datas.get(i).getChild("MULTIMEDIA_LIST").getChildren();
			for(int j=0; j<images.size(); j++) {
				String url = images.get(j).getAttributeValue("URL");
				ToLog.ToLog("sy", j+" image url:::: " + url);
				xmlData.sector.put("DATA_URL"+j, url);
			}
			
			arrayXml.add(xmlData);
		}				
		
		return arrayXml;
	}	
	
	/**
	 * Same as getImagesList but keyed by each entry's CODE attribute. If two entries share a CODE,
	 * HashMap.put keeps the later one. A null root gives an empty map.
	 */
	public HashMap<String, XmlData> getImagesListMap(Element root) {
		mapData = new HashMap<String, XmlData>();

		if (root != null) {
			ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();
			for(int i=0; i<datas.size(); i++) {
				xmlData = new XmlData();
				Element datasChild = datas.get(i);
				ElemList images = datasChild.getChild("MULTIMEDIA_LIST").getChildren();
				for(int j=0; j<images.size();j++) {
					String url = images.get(j).getAttributeValue("URL");
					ToLog.ToLog("sy", j+" image url:::: " + url);
					xmlData.sector.put("DATA_URL"+j, url);
				}
				mapData.put(datasChild.getAttributeValue("CODE"), xmlData);
			}
			
			return mapData;
		} else {
			return mapData;
		}
	}
	
	/* coupon_List
	 *  쿠폰 태그 하위의 속성을 리스트로 추출 */
	public ArrayList<XmlData> getCouponList(Element root) {
		// All coupons of one entry are merged into a single XmlData. Coupons share key names such
		// as COUPON_ plus the attribute name, so a later coupon overwrites an earlier one's
		// values. List positions follow DATA_LIST order.
		arrayXml = new ArrayList<XmlData>();
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();
		
		for(int i=0; i<datas.size(); i++) {
			xmlData = new XmlData();
			ElemList coupons = datas.get(i).getChild("COUPON_LIST").getChildren();
			for(int j=0; j<coupons.size(); j++) {
				Element couponsChild = coupons.get(j);
				
				setAttribute(couponsChild, xmlData);
				setTag(couponsChild, xmlData);
			}
			arrayXml.add(xmlData);
		}
		
		return arrayXml;
	}	
	
	/**
	 * Map form of getCouponList, keyed by CODE. A repeated CODE replaces the earlier entry.
	 */
	public HashMap<String, XmlData> getCouponListMap(Element root) {
		mapData = new HashMap<String, XmlData>();
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();
		for(int i=0; i<datas.size(); i++) {
			xmlData = new XmlData();
			Element datasChild = datas.get(i);
			ElemList coupons = datasChild.getChild("COUPON_LIST").getChildren();
			for(int j=0; j<coupons.size(); j++) {
				Element couponsChild = coupons.get(j);
				
				setAttribute(couponsChild, xmlData);
				setTag(couponsChild, xmlData);
			}

			mapData.put(datasChild.getAttributeValue("CODE"), xmlData);
		}
		
		return mapData;
	}
	
	/* board_List
	 *  게시판 태그 하위의 리스트로 추출 */
	public ArrayList<ArrayList<XmlData>> getBoardList(Element root) {
		// Builds one inner list per DATA_LIST entry from BOARD_DATA/BOARD_LIST. Unlike the coupon
		// methods, each board item gets its own XmlData, so no values are overwritten.
		ArrayList<ArrayList<XmlData>> arrArrDouble = new ArrayList<ArrayList<XmlData>>();
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();

		for(int i=0; i<datas.size(); i++) {
			arrayXml = new ArrayList<XmlData>();
			ElemList boardList = datas.get(i).getChild("BOARD_DATA").getChild("BOARD_LIST").getChildren();
			for(int j=0;j<boardList.size();j++) {
				xmlData = new XmlData();
				Element child = boardList.get(j);
				setAttribute(child, xmlData);
				setTag(child, xmlData);
				arrayXml.add(xmlData);
			}
			arrArrDouble.add(arrayXml);
		}
		
		return arrArrDouble;
	}	
	
	public HashMap<String, ArrayList<XmlData>> getBoardListMap(Element root) {
		// This local map hides the mapData field, so the field is left as the last call set it.
		HashMap<String, ArrayList<XmlData>> mapData = new HashMap<String, ArrayList<XmlData>>();
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();
		
		for(int i=0; i<datas.size(); i++) {
			arrayXml = new ArrayList<XmlData>();
			Element datasChild = datas.get(i);
			ElemList boardList = datasChild.getChild("BOARD_DATA").getChild("BOARD_LIST").getChildren();
			for(int j=0;j<boardList.size();j++) {
				xmlData = new XmlData();
				Element child = boardList.get(j);
				setAttribute(child, xmlData);
				setTag(child, xmlData);
				arrayXml.add(xmlData);
			}
			mapData.put(datasChild.getAttributeValue("CODE"), arrayXml);
		}
		
		return mapData;
	}
	/* around_List
	 *  주변 정보 태그 하위의 속성을 리스트로 추출 */
	public ArrayList<XmlData> getAroundList(Element root) {
		// Reads AROUND_LIST from the DATA child of DATA_LIST and gives one XmlData per nearby
		// item.
		arrayXml = new ArrayList<XmlData>();
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChild("DATA").getChild("AROUND_LIST").getChildren();
		
		for(int i=0; i<datas.size(); i++) {
			xmlData = new XmlData();
			Element datasChild = datas.get(i);
			
			setAttribute(datasChild, xmlData);
			setTag(datasChild, xmlData);
			arrayXml.add(xmlData);
		}
		
		return arrayXml;
	}
	
	/* around_images_List
	 *  주변 정보 이미지 태그 하위의 속성을 리스트로 추출 */
	public ArrayList<XmlData> getAroundImagesList(Element root) {
		// Keys use the image element's own tag name. For example, a child named IMAGE at position
		// 1 is stored as IMAGE_URL1, not DATA_URL1.
		arrayXml = new ArrayList<XmlData>();
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChild("DATA").getChild("AROUND_LIST").getChildren();

		for(int i=0; i<datas.size();i++) {
			xmlData = new XmlData();
			ElemList images = datas.get(i).getChild("MULTIMEDIA_LIST").getChildren();
			for(int j=0; j<images.size(); j++) {
				Element imagesChild = images.get(j);
				String url = imagesChild.getAttributeValue("URL");
				ToLog.ToLog("sy", url);
				xmlData.sector.put(imagesChild.getName()+"_URL"+j, url);
			}

			arrayXml.add(xmlData);
		}
		
		return arrayXml;
	}
	
	/* 공통 및 기타 getData 중 Child List
	 * 리스트 태그 하위의 속성 및 Childe List 리스트로 추출 */
	public ArrayList<XmlData> getChildListOfData(Element root, String childList) {
		// childList names a tag that every DATA_LIST entry must contain. All of that tag's
		// children merge into one XmlData per entry, so keys that repeat among siblings keep the
		// last value.
		arrayXml = new ArrayList<XmlData>();
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();
		for(int i=0; i<datas.size(); i++) {
			xmlData = new XmlData();

			Element datasChild = datas.get(i);
			ElemList childs = datasChild.getChild(childList).getChildren();
			for(int j=0; j<childs.size(); j++){
				Element data = childs.get(j);
				
				setAttribute(data, xmlData);
				setTag(data, xmlData);
			}
			
			arrayXml.add(xmlData);
		}
		
		return arrayXml;
	}
	
	/* child list를 추출하는 경우가 데이터가 없는 경우도 있기 때문에
	 * 구분지어서 데이터를 받기 위해서는 MAP으로 사용 */
	public HashMap<String, XmlData> getChildListOfDataMap(Element root, String childList) {
		// Map form of getChildListOfData, keyed by each entry's CODE attribute. An entry with an
		// empty child list still gets an empty XmlData under its CODE.
		mapData = new HashMap<String, XmlData>();
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();
		for(int i=0; i<datas.size(); i++) {
			xmlData = new XmlData();

			Element datasChild = datas.get(i);
			ElemList childs = datasChild.getChild(childList).getChildren();
			for(int j=0; j<childs.size(); j++){
				Element data = childs.get(j);
				
				setAttribute(data, xmlData);
				setTag(data, xmlData);
			}
			
			mapData.put(datasChild.getAttributeValue("CODE"), xmlData);
		}
		
		return mapData;
	}
	
	/* lodge Image list를 추출 할 때도 xxx_LIST별로
	 * 이미지가 없는 경우가 있기 때문에 구분 */
	public ArrayList<XmlData> getLodgeImageList(Element root, String [] itemsList) {
		// Gathers images from each named section of an entry under one running counter, so keys
		// stay continuous. With 2 URLs in the first section and 1 in the third, the keys are
		// DATA_URL0 to DATA_URL2.
		arrayXml = new ArrayList<XmlData>();
		
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();		
		for(int i=0; i<datas.size(); i++) {
			xmlData = new XmlData();

			Element datasChild = datas.get(i);
			int count = 0;
			for(int k=0; k<itemsList.length; k++) {
				ToLog.ToLog("sy", "itemsList[k] " + itemsList[k]);
				Element subItem = datasChild.getChild(itemsList[k]);
				// A section missing from an entry is skipped. Each item inside a section that is
				// present must still have a MULTIMEDIA_LIST child.
				if(subItem != null) {	
					ElemList subList = subItem.getChildren();
					for(int j=0; j<subList.size(); j++) {
						ElemList images = subList.get(j).getChild("MULTIMEDIA_LIST").getChildren();
						for(int x=0;x<images.size();x++) {
							String url = images.get(x).getAttributeValue("URL");
							// An image without a URL is skipped without moving the counter, so no
							// gap appears in the numbering.
							if(url != null) {
								ToLog.ToLog("sy", url);
								xmlData.sector.put("DATA_URL"+count++, url);
							}
						}
					}
				}
			}
			arrayXml.add(xmlData);
		}
		
		return arrayXml;
	}
	
	/* 여러 item이 있는 리스트에서 각각 이미지가 없는 경우가 있으니 구분 */
	public HashMap<String, XmlData> getLodgeImageListMap(Element root) {
		mapData = new HashMap<String, XmlData>();
		// Uses these five fixed sections. Unlike getLodgeImageList, it has no null check, so every
		// entry must contain all five.
		String [] itemsList = new String [] {"INTRO_LIST", "FAC_INFO_LIST", "ROOM_INFO_LIST", "PATH_LIST", "ETC_LIST"};
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();
		for(int i=0; i<datas.size(); i++) {
			xmlData = new XmlData();
			Element datasChild = datas.get(i);
			int count = 0;
			for(int k=0; k<itemsList.length; k++) {
				ToLog.ToLog("sy", "itemsList[k] " + itemsList[k]);

				ElemList subList = datasChild.getChild(itemsList[k]).getChildren();
				for(int j=0; j<subList.size(); j++) {
					ElemList images = subList.get(j).getChild("MULTIMEDIA_LIST").getChildren();
					for(int x=0;x<images.size();x++) {
						String url = images.get(x).getAttributeValue("URL");
						if(url != null) {
							ToLog.ToLog("sy", url);
							xmlData.sector.put("DATA_URL"+count++, url);
						}
					}
				}
			}
			mapData.put(datasChild.getAttributeValue("CODE"), xmlData);
		}

		return mapData;
	}
	
	/**
	 * Stores each attribute under the element name, an underscore and the upper-cased attribute
	 * name. The element name keeps its case, so <ITEM code="7"> becomes ITEM_CODE=7.
	 */
	public void setAttribute(Element datasChild, XmlData xmlData) {
		AttrList mAttrList = datasChild.getAttributes();	
		Log.i("sy", "attr Name = " + datasChild.getName());
		if( mAttrList.size() > 0 ){
			for(int j=0; j<mAttrList.size(); j++){
				
				xmlData.sector.put(datasChild.getName() + "_" + mAttrList.get(j).getName().toUpperCase(), mAttrList.get(j).getValue());
				Log.i("sy", "Attribute Name: " + mAttrList.get(j).getName().toUpperCase() + "//  setAttribute:"+mAttrList.get(j).getValue());

			}
		}
	}
	
	/**
	 * Flattens each direct child tag into xmlData in three steps. Because these steps run in
	 * order, a later step that writes an existing key replaces the earlier value.
	 */
	public void setTag(Element datasChild, XmlData xmlData) {
		ElemList dataValue = datasChild.getChildren();
		
		/* 받은 데이터의 태그 하위 항목을 리스트화하여 담아줌. */
		for( int k=0; k<dataValue.size(); k++ ){
			Element tag = dataValue.get(k);
			/* multimedia_list는 별도로 처리 attr[2]의 URL 값만 전달 */
			if(tag.getName().equals("MULTIMEDIA_LIST")) {
				if(tag.getChildren().size() > 0) {
					// Only the first media item is read, and its value is taken by position: the
					// third attribute (index 2). That item must have at least three attributes,
					// and their order decides which value is stored.
					Element attr = tag.getChildren().get(0);
					xmlData.sector.put("MULTIMEDIA_URL", attr.getAttributes().get(2).getValue());
					Log.i("sy", "settag :: attr2 value :::: " + attr.getAttributes().get(2).getValue());
				}
			}
			
			/* attr값이 있는 항목의 경우 쌍으로 담아줌.*/
			int tagAttrCount = tag.getAttributes().size();
			// Child-tag attributes are stored as TAGNAME_ATTRNAME, both upper-cased. The tag-name
			// prefix keeps them apart from the keys setAttribute writes for the parent element.
			if(tagAttrCount > 0) {
				for(int x=0; x<tagAttrCount; x++) {
					Attribute attr = tag.getAttributes().get(x);
					String name = tag.getName().toUpperCase();
					/* 해당 태그의 이름이 담기 때문에 별도로 태그 이름 설정을 하지 않고 
					 * MAIN 태그와 구분을 위하여 Setting */
					xmlData.sector.put(name + "_" + attr.getName().toUpperCase(), attr.getValue());
					Log.i("sy", "attr::" + attr.getName() + " value:: " + attr.getValue());
				}
			}
			
			/* attr값 없이 데이터 값만 갖는 경우는  데이터를 추출*/
			String tagText = tag.getText();
			// Null or empty text is skipped, so a tag that only carries attributes adds no empty
			// value under its own name.
			if(tagText != null && !tagText.equals("")) {
				xmlData.sector.put( tag.getName(), tagText);
				Log.i("sy", "tag::" + tag.getName() + " value:: " + tagText);
			}
		}
	}
	
	/**
	 * Unlike getChildListOfData, each child gets its own XmlData, and all entries' children go
	 * into one flat list in document order.
	 */
	public ArrayList<XmlData> getChildImagesListOfData(Element root, String childList) {
		arrayXml = new ArrayList<XmlData>();
		ElemList datas = root.getChild("RESULT_INFO").getChild("DATA_LIST").getChildren();
		for(int i=0; i<datas.size(); i++) {

			Element datasChild = datas.get(i);
			ElemList childs = datasChild.getChild(childList).getChildren();
			for(int j=0; j<childs.size(); j++){
				xmlData = new XmlData();
				Element data = childs.get(j);
				
				setAttribute(data, xmlData);
				setChildImagesTag(data, xmlData);
				arrayXml.add(xmlData);
			}
		}
		
		return arrayXml;
	}
	
	/**
	 * Works like setTag, except that it keeps every MULTIMEDIA_LIST item instead of only the
	 * first.
	 */
	public void setChildImagesTag(Element datasChild, XmlData xmlData ){
		ElemList dataValue = datasChild.getChildren();
		
		
		for( int k=0; k<dataValue.size(); k++ ){
			Element tag = dataValue.get(k);
				
			int tagAttrCount = tag.getAttributes().size();
			if(tagAttrCount > 0) {
				for(int x=0; x<tagAttrCount; x++) {
					Attribute attr = tag.getAttributes().get(x);
					String name = tag.getName().toUpperCase();

					xmlData.sector.put(name + "_" + attr.getName().toUpperCase(), attr.getValue());
					ToLog.ToLog("sy", "attr::" + attr.getName() + " value:: " + attr.getValue());
				}
			}
				
			String tagText = tag.getText();
			// MULTIMEDIA_LIST is let through even when it has no text, because its data sits in
			// its child elements.
			if((tagText != null && !tagText.equals("")) || tag.getName().equals("MULTIMEDIA_LIST")) {
				
				/* multimedia_list는 별도로 처리 attr[2]의 URL 값만 전달 */
				if(tag.getName().equals("MULTIMEDIA_LIST")) {
					int size = tag.getChildren().size();
					// The count is stored even when it is 0, so readers can loop from
					// MULTIMEDIA_URL_0 up to SIZE-1. Three items give SIZE "3" and keys
					// MULTIMEDIA_URL_0 to MULTIMEDIA_URL_2, each taken from the item's third
					// attribute.
					xmlData.sector.put("MULTIMEDIA_URL_SIZE", String.valueOf(size));
					for(int z=0; z<size; z++){
						Element attr = tag.getChildren().get(z);
						xmlData.sector.put("MULTIMEDIA_URL_"+z, attr.getAttributes().get(2).getValue());
						ToLog.ToLog("sy", "settag :: attr2 value :::: " + attr.getAttributes().get(2).getValue());
					}
					
				} else {
					xmlData.sector.put( tag.getName(), tagText);
					ToLog.ToLog("sy", "tag::" + tag.getName() + " value:: " + tagText);
				}
			}
		}
	}
}
