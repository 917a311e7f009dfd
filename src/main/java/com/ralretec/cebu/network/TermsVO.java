package com.ralretec.cebu.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Value object passed between Android components inside a Parcel. All twenty fields are strings,
 * and any of them may be null.
 */
public class TermsVO implements Parcelable{
	/**
	 * Grades and counts are stored as strings, so no numeric range is enforced here.
	 */
	private String NUM; //번호
	private String GRADEAVG; //평점
	private String SUBJECT; //제목
	private String CONTENT; //내용
	private String TASTY_GRADE; //맛
	private String SERVICE_GRADE; //서비스
	private String PRICE_GRADE; //가격
	private String FACILITY_GRADE; //시설
	private String WRITER_MID; //작성자
	private String WRITER_NAME; //작성자 닉네임
	private String WRITE_DAY; // 작성날짜
	private String SECTOR_NAME;
	private String CONTENT_CNT; //댓글 수
	
	/**
	 * In the parcel these fields come after the review fields, from ID (14th) to RESULT_DATA_TOTAL
	 * (20th).
	 */
	private String ID;
	private String CODE;
	private String TYPE;
	private String NAME;
	private String ADDRESS; //주소
	private String URL;
	private String RESULT_DATA_TOTAL;
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them. Parcel strings carry no
	 * names, so a field added or moved on only one side shifts every field after it into the wrong
	 * member.
	 */
	public static final Creator<TermsVO> CREATOR = new Creator<TermsVO>() {

		@Override
		public TermsVO createFromParcel(Parcel source) {
			// Uses the implicit no-argument constructor, so the object starts with all fields null
			// before the reads.
			TermsVO vo = new TermsVO();
			vo.NUM = source.readString();
			vo.GRADEAVG = source.readString();
			vo.SUBJECT = source.readString();
			vo.CONTENT = source.readString();
			vo.TASTY_GRADE = source.readString();
			vo.SERVICE_GRADE = source.readString();
			vo.PRICE_GRADE = source.readString();
			vo.FACILITY_GRADE = source.readString();
			vo.WRITER_MID = source.readString();
			vo.WRITER_NAME = source.readString();
			vo.WRITE_DAY = source.readString();
			vo.SECTOR_NAME = source.readString();
			vo.CONTENT_CNT = source.readString();
			vo.ID = source.readString();
			vo.CODE = source.readString();
			vo.TYPE = source.readString();
			vo.NAME = source.readString();
			vo.ADDRESS = source.readString();
			vo.URL = source.readString();
			vo.RESULT_DATA_TOTAL = source.readString();
			
			return vo;
		}

		@Override
		public TermsVO[] newArray(int size) {
			return new TermsVO[size];
		}
	};
	/**
	 * @return NUM
	 */
	public String getNUM() {
		return NUM;
	}
	/**
	 * @param nUM to set NUM
	 */
	public void setNUM(String nUM) {
		NUM = nUM;
	}
	
	/**
	 * @return GRADEAVG
	 */
	public String getGRADEAVG() {
		return GRADEAVG;
	}
	/**
	 * @param gRADEAVG to set GRADEAVG
	 */
	public void setGRADEAVG(String gRADEAVG) {
		GRADEAVG = gRADEAVG;
	}
	
	/**
	 * @return SUBJECT
	 */
	public String getSUBJECT() {
		return SUBJECT;
	}
	/**
	 * @param sUBJECT to set SUBJECT
	 */
	public void setSUBJECT(String sUBJECT) {
		SUBJECT = sUBJECT;
	}
	
	/**
	 * @return CONTENT
	 */
	public String getCONTENT() {
		return CONTENT;
	}
	/**
	 * @param cONTENT to set CONTENT
	 */
	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}
	
	/**
	 * @return TASTY_GRADE
	 */
	public String getTASTY_GRADE() {
		return TASTY_GRADE;
	}
	/**
	 * @param tASTYGRADE to set TASTY_GRADE
	 */
	public void setTASTY_GRADE(String tASTYGRADE) {
		TASTY_GRADE = tASTYGRADE;
	}
	
	/**
	 * @return SERVICE_GRADE
	 */
	public String getSERVICE_GRADE() {
		return SERVICE_GRADE;
	}
	/**
	 * @param sERVICEGRADE to set SERVICE_GRADE
	 */
	public void setSERVICE_GRADE(String sERVICEGRADE) {
		SERVICE_GRADE = sERVICEGRADE;
	}
	
	/**
	 * @return PRICE_GRADE
	 */
	public String getPRICE_GRADE() {
		return PRICE_GRADE;
	}
	/**
	 * @param pRICEGRADE to set PRICE_GRADE
	 */
	public void setPRICE_GRADE(String pRICEGRADE) {
		PRICE_GRADE = pRICEGRADE;
	}
	
	/**
	 * @return FACILITY_GRADE
	 */
	public String getFACILITY_GRADE() {
		return FACILITY_GRADE;
	}
	/**
	 * @param fACILITYGRADE to set FACILITY_GRADE
	 */
	public void setFACILITY_GRADE(String fACILITYGRADE) {
		FACILITY_GRADE = fACILITYGRADE;
	}
	
	/**
	 * @return WRITER_MID
	 */
	public String getWRITER_MID() {
		return WRITER_MID;
	}
	/**
	 * @param wRITERMID to set WRITER_MID
	 */
	public void setWRITER_MID(String wRITERMID) {
		WRITER_MID = wRITERMID;
	}
	
	/**
	 * @return WRITER_NAME
	 */
	public String getWRITER_NAME() {
		return WRITER_NAME;
	}
	/**
	 * @param wRITERNAME to set WRITER_NAME
	 */
	public void setWRITER_NAME(String wRITERNAME) {
		WRITER_NAME = wRITERNAME;
	}
	
	/**
	 * @return WRITE_DAY
	 */
	public String getWRITE_DAY() {
		return WRITE_DAY;
	}
	/**
	 * @param wRITEDAY to set WRITE_DAY
	 */
	public void setWRITE_DAY(String wRITEDAY) {
		WRITE_DAY = wRITEDAY;
	}
	
	/**
	 * @return SECTOR_NAME
	 */
	public String getSECTOR_NAME() {
		return SECTOR_NAME;
	}
	/**
	 * @param sECTORNAME to set SECTOR_NAME
	 */
	public void setSECTOR_NAME(String sECTORNAME) {
		SECTOR_NAME = sECTORNAME;
	}
	
	/**
	 * @return CONTENT_CNT
	 */
	public String getCONTENT_CNT() {
		return CONTENT_CNT;
	}
	/**
	 * @param cONTENTCNT to set CONTENT_CNT
	 */
	public void setCONTENT_CNT(String cONTENTCNT) {
		CONTENT_CNT = cONTENTCNT;
	}
	
	/**
	 * @return ID
	 */
	public String getID() {
		return ID;
	}
	/**
	 * @param iD to set ID
	 */
	public void setID(String iD) {
		ID = iD;
	}
	
	/**
	 * @return CODE
	 */
	public String getCODE() {
		return CODE;
	}
	/**
	 * @param cODE to set CODE
	 */
	public void setCODE(String cODE) {
		CODE = cODE;
	}
	
	/**
	 * @return TYPE
	 */
	public String getTYPE() {
		return TYPE;
	}
	/**
	 * @param tYPE to set TYPE
	 */
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}
	
	/**
	 * @return NAME
	 */
	public String getNAME() {
		return NAME;
	}
	/**
	 * @param nAME to set NAME
	 */
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	
	/**
	 * @return ADDRESS
	 */
	public String getADDRESS() {
		return ADDRESS;
	}
	/**
	 * @param aDDRESS to set ADDRESS
	 */
	public void setADDRESS(String aDDRESS) {
		ADDRESS = aDDRESS;
	}
	
	/**
	 * @return URL
	 */
	public String getURL() {
		return URL;
	}
	/**
	 * @param uRL to set URL
	 */
	public void setURL(String uRL) {
		URL = uRL;
	}
	
	/**
	 * @return RESULT_DATA_TOTAL
	 */
	public String getRESULT_DATA_TOTAL() {
		return RESULT_DATA_TOTAL;
	}
	/**
	 * @param rESULTDATATOTAL to set RESULT_DATA_TOTAL
	 */
	public void setRESULT_DATA_TOTAL(String rESULTDATATOTAL) {
		RESULT_DATA_TOTAL = rESULTDATATOTAL;
	}
	
	
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This order is the wire layout, from NUM first to RESULT_DATA_TOTAL twentieth. writeString
	 * accepts null and readString gives it back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(NUM);
		dest.writeString(GRADEAVG);
		dest.writeString(SUBJECT);
		dest.writeString(CONTENT);
		dest.writeString(TASTY_GRADE);
		dest.writeString(SERVICE_GRADE);
		dest.writeString(PRICE_GRADE);
		dest.writeString(FACILITY_GRADE);
		dest.writeString(WRITER_MID);
		dest.writeString(WRITER_NAME);
		dest.writeString(WRITE_DAY);
		dest.writeString(SECTOR_NAME);
		dest.writeString(CONTENT_CNT);
		dest.writeString(ID);
		dest.writeString(CODE);
		dest.writeString(TYPE);
		dest.writeString(NAME);
		dest.writeString(ADDRESS);
		dest.writeString(URL);
		dest.writeString(RESULT_DATA_TOTAL);
		
	}

}
