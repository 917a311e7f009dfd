/*
 * An ImageView that downloads a list of ads as XML, plays their images as a looping frame
 * animation, sends a count request each time a frame is shown, and opens the current ad's link on
 * tap. The constructor calls init, which starts a background DOWNLOAD task. ParseXML fills
 * adDataList on the worker thread, and onPostExecute then calls setADImage on the UI thread. After
 * that, frame changes trigger SHOW requests and clicks trigger CLICK requests, each in a new
 * ADConnection. Worker threads and the UI share adDataList, currentAdFrame, ip and encodeAgent.
 */
package com.ralretec.cebu.utill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.guide.YoutubeConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ADImageView extends ImageView {
	/**
	 * The ad index is appended to this prefix. The click URL instead gets the caller id and then
	 * the ad index.
	 */
	private static final String AD_SHOWCOUNT_URL = "http://ads.example/xml/MobileAdView.php?MobileCode=partner&AdIdx=";
	private static final String AD_CLICKCOUNT_URL = "http://ads.example/xml/MobileAdClick.php?MobileCode=partner&Cid=";
	private Context ctx = null;
	private Activity activity;
		
	/* 미니 광고 관련 */
	private String AD_areaCode = "";
	/**
	 * Set only after the animation is built, so taps before then do nothing.
	 */
	private boolean adDownloaded = false;
	
	private ArrayList<ADData> adDataList;
	private HHAnimationDrawable frameAnimation;
	
	
	private volatile boolean isPause = false;
	private String userAgent;
	private String ip;
	private String encodeAgent;

	/**
	 * Written by the frame listener and read on worker threads for the SHOW and CLICK URLs.
	 * volatile makes the latest frame visible to them.
	 */
	private volatile int currentAdFrame;
	
	@SuppressWarnings("unused")
	private int adIndex = 0;

	
	/**
	 * Until an activity is set, the frame listener ignores every change, so no show counts are
	 * sent.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public ADImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		
		init();
		
	}
	
	
	/**
	 * The area code is the text after the first "#" up to the first ",", so "x#12,34" yields "12".
	 * Without a "#", indexOf gives -1, and +1 makes it 0, which keeps the whole string.
	 */
	public void init() {
		
		setOnClickListener(adClickListener);
		AD_areaCode = CmsDataSet.HANA_TOUR_DATA_HASH_TAG;
		AD_areaCode = AD_areaCode.substring(AD_areaCode.indexOf("#")+1);
		
		if(AD_areaCode.contains(","))
			AD_areaCode = AD_areaCode.substring(0, AD_areaCode.indexOf(","));
		
		ADConnectStart(ADConnectType.DOWNLOAD);
		Log.i("AD_Test", "" + AD_areaCode);
	}
    
    
    /**
     * Prefers the line number and falls back to the Wi-Fi MAC when the number is null. If the
     * result is null or "", the device ID is used instead. A line number of "" skips the MAC and
     * goes straight to the device ID.
     */
    public String getCid() {

		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String myPhoneNumber = (tm.getLine1Number()==null)? getMyMacAddress(ctx):tm.getLine1Number();
		myPhoneNumber = (myPhoneNumber == null || myPhoneNumber.equals("")) ? tm.getDeviceId() : myPhoneNumber;

		return myPhoneNumber;
	}
	
	
	public static String getMyMacAddress(Context context)
	{
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Returns "" when there is no connection info, which makes getCid fall through to the
		// device ID.
		return (wifiInfo!=null) ?  wifiInfo.getMacAddress() : "";
	}
    
    
	OnClickListener adClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			Log.e("AD_Test", "ADImageView Click!");
			
			if( adDownloaded){
				ADConnectStart(ADConnectType.CLICK);
				// The link comes from the animation's current frame, while the CLICK count uses
				// currentAdFrame.
				Uri uri = Uri.parse(adDataList.get(frameAnimation.getCurrenFrame()).link_URL);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(intent);
			}
		}
	};
	
	
	HHAnimationDrawable.OnDrawableChangeListener drawableChangeListener = new HHAnimationDrawable.OnDrawableChangeListener() {
		@Override
		public void onDrawableChanged(int currentFrame) {
			
			if(activity!=null){		
				// Each frame change starts a new task, so one show request is sent per displayed
				// frame.
				if(activity.isFinishing() || isPause){
					stopAd();
				}else{
					currentAdFrame = currentFrame;
					ADConnectStart(ADConnectType.SHOW);
				}
			}
		}
	};
	
	
	/**
	 * Must run on the UI thread after adDataList is filled. Each ad becomes a 3000 ms frame.
	 */
	public void setADImage() {

		frameAnimation = new HHAnimationDrawable();
		
		for(int i = 0;i<adDataList.size();i++){
			frameAnimation.addFrame(adDataList.get(i).ADImage, 3000);
		}

		frameAnimation.setDuration(10000);
		frameAnimation.setOneShot(false);
		frameAnimation.setOnDrawableChangeListener(drawableChangeListener);
		
		setBackgroundDrawable(frameAnimation);
		setVisibility(View.VISIBLE);
		
		startAd();
	}
	
	/**
	 * Requires frameAnimation, so it can only be called after setADImage has run.
	 */
	public void stopAd(){
		isPause = true;
		Log.i("test", "Ad Stop");
		
		if(frameAnimation.isRunning()){
			frameAnimation.stop();
		}
	}
	
	public void startAd(){
		isPause = false;
		Log.i("test", "Ad Start");
		if(!frameAnimation.isRunning()){
			frameAnimation.run();
		}
	}

	
	/**
	 * Creates a new task on every call, because an AsyncTask instance can execute only once.
	 */
	public void ADConnectStart(Integer type) {
		
		new ADConnection().execute(type);
	}
	
	
	
	public class ADConnection extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			Log.e("AD_Test", "AD Connection Start ( ADConnection AsyncTask )");
		}

		  
	    @Override
	    protected Integer doInBackground(Integer... params) {
	    	
	    	ip = null;  
	  
	    	try {  
	    		Socket socket = new Socket("www.google.com", 80);  
	    		ip = socket.getLocalAddress().toString().replace("/", "");  
	    	}  
	    	catch (Exception e) {  
	    		Log.i("ERROR", e.getMessage());  
	    		ip = "0.0.0.0";  
	    	}  
	  
	    	userAgent = null;
	    	userAgent = System.getProperty("http.agent");
	    	
	    	try {
				// If encoding throws, encodeAgent keeps its previous value.
				encodeAgent = URLEncoder.encode(userAgent,"UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	    	
	    	Log.e("AD_Test", "AD Connecting.... (connection Type : "+params[0].toString()+" )");
	    	
	    	// result starts at 0, the same value as DOWNLOAD, and an unmatched type leaves it
	    	// there.
	    	Integer result = 0;
	    	
	        switch (params[0]) {
		    	case 0:	//광고 정보 다운로드
	
					try {
						
						result = ADConnectType.DOWNLOAD;
						MarketLinker marketLinker = new MarketLinker(ctx);
						String downlodUrl = marketLinker.getAdMobURL();
			            String addData = "";
			            addData = "&user_agent="+encodeAgent + "&remote_addr=" + ip;
			            // The download URL is MarketLinker's base URL, then the area code, then
			            // the user_agent and remote_addr parameters.
			            downlodUrl = downlodUrl + AD_areaCode + addData;
			            
			            HttpURLConnection conn = (HttpURLConnection) new URL(downlodUrl).openConnection();
			            conn.setConnectTimeout(30000);   
			            conn.setDoInput(true);
			            conn.connect();
			            
			            Log.i("jwjwjwjwjwjwjwjwjwjw","AD Info Download URL : " + marketLinker.getAdMobURL()+AD_areaCode);
						InputStream in = conn.getInputStream();
						// The finally block closes the stream and disconnects even when parsing
						// throws. Exceptions are only logged and result stays DOWNLOAD, so
						// onPostExecute sees whatever adDataList holds.
						try {
							ParseXML(in);
						} finally {
							in.close();
							conn.disconnect();
						}
						
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
				
	
					break;
					
		    	case 1:	//광고 클릭 카운트 URL
					try{
						
						result = ADConnectType.CLICK;
						// Opening and closing the input stream sends the request. The response
						// body is ignored.
						HttpURLConnection connection = (HttpURLConnection) new URL(AD_CLICKCOUNT_URL+getCid()+"&AdIdx="+adDataList.get(currentAdFrame).index).openConnection();
						Log.i("AD_Test", "AD Click Link URL : " +AD_CLICKCOUNT_URL+getCid()+"&AdIdx="+adDataList.get(currentAdFrame).index);
						connection.getInputStream().close();
						
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					break;
					
		    	case 2:	//광고 노출 카운트 URL
					try{
						
						result = ADConnectType.SHOW;
						HttpURLConnection connection = (HttpURLConnection) new URL(AD_SHOWCOUNT_URL+adDataList.get(currentAdFrame).index).openConnection();
						Log.i("AD_Test", "AD Show Call URL : " + AD_SHOWCOUNT_URL + adDataList.get(currentAdFrame).index);
						connection.getInputStream().close();
						
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					
					break;
		    	
		    	
				default:
					break;
		}
	        
	        return result;
	    }
	 
	    @Override
		protected void onPostExecute(Integer result) {
	    	Log.e("AD_Test", "AD Connection finish...  ");
			
			// adDataList is still null if the download failed before ParseXML ran. A parse that
			// failed part-way leaves the articles read so far, and those are still shown. An empty
			// list leaves adDownloaded false.
			if(adDataList!=null && result.equals(ADConnectType.DOWNLOAD)){

					if(adDataList.size()>0){
						Log.e("AD_Test", "AD Info count : " + adDataList.size());
						setADImage();
						adDownloaded = true;
					}else{
						Log.e("AD_Test", "AD Info is null...  ");
					}
			}
			
		}
		
		@Override
		protected void onCancelled() {
			
			super.onCancelled();
		}
	}

	public static class ADConnectType{
		
		/**
		 * Java reads literals with a leading 0 as octal, but 00000, 00001 and 00002 are still 0, 1
		 * and 2. That is why they match the switch cases.
		 */
		public static final Integer DOWNLOAD	= 00000;
		public static final Integer CLICK 		= 00001;
		public static final Integer SHOW 		= 00002;
	}
	
	/**
	 * Replaces adDataList with a new list and creates an ADData at each article start tag. At the
	 * end of idx, url or url_image, the field gets the text of the most recent TEXT event, and the
	 * entry is added at the article end tag. These tags must appear inside an article, or data is
	 * null. An empty element takes the previous text. Each image is fetched synchronously here, on
	 * the worker thread.
	 */
	public void ParseXML(InputStream is) throws XmlPullParserException, IOException{

		XmlPullParserFactory mXmlPullParserFactory	= XmlPullParserFactory.newInstance();
		mXmlPullParserFactory.setNamespaceAware(true);
	    
		XmlPullParser xpp = mXmlPullParserFactory.newPullParser();
	    xpp.setInput( new InputStreamReader(is));
	    
	    int eventType = xpp.getEventType(); 

	 // 이벤트 타입별 처리
	    ADData data = null;
		String tagText = "";


		adDataList = new ArrayList<ADData>();
	    
	    
	    
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	        switch (eventType) {
	            case XmlPullParser.START_DOCUMENT:
	                break;

	            case XmlPullParser.START_TAG:

	            	if(xpp.getName().equals("article")){
	   				 
	            		data = new ADData();
	            	}
	                
	            	break;

	            case XmlPullParser.TEXT:
	            	tagText = xpp.getText();
	                break;

	            case XmlPullParser.END_TAG:
	            	
	            	if(xpp.getName().equals("idx")){
	   				 
	            		data.index = tagText;
	            		
	            	} else if(xpp.getName().equals("url")){
	            		
	            		data.link_URL = tagText;
	   				 
	            	} else if(xpp.getName().equals("url_image")){
	            		
						data.ADImage = YoutubeConnection.getDrawable(tagText);
						data.image_URL = tagText;

						
						
	            	} else if(xpp.getName().equals("article")){
	            		
	            		adDataList.add(data);
	            		
	            	} 
	            	
	            	break;

	        }
	        
	        eventType = xpp.next();
	    }
	}
	
	public String convertStreamToString(InputStream is) {
		String streamText = "";
		// The "\\A" delimiter matches only the start of input, so next() returns the whole stream.
		// An empty stream throws NoSuchElementException and "" is returned.
		try{streamText = new Scanner(is).useDelimiter("\\A").next();}catch (NoSuchElementException e) {e.getStackTrace();}
	    return streamText;
	}
	
	
	/**
	 * One ad entry, filled field by field by ParseXML.
	 */
	public static class ADData {

		public String index;
		public String link_URL;
		public String image_URL;
		public Drawable ADImage;
	}

}
