/*
 * Builds XML request bodies for a remote content service and sends them, handing back the response
 * stream. Most public methods assemble a GET_CONTENT document with a SITE_INFO element (site code,
 * license key) and a DATA element (language code from CmsDataSet plus method-specific lists,
 * paging and free text). They then pass it to requestService, requestService2 or
 * requestLoginService, which prefix the XML header and hand it to RequestCMS.sendData_is under the
 * parameter name in parm. The real-time methods, requestUrlService and getSpecialGoodsJSONObject
 * follow their own paths: a direct HttpURLConnection, form fields, a plain GET, or a JSON object
 * that is only built. Caller text goes through cdata or escapeXml, and send failures are printed
 * and come back as a null stream.
 */
package com.ralretec.cebu.cms;

import android.util.Log;

import com.ralretec.cebu.utill.ToLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps only configuration in fields, which the methods here read but never write; every request
 * method builds its own StringBuilder and RequestCMS, so calls share no per-request state.
 */
public class CMSDataManager {

	/**
	 * ORDERBY TYPE texts a caller can pass as the orderby argument of getTravelInfoList or
	 * getLodgeList; the overload that takes only a page and two category codes writes NAME itself.
	 */
	public String [] HANA_TOUR_DATA_MANAGER_Orderby = {"NAME","DISTANCE"};
	
    /**
     * Root for every requestService call: the service path is appended after a slash, then a
     * question mark, so getNoticeList posts to this root plus /Board/Board.asmx/getNoticeList?.
     */
    private String HANA_TOUR_DATA_MANAGER_BASE_URL = "http://cms.travel.example/CmsService";
    private String HANA_TOUR_DATA_MANAGER_LOGIN_URL = "http://sso.travel.example/member/member.asmx/getLogin";
    private String HANA_TOUR_DATA_MANAGER_IMAGE_UPLOAD_URL = "http://upload.travel.example/CmsMobileUpload.asp";
    /**
     * Site code and license key fill the SITE_INFO element of most requests, and the license key
     * text is what the helpers mask with **** before logging. Some methods write the same texts as
     * literals instead, so changing these fields does not reach them.
     */
    private String HANA_TOUR_DATA_MANAGER_SITE_CODE = "YOUR_SITE_CODE";
    private String HANA_TOUR_DATA_MANAGER_LICENSE_KEY = "YOUR_LICENSE_KEY";
    private String HANA_TOUR_DATA_MANAGER_MID = "YOUR_MID";
    /**
     * Parameter name under which every XML body is handed to RequestCMS.sendData_is; the log lines
     * spell the same name out literally.
     */
    private String parm = "reqStrXML";

    /**
     * Prefixed to every XML body by requestService, requestService2 and requestLoginService, so
     * the builders must not add their own declaration.
     */
    private String HANA_TOUR_DATA_MANAGER_XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";

    /**
     * Page size used by the list requests; the first getTravelInfoList and getLodgeList overloads
     * also take their page from the start-page field below, while the paged overloads take the
     * page from the caller.
     */
    private int HANA_TOUR_DATA_MANAGER_DATA_COUNT_PER_PAGE = 20;
    private int HANA_TOUR_DATA_MANAGER_MAX_DATA_COUNT = 10000;
    private int HANA_TOUR_DATA_MANAGER_START_PAGE_NUM = 1;
    private double HANA_TOUR_DATA_MANAGER_MAP_MIN_DISTANCE = 0.004;

    /**
     * Public board code; getBoardLodgeList writes the same text literally rather than reading this
     * field.
     */
    public String HANA_TOUR_DATA_MANAGER_BOARD_CODE = "H0004";

	int HanaTourDataManagerSortMethodAlpha = 0;
	
	//***********************
	//Main뷰 타입 받아오기 
	//=======================
    public int getMainViewTypeFromCode(String viewCode){ 
    	// Only the first two characters decide the view type; a null code or one shorter than two
    	// characters throws before any check.
    	String code = viewCode.substring(0, 2);
		ToLog.ToLog("sy", "code:::: "+code);
    	// The nested negated checks amount to a lookup: CF gives 0, CC or CG gives 1, CH or CI
    	// gives 2, CD, CK, CP or CA gives 4, and everything else, including any code starting with
    	// H, falls through to 3. For example CK01 returns 4 and ZZ9 returns 3.
    	if(!code.equals("CF")){
    		if(!code.equals("CC")&&!code.equals("CG") ){
    			if(!code.equals("CH")&&!code.equals("CI") ){
    				if(!code.substring(0, 1).equals("H")){
    					if(code.equals("CD")||code.equals("CK")||code.equals("CP")||code.equals("CA")){
    						return 4;
    					}
    				}
    			}else
    				return 2;
    		}else
    			return 1;
    	}else
    		return 0;
    		
    	// Reached for H codes and for any prefix not listed in the checks above.
    	return 3;
    }
    
    //*******************
    // Get lodge sector list
    //*******************
    public InputStream getSectorList() {
    	// Site info is written as literal text and the city list is fixed to a single code, so
    	// this request ignores the site-code and license-key fields; only the language code comes
    	// from CmsDataSet.
    	String abc =  "<GET_CONTENT><SITE_INFO" +
    	" \tSITE_CODE=\"YOUR_SITE_CODE\"" +
    	" \tLICENSE_KEY=\"YOUR_LICENSE_KEY\"/>" +
    	"<DATA" +
    	" \tLANG_CODE=\""+ CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE+ "\">" +
    	"<CITY_LIST><CITY CODE=\"CJU\"/>" +
    	"</CITY_LIST>" +
    	"</DATA></GET_CONTENT>";
    	    	
    	   // Service paths are relative; requestService adds the base URL in front.
    	   String serviceURL = "LodgeInfo/LodgeInfo.asmx/getLodgeSectorList";
    	   StringBuilder sb = new StringBuilder();
    	   sb.append(abc);
    	   
    	   return requestService(serviceURL, sb);
    }    
    
    // ************************************
    // 1. Get location in Sector
    // ************************************
    public InputStream getTravelInfoSectorList(String[] citycode, String[] category, Boolean coupon) {
   	
    	String serviceURL = "TravelInfo/TravelInfo.asmx/getTravelInfoSectorList";

    	StringBuilder sb = new StringBuilder();
    	// Both arrays must be non-null; an empty array still writes its list element with no
    	// children, so an empty citycode gives <CITY_LIST></CITY_LIST>.
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\">");

    	sb.append("<CITY_LIST>");
    	// Codes are written verbatim inside double-quoted attributes, so each must be free of
    	// quote and angle characters.
    	for (int i=0; i<citycode.length; i++) {
    		sb.append("<CITY CODE=\"" + citycode[i] + "\"/>");
    	}
    	sb.append("</CITY_LIST>");

    	sb.append("<INFO_LCAT_LIST>");
    	for (int i=0; i<category.length; i++) {
    		sb.append("<INFO_LCAT CODE=\"" + category[i] + "\"/>");
    	}
    	sb.append("</INFO_LCAT_LIST>");

    	// The Boolean is unboxed, so null throws; true sends Y and false sends an empty COUPON
    	// element rather than N.
    	sb.append("<COUPON>" + (coupon ? "Y" : "") + "</COUPON>");

    	sb.append("</DATA>" +
    			"</GET_CONTENT>");

    	return requestService(serviceURL, sb);
    }   
    
    // ************************************
    // 2. Get information list
    // ************************************
    public InputStream getTravelInfoList(String[] citycode, String[] category, String[] category_mid, String[] category_add ,Boolean coupon, String orderby, 
    		double lat, double lon, String sector, String q) {
    	// Asks for the start page with the configured page size, which is page 1 of 20 rows with
    	// the current field values.
    	String serviceURL = "TravelInfo/TravelInfo.asmx/getTravelInfoList";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" PAGE_NUM=\"" + HANA_TOUR_DATA_MANAGER_START_PAGE_NUM + "\" PAGE_SIZE=\"" + HANA_TOUR_DATA_MANAGER_DATA_COUNT_PER_PAGE + "\">");

    	sb.append("<CITY_LIST>");
    	for (int i=0; i<citycode.length; i++) {
    		sb.append("<CITY CODE=\"" + citycode[i] + "\"/>");
    	}
    	sb.append("</CITY_LIST>");

    	sb.append("<INFO_LCAT_LIST>");
    	for (int i=0; i<category.length; i++) {
    		sb.append("<INFO_LCAT CODE=\"" + category[i] + "\"/>");
    	}
    	sb.append("</INFO_LCAT_LIST>");
    	
    	// category_mid is read without a null check here, so callers pass an empty array to leave
    	// out the whole INFO_MCAT_LIST element.
    	if (category_mid.length > 0) {
    		sb.append("<INFO_MCAT_LIST>");
    		for (int i=0; i<category_mid.length; i++) {
    			sb.append("<INFO_MCAT CODE=\"" + category_mid[i] + "\"/>");
    		}
    		sb.append("</INFO_MCAT_LIST>");
    	}
    	
    	// Coordinates are concatenated with Java's double formatting, e.g. 33.5 and 126.25 become
    	// LATITUDE="33.5" LONGITUDE="126.25"; they are sent whatever orderby says.
    	sb.append("<ORDERBY TYPE=\"" + orderby + "\""
    			+ " LATITUDE=\"" + lat + "\""
    			+ " LONGITUDE=\"" + lon + "\""
    			+ "/>");

    	sb
    	.append("<COUPON>" + (coupon ? "Y" : "") + "</COUPON>")
    	.append("<SECTOR_WORD><![CDATA[" + cdata(sector) + "]]></SECTOR_WORD>")
    	.append("<Q>"+escapeXml(q)+"</Q>")
    	.append("</DATA>")
    	.append("</GET_CONTENT>");

    	return requestService(serviceURL, sb);
    }
    public InputStream getTravelInfoList(int pageNum, String[] citycode, String[] category, String[] category_mid, Boolean coupon, String orderby, 
    		double lat, double lon, String sector) {

    	// Same body as the overload above but with a caller-chosen page, a null-tolerant
    	// category_mid and no Q element.
    	String serviceURL = "TravelInfo/TravelInfo.asmx/getTravelInfoList";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" PAGE_NUM=\"" + pageNum + "\" PAGE_SIZE=\"" + HANA_TOUR_DATA_MANAGER_DATA_COUNT_PER_PAGE + "\">");

    	sb.append("<CITY_LIST>");
    	for (int i=0; i<citycode.length; i++) {
    		sb.append("<CITY CODE=\"" + citycode[i] + "\"/>");
    	}
    	sb.append("</CITY_LIST>");

    	sb.append("<INFO_LCAT_LIST>");
    	for (int i=0; i<category.length; i++) {
    		sb.append("<INFO_LCAT CODE=\"" + category[i] + "\"/>");
    	}
    	sb.append("</INFO_LCAT_LIST>");
    	
    	if (category_mid != null && category_mid.length > 0) {
    		sb.append("<INFO_MCAT_LIST>");
    		for (int i=0; i<category_mid.length; i++) {
    			sb.append("<INFO_MCAT CODE=\"" + category_mid[i] + "\"/>");
    		}
    		sb.append("</INFO_MCAT_LIST>");
    	}
    	
    	sb.append("<ORDERBY TYPE=\"" + orderby + "\""
    			+ " LATITUDE=\"" + lat + "\""
    			+ " LONGITUDE=\"" + lon + "\""
    			+ "/>");

    	sb
    	.append("<COUPON>" + (coupon ? "Y" : "") + "</COUPON>")
    	.append("<SECTOR_WORD><![CDATA[" + cdata(sector) + "]]></SECTOR_WORD>")
    	.append("</DATA>")
    	.append("</GET_CONTENT>");

    	return requestService(serviceURL, sb);
    }
    public InputStream getTravelInfoList(int pageNum, String category, String category_mid) {
    	// Fixed-shape query: every city in CmsDataSet's list, one large and one middle category,
    	// NAME order, no coupon filter and an empty sector, with 100 rows per page instead of the
    	// configured page size.
    	String serviceURL = "TravelInfo/TravelInfo.asmx/getTravelInfoList";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" PAGE_NUM=\"" + pageNum + "\" PAGE_SIZE=\"100\">");

    	sb
    	.append("<CITY_LIST>");
    	// City codes come from CmsDataSet rather than the caller, so the area covered changes only
    	// with that list.
    	for (int i=0; i<CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL.length; i++) {
    		sb.append("<CITY CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL[i] + "\"/>");
    	}
    	sb.append("</CITY_LIST>");

    	sb
    	.append("<INFO_LCAT_LIST>")
    	.append("<INFO_LCAT CODE=\"" + category + "\"/>")
    	.append("</INFO_LCAT_LIST>");

    	sb
    	.append("<INFO_MCAT_LIST>")
    	.append("<INFO_MCAT CODE=\"" + category_mid + "\"/>")
    	.append("</INFO_MCAT_LIST>");

    	sb
    	.append("<ORDERBY TYPE=\"NAME\"/>")
    	.append("<COUPON></COUPON>")
    	.append("<SECTOR_WORD><![CDATA[]]></SECTOR_WORD>")
    	.append("</DATA>")
    	.append("</GET_CONTENT>");

    	return requestService(serviceURL, sb);
    }

    // ************************************
    // 3. Get lodge list
    // ************************************
    public InputStream getLodgeList(String[] citycode, String[] category, Boolean coupon, String orderby, double lat, double lon, String sector) {

    	// No INFO_LCAT_LIST is sent in this overload, and the sector is entity-escaped as plain
    	// element text rather than put in CDATA.
    	String serviceURL = "LodgeInfo/LodgeInfo.asmx/getLodgeList";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" PAGE_NUM=\"" + HANA_TOUR_DATA_MANAGER_START_PAGE_NUM + "\" PAGE_SIZE=\"" + HANA_TOUR_DATA_MANAGER_DATA_COUNT_PER_PAGE + "\">");

    	sb.append("<CITY_LIST>");
    	for (int i=0; i<citycode.length; i++) {
    		sb.append("<CITY CODE=\"" + citycode[i] + "\"/>");
    	}
    	sb.append("</CITY_LIST>");

    	sb.append("<ORDERBY TYPE=\"" + orderby + "\" LATITUDE=\"" + lat + "\" LONGITUDE=\"" + lon + "\"/>");

    	sb.append("<COUPON>" + (coupon ? "Y" : "") + "</COUPON>");

    	// escapeXml maps &, < and > to entities, so a sector such as A&B arrives as A&amp;B; null
    	// becomes the text null.
    	sb.append("<SECTOR_WORD>" + escapeXml(sector) + "</SECTOR_WORD>" +
    			"</DATA>" +
    			"</GET_CONTENT>");
    	return requestService(serviceURL, sb);
    }
    public InputStream getLodgeList(int pageNum, String[] citycode, String[] category, Boolean coupon, String orderby, double lat, double lon, String sector, String q) {

    	// Paged lodge search; here the category list is optional and a Q search text is added
    	// after the sector.
    	String serviceURL = "LodgeInfo/LodgeInfo.asmx/getLodgeList";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" PAGE_NUM=\"" + pageNum + "\" PAGE_SIZE=\"" + HANA_TOUR_DATA_MANAGER_DATA_COUNT_PER_PAGE + "\">");

    	sb.append("<CITY_LIST>");
    	for (int i=0; i<citycode.length; i++) {
    		sb.append("<CITY CODE=\"" + citycode[i] + "\"/>");
    	}
    	sb.append("</CITY_LIST>");

    	// A null or empty category array leaves the INFO_LCAT_LIST element out entirely instead of
    	// sending it empty.
    	if (category != null && category.length > 0) {
    		sb.append("<INFO_LCAT_LIST>");
    		for (int i=0; i<category.length; i++) {
    			sb.append("<INFO_LCAT CODE=\"" + category[i] + "\"/>");
    		}
    		sb.append("</INFO_LCAT_LIST>");
    	}

    	sb.append("<ORDERBY TYPE=\"" + orderby + "\" LATITUDE=\"" + lat + "\" LONGITUDE=\"" + lon + "\"/>");

    	sb.append("<COUPON>" + (coupon ? "Y" : "") + "</COUPON>");

    	sb.append("<SECTOR_WORD>" + escapeXml(sector) + "</SECTOR_WORD>");
    	sb.append("<Q>" + escapeXml(q) + "</Q>");


    	sb.append("</DATA>" +
    			"</GET_CONTENT>");
    	return requestService(serviceURL, sb);
    }

    // ************************************
    // 4. Get location in Sector
    // ************************************
    public InputStream getLodgeSectorList(String[] citycode, Boolean coupon) {

    	// Lists sectors for the given cities; no page attributes are sent, and coupon follows the
    	// same Y-or-empty rule as the list requests.
    	String serviceURL = "LodgeInfo/LodgeInfo.asmx/getLodgeSectorList";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\">");

    	sb.append("<CITY_LIST>");
    	for (int i=0; i<citycode.length; i++) {
    		sb.append("<CITY CODE=\"" + citycode[i] + "\"/>");
    	}
    	sb.append("</CITY_LIST>");

    	sb.append("<COUPON>" + (coupon ? "Y" : "") + "</COUPON>");

    	sb.append("</DATA>" +
    			"</GET_CONTENT>");

    	return requestService(serviceURL, sb);
    }

    // ************************************
    // 5. Get attraction detail
    // ************************************
    public InputStream getTravelInfoDetail(String detailCode) {

    	// The whole query is the DETAIL_CODE attribute on an otherwise empty DATA element.
    	String serviceURL = "TravelInfo/TravelInfo.asmx/getTravelInfoDetail";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" DETAIL_CODE=\"" + detailCode + "\">");

    	sb.append("</DATA>" +
    			"</GET_CONTENT>");

    	return requestService(serviceURL, sb);
    }

    // ************************************
    // 6. Write post about attraction
    // ************************************
    public InputStream getBoardTravelInfoWrite(String detailCode, String[] evalWrite) {

    	// evalWrite is positional and needs at least 12 entries: 0 to 4 are writer mid, writer
    	// name, subject, content and file name, 5 to 9 the grades, 10 and 11 the view and
    	// difficulty levels; fewer entries throw ArrayIndexOutOfBoundsException.
    	String serviceURL = "Board/Board.asmx/getBoardTravelInfoWrite";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" DETAIL_CODE=\"" + detailCode + "\">");

    	// Free-text entries go through cdata inside CDATA sections; grade and level entries are
    	// written raw, so they must already be plain values such as 4. INPUT_PATH is always M.
    	sb	
    	.append("<WRITER_MID><![CDATA[" + cdata(evalWrite[0]) + "]]></WRITER_MID>" +
    			"<WRITER_NAME><![CDATA[" + cdata(evalWrite[1]) + "]]></WRITER_NAME>" +
    			"<SUBJECT><![CDATA[" + cdata(evalWrite[2]) + "]]></SUBJECT>" +
    			"<CONTENT><![CDATA[" + cdata(evalWrite[3]) + "]]></CONTENT>" +
    			"<FILE_NAME><![CDATA[" + cdata(evalWrite[4]) + "]]></FILE_NAME>" +
    			"<GRADE>"+evalWrite[5]+"</GRADE>" +
    			"<TASTY_GRADE>"+evalWrite[6]+"</TASTY_GRADE>" +
    			"<SERVICE_GRADE>"+evalWrite[7]+"</SERVICE_GRADE>" +
    			"<PRICE_GRADE>" +evalWrite[8]+ "</PRICE_GRADE>" +
    			"<FACILITY_GRADE>"+evalWrite[9]+"</FACILITY_GRADE>" +
    			"<INPUT_PATH>M</INPUT_PATH>" +
    			"<VIEW_LEVEL>"+evalWrite[10]+"</VIEW_LEVEL>" +
    			"<DIFF_LEVEL>"+evalWrite[11]+"</DIFF_LEVEL>" +
    			"</DATA>");
    	
    
    	sb.append("</GET_CONTENT>");                  

    	return requestService(serviceURL, sb);
    }
    
    // ************************************
    // 6 -1. delete post about attraction
    // ************************************
    public InputStream getBoardTravelInfoDel(String detailCode,String board_num) {

    	// Identifies the post only by DETAIL_CODE and BOARD_NUM attributes; the DATA element
    	// carries no writer field, unlike the lodge delete.
    	String serviceURL = "Board/Board.asmx/getBoardTravelInfoDel";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" DETAIL_CODE=\"" + detailCode + "\" BOARD_NUM=\""+ board_num + "\">");

    	sb
    
    	.append("</DATA>" +
    			"</GET_CONTENT>");                  

    	return requestService(serviceURL, sb);
    }
    // ************************************
    // 7. Write post about lodge
    // ************************************
    public InputStream getBoardLodgeWrite(String detailCode, String boardCode, String[] evalWrite) {
    	// evalWrite needs at least 12 entries: 0 to 6 are free text (writer mid, writer name, IP,
    	// mail, subject, content, file name) sent through cdata, and 7 to 11 are the breakfast,
    	// position, room, service and total grades, written raw.
    	String serviceURL = "Board/Board.asmx/getBoardLodgeWrite";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" LODGE_CODE=\"" + detailCode + "\" BOARD_CODE=\"" + boardCode + "\">");

    	sb.append("<WRITER_MID><![CDATA[" + cdata(evalWrite[0]) + "]]></WRITER_MID>" +
    			"<WRITER_NAME><![CDATA[" + cdata(evalWrite[1]) + "]]></WRITER_NAME>" +
    			"<IP><![CDATA[" + cdata(evalWrite[2]) + "]]></IP>" +
    			"<MAIL><![CDATA[" + cdata(evalWrite[3]) + "]]></MAIL>" +
    			"<SUBJECT><![CDATA[" + cdata(evalWrite[4]) + "]]></SUBJECT>" +
    			"<CONTENT><![CDATA[" + cdata(evalWrite[5]) + "]]></CONTENT>" +
    			"<FILE_NAME><![CDATA[" + cdata(evalWrite[6]) + "]]></FILE_NAME>" +
    			"<BREAKFAST_GRADE>" + evalWrite[7] + "</BREAKFAST_GRADE>" +
    			"<POSITION_GRADE>" + evalWrite[8] + "</POSITION_GRADE>" +
    			"<ROOM_GRADE>" + evalWrite[9] + "</ROOM_GRADE>" +
    			"<SERVICE_GRADE>" + evalWrite[10] + "</SERVICE_GRADE>" +
    			"<TOTAL_GRADE>" + evalWrite[11] + "</TOTAL_GRADE>" +
    			"</DATA>");

    	sb.append("</GET_CONTENT>");
    	return requestService(serviceURL, sb);
    }
    // ************************************
    // 7 -1. delete post about lodge
    // ************************************
    public InputStream getBoardLodgeDel(String lodgeCode, String board_num ,String boardCode, String evalWrite) {
    	// Here evalWrite is a single string, sent as WRITER_MID inside CDATA alongside the lodge
    	// code, board code and board number attributes.
    	String serviceURL = "Board/Board.asmx/getBoardLodgeDel";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" LODGE_CODE=\"" + lodgeCode + "\" BOARD_CODE=\"" + boardCode + "\" BOARD_NUM=\"" + board_num + "\">");

    	sb.append("<WRITER_MID><![CDATA[" + cdata(evalWrite) + "]]></WRITER_MID></DATA>");
    	sb.append("</GET_CONTENT>");
    	return requestService(serviceURL, sb);
    }

    // ************************************
    // 12. Get hotel detail
    // ************************************
    public InputStream getLodgeDetail(String lodgeCode) {

    	// Looks a lodge up by LODGE_CODE alone; getMarkerInfoLodge sends the same service a
    	// self-closed DATA element with the same attribute.
    	String serviceURL = "LodgeInfo/LodgeInfo.asmx/getLodgeDetail";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" LODGE_CODE=\"" + lodgeCode + "\">");

    	sb.append("</DATA>" +
    			"</GET_CONTENT>");

    	return requestService(serviceURL, sb);
    }

    // ************************************
    // 8. Get board list about lodge
    // ************************************
    public InputStream getBoardLodgeList(String detailCode, int pageNum, int pageSize) {

    	// Site code, license key and board code are literals here, so this request keeps sending
    	// H0004 even if the board-code field changes; page number and size come straight from the
    	// caller.
    	String serviceURL = "Board/Board.asmx/getBoardLodgeList";
    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + "YOUR_SITE_CODE" + "\" LICENSE_KEY=\"" +"YOUR_LICENSE_KEY"+ "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" LODGE_CODE=\"" + detailCode + "\" BOARD_CODE=\"" + "H0004" + "\" PAGE_NUM=\"" + pageNum + "\" PAGE_SIZE=\"" + pageSize + "\">");
    	sb.append("</DATA>" +
    			"</GET_CONTENT>");

    	return requestService(serviceURL, sb);
    }

    // *************************************************
    // 9. Get board list about attraction (first page)
    // *************************************************
    public InputStream getBoardTravelInfoList(String detailCode, int pageSize) {

    	// First-page variant: PAGE_NUM is fixed at 1, otherwise the same as the overload below.
    	String serviceURL = "Board/Board.asmx/getBoardTravelInfoList";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + "YOUR_SITE_CODE" + "\" LICENSE_KEY=\"" + "YOUR_LICENSE_KEY" + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" DETAIL_CODE=\"" + detailCode + "\" PAGE_NUM=\"" + 1 + "\" PAGE_SIZE=\"" + pageSize + "\">");                   

    	sb.append("</DATA>" +
    			"</GET_CONTENT>");                  

    	return requestService(serviceURL, sb);
    }
    
    // *************************************************
    // 10. Get board list about attraction
    // *************************************************
    public InputStream getBoardTravelInfoList(String detailCode, int pageNum, int pageSize) {

    	// pageNum and pageSize are written as given, so zero or negative values reach the server
    	// unchanged.
    	String serviceURL = "Board/Board.asmx/getBoardTravelInfoList";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + "YOUR_SITE_CODE" + "\" LICENSE_KEY=\"" + "YOUR_LICENSE_KEY" + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" DETAIL_CODE=\"" + detailCode + "\" PAGE_NUM=\"" + pageNum + "\" PAGE_SIZE=\"" + pageSize + "\">");                   

    	sb.append("</DATA>" +
    			"</GET_CONTENT>");                  

    	return requestService(serviceURL, sb);
    }

    // ************************************
    // 13. Get Olle course list
    // ************************************
    public InputStream getOlleCourseList(int pageNum) {

    	// Requests up to 10000 rows per page across all cities in CmsDataSet; the number equals
    	// the max-count field but is written literally, so that field does not govern it.
    	String serviceURL = "TravelInfo/TravelInfo.asmx/getOlleCourseList";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" PAGE_NUM=\"" + pageNum + "\" PAGE_SIZE=\"" + 10000 + "\">");

    	sb.append("<CITY_LIST>");
    	for (int i=0; i<CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL.length; i++) {
    		sb.append("<CITY CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL[i] + "\"/>");
    	}
    	sb.append("</CITY_LIST>");

    	sb.append("</DATA>" +
    			"</GET_CONTENT>");


    	return requestService(serviceURL, sb);
    }

    // ************************************
    // 14. Get Olle course detail
    // ************************************
    public InputStream getOlleCourseDetail(String detailCode) {

    	// Keyed by CONTENT_ID rather than DETAIL_CODE, with literal site code and license key.
    	String serviceURL = "TravelInfo/TravelInfo.asmx/getOlleCourseDetail";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + "YOUR_SITE_CODE" + "\" LICENSE_KEY=\"" + "YOUR_LICENSE_KEY" + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" CONTENT_ID=\"" + detailCode + "\">");

    	sb.append("</DATA>" +
    			"</GET_CONTENT>");

    	return requestService(serviceURL, sb);
    }

    // ************************************
    // 15. Map Sector Information
    // ************************************
    public InputStream getTravelInfoMapSectorList() {
    	// Fully fixed body: four city codes, five large-category codes and fixed LD_ and RU_
    	// latitude and longitude values; only the language code varies. The category codes are
    	// among the prefixes getMainViewTypeFromCode tells apart (CF 0, CC and CG 1, CH and CI 2).
    	String abc =  "<GET_CONTENT><SITE_INFO" +
    	" \tSITE_CODE=\"YOUR_SITE_CODE\"" +
    	" \tLICENSE_KEY=\"YOUR_LICENSE_KEY\"" +
    	"\t/>" +
    	"<DATA" +
    	" \tLANG_CODE=\""+ CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE+ "\">" +
    	"<CITY_LIST>" +
    	"<CITY CODE=\"CJU\"/>" +
    	"<CITY CODE=\"AK7\"/>" +
    	"<CITY CODE=\"AM7\"/>" +
    	"<CITY CODE=\"AM3\"/>" +
    	"</CITY_LIST>" +
    	"<INFO_LCAT_LIST>" +
    	"<INFO_LCAT CODE=\"CG\"/>" +
    	"<INFO_LCAT CODE=\"CF\"/>" +
    	"<INFO_LCAT CODE=\"CH\"/>" +
    	"<INFO_LCAT CODE=\"CI\"/>" +
    	"<INFO_LCAT CODE=\"CC\"/>" +
    	"</INFO_LCAT_LIST>" +
    	"<LD_LATITUDE>" +33.2478759479+ "</LD_LATITUDE>" +
    	"<RU_LATITUDE>" +33.4597066484 + "</RU_LATITUDE>" +
    	"<LD_LONGITUDE>" + 126.1669921875 + "</LD_LONGITUDE>" +
    	"<RU_LONGITUDE>" +126.5869921875+ "</RU_LONGITUDE>" +
    	"</DATA>" +
    	"</GET_CONTENT>";
    	    	
    	   String serviceURL = "TravelInfo/TravelInfo.asmx/getTravelInfoMapSectorList";
    	   StringBuilder sb = new StringBuilder();
    	   sb.append(abc);
    	   
    	   return requestService(serviceURL, sb);
    } 
    
    // ************************************
    // 16. Login
    // ************************************
    public InputStream getLogin(String email, String pw) {

    	// Email and password go into CDATA via cdata, and the body is sent through
    	// requestLoginService, which posts to the login URL instead of the base URL.
    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\">");

    	sb.append("<EMAIL_ID><![CDATA[" + cdata(email) + "]]></EMAIL_ID><PASSWD><![CDATA[" + cdata(pw) + "]]></PASSWD>" +
    			"</DATA>" +
    			"</GET_CONTENT>");

    	// requestLoginService, unlike requestService, writes nothing to the log, so the
    	// credentials are not logged on this path.
    	return requestLoginService(sb);
    }

    // ************************************
    // 17. Real Time
    // ************************************
    public InputStream getRealTimeInfo(int theme, int count, int page) throws IOException {

    	// Query for a different host than the content service; theme 0 drops main_theme, so theme
    	// 0, count 10, page 2 yields the area code, then &count=10&page=2, then the language.
    	URL url = null;
		try {
			url = new URL("http://spots.travel.example/dailyspots-get-xml?area_code="+ CmsDataSet.HANA_TOUR_DATA_MANAGER_AREA_CODE+
					(theme == 0 ? "" : "&main_theme=" + theme) + "&count=" + count + "&page=" + page+"&language="+CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		ToLog.ToLog("sy", url.toString());

    	// The User-Agent header must be set before getInputStream, which connects; the stream is
    	// returned open, and an IOException from connecting propagates to the caller.
    	HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    	conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) " +
    	"AppleWebKit/534.10 (KHTML, like Gecko) Chrome/8.0.552.237 Safari/534.10");
    	return conn.getInputStream();
    }
    // ************************************
    // 18. Real Time Reply Detail
    // ************************************
    public InputStream getRealTimeReply(String memo_id, String twt_id) throws IOException {

    	// Both ids are concatenated into the query as given; the connection and header handling
    	// match getRealTimeInfo.
    	URL url = null;
		try {
			url = new URL("http://spots.travel.example/dailyspots-comment-get-xml?memo_id="+ memo_id+
					"&twt_id=" + twt_id);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		ToLog.ToLog("sy", url.toString());

    	HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    	conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) " +
    	"AppleWebKit/534.10 (KHTML, like Gecko) Chrome/8.0.552.237 Safari/534.10");
    	return conn.getInputStream();
    } 
 // ************************************
 // 18. Real Time Reply Send
 // ************************************
public InputStream sendRealTimeReply(String [] req) throws IOException {

	// Goes to a different host through RequestCMS with six form-field names rather than an XML
	// body; req supplies the values.
	String url = "http://spots.travel.example/dailyspots-web-comment-insert";
	
	ToLog.ToLog("sy", url.toString());
	// This local parm shadows the parm field, so sendData_is receives the array of field names
	// here, not reqStrXML.
	String parm[] = {"memo_id","twt_id","memo_name","memo_email","comment_content","comment_parent"};
	RequestCMS network = new RequestCMS();
	InputStream is = null;

	// Send failures caught here are printed and leave is null, which is what the caller gets back.
	try {
		is = network.sendData_is(req,parm,url);
	} catch (ClientProtocolException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}

	return is;
}
// ************************************
// 19. Real Time Recommend
// ************************************
public InputStream sendRealTimeRecommend(String [] req) throws IOException {

// Same pattern as the reply sender, with only memo_id and twt_id as field names; a caught failure
// returns null.
String url = "http://spots.travel.example/spots-recommend";

ToLog.ToLog("sy", url.toString());
String parm[] = {"memo_id","twt_id"};
RequestCMS network = new RequestCMS();
InputStream is = null;

try {
	is = network.sendData_is(req,parm,url);
} catch (ClientProtocolException e) {
	e.printStackTrace();
} catch (IOException e) {
	e.printStackTrace();
}

return is;
}

    // ************************************
    // 21. Send an email
    // ************************************
    public InputStream MailSend(String mid, String mailFrom, String nameFrom, String recvMail, String replyTo, String subject, String tmpBody) {

    	String serviceURL = "Common/Common.asmx/MailSend";

    	StringBuilder sb = new StringBuilder();

    	// Each null argument becomes an empty string first, so cdata never sees null and no CDATA
    	// section carries the text null.
    	mid = (mid == null ? "" : mid);
    	mailFrom = (mailFrom == null ? "" : mailFrom);
    	nameFrom = (nameFrom == null ? "" : nameFrom);
    	recvMail = (recvMail == null ? "" : recvMail);
    	replyTo = (replyTo == null ? "" : replyTo);
    	subject = (subject == null ? "" : subject);
    	tmpBody = (tmpBody == null ? "" : tmpBody);

    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\">");

    	// APP_TYPE comes from CmsDataSet and is placed in CDATA without passing through cdata;
    	// every caller-supplied field does pass through it.
    	sb.append("<APP_TYPE><![CDATA[" + CmsDataSet.HANA_TOUR_DATA_MANAGER_APP_TYPE + "]]></APP_TYPE>" +
    			"<MID><![CDATA[" + cdata(mid) + "]]></MID>" +
    			"<MAIL_FROM><![CDATA[" + cdata(mailFrom) + "]]></MAIL_FROM>" +
    			"<NAME_FROM><![CDATA[" + cdata(nameFrom) + "]]></NAME_FROM>" +
    			"<RECVMAIL><![CDATA[" + cdata(recvMail) + "]]></RECVMAIL>" +
    			"<REPLY_TO><![CDATA[" + cdata(replyTo) + "]]></REPLY_TO>" +
    			"<SUBJECT><![CDATA[" + cdata(subject) + "]]></SUBJECT>" +
    			"<TMP_BODY><![CDATA[" + cdata(tmpBody) + "]]></TMP_BODY>");

    	sb.append("</DATA>" +
    			"</GET_CONTENT>");

    	return requestService(serviceURL, sb);
    }	    
    
    
    public InputStream getTravelLodgeSearchList(String[] citycode, String[] category, String search) {
    	// Searches across travel info and lodges; both arrays must be non-null, and the search
    	// word goes through cdata inside CDATA.
    	String serviceURL = "TravelInfo/TravelInfo.asmx/getTravelLodgeSearchList";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>" +
    			"<SITE_INFO SITE_CODE=\"" + HANA_TOUR_DATA_MANAGER_SITE_CODE + "\" LICENSE_KEY=\"" + HANA_TOUR_DATA_MANAGER_LICENSE_KEY + "\"/>" +
    			"<DATA LANG_CODE=\"" + CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\">");

    	sb.append("<CITY_LIST>");
    	for (int i=0; i<citycode.length; i++) {
    		sb.append("<CITY CODE=\"" + citycode[i] + "\"/>");
    	}
    	sb.append("</CITY_LIST>");

    	sb.append("<INFO_LCAT_LIST>");
    	for (int i=0; i<category.length; i++) {
    		sb.append("<INFO_LCAT CODE=\"" + category[i] + "\"/>");
    	}
    	sb.append("</INFO_LCAT_LIST>");

    	sb.append("<SEARCH_WORD><![CDATA[" + cdata(search) + "]]></SEARCH_WORD></DATA></GET_CONTENT>");
    	return requestService(serviceURL, sb);
    }	
    
    
    // ************************************
    // Function to Get near Marker
    // ************************************
    public InputStream getNearSearch(String [] categry ,String [] value){
    	// Reuses the map-sector service with a caller-chosen area: value must hold at least four
    	// strings in the order LD_LATITUDE, RU_LATITUDE, LD_LONGITUDE, RU_LONGITUDE, written raw.
    	String serviceURL = "TravelInfo/TravelInfo.asmx/getTravelInfoMapSectorList";
   	
    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>")
    	.append( "<SITE_INFO SITE_CODE=\"")
    	.append(HANA_TOUR_DATA_MANAGER_SITE_CODE)
    	.append( "\" LICENSE_KEY=\"")
    	.append(HANA_TOUR_DATA_MANAGER_LICENSE_KEY)
    	.append( "\"/>"+"<DATA LANG_CODE=\""+ CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE+ "\">")
		.append( "<CITY_LIST>");
    	// All city codes from CmsDataSet are always sent; only the categories and coordinates come
    	// from the caller.
    	for(String cityCode:CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL){
    		String aa="<CITY CODE=\"";
    		aa+=cityCode;
    		aa+="\"/>";
    		sb.append(aa);
    	}
    		sb.append("</CITY_LIST>")
		.append( "<INFO_LCAT_LIST>");
    	for(String categoryCode:categry){
    		String aa="<INFO_LCAT CODE=\"";
    		aa+=categoryCode;
    		aa+="\"/>";
    		sb.append(aa);
    	}    		

    	sb.append( "</INFO_LCAT_LIST>")
		.append( "<LD_LATITUDE>"+ value[0] +"</LD_LATITUDE>")
		.append( "<RU_LATITUDE>"+ value[1] +"</RU_LATITUDE>")
		.append( "<LD_LONGITUDE>"+ value[2] +"</LD_LONGITUDE>")
		.append( "<RU_LONGITUDE>"+ value[3] +"</RU_LONGITUDE>")
    	.append("</DATA>")
    	.append("</GET_CONTENT>");
    	return requestService(serviceURL, sb);   	
    }
    // ************************************
    // Function to Get near Marker info
    // ************************************
    public InputStream getMarkerInfo(String code ){
    	// Same service as getTravelInfoDetail, but DATA is self-closed with DETAIL_CODE as its
    	// only content; code is written verbatim into the attribute.
    	String serviceURL = "TravelInfo/TravelInfo.asmx/getTravelInfoDetail";
    	
    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>")
    	.append( "<SITE_INFO SITE_CODE=\"")
    	.append(HANA_TOUR_DATA_MANAGER_SITE_CODE)
    	.append( "\" LICENSE_KEY=\"")
    	.append(HANA_TOUR_DATA_MANAGER_LICENSE_KEY)
    	.append( "\"/>"+"<DATA LANG_CODE=\""+ CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE+ "\" DETAIL_CODE=\"")
    	.append(code)
    	.append( "\"/>")
    	.append( "</GET_CONTENT>");
    	return requestService(serviceURL, sb);   	
    }
    // ************************************
    // Function to Get near Marker info (호텔 정보)
    // ************************************
    public InputStream getMarkerInfoLodge(String code ){
    	// Lodge counterpart of getMarkerInfo, using LODGE_CODE on a self-closed DATA element.
    	String serviceURL = "LodgeInfo/LodgeInfo.asmx/getLodgeDetail";

    	StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>")
    	.append( "<SITE_INFO SITE_CODE=\"")
    	.append(HANA_TOUR_DATA_MANAGER_SITE_CODE)
    	.append( "\" LICENSE_KEY=\"")
    	.append(HANA_TOUR_DATA_MANAGER_LICENSE_KEY)
    	.append( "\"/>"+"<DATA LANG_CODE=\""+ CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE+ "\" LODGE_CODE=\"")
    	.append(code)
    	.append( "\"/>")
    	.append( "</GET_CONTENT>");
    	return requestService(serviceURL, sb);   	
    }
    // ************************************
    // Function to Get List Info
    // ************************************
	public InputStream getTravelInfoAllDetail(String [] lcat , String sector,String timeCheck ){
	    // The sector is passed through cdata before being placed in CDATA; timeCheck is written
	    // raw into TIME_CHECK.
	    sector = cdata(sector);
	    String serviceURL ="TravelInfo/TravelInfo.asmx/getTravelInfoAllDetail";
	    StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>")
    			.append("<SITE_INFO SITE_CODE=\"")
    			.append(HANA_TOUR_DATA_MANAGER_SITE_CODE).append("\" LICENSE_KEY=\"")
    			.append(HANA_TOUR_DATA_MANAGER_LICENSE_KEY).append("\"/>")
    			.append("<DATA LANG_CODE=\""+ CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE+ "\" >")
    			.append("<CITY_LIST>");
    	for(String cityCode:CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL){
    		String aa="<CITY CODE=\"";
    		aa+=cityCode;
    		aa+="\"/>";
    		sb.append(aa);
    	}
    	sb.append("</CITY_LIST>").append("<INFO_LCAT_LIST>");
    	// Category elements here carry a space before the slash, which XML parsers read the same
    	// as the other builders' form.
    	for (int i = 0; i < lcat.length; i++) {
    			sb.append("<INFO_LCAT CODE=\""+ lcat[i] +"\" />");
    	}
    			sb.append("</INFO_LCAT_LIST>")
				.append("<SECTOR_WORD><![CDATA[" + sector + "]]></SECTOR_WORD>")
				.append("<TIME_CHECK>" + timeCheck + "</TIME_CHECK>")
				.append("</DATA></GET_CONTENT>");
    	return requestService(serviceURL, sb);   	
 }
	// ************************************
    // Function to Get List Info with Lodge
    // ************************************
	public InputStream getLodgeAllDetail(String [] lcat , String sector,String timeCheck ){
	    // Same body as getTravelInfoAllDetail, sent to the lodge service instead.
	    sector = cdata(sector);
	    String serviceURL ="LodgeInfo/LodgeInfo.asmx/getLodgeAllDetail";
	    StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>")
    			.append("<SITE_INFO SITE_CODE=\"")
    			.append(HANA_TOUR_DATA_MANAGER_SITE_CODE).append("\" LICENSE_KEY=\"")
    			.append(HANA_TOUR_DATA_MANAGER_LICENSE_KEY).append("\"/>")
    			.append("<DATA LANG_CODE=\""+ CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE+ "\" >")
    			.append("<CITY_LIST>");
    	for(String cityCode:CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL){
    		String aa="<CITY CODE=\"";
    		aa+=cityCode;
    		aa+="\"/>";
    		sb.append(aa);
    	}
    	sb.append("</CITY_LIST>").append("<INFO_LCAT_LIST>");
    	for (int i = 0; i < lcat.length; i++) {
    			sb.append("<INFO_LCAT CODE=\""+ lcat[i] +"\" />");
    	}
    			sb.append("</INFO_LCAT_LIST>")
				.append("<SECTOR_WORD><![CDATA[" + sector + "]]></SECTOR_WORD>")
				.append("<TIME_CHECK>" + timeCheck + "</TIME_CHECK>")
				.append("</DATA></GET_CONTENT>");
    	return requestService(serviceURL, sb);   	
 }
	
	// ************************************
	// List for Notice
	// ************************************	
	public InputStream getNoticeList(int pageNum, int pageSize){
	    // SITE_INFO gains an APP_TYPE attribute from CmsDataSet, and DATA is self-closed with only
	    // paging attributes.
	    String serviceURL ="Board/Board.asmx/getNoticeList";
	    StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>")
    			.append("<SITE_INFO SITE_CODE=\"")
    			.append(HANA_TOUR_DATA_MANAGER_SITE_CODE)
    			.append("\" LICENSE_KEY=\"")
    			.append(HANA_TOUR_DATA_MANAGER_LICENSE_KEY).append("\" APP_TYPE=\"")
    			.append(CmsDataSet.HANA_TOUR_DATA_MANAGER_APP_TYPE).append("\"/>")
    			.append("<DATA LANG_CODE=\""+ CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" PAGE_NUM=\"")
    			.append(pageNum)
				.append("\" PAGE_SIZE=\"")
				.append(pageSize)
				.append("\"/>")
				.append("</GET_CONTENT>");
    	return requestService(serviceURL, sb); 
	}
	// ************************************
	// Notice Detail
	// ************************************
	public InputStream getNoticeDetail(String seqID)
	{
	    // Fetches one notice by SEQ_ID with the same SITE_INFO shape as getNoticeList.
	    String serviceURL ="Board/Board.asmx/getNoticeDetail";
	    StringBuilder sb = new StringBuilder();
    	sb.append("<GET_CONTENT>")
    			.append("<SITE_INFO SITE_CODE=\"")
    			.append(HANA_TOUR_DATA_MANAGER_SITE_CODE).append("\" LICENSE_KEY=\"")
    			.append(HANA_TOUR_DATA_MANAGER_LICENSE_KEY).append("\" APP_TYPE=\"")
    			.append(CmsDataSet.HANA_TOUR_DATA_MANAGER_APP_TYPE).append("\"/>")
    			.append("<DATA LANG_CODE=\""+ CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE + "\" SEQ_ID=\"")
    			.append(seqID)
    			.append("\"/>")
    			.append("</GET_CONTENT>");
	    return requestService(serviceURL, sb); 
	}
	public InputStream getTravelGuideList(String[] cityCode, String categoryCode, String[] midCategoryCode, boolean multiCat, 
			int pageNum, int pageSize){
		// Guide list built from caller codes; cityCode must be non-null, and an empty array omits
		// CITY_LIST entirely rather than sending it empty.
		String serviceURL = "Travelinfo/Travelinfo.asmx/getTravelInfoList";
		
		StringBuilder sb = new StringBuilder();
		sb.append("<GET_CONTENT>")
		.append("<SITE_INFO SITE_CODE=\""+HANA_TOUR_DATA_MANAGER_SITE_CODE+"\" LICENSE_KEY=\""+HANA_TOUR_DATA_MANAGER_LICENSE_KEY+"\" />")
		.append("<DATA LANG_CODE=\""+ CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE+"\" PAGE_NUM=\""+String.valueOf(pageNum)+"\" PAGE_SIZE=\""+String.valueOf(pageSize)+"\" >");
		
		// City list를 설정
		if(cityCode.length > 0){
			sb.append("<CITY_LIST> ");
				for(String code : cityCode ){
					sb.append("<CITY CODE=\""+code+"\" /> ");
				}
				
			sb.append("</CITY_LIST>");
		}
		
		// 대분류 카테고리를 설정한다.
		sb.append("<INFO_LCAT_LIST> ");
		// Only one large category is sent, as a single INFO_LCAT.
		sb.append("<INFO_LCAT  CODE=\""+categoryCode+"\" />");
		sb.append("</INFO_LCAT_LIST> ");
		
		// 중분류 카테고리를 추가한다.
		if(midCategoryCode.length > 0){
			// Middle categories go in INFO_ADD_MCAT_LIST, not the INFO_MCAT_LIST used by
			// getTravelInfoList; midCategoryCode must be non-null, and an empty array leaves the
			// element out.
			sb.append("<INFO_ADD_MCAT_LIST> ");
				int length = midCategoryCode.length;
			for(int i=0; i< length;i++)
			{
				String code = midCategoryCode[i];
				sb.append("<INFO_MCAT  CODE=\""+code+"\" />");	
			}	
			sb.append("</INFO_ADD_MCAT_LIST>");
		}
		
		// multiCat 여부를 설정한다.
		if(multiCat){
			// MULTI_CAT is always sent, as Y or N.
			sb.append("<MULTI_CAT>Y</MULTI_CAT>");
		}else{
			sb.append("<MULTI_CAT>N</MULTI_CAT>");
		}
		
		sb.append("</DATA> </GET_CONTENT>");
		// The logged copy has every occurrence of the license key replaced by ****; the
		// StringBuilder itself is unchanged and still carries the key to requestService.
		Log.i("cebu",sb.toString().replace(HANA_TOUR_DATA_MANAGER_LICENSE_KEY, "****"));
		return requestService(serviceURL, sb);
	}
	
	public InputStream getGuideDetailData(String detailCode){
		// Same service as getTravelInfoDetail, but SITE_INFO also carries APP_TYPE from
		// CmsDataSet.
		String serviceURL = "TravelInfo/TravelInfo.asmx/getTravelInfoDetail";
		StringBuilder sb = new StringBuilder();
		sb.append("<GET_CONTENT> ")
			.append("<SITE_INFO ")
			.append("SITE_CODE=\"")
			.append(HANA_TOUR_DATA_MANAGER_SITE_CODE).append("\" ")
			.append("LICENSE_KEY=\"")
			.append(HANA_TOUR_DATA_MANAGER_LICENSE_KEY).append("\" ")
			.append("APP_TYPE=\"")
			.append(CmsDataSet.HANA_TOUR_DATA_MANAGER_APP_TYPE).append("\" ")
			.append("/> ")
			.append("<DATA ")
			.append("LANG_CODE=\"")
			.append(CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE).append("\" ")
			.append("DETAIL_CODE=\"")
			.append(detailCode).append("\" ")
			.append("> </DATA> </GET_CONTENT>");
	    return requestService(serviceURL, sb); 
	}
	public InputStream getGuideAllDetail(String[] Mcat, boolean multiCat)
	{
		// Covers all cities, with the large category taken from CmsDataSet's guide category value
		// and the middle categories from the caller.
		String serviceURL = "TravelInfo/TravelInfo.asmx/getTravelInfoAllDetail";
		StringBuilder sb = new StringBuilder();
		sb.append("<GET_CONTENT> ")
			.append("<SITE_INFO ")
			.append("SITE_CODE=\"")
			.append(HANA_TOUR_DATA_MANAGER_SITE_CODE).append("\" ")
			.append("LICENSE_KEY=\"")
			.append(HANA_TOUR_DATA_MANAGER_LICENSE_KEY).append("\" ")
			.append("/> ")
			.append("<DATA ")
			.append("LANG_CODE=\"")
			.append(CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE).append("\" >")
			.append("<CITY_LIST>");
    	for(String cityCode:CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL){
    		String aa="<CITY CODE=\"";
    		aa+=cityCode;
    		aa+="\"/>";
    		sb.append(aa);
    	}
    	sb.append("</CITY_LIST>")
    	.append("<INFO_LCAT_LIST>")
    	.append("<INFO_LCAT CODE=\"")
    	.append(CmsDataSet.HANA_TOUR_DATA_MANAGER_GUIDE_CATEGORY_LIST)
    	.append("\" />")
    	.append("</INFO_LCAT_LIST>")
    	.append("<INFO_ADD_MCAT_LIST>");
    	// Mcat must be non-null; unlike getTravelGuideList, an empty array still sends an empty
    	// INFO_ADD_MCAT_LIST element.
    	for(String mcat : Mcat)
    	{
    		sb.append("<INFO_MCAT CODE=\"")
    		.append(mcat)
    		.append("\" />");
    	}
    	sb.append("</INFO_ADD_MCAT_LIST>")
    	.append("<MULTI_CAT>")
    	.append(multiCat? "Y":"N")
    	.append("</MULTI_CAT>")
    	.append("</DATA> </GET_CONTENT>");
    	Log.i("cebu", " Data Request XML  \n"+sb.toString().replace(HANA_TOUR_DATA_MANAGER_LICENSE_KEY, "****"));
		return requestService(serviceURL, sb);	
	}
	
	public InputStream getEventNoticeList()
	{
		// Popup-notice request asking for ROWCNT 3, sent through requestService2 with the base
		// URL, which resolves to the same address requestService would build.
		String serviceURL = "Board/Board.asmx/getPopupNotice";
		
		StringBuilder sb = new StringBuilder();
		sb.append("<GET_CONTENT> \n")
			.append("<SITE_INFO \n")
			.append("SITE_CODE=\"" )
			.append(HANA_TOUR_DATA_MANAGER_SITE_CODE ).append("\" \n")
			.append("LICENSE_KEY=\"" )
			.append(HANA_TOUR_DATA_MANAGER_LICENSE_KEY ).append("\" \n")
			.append("APP_TYPE=\"" )
			.append(CmsDataSet.HANA_TOUR_DATA_MANAGER_APP_TYPE ).append("\" \n")
			.append("/> \n")
			.append("<DATA \n")
			.append("LANG_CODE=\"" )
			.append(CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE ).append("\" \n")
			.append("ROWCNT=\"" )
			.append( String.valueOf(3) ).append("\" \n")
			.append("/> \n")
			.append("</GET_CONTENT>" );
		return requestService2(HANA_TOUR_DATA_MANAGER_BASE_URL, serviceURL, sb);
	}
	
	public JSONObject getSpecialGoodsJSONObject()
	{
		// INPUT DATA (JSON)
		JSONObject jsonObj = new JSONObject();
		// Only builds the request object; nothing here sends it. Keys are non-null literals and
		// values are strings, so put does not reach the cases where org.json throws JSONException.
		try {
			jsonObj.put("SITE_CODE", HANA_TOUR_DATA_MANAGER_SITE_CODE);		// 사이트코드
			jsonObj.put("LICENSE_KEY", HANA_TOUR_DATA_MANAGER_LICENSE_KEY);	// 라이선스 키
			jsonObj.put("BOOKING_CLASS_CODE", "SCO");							// 상품유형
			jsonObj.put("SAL_SITE_CODE", "YOUR_SALES_SITE_CODE");				// 판매처 사이트 코드
			// AREA_CODE is sent as an empty string.
			jsonObj.put("AREA_CODE", "");										// 지역코드	

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	
	
		return jsonObj;
	}
	
	public InputStream requestService2(String baseURL, String serviceURL, StringBuilder requestXML) {
		// Same as requestService except the root is supplied by the caller, so a root R and a path
		// P give R/P? as the target.
		String requestURL = baseURL + "/" + serviceURL + "?";
		String reqeustPost = HANA_TOUR_DATA_MANAGER_XML_HEADER + requestXML;
		ToLog.ToLog("sy", requestURL + "reqStrXML=" + reqeustPost.replace(HANA_TOUR_DATA_MANAGER_LICENSE_KEY, "****"));

		RequestCMS network = new RequestCMS();
		InputStream is = null;
		
		try {
			is = network.sendData_is(reqeustPost,parm, requestURL);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return is;
	}
	
    // ************************************************
    // Common Request Service
    // - serviceURL : Entered from each function
    //  - requestXML : Entered from each function
    // ************************************************
    public InputStream requestService(String serviceURL, StringBuilder requestXML2) {

    	// Target is the base URL, a slash, the service path and a trailing question mark; the body
    	// is the XML header followed by the built XML.
    	String requestURL = HANA_TOUR_DATA_MANAGER_BASE_URL + "/" + serviceURL + "?";
    	String reqeustPost =HANA_TOUR_DATA_MANAGER_XML_HEADER+requestXML2;
    	// The log line masks the license key with **** but shows everything else, including codes
    	// and free text.
    	ToLog.ToLog("sy", requestURL + "reqStrXML=" + reqeustPost.replace(HANA_TOUR_DATA_MANAGER_LICENSE_KEY, "****"));

    	// A new RequestCMS is made per call. ClientProtocolException and IOException are printed
    	// and swallowed, so a null return is the only failure signal and callers must check for it
    	// before parsing.
    	RequestCMS network = new RequestCMS();
		InputStream is = null;
		
		try {
			is = network.sendData_is(reqeustPost,parm, requestURL);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}   
		
		return is;
    }

    // ************************************************
    // Common Login Request Service
    // - requestXML : Entered from each function
    // ************************************************
    public InputStream requestLoginService(StringBuilder requestXML2) {

    	// Posts to the login URL rather than the base URL, and skips logging so the email and
    	// password never reach the log from here.
    	String requestURL = HANA_TOUR_DATA_MANAGER_LOGIN_URL + "?";
    	String reqeustPost = HANA_TOUR_DATA_MANAGER_XML_HEADER + requestXML2;
    	RequestCMS network = new RequestCMS();
		InputStream is = null;
		
		try {
			is = network.sendData_is(reqeustPost,parm, requestURL);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return is;
    }

    public InputStream requestUrlService(String url) {

    	// Plain HTTP GET of an absolute URL with a fresh DefaultHttpClient; a URL parsing, URI
    	// conversion or I/O failure is printed and yields null.
    	InputStream is = null;
    	
    	try {
	    	URL imageURL = new URL(url);
	    	// Going through URL first rejects malformed text, and toURI then throws
	    	// URISyntaxException for characters a URI disallows, such as an unencoded space.
	    	HttpGet httpRequest = new HttpGet(imageURL.toURI());
	    	HttpClient httpclient = new DefaultHttpClient();
	    	HttpResponse response = httpclient.execute(httpRequest);
	    	HttpEntity entity = response.getEntity();
	    	// BufferedHttpEntity reads a non-repeatable or unknown-length body into memory, so the
	    	// returned stream does not depend on the connection staying open.
	    	BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
	    	is = bufHttpEntity.getContent();
    	} catch (URISyntaxException e) {
			e.printStackTrace();
    	} catch (MalformedURLException e) {
			e.printStackTrace();
    	} catch (IOException e) {
			e.printStackTrace();
    	} 

    	return is;
    }

    // Escapes text placed into an XML element outside a CDATA section; null stays null
    private static String escapeXml(String text) {
    	if (text == null) {
    		return null;
    	}
    	// & is replaced first so the & in &lt; and &gt; is not escaped again: a<b&c becomes
    	// a&lt;b&amp;c. Quotes are left alone, so this suits element text, not attribute values.
    	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // Splits any "]]>" so the text stays inside its CDATA section; null stays null
    private static String cdata(String text) {
    	if (text == null) {
    		return null;
    	}
    	// The replacement closes the section after ]] and reopens it before >, so x]]>y inside a
    	// surrounding CDATA section is parsed back as x]]>y.
    	return text.replace("]]>", "]]]]><![CDATA[>");
    }
}
