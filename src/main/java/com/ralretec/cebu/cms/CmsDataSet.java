/*
 * Holds app-wide static tables and settings: grouped category codes, city code lists, two-letter
 * code prefixes for views and search, guide category codes, and location, URL and app strings.
 * Every field except one area code is public and non-final, so other code can reassign them at run
 * time. Many strings start empty, and the four sector arrays start null.
 */
package com.ralretec.cebu.cms;

public class CmsDataSet {
	public static float RANGE_LAT = 0;
	public static float RANGE_LON = 0;
	/**
	 * Each *_CATE_ALL table has seven rows indexed the same way, with row 0 empty. A row lists the
	 * codes grouped under one selection; row 6 here, for example, holds four codes.
	 */
	public static String [][] FOOD_CATE_ALL = {
			{},
			{"CF02","CF04"},
			{"CF05"},
			{"CF06"},
			{"CF07"},
			{"CF03"},
			{"CF08","CF09","CF10","CF11"}};
	
	public static String [][] SEE_CATE_ALL = {
		{},
		{"CC01","CC06","CC08","CC10","CC12","CC21","CC36","CC38","CC39","CC43","CC45","CC46","CC47"},
		{"CC09","CC13","CC14","CC15","CC22","CC23","CC25","CC26","CC27","CC28","CC29","CC30","CC32","CC33","CC35","CC40"},
		{"CC03","CC31"},
		{"CC04","CC05","CC19","CC24","CC37","CC41","CC42","CC44"},
		{"CC02","CC07","CC20","CC34","CC16","CC17","CC11","CC18"},
		{"CC99","CG02","CG03","CG04","CG05","CG06","CG07","CG08","CG09","CG99"}};
	
	public static String [][] ENJ_CATE_ALL = {
		 	{},
			{"CH01","CH04","CH05"},
			{"CH02","CH07","CH06","CI02","CH99","CH03"},
			{},
			{},
			{},
			{}};
			 
	/**
	 * As in ENJ_CATE_ALL, only rows 1 and 2 hold codes.
	 */
	public static String [][] HOT_CATE_ALL = {
		{},
		{"L001"},
		{"L002","L003","L004","L005","L006","L007","L008","L009","L010","L011","L012","L013","L014","L015"},
		{},
		{},
		{},
		{}};
	
	public static String [] DEFAULT_ALL = {};
	
	public static final String HANA_TOUR_DATA_MANAGER_AREA_CODE_CEBU = "6332";
	
	/**
	 * These four arrays have no initializer, so they are null until other code assigns them.
	 */
	public static String [] HANA_TOUR_DATA_MANAGER_SectorAreaWide;
	public static String [] HANA_TOUR_DATA_MANAGER_SectorAreaWideCoupon;
	
	public static String [] HANA_TOUR_DATA_MANAGER_Sector;
	public static String [] HANA_TOUR_DATA_MANAGER_Sector_CMSName;



	public static String [] HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL = {"CJU","AM4","AM3","AK7"};
	public static String [] HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL_CEBU = {"CEB","BB6"};
	public static String [] HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL_PHUKET = {"HKT","PHZ","KBV","CU8","BH7"};
	public static String [] HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL_BEIJING = {"BJS"};
	public static String [] HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL_GUAM = {"GUM","SPN"};
	public static String [] HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL_HAWAII = {"HNL","ITO","KOA","OGG"};
	public static String [] HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL_TOKYO = {"TYO","YOK","HKO"};
	
	/**
	 * Each view type lists the two-letter prefixes its codes start with. For example, every code
	 * in FOOD_CATE_ALL starts with CF, and every code in SEE_CATE_ALL starts with CC or CG, the
	 * two Sight prefixes.
	 */
	public static String [] HANA_TOUR_DATA_MANAGER_MainViewType_Food = {"CF"};
	public static String [] HANA_TOUR_DATA_MANAGER_MainViewType_Sight = {"CC","CG"};
	public static String [] HANA_TOUR_DATA_MANAGER_MainViewType_Ent = {"CI","CH"};
	public static String [] HANA_TOUR_DATA_MANAGER_MainViewType_Hotel = {"H"};
	
	/**
	 * Both arrays hold the same five prefixes, in different orders.
	 */
	public static String [] HANA_TOUR_DATA_MANAGER_MainViewType = {"CF","CI","CG","CH","CC"};
	public static String [] HANA_TOUR_DATA_MANAGER_MainViewType_ALL = {"CF","CI","CH","CC","CG"};

	/**
	 * The three rows repeat the Food, Sight and Ent arrays above, in that order.
	 */
	public static String [][] MainViewType_ALL = {
		{"CF"},{"CC","CG"},{"CI","CH"}
	};
	
	public static String [] HANA_TOUR_DATA_MANAGER_Orderby = {"NAME","DISTANCE"};


	public static String HANA_TOUR_DATA_MANAGER_APP_TYPE = "APP0002";

	
	public static String HANA_TOUR_DATA_MANAGER_MID = "YOUR_MID_HERE";
	
	
	public static String HANA_TOUR_DATA_MANAGER_LANG_CODE = "KOR";
	public static String HANA_TOUR_DATA_MANAGER_LANG = "";
	
	public static String HANA_TOUR_DATA_MANAGER_EXPERT_URL = "";
	
	public static String HANA_TOUR_DATA_MANAGER_AREA_CODE = "8264";

	public static String HANA_TOUR_DATA_HASH_TAG = "";
	public static String HANA_TOUR_DATA_MANAGER_LOCATION = "";
	
	public static String AREA_NO_SERVICE = "";
	
	public static double LOC_LAT = 0;
	public static double LOC_LON = 0;
	
	public static String HANA_TOUR_DATA_MANAGER_GUIDE_CATEGORY_LIST = "ZZ";
	
	public static String [] HANA_TOUR_DATA_MANAGER_GUIDE_PREVIEWCITY = {"CA01"};
	public static String [] HANA_TOUR_DATA_MANAGER_GUIDE_AIRPORT = {"CD02"};
	public static String [] HANA_TOUR_DATA_MANAGER_GUIDE_TRASIT = {"CD07","CD08","CD13","CD99"};
	public static String [] HANA_TOUR_DATA_MANAGER_GUIDE_CONVERSATION = {"CP01"};
	public static String [] HANA_TOUR_DATA_MANAGER_GUIDE_TOURINFO = {"CK01"};
	
	/**
	 * Joins the five guide arrays above in order. GUIDE_MCAT_SELECTER keeps them as one row each,
	 * in the same order.
	 */
	public static String [] HANA_TOUR_DATA_MANAGER_GUIDE_ALL = {
		"CA01",
		"CD02","CD07","CD08","CD13","CD99","CP01",
		"CK01",
		};
	public static String [] GUIDE_CATEGORY_NAME = {};
	
	public static String [][] GUIDE_MCAT_SELECTER = {
		{"CA01"},
		{"CD02"},
		{"CD07","CD08","CD13","CD99"},
		{"CP01"},
		{"CK01"}};

	public static String TWIT_CONSUMER_KEY = "";
	public static String TWIT_CONSUMER_SECRET_KEY = "";
	public static String FB_APP_ID = "";
	
	/**
	 * The Search_WithoutGuide prefixes plus CA, CP, CK and CD, which are the prefixes the guide
	 * codes start with.
	 */
	public static String [] HANA_TOUR_DATA_MANAGER_Search_ALL = {
		  "CF","CI","CH","CC","CG"
		, "CA", "CP", "CK","CD"
	};
	public static String [] HANA_TOUR_DATA_MANAGER_Search_WithoutGuide = {
		  "CF","CI","CH","CC","CG"
	};
	
	public static String HANA_TOUR_DATA_MANAGER_LINK_URL = "";
	public static String HANA_TOUR_DATA_MANAGER_APP_NAME = "";
	public static String HANA_TOUR_DATA_MANAGER_APP_NAME_ENG = "";
	
	public static int PACKAGE_NUMBER = 0;
	
	public static String APP_DOWNLOAD_URL = "";
	
	public static String YOUTUBE_SEARCH_KEYWORD = "";
	
	public static boolean TOURGUIDE_ISOPEN = true;
	public static boolean SHARE_ISOPEN = true;	
	
	/**
	 * The string ends with a query parameter that has no value, so a code appended to it fills
	 * that parameter.
	 */
	public static String LOCAL_TOUR_URL = "http://m.travel-agency.example/?menuDisplayYN=N&localTourAgentCode=";
	public static String SAILZONE_AREA_CODE = "";
}
