/*
 * A screen for composing a tweet with an optional photo and one of five category tags. A photo
 * comes from the camera or the gallery; onActivityResult decodes it into bitmap, records
 * physical_path and shows a preview, and tapping the preview or the delete icon clears all three.
 * On register, a non-empty ActivityLogin.twit_id and non-empty text start GetDetailInfo. Otherwise
 * the user is sent to ActivityLogin, or the empty field is shaken. The task writes bitmap to a
 * cache JPEG, uploads it with sendTwicPic and posts the status with sendTwitt, using the stored
 * token pair.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.utill.LayoutParamOfTitleText;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebupaid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

public class ActivityRealTimeWrite extends Activity implements View.OnClickListener
{	
	/**
	 * These two request codes are the cases onActivityResult handles, one for the camera and one
	 * for the gallery.
	 */
	public static final int CAMERA_SHOOT=100;//create request code
	public static final int GET_PICTURE=200;//create request code
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;
	private static final int CROP_FROM_CAMERA = 2;

	private Uri mImageCaptureUri;
	private String tokenSecret;
	private String token;
	private String acToken;
	//views
	private Bitmap bitmap;
	Context context;
	TextView tx;
	ImageView[] imv;
	EditText ed;
	ImageView preview;
	ImageView delPreview;
	/**
	 * arr, tab, tab_click and tag are parallel: position i is a tab view, its normal and selected
	 * drawables, and the hash tag it adds.
	 */
	int arr[]={R.id.realtime_write_tab01,R.id.realtime_write_tab02,R.id.realtime_write_tab03,R.id.realtime_write_tab04,R.id.realtime_write_tab05};	
	int tab[]={R.drawable.write_tab01,R.drawable.write_tab02,R.drawable.write_tab03,R.drawable.write_tab04,R.drawable.write_tab05};
	int tab_click[]={R.drawable.write_tab01_click,R.drawable.write_tab02_click,R.drawable.write_tab03_click,R.drawable.write_tab04_click,R.drawable.write_tab05_click};
	String[] tag={"#food","#spot","#festival","#hotel","#weather"};
	//variables
	private String imgPath = ""; 
	/**
	 * Holds the URL from the last successful TwitPic upload.
	 */
	private String twitPicUrl = "";
	//real path string.
	String physical_path;
	Toast tempToast;
	Uri photo_uri;
	Activity activity;
	//tab select
	int tabSelected =0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realtime_write);
		context = this;
		activity = this;
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		
		// token and tokenSecret are the stored access token pair. Both are used by sendTwitt and
		// sendTwicPic, and both are "" when nothing was stored.
		SharedPreferences pref = getSharedPreferences("ActivityLogin", MODE_PRIVATE);
		token = pref.getString("getToken", "");
		tokenSecret = pref.getString("getTokenSecret", "");
		acToken = pref.getString("acToken", "");
		
		init();
		layoutWriteButton();
		tx = (TextView)findViewById(R.id.realtime_write_byte);
		ed = (EditText)findViewById(R.id.realtime_write_input);
		ed.setHint(CmsDataSet.HANA_TOUR_DATA_MANAGER_LOCATION+getString(R.string.realtime_write_hint));
		ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Shows the characters left out of 140, e.g. 150 typed characters display "-10".
				tx.setText(140-ed.length()+"");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
			
		
	}
	
	private void init(){
		ImageView imv_title = (ImageView)findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView)findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView)findViewById(R.id.title_text);
		imv_title.setBackgroundResource(R.drawable.tt_pk);
		imv_title_icon.setBackgroundResource(R.drawable.ico_menu06);
		imv_title_text.setText(getString(R.string.realtime));
		imv_title_text.setLayoutParams( new LayoutParamOfTitleText(context).setParam(140f) );
		// Each of the five tabs routes to onClick, which sets tabSelected by position.
		for(int i=0;i<arr.length;i++){
			findViewById(arr[i]).setOnClickListener(this);
		}
		findViewById(R.id.realtime_write_btn_photo1).setOnClickListener(this);
		findViewById(R.id.realtime_write_btn_photo2).setOnClickListener(this);
		// Tapping the preview itself removes the photo, just like the delete icon.
		preview = (ImageView)findViewById(R.id.realtime_write_preview);preview.setOnClickListener(this);
		delPreview = (ImageView)findViewById(R.id.realtime_ico_del);delPreview.setOnClickListener(this);
	}

	private void layoutWriteButton(){
		//Register button placed in the layout.
		ImageButton registerButton = (ImageButton) findViewById(R.id.btn_refresh);
		registerButton.setBackgroundResource(R.drawable.sel_btn_regiser_pk);
		registerButton.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = pixelFromDip(9f);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP,R.id.title_icon);
		registerButton.setLayoutParams(params);
		registerButton.setOnClickListener(this);

		//Cancel button placed in the layout.
		ImageButton cancelButton = (ImageButton) findViewById(R.id.btn_favorite);
		cancelButton.setBackgroundResource(R.drawable.sel_btn_cancel);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(this);
	}
	//Converts dip to pixels.
	private int pixelFromDip(Float dip){
		Resources res = this.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, res.getDisplayMetrics());
	}
	

	/**
	 * Login is judged only by the static ActivityLogin.twit_id being non-empty.
	 */
	public Boolean getTwitterAccount(){
		String id = ActivityLogin.twit_id;
		if(id.equals("")){
			return false;
		}
		else{
			return true;
		}
	}

	
	
	@Override
	public void onClick(View v)
	{
		int key = v.getId();
		switch (key)  {
		case R.id.realtime_write_btn_photo1: 
			System.gc();
			doTakePhotoAction(); 
			break;
		case R.id.realtime_write_btn_photo2: 
			System.gc();
			doTakePhotoAlbum(); 
			break;
		case R.id.realtime_write_preview:
			delPreview.setVisibility(View.INVISIBLE);
			preview.setVisibility(View.INVISIBLE);
			imgPath = "";
			physical_path = null;
			// Recycling frees the decoded pixels at once. Setting physical_path to null makes the
			// next send text-only.
			if(bitmap != null) if(!bitmap.isRecycled()) {
				bitmap.recycle();
			bitmap = null;
			}
			break;
		case R.id.realtime_ico_del:
			delPreview.setVisibility(View.INVISIBLE);
			preview.setVisibility(View.INVISIBLE);
			imgPath = "";
			physical_path = null;
			if(bitmap != null) if(!bitmap.isRecycled()) {
				bitmap.recycle();
			bitmap = null;
			}
			break;
		case R.id.realtime_write_tab01:
			tabSelected =0;
			checkTab(key);
			break;	
		case R.id.realtime_write_tab02:
			tabSelected =1;
			checkTab(key);
			 break;	
		case R.id.realtime_write_tab03:
			tabSelected =2;
			checkTab(key);
			 break;	
		case R.id.realtime_write_tab04:
			tabSelected =3;
			checkTab(key);
			 break;	
		case R.id.realtime_write_tab05:
			tabSelected =4;
			checkTab(key);
			 break;	
		// Sending needs both a login and non-empty text. Without a login, ActivityLogin opens with
		// extra "to" set to 2 and nothing is sent.
		case R.id.btn_refresh : 
			if(getTwitterAccount()) {
				if(ed.getText().length()>0){
					new GetDetailInfo().execute("");
				}
				else{
					ed.setAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
					Toast toast = Toast.makeText(context, R.string.insert_content, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();	
				}	
				break;
			}else{
				Intent intent = new Intent(context , ActivityLogin.class);
				intent.putExtra("to", 2);
				startActivity(intent);
				
				break;
			}
			 
		case R.id.btn_favorite : finish(); break;
		default : break;
		}
	}

	/**
	 * The status is the upload URL, or "" without a photo, then the text, the configured hash tag,
	 * the selected category tag, a fixed mention, and " #en" when the language setting is
	 * non-empty. The configured tag is first removed from the text so it appears once.
	 */
	public Boolean sendTwitt(String uploadedFile){
		try {
			Twitter twitter = new Twitter();
			twitter.setOAuthConsumer(CmsDataSet.TWIT_CONSUMER_KEY, CmsDataSet.TWIT_CONSUMER_SECRET_KEY);
			AccessToken accessToken = new AccessToken(token,tokenSecret);
			twitter.setOAuthAccessToken(accessToken);
			

			//en append : 영어 구분 태그
			String enTag = "";
			if(!CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG.equals("")) {
				enTag = " "+"#en";
			}
			
			
			twitter.updateStatus(uploadedFile + " " +
					ed.getText().toString().replace(CmsDataSet.HANA_TOUR_DATA_HASH_TAG, "") + " " + CmsDataSet.HANA_TOUR_DATA_HASH_TAG +" " + tag[tabSelected] + " @daily_spots" /* 해시태그는 이 파일에서 사용하는 섭택된 태그 + 컨피그 파일에 의해 추가되는 태그.*/
					+enTag	+ ""
					);//state.
		} catch (TwitterException e) {
			e.printStackTrace();
			// This runs on the background thread, so the failure toast is posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ActivityRealTimeWrite.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
		return true;
	}
	
	/**
	 * The picked image returns to onActivityResult under GET_PICTURE.
	 */
	private void doTakePhotoAlbum()
	{	
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, GET_PICTURE);
	}

	/**
	 * 카메라에서 이미지 가져오기
	 */
	private void doTakePhotoAction() 
	{
		// Without mounted external storage, no camera is started and an alert is shown instead.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

			String SD_path = Environment.getExternalStorageDirectory().getAbsolutePath();
			SD_path += "/jeju";
			File photoFile = new File(SD_path);
			
			if (!photoFile.exists()){ 
				toLog("Image directory does not exist!!! new make directory");
				photoFile.mkdir();//create image directory
				} else {
				toLog("(File)photoFile : " + photoFile.getPath());
			}

			toLog("(String)SD_path : " + SD_path);
			toLog("(File)photoFile : " + photoFile.getPath());
			
			
			//if image directory exist -----continue-----
			SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			// The name has second precision, so two shots in the same second would share one file
			// name.
			String filename = "/jeju "+timeStampFormat.format(new Date())+".jpg";
			
			photoFile = new File(SD_path + filename);
			
			//---- real path string ----
			photo_uri = Uri.fromFile(photoFile);
			
			toLog("new (File)photoFile : " + photoFile.getPath());
			toLog("Uri photo_uri : " + photo_uri.toString());
			
			
			Intent intent_Camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent_Camera.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
			startActivityForResult(intent_Camera, CAMERA_SHOOT);
		}else{
			toAlert("SD\u012b\ufffd\u5c21 \ufffd\ufffd\ufffd\ufffd\u01fe\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u02bd\ufffd\ufffd\u03f4\ufffd.");
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{	

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode){
		//---- 카메라에서 사진 촬영 ----
		case CAMERA_SHOOT:
			if (resultCode == RESULT_OK){
				 try{
					 if(bitmap != null) if(!bitmap.isRecycled()) {
							bitmap.recycle();
						bitmap = null;
						}
					 // The camera result is first read as a Bitmap extra named "output". Any
					 // exception, such as null data or a missing extra, falls through to decoding
					 // the saved file.
					 bitmap = (Bitmap) data.getExtras().get("output");
					 preview.setImageBitmap(bitmap);
					 preview.setVisibility(View.VISIBLE);
					 delPreview.setVisibility(View.VISIBLE);
				
				 }catch(Exception e){
				 physical_path = null;
		         //실제 이미지의 경로값
		        physical_path = photo_uri.toString().substring(7).replaceAll("%3B", ";").replaceAll("%20", " ");

		         if(bitmap != null) if(!bitmap.isRecycled()) {
						bitmap.recycle();
					bitmap = null;
					}

		         // inSampleSize 4 decodes a quarter of each dimension, e.g. 2048x1536 becomes
		         // 512x384, one sixteenth of the pixels.
		         BitmapFactory.Options options = new BitmapFactory.Options();
		         //비트맵 생성
		         options.inSampleSize = 4;
		         
		         bitmap = BitmapFactory.decodeFile(physical_path, options);
		         
		         toLog("CAMERA_SHOOT/ physical_path : " + physical_path);
		         preview.setImageBitmap(bitmap);
					 // Cleared once used, so a later fallback cannot reuse an old capture.
					 photo_uri = null;
					 preview.setVisibility(View.VISIBLE);
					 delPreview.setVisibility(View.VISIBLE);
				}
					 
			}
			else toMessage(getString(R.string.cancel));
			break;
		//---- 앨범에서 사진 가져오기 -----
		case GET_PICTURE:
			if (resultCode == RESULT_OK){
			
				
				Uri select_uri;
				
				try{
						select_uri  = data.getData();
						toLog("GET_PICTURE/ select_uri : " + select_uri.toString());
					// The content URI is queried and the first row's DATA column gives the file
					// path. A null URI, empty cursor or missing column throws and ends in the
					// alert below.
					Cursor c = getContentResolver().query(Uri.parse(select_uri.toString()), null, null, null, null);
					c.moveToNext();
					
					
					//---- real path string ----
					physical_path = null;
					
					physical_path = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATA))
							.replaceAll("%3B", ";")
							.replaceAll("%20", " ")
								;
					
					 if(bitmap != null) if(!bitmap.isRecycled()) {
							bitmap.recycle();
						bitmap = null;
						}
					 
			         BitmapFactory.Options options = new BitmapFactory.Options();
			         options.inSampleSize = 4;
			         
					// decodeFile returns null when the file cannot be read; physical_path is
					// already set, so GetDetailInfo then reports failure.
					bitmap=BitmapFactory.decodeFile(physical_path,options);
					toLog("GET_PICTURE/ physical_path : " + physical_path);

					
					preview.setImageBitmap(bitmap);
					preview.setVisibility(View.VISIBLE);
					delPreview.setVisibility(View.VISIBLE);
					
				} catch (Exception e) {
					toAlert("Exception\n" + e.getMessage());
				}
			}
			else toMessage(getString(R.string.cancel));
			break;
		default:
			break;
		}
	}

	/**
	 * One Toast is reused, so quick messages replace each other instead of queueing.
	 */
	public void toMessage(String message){
		if(tempToast==null){
			tempToast=Toast.makeText(this, message, Toast.LENGTH_SHORT);
		}else{
			tempToast.setText(message);
		}
		tempToast.show();
	}

	public void toAlert(String message){
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setNegativeButton(R.string.close, null).show();
	}

	public void toAlert(String title,String message){
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false).setNegativeButton(R.string.close, null).show();
	}

	/**
	 * The body is empty, so every toLog call discards its message.
	 */
	public void toLog(String message){
	}

	/**
	 * Uri 경로에 의해서 파일을 생성해낸다.
	 */
	public File makeFileImage(String path)
	{
		return new File(path);
	}
	
	/**
	 * For each tab, the one whose id equals key gets its selected drawable, e.g. key equal to
	 * arr[2] marks the third tab and resets the other four.
	 */
	private void checkTab(int key)
	{
		for(int i=0;i<arr.length;i++){
			findViewById(arr[i]).setBackgroundResource(key==arr[i]?tab_click[i]:tab[i]);
		}

	}
	
	/**
	 * If a photo is attached, the preview bitmap is written as JPEG to a file in the cache folder
	 * and uploaded, then the tweet is posted with the returned URL. The photo at physical_path stays
	 * as it is. A photo that could not be decoded or uploaded fails the send.
	 */
	class GetDetailInfo extends AsyncTask<String, String, Void>{
		MyProgressDialog progressDialog;
		Boolean result;

		@Override
		protected void onPreExecute(){
			progressDialog = MyProgressDialog.show(context, "", "", true, true, null);
			
		}

		@Override
		protected Void doInBackground(String... params){
			// physical_path is read once here, so a clear during the upload does not change this
			// send.
			final String physicalPath = physical_path;
			// It stays "" for a text-only tweet, and becomes null if the upload fails.
			String uploadedFile = "";
			if (physicalPath != null) {
				if (bitmap == null) {
					result = false;
					return null;
				}

				// A single fixed cache file is deleted and rewritten on each send.
				File file = new File(getCacheDir(), "twitpic.jpg");
				try {
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.close();

				} catch (IOException e) {}
		
				// sendTwicPic returns null after a failed upload, and then no tweet is sent.
				uploadedFile = sendTwicPic(file);
				}
			// The && skips sendTwitt when the upload returned null, so no tweet is posted without
			// its photo.
			result = uploadedFile != null && sendTwitt(uploadedFile);
			return null;
		}
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void unused){
			progressDialog.dismiss();
			// result is set in doInBackground before returning, so it is never null here.
			if(result){
				Toast.makeText(context, R.string.realtime_update_delay, Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			}
			else{
			Toast.makeText(context, R.string.internet_check_error, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	//트윗 픽 전송
	public String sendTwicPic(File file){
		
		// The media upload needs the same consumer key and stored token pair as sendTwitt, set
		// here through a twitter4j Configuration.
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(CmsDataSet.TWIT_CONSUMER_KEY);
		cb.setOAuthConsumerSecret(CmsDataSet.TWIT_CONSUMER_SECRET_KEY);
		
		cb.setOAuthAccessToken(token);
		cb.setOAuthAccessTokenSecret(tokenSecret);

		
		cb.setMediaProvider(MediaProvider.TWITPIC.toString()); //세팅
		cb.setMediaProviderAPIKey("YOUR_TWITPIC_API_KEY");//TwitPic API key.

		Configuration config = cb.build();

		ImageUploadFactory uploadFactory = new ImageUploadFactory(config);

		try {
			// The returned URL is kept in twitPicUrl and returned. A TwitterException returns null
			// instead.
			twitPicUrl = uploadFactory.getInstance().upload(file);

		} catch (TwitterException e) {
			// twitter exception
			return null;
		}
		return twitPicUrl;
		
		
	}

}
