/*
 * Binds realtime post rows (XmlData) to a row layout with author name, text, reply and recommend
 * counts, date, a photo thumbnail and a profile image. When a row lacks a bitmap, it is queued on
 * one of two DownloadThreadManager instances: one fills image from thumb_img_path and the other
 * fills image2 from usr_img. Each download runs on its own thread and then sends empty message 0
 * to listUpdateHandler so the list can redraw. Click listeners find their row through the position
 * stored in the view tag. getView, the text and recommend listeners all overwrite the shared
 * memo_id, twt_id and comment_parent fields, and moveActivity reads those fields.
 */
package com.ralretec.cebu.cms.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.image.ImageDownloader;
import com.ralretec.cebu.main.ActivityRealTimeDetail;
import com.ralretec.cebu.main.ActivityRealTimeReply;
import com.ralretec.cebu.utill.RedirectImageDownloader;
import com.ralretec.cebu.utill.SendRealTimeData;
import com.ralretec.cebupaid.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Stack;

public class CustomListAdapterRealTime extends ArrayAdapter<Object> {
	Context context;
	ListView myListview;
	private final ImageDownloader imageDownloader = new ImageDownloader();
	/**
	 * Backing rows, the same list handed to the ArrayAdapter constructor; addItems appends to it
	 * in place.
	 */
	private ArrayList<XmlData> items;	
	XmlData xmlData;		
	LayoutInflater vi;
	View v;
	ImageView imv1,imv2;
	TextView tv1,tv2,tv3,tv4,tv5;
	/**
	 * memo_id, twt_id and comment_parent hold the last row bound or tapped; moveActivity sends
	 * whatever they hold at call time.
	 */
	String twt_id,memo_id,comment_parent,url,url2;
	int[] arr = {R.drawable.ico_menu01_s, R.drawable.ico_menu02_s, R.drawable.ico_menu03_s, R.drawable.ico_menu04_s};
	
	/**
	 * Tab index from the constructor, passed to SendRealTimeData and sent as the "tab" extra.
	 */
	int type = 0; 
	Boolean image2_down = false;
	/**
	 * threadManager fills XmlData.image and threadManager2 fills XmlData.image2; DownloadThread
	 * chooses the field by comparing its owning manager with these two references.
	 */
	DownloadThreadManager threadManager,threadManager2;
    Handler listUpdateHandler;
    
 // hold recommended memo
    public static ArrayList<Integer> history;

    
	public CustomListAdapterRealTime(Context context, int textViewResourceId,
			ArrayList items, int tab,Handler listUpdateHandler,ListView l) {
		super(context, textViewResourceId, items);				
		this.items = items;		
		this.type = tab;
		this.context=context;
		this.myListview = l;
		this.listUpdateHandler = listUpdateHandler;				
		threadManager = new DownloadThreadManager();
		threadManager2 = new DownloadThreadManager();
		vi = (LayoutInflater)getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		history = new ArrayList<Integer>();
	}	
	
    /**
     * No change notification is sent here, so the caller must refresh the list after adding rows.
     */
    public void addItems(ArrayList<XmlData> app) {
        if(items==null) { 
            items = app;
        }else {
        	items.addAll(app);
        }
    }	
	
	static class ViewHolder{
		ImageView imv1;
		ImageView imv2;
		ImageView imBtn1;
		ImageView imBtn2;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
	}
	
	/**
	 * Returns the row's thumbnail bitmap rather than the XmlData, or null when position is not
	 * below the item count.
	 */
	public Object getItem(int position) {
		if(position<items.size()){
			return items.get(position).image;
		}
		
		return null;
	}
	
	 public Object getItem2(int position) {
		if(position<items.size()){
			return items.get(position).image2;
		}
		
		return null;
	}
	 
	/**
	 * getChildAt indexes the ListView's attached child views, so position is used as a child index
	 * among the rows currently laid out.
	 */
	public View getLikeNum(int position) {
		if(position<items.size()){
			return this.myListview.getChildAt(position).findViewById(R.id.realtime_ico_like_num);
		}
		
		return null;
	}	 
	@Override
    public int getCount() {
		// Row count is capped: 200 items gives 150 rows, and a null list gives 0.
		if(items==null){
			return 0;
		}else{
			if(items.size() <= 150){
				return items.size();
			}else{
				return 150;
			}
		}
		
    }
	
	/**
	 * Reuses the ViewHolder stored in the view's tag, so view lookups happen only when a row is
	 * first inflated.
	 */
	public View getView(final int pos, View convertView, ViewGroup parent) {		    
		    	ViewHolder holder;
		    	v = convertView;	    	
		        if (v == null) {		       
		        	v = vi.inflate(R.layout.realtime_detail_title, null);
		        	holder = new ViewHolder();
		        	holder.imv1 = (ImageView)v.findViewById(R.id.photo_prod);	
		       		holder.imv2 = (ImageView) v.findViewById(R.id.ico_menu01_s);
		       		holder.tv1 = (TextView)v.findViewById(R.id.realtime_id);
		        	holder.tv2 = (TextView)v.findViewById(R.id.discribe);
		        	holder.tv3 = (TextView)v.findViewById(R.id.realtime_ico_reply_num);
		        	holder.tv4 = (TextView)v.findViewById(R.id.realtime_ico_like_num);
		        	holder.tv5 = (TextView)v.findViewById(R.id.realtime_date);
		        	holder.imBtn1 = (ImageView)v.findViewById(R.id.realtime_btn_like);	    		
		    		holder.imBtn2 = (ImageView)v.findViewById(R.id.realtime_btn_reply);
		    		v.setTag(holder);
		      } else {
		    	  	holder = (ViewHolder) v.getTag();    	    
		      }

    		// Like and reply buttons are hidden on every bind, although they still get their tag
    		// and listener.
    		holder.imBtn1.setVisibility(View.GONE);	    		
    		holder.imBtn2.setVisibility(View.GONE);
    		// Recycled views move between rows, so each clickable view is retagged with the
    		// current position on every bind.
    		holder.imv1.setTag(pos); holder.imv1.setOnClickListener(myImg1Listener);
    		holder.imv2.setTag(pos); holder.imv2.setOnClickListener(myImg2Listener);
    		holder.tv2.setTag(pos); holder.tv2.setOnClickListener(myTxt1Listener);
    		holder.imBtn1.setTag(pos); holder.imBtn1.setOnClickListener(myBtn1Listener);
    		holder.imBtn2.setTag(pos); holder.imBtn2.setOnClickListener(myBtn2Listener);
		    v.setBackgroundColor(Color.WHITE);	
		    
		    xmlData = items.get(pos);
		 
	        if (xmlData != null) {	      
	        	// Overwrites the shared fields with this row's ids each time a row is bound.
	        	memo_id = xmlData.sector.get("memo_id");
	        	twt_id = xmlData.sector.get("twt_id");
	        	comment_parent = xmlData.sector.get("comment_parent");

	        	holder.tv1.setText(xmlData.sector.get("scr_name"));
	        	holder.tv2.setText(xmlData.sector.get("content"));
	        	holder.tv3.setText(xmlData.sector.get("reply_count"));
	        	holder.tv4.setText(xmlData.sector.get("recommend"));
	        	holder.tv5.setText(xmlData.sector.get("date"));
	        		           
	        	// Clears the recycled thumbnail before choosing between a cached bitmap and a
	        	// placeholder.
	        	holder.imv1.setImageBitmap(null);
	        	//exist images
				if (xmlData.image != null && xmlData.image2 != null) {
					 	holder.imv1.setImageBitmap(xmlData.image);
					 	holder.imv2.setImageBitmap(xmlData.image2);
				} else {
				//download thumbs images
					if (xmlData.image == null) {
						// The placeholder shows while the download is pending. requestDownload
						// moves an already-waiting row to the top of its stack, so with all 5
						// slots busy and rows A, B and C requested in that order, C is fetched
						// first.
						holder.imv1.setImageResource(R.drawable.photo_prod_s);
						url = xmlData.sector.get("thumb_img_path");
							threadManager.requestDownload(xmlData);
					}
					if (xmlData.image2 == null) {
						holder.imv2.setImageResource(R.drawable.menu06_profile);	
						url2 = xmlData.sector.get("usr_img");
							threadManager2.requestDownload(xmlData);
					}
				}
	        }	    
	        return v;	    
    
	}
	
	public ImageDownloader getImageDownloader() {
		return imageDownloader;
	}
	
	/**
	 * Opens the row's img_path (slot 3 of StringArrayData) with ACTION_VIEW.
	 */
	final OnClickListener myImg1Listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();			
			XmlData data = items.get(position);		
		    String[] values = StringArrayData(data);		    
		    String url = values[3];//img path
		    
	        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
	        Uri.parse(url));
			context.startActivity(intent);
		} 		
	};
	
	/**
	 * Slot 12 is scr_name or "", so a row without a screen name opens the bare base address.
	 */
	final OnClickListener myImg2Listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();			
			XmlData data = items.get(position);
		    String[] values = StringArrayData(data);		    
		    String url = "http://mobile.twitter.com/" + values[12];
		    
	        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
	        Uri.parse(url));
			context.startActivity(intent);
			
		} 		
	};
	
	final OnClickListener myTxt1Listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
    		int position = (Integer) v.getTag();
    		XmlData data = items.get(position);
    		// moveActivity sends these fields, so they are taken from the tapped row.
    		memo_id = data.sector.get("memo_id");
    		twt_id = data.sector.get("twt_id");
    		comment_parent = data.sector.get("comment_parent");
    		moveActivity(data.image,data.image2,StringArrayData(data) ,ActivityRealTimeDetail.class);
			
		} 		
	};
	
	/**
	 * Integer.parseInt throws when memo_id is null or not numeric. The id goes into history right
	 * after the send call, so a second tap on the same memo, in any row, shows already_recom.
	 */
	final OnClickListener myBtn1Listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			XmlData data = items.get(position);		
            memo_id = data.sector.get("memo_id");
            twt_id = data.sector.get("twt_id");			
			int memoIDInt = Integer.parseInt(memo_id);
			
			if (history.lastIndexOf(memoIDInt) != -1) {
				
				Toast.makeText(context, R.string.already_recom, Toast.LENGTH_SHORT).show();
			} else {
				new SendRealTimeData(context, type).sendRecommend(memo_id, twt_id);
				history.add(memoIDInt);
			}
			
			
		} 		
	};
	
	/**
	 * Reads ids straight from the tapped row, not from the shared fields.
	 */
	final OnClickListener myBtn2Listener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			XmlData data = items.get(pos);	
    		Intent goActivity = new Intent(context, ActivityRealTimeReply.class);
    		goActivity.putExtra("twt_id", data.sector.get("twt_id"));
    		goActivity.putExtra("memo_id", data.sector.get("memo_id"));
    		goActivity.putExtra("comment_parent", data.sector.get("comment_parent"));
    		context.startActivity(goActivity);
		} 		
	};	
  
    /**
     * twt_id, memo_id and comment_parent come from the adapter fields last set by getView or the
     * row's text and recommend listeners, not from the arguments.
     */
    public void moveActivity(Bitmap image,Bitmap image2,String[] getViewdData,Class c) {
        Intent intent = new Intent(context, c);
		intent.putExtra("tab", type);
        intent.putExtra("image", image);
        intent.putExtra("image2", image2);
        intent.putExtra("twt_id", twt_id);
        intent.putExtra("memo_id", memo_id);
        intent.putExtra("comment_parent", comment_parent);
        intent.putExtra("viewedData", getViewdData);
        context.startActivity(intent);	
    }
    
    /**
     * Fixed 20-slot layout that receivers of "viewedData" and the listeners read by index. Slots 4
     * and 11–19 fall back to "" when absent; the others may be null.
     */
    public String[] StringArrayData(XmlData xmlData){
	    String[] values = new String[20];
		
		values[0] = xmlData.sector.get("memo_id");
		values[1] = xmlData.sector.get("twt_id");
		values[2] = xmlData.sector.get("content");
		values[3] = xmlData.sector.get("img_path");
		values[4] = xmlData.sector.get("mini_img_path")!=null? xmlData.sector.get("mini_img_path") : "";
		values[5] = xmlData.sector.get("thumb_img_path");
		values[6] = xmlData.sector.get("date");
		values[7] = xmlData.sector.get("usr_img");
		values[8] = xmlData.sector.get("source");
		values[9] = xmlData.sector.get("link");
		values[10] = xmlData.sector.get("twt_link");
		values[11] =  xmlData.sector.get("hp_no")!= null ? xmlData.sector.get("hp_no") : "";
		values[12] =  xmlData.sector.get("scr_name")!= null ? xmlData.sector.get("scr_name") : "";
		values[13] =  xmlData.sector.get("recommend")!= null ? xmlData.sector.get("recommend") : "";
		values[14] =  xmlData.sector.get("reply_count")!= null ? xmlData.sector.get("reply_count") : "";
		values[15] =  xmlData.sector.get("memo_type")!= null ? xmlData.sector.get("memo_type") : "";
		values[16] =  xmlData.sector.get("location")!= null ? xmlData.sector.get("location") : "";
		values[17] =  xmlData.sector.get("area_code")!= null ? xmlData.sector.get("area_code") : "";
		values[18] =  xmlData.sector.get("latitude")!= null ? xmlData.sector.get("latitude") : "";
		values[19] =  xmlData.sector.get("longitude")!= null ? xmlData.sector.get("longitude") : "";			

		return values;
	} 	
    
    /**
     * Returns null when s is out of range or items is null, because the exception is caught.
     */
    public XmlData getXmlData(int s){
    	XmlData data = null;
    	try{
    		 data = items.get(s);	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return data;
    }   
        
	
  
	/**
	 * Holds at most threadCount (5) downloads at once. Waiting requests sit on a LIFO stack, and
	 * downloadingList holds the items that have started. Both are touched by the UI thread and by
	 * download threads under this object's lock.
	 */
	class DownloadThreadManager {
		int threadCount = 5;
		int downlodingThreadCount = 0;
		Stack<XmlData> waitDownloadRequest = new Stack<XmlData>();
		ArrayList<XmlData> downloadingList = new ArrayList<XmlData>(3);

		public DownloadThreadManager() {
		}
		
		/**
		 * Starts one waiting request if a slot is free; an empty stack is ignored. Each finishing
		 * thread calls this again, so the queue drains one request per completed download.
		 */
		public synchronized void requestDownload() {
			try {
				if (downlodingThreadCount < threadCount) {
					XmlData info = waitDownloadRequest.pop();
					downloadingList.add(info);
					Thread downloadThread = new DownloadThread(info);
					downlodingThreadCount++;
					downloadThread.start();
				}
			} catch (EmptyStackException e) {
			}
		}
		
		/**
		 * Items that have already started are skipped; contains and remove use XmlData's equals.
		 * Removing and then pushing moves a repeated request to the top.
		 */
		public synchronized void requestDownload(XmlData item) {
			if (!downloadingList.contains(item)) {
				waitDownloadRequest.remove(item);
				waitDownloadRequest.push(item);
				requestDownload();
			}
		}

		class DownloadThread extends Thread {
			public XmlData item; 
			
			public DownloadThread(XmlData item) {
				this.item = item;
			}
			
			@Override
			public void run() {
				// Both paths are read from the item, not from the adapter's url and url2 fields.
				String url = item.sector.get("thumb_img_path");
				String url2 = item.sector.get("usr_img");
				URL imageURL;
				URL imageURL2;
				URLConnection conn;
				try {
					//mini image
					if (DownloadThreadManager.this == threadManager){						
						imageURL = new URL(url);					
						Log.i("test", imageURL.toString());
						RedirectImageDownloader imgd = new RedirectImageDownloader();
						conn = imageURL.openConnection();
						InputStream is;
						try {
							is = imgd.openConnectionCheckRedirects(conn);
							// decodeStream returns null for data it cannot decode. The item is
							// still removed from downloadingList on success, so a later getView
							// queues it again.
							item.image = BitmapFactory.decodeStream(is);
						} catch (Exception e) {//when error
							e.printStackTrace();
							// A failed fetch stores the placeholder bitmap, so getView does not
							// request this row again.
							item.image = BitmapFactory.decodeResource(context.getResources(),R.drawable.photo_prod_s);
						}
					}
					
					if (DownloadThreadManager.this == threadManager2) {
						imageURL2 = new URL(url2);					
						Log.i("test", imageURL2.toString());
						RedirectImageDownloader imgd = new RedirectImageDownloader();
						conn = imageURL2.openConnection();
						InputStream is;
						try {
							is = imgd.openConnectionCheckRedirects(conn);
							item.image2 = BitmapFactory.decodeStream(is);
						} catch (Exception e) {//when error
							e.printStackTrace();
							item.image2 = BitmapFactory.decodeResource(context.getResources(),R.drawable.menu06_profile);
						}
					}
					
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
					// The item stays in downloadingList, so it is not fetched again, but its slot
					// is freed for the next waiting request.
					synchronized (DownloadThreadManager.this) {
						downlodingThreadCount--;
					}
					requestDownload();
					return;
				} catch (IOException e1) {
					e1.printStackTrace();
					synchronized (DownloadThreadManager.this) {
						downlodingThreadCount--;
					}
					requestDownload();
					return;
				}
			
				
				// Message 0 lets the list redraw with the new bitmaps. The slot is then freed, under
				// the manager's lock as the UI thread shares the list and count, and the next
				// waiting request started.
				if (listUpdateHandler != null) {
					listUpdateHandler.sendEmptyMessage(0);
				}
				synchronized (DownloadThreadManager.this) {
					downloadingList.remove(item);
					downlodingThreadCount--;
				}
				requestDownload();
				super.run();
			}
		}
		
	}


}
