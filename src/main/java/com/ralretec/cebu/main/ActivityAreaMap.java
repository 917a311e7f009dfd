/*
 * Shows a tappable map of eight areas for the category chosen on the previous screen, then
 * downloads and opens that area's listing. The title, header and highlight set are picked by the
 * intent's "type" in setImageTitle, which also tags each area image with its index. Touching an
 * area highlights it on ACTION_DOWN and, on ACTION_UP, opens a popup showing the area name, its
 * district and a count taken from the passed-in items. Tapping the popup runs GetSector, which
 * saves the area's list to a private XML file and, on success, starts ActivityList with the type,
 * area index and coordinates.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.LBSUtil;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebu.utill.ToLog;
import com.ralretec.cebupaid.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ActivityAreaMap extends Activity implements View.OnTouchListener{
	Context context;
	Activity activity;
	
	private int type;
	/**
	 * Copied from ActivityMain's static fields when the screen is created; later changes there are
	 * not picked up here.
	 */
	private double lat, lon;
	/**
	 * Optional list from the "datas_main" extra; each item's sector map supplies the per-area
	 * counts shown in the popup.
	 */
	private ArrayList<XmlData> items;
	
	//Map Title
	public static int[] map_title = {	R.drawable.tt_or, R.drawable.tt_bl, R.drawable.tt_gr, R.drawable.tt_pp, R.drawable.tt_pk};
	/**
	 * Indexed by type, in parallel with map_title and the arr_menu_text string array.
	 */
	public static int[] map_title_icon = {	R.drawable.ico_menu01_l, R.drawable.ico_menu02_l, R.drawable.ico_menu03_l, R.drawable.ico_menu04_l, R.drawable.ico_menu10};
	
	//Map Area Layout
	private RelativeLayout view;
	/**
	 * The highlight image currently shown, kept so the next touch or a background tap can hide it.
	 */
	private ImageView img = null;
	/**
	 * Index of the area chosen on ACTION_DOWN, read again on ACTION_UP to open that area's popup.
	 */
	private int touchedArea;
	
	/**
	 * One of the four map_bg_* arrays, chosen by type; indexed by the area tag given to each
	 * touched image.
	 */
	private int[] map_layer_key;
	private int[] img_list = new int[]{
		R.id.map01, R.id.map02, R.id.map03, R.id.map04,	
		R.id.map05, R.id.map06, R.id.map07, R.id.map08
	};
	private int[] map_bg_id = new int[]{
		R.id.map01_bl_click, R.id.map02_bl_click, R.id.map03_bl_click, R.id.map04_bl_click,	
		R.id.map05_bl_click, R.id.map06_bl_click, R.id.map07_bl_click, R.id.map08_bl_click
	};
	private int[] map_bg_or = new int[]{
		R.drawable.map01_or_click, R.drawable.map02_or_click, R.drawable.map03_or_click, R.drawable.map04_or_click,	
		R.drawable.map08_or_click, R.drawable.map07_or_click, R.drawable.map06_or_click, R.drawable.map05_or_click
	};
	private int[] map_bg_bl = new int[]{
		R.drawable.map01_bl_click, R.drawable.map02_bl_click, R.drawable.map03_bl_click, R.drawable.map04_bl_click,	
		R.drawable.map08_bl_click, R.drawable.map07_bl_click, R.drawable.map06_bl_click, R.drawable.map05_bl_click
	};
	private int[] map_bg_gr = new int[]{
		R.drawable.map01_gr_click, R.drawable.map02_gr_click, R.drawable.map03_gr_click, R.drawable.map04_gr_click,	
		R.drawable.map08_gr_click, R.drawable.map07_gr_click, R.drawable.map06_gr_click, R.drawable.map05_gr_click
	};
	private int[] map_bg_pp = new int[]{
		R.drawable.map01_pp_click, R.drawable.map02_pp_click, R.drawable.map03_pp_click, R.drawable.map04_pp_click,	
		R.drawable.map08_pp_click, R.drawable.map07_pp_click, R.drawable.map06_pp_click, R.drawable.map05_pp_click
	};
	
	/**
	 * True only when items is non-null and non-empty; decides whether the popup shows real counts
	 * or "( 0 )".
	 */
	private Boolean state;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		
		state = false;
		setContentView(R.layout.activity_area_map);
		
		initvalue();
		new InitLayout(context, activity);
	}
	
	/*********************************** Initialize Layout ************************************/
	/**
	 * Inital Layout setting
	 */
	private void initvalue(){
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent; the value indexes the title arrays and, in the
		// background task, MainViewType_ALL.
		type = intent.getIntExtra("type", 0);
		lat = ActivityMain.lat;
		lon = ActivityMain.lon;
		items = intent.getParcelableArrayListExtra("datas_main");
		if(items != null && items.size() > 0){
			state = true;
		}
		setImageTitle(type);
	}
	
	private void viewVisibile(ImageView img){
		img.setVisibility(View.VISIBLE);
	}
	
	private void viewInvisibile(ImageView img){
		img.setVisibility(View.INVISIBLE);
		img.destroyDrawingCache();
	}
	
	/**
	 * Sets the header for category key, which must be a valid index into map_title, map_title_icon
	 * and arr_menu_text, and also into map_layer (four entries, 0 to 3), so that map_layer_key can
	 * be set. Then wires every area image to onTouch with its array index as the tag, and makes a
	 * tap on the map background clear the popup and hide the highlight.
	 */
	private void setImageTitle(int key){
		ImageView map_title_image = (ImageView) findViewById(R.id.map_title).findViewById(R.id.title);
		ImageView map_title_icon_image = (ImageView) findViewById(R.id.map_title).findViewById(R.id.title_icon);
		TextView map_title_text = (TextView) findViewById(R.id.map_title).findViewById(R.id.title_text);
		
		map_title_image.setBackgroundResource(map_title[key]);
		map_title_icon_image.setBackgroundResource(map_title_icon[key]);
	
		String[] area = getResources().getStringArray(R.array.arr_menu_text);
		map_title_text.setText(area[key]);
		// Appends a space and the "select" string after the category name.
		map_title_text.append(" "+getString(R.string.select));
	
		ArrayList<int[]> map_layer = new ArrayList<int[]>();
		map_layer.add(map_bg_or);
		map_layer.add(map_bg_bl);
		map_layer.add(map_bg_gr);
		map_layer.add(map_bg_pp);
		
		map_layer_key = map_layer.get(key);
		View img;
		
		for(int i=0; i<img_list.length; i++){
			img = findViewById(img_list[i]);
			// The tag is the only link from a touched view back to its area index in onTouch.
			img.setTag(i);
			img.setOnTouchListener(this);
		}
		
		findViewById(R.id.map_layout).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(view != null){
					view.removeAllViews();
				}
				if(ActivityAreaMap.this.img != null){
					viewInvisibile(ActivityAreaMap.this.img);
				}
			}
		});
	}
	
	/**
	 * Builds the popup for area pos, from 0 to 7, and anchors it to the map image's top-left
	 * corner with a per-area margin. The title is the sector name plus, for each item whose sector
	 * map has that name in upper case, " (count)"; several matching items add several counts.
	 */
	private void showMapLayer(final int pos){
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.map_layout);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = (RelativeLayout) inflater.inflate(R.layout.map_layer, null);

		TextView layer_title = (TextView) view.findViewById(R.id.map_layer_text);
		TextView layer_part = (TextView) view.findViewById(R.id.map_layer_text_part);

		String[] area_dong = getResources().getStringArray(R.array.area_dong);
		
		layer_title.setText(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[pos]);
		layer_part.setText(area_dong[pos]);
		
		ToLog.ToLog("sy", "state::: "+state);
		if(state){
			for(int i=0; i<items.size(); i++){
				XmlData xml = items.get(i);
				HashMap<String, String> map = xml.sector;
				
				if(map.containsKey(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[pos].toUpperCase())){
					layer_title.append(" ("+map.get(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[pos].toUpperCase())+")");
				}
				// The debug line looks the sector up without upper-casing, so it may log null even
				// when a count was shown.
				ToLog.ToLog("sy", "sector[pos]:: "+CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[pos]+ "map.get(sector[pos])::  "+map.get(CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[pos]));
			}
		}
		else{
			layer_title.append( "( 0 )" );
		}

		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The type argument is passed along, but the overload it calls uses only pos.
				moveActivity(type, pos);
			}
		});
		
		RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		View img_title =  findViewById(R.id.map);
		
		// Both rules pin the popup to the map image, so the margins below act as offsets from its
		// corner.
		params.addRule(RelativeLayout.ALIGN_LEFT, img_title.getId());
		params.addRule(RelativeLayout.ALIGN_TOP, img_title.getId());
		
		// Per-area offset of the popup layer, relative to the map image
		int x = 0, y = 0;
		switch(pos){
		case 0:
			x = pixelFromDip(-5f);
			y = pixelFromDip(-15f);
			break;
		case 1:
			x = pixelFromDip(60f);
			y = pixelFromDip(-30f);
			break;
		case 2:
			x = pixelFromDip(90f);
			y = pixelFromDip(-45f);
			break;
		case 3:
			x = pixelFromDip(130f);
			y = pixelFromDip(-55f);
			break;
		case 4:
			x = 0;
			y = pixelFromDip(30f);
			break;
		case 5:
			x = pixelFromDip(30f);
			y = pixelFromDip(40f);
			break;
		case 6:
			x = pixelFromDip(65f);
			y = pixelFromDip(20f);
			break;
		case 7:
			x = pixelFromDip(115f);
			y = pixelFromDip(10f);
			break;
		}
		
		params.setMargins(x,y, 0, 0);
		view.setLayoutParams(params);
		layout.addView(view);
	}
	
	/**
	 * Converts density-independent pixels to device pixels and truncates; for example, 60 dp at
	 * density 2.0 gives 120 px.
	 */
	private int pixelFromDip(Float dip){
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}
	
	/*********************************** Baisc Button Function ************************************/
	/**
	 * Move to Activity
	 */
	public void moveActivity(int type, int pos){
		// Starts the download of the area's list; the screen changes only after it finishes.
		new GetSector().execute(pos);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(img != null){
				// Hides the previous area's highlight so only one area is lit at a time.
				viewInvisibile(img);
			}
			
			touchedArea = (Integer) v.getTag();
			img = (ImageView) findViewById(map_bg_id[touchedArea]);
			img.setBackgroundResource(map_layer_key[touchedArea]);
			viewVisibile(img);
			
			if(view != null){
				// Empties the previous popup before the new one is added on release.
				view.removeAllViews();
			}
			break;
			
		case MotionEvent.ACTION_UP:
			showMapLayer(touchedArea);
			break;
		}
		return true;
	}

	public void moveActivity(int type, Class c){
		Intent intent = new Intent(this, c);
		intent.putExtra("type", type);
		startActivity(intent);
	}
	
	/**
	 * Copies one byte at a time until read returns -1, then flushes; neither stream is closed
	 * here, so callers must close both.
	 */
	public void writeFile(InputStream is, OutputStream os)
			throws IOException {
		for (int c = is.read(); c != -1; c = is.read()) {
			os.write(c);
		}
		os.flush();
	}
	
	/**
	 * Runs the network request off the main thread and reports only whether the list was saved;
	 * onPostExecute then opens the list screen or shows a connection-error toast.
	 */
	class GetSector extends AsyncTask<Integer, Void, Boolean>{
		CMSDataManager cmsDM;
		CMSParser cmsParser;
		MyProgressDialog progressDialog;
		InputStream in;
		
		String sectorName;
		int pos;
		@Override
		protected void onPreExecute() {
			progressDialog = MyProgressDialog.show(context, "", "", true,	true, null);
		}

		@Override
		protected Boolean doInBackground(Integer ... params) {
			Boolean resultValue = false;

			cmsDM = new CMSDataManager();
			cmsParser = new CMSParser("");
			
			pos = params[0];			
			sectorName = CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector[pos];

			
			// Type 3 calls the lodging endpoint, which also takes an encrypted form of the
			// coordinates; every other type calls the general travel-info endpoint with the
			// category from MainViewType_ALL.
			if (type != 3)
				in = cmsDM.getTravelInfoList(
						1,
						CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL,
						CmsDataSet.MainViewType_ALL[type],
						CmsDataSet.DEFAULT_ALL, false,
						cmsDM.HANA_TOUR_DATA_MANAGER_Orderby[1], lat, lon, sectorName);
			else 
				in = cmsDM.getLodgeList(
						1,
						CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL,
						CmsDataSet.DEFAULT_ALL, 
						false,
						cmsDM.HANA_TOUR_DATA_MANAGER_Orderby[1], lat, lon, sectorName, new LBSUtil(context).LBSEncryptString(lat, lon));
					
			
			// A null stream is taken to mean the request failed, which leads to the error toast.
			if (in == null) {
				resultValue = false;
				
			} else {
				try {
					BufferedInputStream bis = new BufferedInputStream(in);
					// The file name joins type and sector with slashes removed, so it is a single
					// file name; for type 1 and sector "A/B" it is list_1_AB.xml. MODE_PRIVATE
					// overwrites any earlier copy.
					FileOutputStream fos = openFileOutput("list_" + type +"_"+sectorName.replace("/", "")+ ".xml", Context.MODE_PRIVATE);
					writeFile(bis, fos);
					
					bis.close();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return false;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				resultValue = true;
			}

			return resultValue;
		}
		
		@Override
		protected void onCancelled() {
			// Cancelling clears state, so later popups show "( 0 )" even if items were passed in.
			state = false;
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean saved) {
			// The dialog opened in onPreExecute is dismissed whether or not the save worked.
			progressDialog.dismiss();
			if(saved){
				Intent intent = new Intent(context, ActivityList.class);
				intent.putExtra("type", type);
				intent.putExtra("area", pos);
				intent.putExtra("myLat", lat);
				intent.putExtra("myLon", lon);
				startActivity(intent);
			}
			else{
				Toast.makeText(context, getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
		
}
