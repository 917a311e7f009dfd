/*
 * Shows a recommended-course screen built from the locally stored file detailRecom.xml. The first
 * parsed entry fills a list header with its name, intro, bus time, cost, remarks and optional tip,
 * and the parser's course entries fill the list below it. A background task then downloads the
 * path image whose URL updateView picked from the parser's multimedia entries. The map button
 * passes every course's coordinates and code to ActivityRecomMap. A RESULT_OK coming back is
 * passed up with its "to" extra, and this screen closes.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRecomText;
import com.ralretec.cebu.main.data.GetDetailInfo;
import com.ralretec.cebu.utill.DbConnect;
import com.ralretec.cebu.utill.GetPackageName;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.LayoutParamOfTitleText;
import com.ralretec.cebupaid.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityRecomText extends Activity implements
    View.OnTouchListener, View.OnClickListener{

  /**
   * Header row, inflated once in init and then filled by updateView and GetInfoImage; updateView
   * needs it to exist.
   */
  private LinearLayout headerView;
  private ListView myListview;
  private CustomListAdapterRecomText adapter;
  private ArrayList<XmlData> m_xmlData;
  /**
   * Course entries read from the parser after updateView has parsed; still unset while init builds
   * the adapter.
   */
  private ArrayList<XmlData> courseList;
  private DbConnect dbCon;
  private CMSParser cmsParser;
  private CMSDataManager cmsDM;
  /**
   * Path image written by GetInfoImage on its worker thread and shown in onPostExecute; stays null
   * if the download or decode fails.
   */
  private Bitmap map;
  private String title;
  /**
   * Image URL chosen in updateView; GetInfoImage reads it afterwards.
   */
  private String url;
  private String detailCode;
  private String[] arr_recom_title;
  private int type;
  /**
   * From the "key" extra, 0 when absent; passed to the adapter, and the value 5 makes updateView
   * drop the first character of the title.
   */
  private int kind;
  private String distance;
  Activity activity;
  Context context;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    activity = this;
    Intent intent = getIntent();
    detailCode = intent.getStringExtra("DETAIL_CODE");
    kind = intent.getIntExtra("key", 0);
    cmsParser = new CMSParser("");

    cmsDM = new CMSDataManager();

    setContentView(R.layout.activity_recom_text);

    // Order matters: init creates headerView and the adapter that updateView fills, and
    // GetInfoImage needs the url set by updateView. If updateView finishes the screen early, this
    // method still goes on to start the download.
    init();
    new InitLayout(context, activity);
    updateView();
    new GetInfoImage().execute();
  }

  private void init() {
    ImageView imv_title = (ImageView) findViewById(R.id.title);
    ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
    TextView imv_title_text = (TextView) findViewById(R.id.title_text);
    imv_title.setBackgroundResource(R.drawable.tt_pk);
    imv_title_icon.setBackgroundResource(R.drawable.ico_recom);
    imv_title_text.setText(getString(R.string.recommend_schedule));
    imv_title_text.setLayoutParams(new LayoutParamOfTitleText(context)
        .setParam(200f));

    // Inflated with no parent and added at 119 as a non-selectable header, so every course row's
    // list position is one more than its adapter index.
    headerView = (LinearLayout) ((LayoutInflater) getSystemService(
        Activity.LAYOUT_INFLATER_SERVICE)).inflate(
           R.layout.recom_content, null);

    myListview = (ListView) findViewById(R.id.list_listview);
    myListview.setSelector(R.drawable.selector_olleh);
    myListview.setSmoothScrollbarEnabled(true);
    myListview.setDivider(getResources().getDrawable(
        R.drawable.recom_line2));
    myListview.addHeaderView(headerView, null, false); // header
    myListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view,
        int position, long id) {
        // Subtracts the header row, e.g. tapping the first course row gives position 1 and adapter
        // index 0.
        String code = adapter.getDetailCode(position - 1);
        distance = adapter.getDistance(position - 1);
        // The code's main view type, kept in the field together with the distance and handed to
        // GetDetailInfo along with the index and code.
        type = cmsDM.getMainViewTypeFromCode(code);
        new GetDetailInfo(context, adapter, type, distance,
            position - 1, code, false).execute();
      }
    });

    // courseList has not been parsed yet at this point; the courses reach the adapter later
    // through addItem in updateView.
    adapter = new CustomListAdapterRecomText(this,
        R.layout.list_recom_detail, courseList, kind, handler);
    myListview.setAdapter(adapter);

    ImageButton mapButton = (ImageButton) findViewById(R.id.btn_refresh);
    mapButton.setBackgroundResource(R.drawable.sel_btn_map);
    mapButton.setVisibility(View.VISIBLE);

    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
    // 9 dp converted for the screen, e.g. 18 px at a density of 2.0.
    params2.rightMargin = pixelFromDip(9f);
    params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    params2.addRule(RelativeLayout.ALIGN_TOP, R.id.title_icon);
    mapButton.setLayoutParams(params2);
    mapButton.setOnClickListener(this);

  }

  public void updateView() {

    // m_xmlData must hold at least one entry, because its first entry supplies every header field
    // below. Without one, e.g. when the file is missing, the screen closes with an error.
    try {
      m_xmlData = cmsParser.GetXmlData(openFileInput("detailRecom.xml"),
          10);
    } catch (FileNotFoundException e) {
      // Only logged, so m_xmlData keeps its earlier value (null on the first call) and the check
      // below catches it.
      e.printStackTrace();
    }
    if (m_xmlData == null || m_xmlData.isEmpty()) {
      Toast.makeText(context, getString(R.string.internet_check_error), Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    // Must follow GetXmlData, because the course list is taken from the same parser after parsing.
    courseList = cmsParser.getCou_xmlData();

    int pos = 0;
    // The image URL comes from multimedia entry 0, or entry 1 when the language code is ENG.
    if (CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE.equals("ENG")) {
      pos = 1;
    }

    // With no entry there, url stays unset and no path image is loaded.
    if ( cmsParser.getMul_xmlData().size() > pos ) {
      url = cmsParser.getMul_xmlData().get(pos).sector
          .get("DATA_URL");
    }

    HashMap<String, String> sector = m_xmlData
        .get(0).sector;
    TextView titleView = (TextView) findViewById(R.id.title_text);

    // Replaces the title text set in init; when kind is 5 the first character is cut, e.g. "*Tour"
    // becomes "Tour".
    title = ((kind == 5) ? sector.get("NAME").substring(1) : sector
        .get("NAME"));
    titleView.setText(title);

    TextView contentView = (TextView) headerView
        .findViewById(R.id.recom_content_intro);
    contentView.setText(sector.get("CONTENT"));

    TextView busTimeView = (TextView) headerView
        .findViewById(R.id.recom_content_period_value);
    busTimeView.setText(sector.get("BUS_TIME"));

    TextView costView = (TextView) headerView
        .findViewById(R.id.recom_content_period_value1);
    costView.setText(sector.get("COST"));
    
    
    TextView remarksView = (TextView) headerView
            .findViewById(R.id.recom_content_period_value2);
    remarksView.setText(sector.get("REMARKS"));
    
    String tip = sector.get("TIP");
    
    // A missing or empty TIP hides the whole tip row instead of showing a blank value.
    if( tip == null || tip.equals("") ) {
      headerView.findViewById(R.id.layout_recom_icon3).setVisibility(View.GONE);
    } else {
      TextView tipView = (TextView) headerView
    		.findViewById(R.id.recom_content_period_value3);
      tipView.setText(tip);
      
    }

    Log.i("cebu","NAME :: titleView ::  " + titleView.getText().toString());
    Log.i("cebu","CONTENT :: " + contentView.getText().toString());
    Log.i("cebu","BUS_TIME :: " + busTimeView.getText().toString());
    Log.i("cebu","COST :: " + costView.getText().toString());
    Log.i("cebu","REMARKS :: " + remarksView.getText().toString());
    Log.i("cebu","TIP :: " + tip);

    // Only results above 1 show the local call row. Values 4 and 5, and 12 and 13, pick a number;
    // any other value leaves the row's number text as laid out and only logs.
    int pkg = new GetPackageName(context).CheckResult();
    if( pkg > 1 ) {
      RelativeLayout rel = (RelativeLayout)findViewById(R.id.layout_recom_icon4);
        
      rel.setVisibility(View.VISIBLE);
        
      final TextView call_title = (TextView)rel.findViewById(R.id.recom_content_period4);
      final TextView btn_call = (TextView) rel.findViewById(R.id.recom_content_period_value4);
        
      // The label is the local_phone_cebu string with its cebu substring swapped for the current
      // location.
      call_title.setText(getResources().getString(R.string.local_phone_cebu)
    		  .replace(getResources().getString(R.string.cebu), CmsDataSet.HANA_TOUR_DATA_MANAGER_LOCATION) );
        
      switch (pkg) {
        case 4:
        case 5:
          btn_call.setText("070-0000-0001");
          break;
        case 12:
        case 13:
          btn_call.setText("070-0000-0002");
          break;
            
        default:
          Log.i("Log", "pkg switch가 설정되지 않음.");
          Log.i("Log", "위치 : ActivityRecomText  > updateView()");
      }
        
        
      btn_call.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // ACTION_DIAL only opens the dialer with the shown number filled in; it places no call
          // itself.
          Uri telUri = Uri.parse("tel:"+btn_call.getText().toString());
          Intent dial = new Intent(Intent.ACTION_DIAL, telUri);
          startActivity(dial);
        }
      });
    }
    
    // With no courses the header stays filled and the list keeps no items. addItem is followed by
    // notifyDataSetInvalidated so the list rebuilds its rows.
    if (courseList.size() > 0) {
      adapter.addItem(courseList);
      adapter.notifyDataSetInvalidated();
      getNewList("", 0);
    }
  }

  private int pixelFromDip(Float dip) {
    Resources r = getResources();
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
  }

  /**
   * Both arguments are ignored; the call only asks the list to redraw.
   */
  public void getNewList(String searchTxt, int NumberOfList) {
    myListview.invalidate();
  }

  /**
   * Shows magenta while pressed and white on release. Returning true consumes every event, so
   * other touch-based handling on that view does not run.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      v.setBackgroundColor(Color.MAGENTA);
      break;

    case MotionEvent.ACTION_UP:
      v.setBackgroundColor(Color.WHITE);
      break;
    }
    return true;
  }

  /**
   * Downloads and decodes the path image off the main thread; onPostExecute then shows it on the
   * main thread.
   */
  class GetInfoImage extends AsyncTask<String, String, Void> {

    @Override
    protected Void doInBackground(String... params) {
      URL imageURL;
      try {
        imageURL = new URL(url);
        HttpGet httpRequest = new HttpGet(imageURL.toURI());
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = httpclient.execute(httpRequest);
        HttpEntity entity = response.getEntity();
        // Buffers the whole response body in memory before decoding.
        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
        InputStream is = bufHttpEntity.getContent();
        // decodeStream returns null when the bytes are not an image, which leaves the image view
        // empty.
        map = BitmapFactory.decodeStream(is);
        is.close();
      } catch (URISyntaxException e) {
        e.printStackTrace();
      } catch (MalformedURLException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {

      // Marks the screen's result as OK with its launching intent each time the image task
      // completes.
      setResult(RESULT_OK, getIntent());
      ImageView pathImage = (ImageView) headerView
          .findViewById(R.id.path_image_view);
      pathImage.setImageBitmap(map);
    }
  }

  /**
   * Handed to the adapter; any message it receives redraws the visible rows. It is created with
   * the activity on the main thread, so it handles messages there.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (myListview != null)
        myListview.invalidateViews();

      super.handleMessage(msg);
    }
  };

@Override
public void onClick(View v) {
    moveActivity(0);
}

/**
 * Builds three arrays indexed like the course list. A coordinate given as the text "null" leaves
 * 0.0 in that slot; any other value is parsed and throws if it is not numeric.
 */
public void moveActivity(int key) {
  ArrayList<XmlData> couList = cmsParser.getCou_xmlData(); 
        double[] latList = new double[couList.size()];
        double[] lonList = new double[couList.size()];
        String[] codeList = new String[couList.size()];
        for (int i=0; i<couList.size(); i++) {
           HashMap<String, String> sector = couList.get(i).sector;
           if ( !"null".equals(sector.get("COORDINATE_LATITUDE")) )
             latList[i] = Double.parseDouble(sector.get("COORDINATE_LATITUDE"));
           if ( !"null".equals(sector.get("COORDINATE_LONGITUDE")) )
             lonList[i] = Double.parseDouble(sector.get("COORDINATE_LONGITUDE"));
           codeList[i] = sector.get("DATA_CODE");
        }
   
        Intent intent = new Intent(this, ActivityRecomMap.class);
        intent.putExtra("LAT_LIST", latList);
        intent.putExtra("LON_LIST", lonList);
        intent.putExtra("CODE_LIST", codeList);
        // The current title goes along so the map screen can show it.
        intent.putExtra("title", title);
  startActivity(intent);

}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
    // Copies the returning screen's "to" extra into this screen's intent, returns it as an OK
    // result and closes, so the choice moves one screen further back.
    if(resultCode == Activity.RESULT_OK){
       Intent intent=getIntent();
       intent.putExtra("to", data.getStringExtra("to"));
       setResult(RESULT_OK, intent);
       finish();
    } 
}

}
