/*
 * Shows one place in a travel guide: its header, basic facts, distance, photos, coupon and the
 * newest review, plus actions to call, navigate, share, mark as favourite and write a review. It
 * runs in one of two modes. When the launching intent carries a parcelled "xmldata" record, every
 * list is built from intent extras and the online-only buttons are hidden. Otherwise the detail
 * and review XML files cached under the place code are parsed, the place is saved to the local
 * item table, and review lists are fetched in the background. init() must run first because every
 * later step reads the fields it fills (type, detailCode, the extras); inputData() and
 * inputDataEval() then fill the layout from the shared lists.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.LodgeInfoParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.guide.SNSnEmailShared;
import com.ralretec.cebu.image.ImageGalleryActivity;
import com.ralretec.cebu.image.ImageListActivity;
import com.ralretec.cebu.location.CurrentLocToSpecLoc;
import com.ralretec.cebu.naver.NaverParser;
import com.ralretec.cebu.naver.XmlDataNaver;
import com.ralretec.cebu.network.DaumParser;
import com.ralretec.cebu.utill.CheckUsingMyLocation;
import com.ralretec.cebu.utill.DBDownloadedImage;
import com.ralretec.cebu.utill.DbConnect;
import com.ralretec.cebu.utill.DownloadBitmap;
import com.ralretec.cebu.utill.GetPackageName;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.LayoutParamOfTitleText;
import com.ralretec.cebu.utill.MarketLinker;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebu.utill.ToLog;
import com.ralretec.cebupaid.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks for every button of the screen in one switch and receives location fixes for the
 * distance refresh. A non-null xmlData field marks the offline mode and steers most branches
 * below.
 */
public class ActivityDetailView extends Activity implements
        View.OnClickListener,LocationListener  {
    /**
     * Set to this activity in onCreate; the handler, dialogs and background tasks use these
     * references instead of the outer instance.
     */
    Context context;
    Activity activity;
    Resources res;
    private RelativeLayout view;

    private CMSParser cmsParser;
    private CMSParser cmsParser_eval;
    private CMSDataManager cmsDM;
    private LodgeInfoParser lodgeParser;
    private NaverParser naverParser;
    private DaumParser daumParser;

    /**
     * Frame that receives the inflated review-row layout; stays null until the first inputDataEval
     * call so the row is inflated only once.
     */
    private FrameLayout appraisalRoot = null;

    /**
     * Set true when detail or review data was found and false when no reviews exist or the review
     * fetch is cancelled.
     */
    private Boolean state = false;
    AlertDialog dlg;
    private int number = 0;

    /**
     * Indexed by type, so type must be 0 to 3; the same range applies to every per-type array
     * below.
     */
    private int[] moreIcon = { R.drawable.btn_more_or, R.drawable.btn_more_bl,
            R.drawable.btn_more_gr, R.drawable.btn_more_pp };

    /**
     * Connection to the local item table that holds saved places and the favourite flag; it is
     * opened and closed around each use.
     */
    private DbConnect dbCon;
    private ImageView btn_favorite;
    /**
     * Coordinates of the place, parsed from the detail record; they stay null until inputData
     * runs, which keeps the route button inactive.
     */
    private Double lat;
    private Double lon;
    /**
     * The user's starting point for the distance text, taken from the last network fix or the
     * default location in CmsDataSet.
     */
    private Double mLat;
    private Double mLon;
    private String tel;
    private String distance;
    private String title;
    private String discribe;
    private String price;
    private String lan;
    private String nameJeju;
    private String nameJejuIsland;
    private int evalCount;
    private int imageCount;

    /**
     * 1 when the place is a favourite, 0 otherwise; mirrors the database flag and is stored again
     * by StringArrayData.
     */
    private int toggle_favorite = 0;

    /**
     * Category index 0 to 3; 3 selects the lodging record layout (ADDRESS, PHONE, GRADEAVG keys)
     * and the lodging parser.
     */
    private int type;
    /**
     * Only forwarded into the image path and the photo list intent.
     */
    private int sector;

    /**
     * Key of the place: it names the cached XML files and matches the DETAIL_CODE column of the
     * item table.
     */
    public String detailCode;
    public String searchTxt;

    /**
     * Review rows; their count is evalCount and the first row is the one shown on this screen.
     */
    private ArrayList<XmlData> arrlist_eval;
    private ArrayList<XmlDataNaver> arrlist_review;
    private ArrayList<XmlData> detail;
    private ArrayList<XmlData> images;
    private ArrayList<XmlData> couponList;
    private ArrayList<XmlData> roomList;
    private ArrayList<XmlData> facList;
    private ArrayList<XmlData> introList;
    private ArrayList<XmlData> pathList;
    private ArrayList<XmlData> items;
    private ArrayList<XmlData> xmlBoard;

    private XmlData xmlCoupon;
    /**
     * Full place record passed by the caller; non-null means the offline mode in which nothing is
     * read from cached files.
     */
    private XmlData xmlData;
    private XmlData xmlImages;
    private XmlData xmlRoom;
    private XmlData xmlFac;
    private XmlData xmlIntro;
    private XmlData xmlPath;

    /**
     * Field map of the first detail record, set by inputData and read by all four inputData*
     * helpers.
     */
    private HashMap<String, String> mapData;
    
    /**
     * Set by initGps or by the refresh button, and released in onDestroy; onLocationChanged needs
     * it non-null.
     */
    private LocationManager locationManager;
    private String bestProvider;
    private String provider;
    /**
     * Shows the progress dialog on message 0 and dismisses it on message 1; the refresh button
     * sends 0 and resetLocation sends 1 once the distance is redrawn.
     */
    Handler dialogHandler = new Handler() {
        MyProgressDialog progressDialog;
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                progressDialog = MyProgressDialog.show(context, "", "", true,
                        true, null);
                break;

            case 1:
                // Message 1 relies on message 0 having created the dialog first, otherwise
                // progressDialog is still null here.
                progressDialog.dismiss();
                break;
            }
            super.handleMessage(msg);
        }
    };   

    /**
     * Creates the parsers and data manager, reads the intent through init, then fills the screen
     * either from intent extras or from the cached files.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.activity_detailview);
        res = getResources();

        cmsDM = new CMSDataManager();
        cmsParser = new CMSParser("");
        cmsParser_eval = new CMSParser("");
        lodgeParser = new LodgeInfoParser();
        naverParser = new NaverParser();
        daumParser = new DaumParser();

        // init has to come before the branch because it reads xmlData from the intent.
        init();
        new InitLayout(context, activity);
  
        if (xmlData != null) {
            setDownloadDataSet();
        } else {
            // The review fetch runs in the background while initDataSet parses the cached files on
            // the calling thread.
            new GetDetailInfo().execute("");
            initDataSet();
        }
    }

    /**
     * Wraps each parcelled record from the intent in a one-element list so the offline mode can
     * share the list-based code of the online mode.
     */
    public void setDownloadDataSet() {
        detail = new ArrayList<XmlData>();
        detail.add(xmlData);

        images = new ArrayList<XmlData>();
        images.add(xmlImages);
        // Counts the fields of the single image record; the photo button later reads DATA_URL0 up
        // to DATA_URL(imageCount-1) from it.
        imageCount = images.get(0).sector.size();

        arrlist_eval = xmlBoard;

        couponList = new ArrayList<XmlData>();
        couponList.add(xmlCoupon);

        roomList = new ArrayList<XmlData>();
        roomList.add(xmlRoom);

        facList = new ArrayList<XmlData>();
        facList.add(xmlFac);

        introList = new ArrayList<XmlData>();
        introList.add(xmlIntro);

        pathList = new ArrayList<XmlData>();
        pathList.add(xmlPath);

        // detail always holds one element here, so inputData always runs in this mode.
        if (detail != null && detail.size() > 0) {
            inputData(type);
        }
        // With no reviews passed in, the review-writing row and the empty placeholder are hidden,
        // because writing needs the online mode.
        if (arrlist_eval != null && arrlist_eval.size() > 0) {
            inputDataEval();
        } else {
            findViewById(R.id.layout_detail_eval_write).setVisibility(View.GONE);
            findViewById(R.id.empty_detail_eval).setVisibility(View.GONE);
        }
        setCouponView();

    }
    
    /**
     * Replaces the stored row for this place: any row with the same code is deleted, then a fresh
     * row is inserted from StringArrayData plus the given image URL.
     */
    public void setDB(XmlData xmlData, String imageURL) {
        String[] values = StringArrayData(xmlData);

        dbCon.open();

        // The delete keeps one row per code, so repeated visits never leave duplicates.
        if (!dbCon.select(0, values[0]).isEmpty()) {
            dbCon.open();
            dbCon.delete("item", " DETAIL_CODE = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(values[0])));
        }

        dbCon.open();
        ContentValues cvData = new ContentValues();
        cvData.put("detail_code", values[0]);
        cvData.put("main_view_type", values[1]);
        // Index 2 of the value array is not written; the caller's imageURL goes into image_url
        // instead.
        cvData.put("image_url", imageURL);
        cvData.put("title", values[3]);
        cvData.put("grade", values[4]);
        cvData.put("description", values[5]);
        cvData.put("address", values[6]);
        cvData.put("latitude", values[7]);
        cvData.put("longitude", values[8]);
        cvData.put("price", values[9]);
        cvData.put("tel", values[10]);
        cvData.put("has_coupon", values[11]);
        cvData.put("is_favorite", values[12]);
        cvData.put("reg_date", values[13]);
        // Rows are tagged with the current data language code from CmsDataSet.
        cvData.put("language", CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE);
        dbCon.insert("item", cvData);
        dbCon.close();
    }

    /**
     * Builds the 14 column values of an item row from a record, picking key names by type; for
     * example type 3 reads GRADEAVG, ADDRESS and PHONE where other types read GRADE, ADDR and TEL.
     */
    public String[] StringArrayData(XmlData xmlData) {
        String nameJeju = getString(R.string.name_jeju);
        String nameJejuIsland = getString(R.string.name_jeju_island);
        String[] StringArrayData = new String[14];

        StringArrayData[0] = xmlData.sector.get("DATA_CODE");
        StringArrayData[1] = String.valueOf(cmsDM.getMainViewTypeFromCode(xmlData.sector
                .get("DATA_CODE")));
        StringArrayData[2] = xmlData.sector.get("DATA_URL0");
        StringArrayData[3] = xmlData.sector.get("NAME");
        if (type != 3) {
            StringArrayData[4] = xmlData.sector.get("GRADE") != null ? xmlData.sector
                    .get("GRADE") : "";
        } else {
            StringArrayData[4] = xmlData.sector.get("GRADEAVG") != null ? xmlData.sector
                    .get("GRADEAVG") : "";
        }

        StringArrayData[5] = xmlData.sector.get("INTRO");
        if (type != 3) {

            StringArrayData[6] = xmlData.sector.get("ADDR");
        } else {
            StringArrayData[6] = xmlData.sector.get("ADDRESS");
        }
        // Both place-name resource strings are cut out of the address, so stored addresses omit
        // them; a null address stays null.
        if (StringArrayData[6] != null) {
            StringArrayData[6] = StringArrayData[6].replace(nameJeju, "")
                    .replace(nameJejuIsland, "");
        }
        StringArrayData[7] = xmlData.sector.get("COORDINATE_LATITUDE");
        StringArrayData[8] = xmlData.sector.get("COORDINATE_LONGITUDE");
        StringArrayData[9] = xmlData.sector.get("COST");
        if (type != 3) {
            StringArrayData[10] = xmlData.sector.get("TEL");
        } else {
            StringArrayData[10] = xmlData.sector.get("PHONE");
        }
        // Marks a coupon as present only if the first coupon record has at least one field.
        if (couponList != null && couponList.size() > 0
                && couponList.get(0).sector.size() > 0) {
            StringArrayData[11] = "1";
        } else {
            StringArrayData[11] = "";
        }

        // Index 12 is is_favorite, kept as init() read it from the stored row; index 13 is
        // reg_date, always "0".
        StringArrayData[12] = String.valueOf(toggle_favorite);
        StringArrayData[13] = "0";
        ToLog.ToLog("sy", "StringArrayData[6]:: " + StringArrayData[6]);
        return StringArrayData;
    }

    @Override
    public void onDestroy() {
        // Closes the database connection opened during the screen's use.
        if (dbCon != null)
            dbCon.close();
        if(locationManager != null){
            // A refresh left before its fix would keep this screen registered.
            locationManager.removeUpdates(this);
            locationManager = null;
        }

        super.onDestroy();
    }

    /**
     * Reads every extra from the launching intent into fields, restores the favourite state from
     * the database, and sets up the header, icons, touch feedback and click listeners.
     */
    public void init() {

        nameJeju = getString(R.string.name_jeju);
        nameJejuIsland = getString(R.string.name_jeju_island);

        Intent intent = getIntent();
        xmlData = intent.getParcelableExtra("xmldata");
        xmlImages = intent.getParcelableExtra("imageList");
        xmlBoard = intent.getParcelableArrayListExtra("boardList");
        xmlCoupon = intent.getParcelableExtra("couponList");
        xmlIntro = intent.getParcelableExtra("introList");
        xmlPath = intent.getParcelableExtra("pathList");
        xmlRoom = intent.getParcelableExtra("roomList");
        xmlFac = intent.getParcelableExtra("facList");

        // -1 means the caller sent no type; it is then derived from the place code by
        // CMSDataManager.
        type = intent.getIntExtra("type", -1);
        sector = intent.getIntExtra("sector", 0);
        detailCode = intent.getStringExtra("detailCode");
        searchTxt = intent.getStringExtra("searchTxt");

        title = searchTxt;
        distance = intent.getStringExtra("distance");
        discribe = intent.getStringExtra("discribe");
        price = intent.getStringExtra("price");
        tel = intent.getStringExtra("tel");
        String address = intent.getStringExtra("address");

        Bitmap image = intent.getParcelableExtra("image");

        int selectorId[] = { R.drawable.selector_eat, R.drawable.selector_see,
                R.drawable.selector_favorite, R.drawable.selector_lodge };

        if (type < 0) {
            type = cmsDM.getMainViewTypeFromCode(detailCode);
        }
        // The same "more" icon is used for the basic-info row and the review row.
        ImageView more = (ImageView) findViewById(R.id.btn_more_or);
        more.setBackgroundResource(moreIcon[type]);

        more = (ImageView) findViewById(R.id.eval_btn_more_or);
        more.setBackgroundResource(moreIcon[type]);

        btn_favorite = (ImageView) findViewById(R.id.map_title).findViewById(R.id.btn_favorite);
        btn_favorite.setOnClickListener(this);

        ImageView btn_refresh = (ImageView) findViewById(R.id.map_title)
                .findViewById(R.id.btn_refresh);
        
        dbCon = new DbConnect(context);
        dbCon.open();

        // Query mode 2 with the place code finds a favourite row; a non-empty result turns the
        // star on at start.
        if (!dbCon.select(2, detailCode).isEmpty()) {
            toggle_favorite = 1;
            btn_favorite.setImageResource(R.drawable.btn_favorite_click);

        }
        dbCon.close();
        
        btn_favorite.setVisibility(View.VISIBLE);
        btn_refresh.setVisibility(View.VISIBLE);
        btn_refresh.setOnClickListener(this);

        // Favourite and refresh need the database and location, so the offline mode hides them
        // after they were made visible above.
        if (xmlData != null) {
            btn_favorite.setVisibility(View.INVISIBLE);
            btn_refresh.setVisibility(View.INVISIBLE);
        }
        

        ImageView map_title_image = (ImageView) findViewById(R.id.map_title)
                .findViewById(R.id.title);
        // Header title image and icon come from the area map's per-type arrays, indexed by the
        // same type.
        map_title_image.setBackgroundResource(ActivityAreaMap.map_title[type]);

        ImageView map_title_icon_image = (ImageView) findViewById(R.id.map_title)
                .findViewById(R.id.title_icon);
        map_title_icon_image
                .setBackgroundResource(ActivityAreaMap.map_title_icon[type]);

        TextView map_title_text = (TextView) findViewById(R.id.map_title)
                .findViewById(R.id.title_text);
        // The header shows the search text until inputData overwrites the body title with the
        // record NAME.
        map_title_text.setText(title);
        LayoutParamOfTitleText lp = new LayoutParamOfTitleText(context);
        map_title_text.setLayoutParams(lp.setParam(200.0F));
        
        
        ImageView menuIcon = (ImageView)findViewById(R.id.ico_menu01_s);
        int[] menuIcons = {
                R.drawable.ico_menu01_s,
                R.drawable.ico_menu02_s,
                R.drawable.ico_menu03_s,
                R.drawable.ico_menu04_s
        } ;
        menuIcon.setBackgroundResource(menuIcons[type]);

        if (CmsDataSet.SHARE_ISOPEN) {
            ImageButton shareBtn;
            shareBtn = (ImageButton) findViewById(R.id.map_title)
                    .findViewById(R.id.share_btn);
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(this);
        }
        final RelativeLayout basicLayout = (RelativeLayout) findViewById(R.id.detail_basic_layout);
        basicLayout.setOnClickListener(this);
        // Highlights the row with the category selector while pressed and clears it on release,
        // move, cancel or outside; returning false lets the click listener still fire.
        basicLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    basicLayout.setBackgroundResource(selectorId[type]);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    basicLayout.setBackgroundResource(0);
                    break;

                }
                return false;
            }
        });

        final RelativeLayout evalLayout = (RelativeLayout) findViewById(R.id.layout_detail_eval);
        evalLayout.setOnClickListener(this);
        evalLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    evalLayout.setBackgroundResource(selectorId[type]);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    evalLayout.setBackgroundResource(0);
                    break;

                }
                return false;
            }
        });

        final RelativeLayout couponLayout = (RelativeLayout) findViewById(R.id.coupon_layout);
        
        // COMPLEX_UNIT_PX returns the value unscaled, so the padding is 16 px at top and 32 px at
        // bottom on every screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                16.0F, context.getResources().getDisplayMetrics());
        
        couponLayout.setPadding(0, padding, 0, padding * 2);
        couponLayout.setOnClickListener(this);
        couponLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    couponLayout.setBackgroundResource(selectorId[type]);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    couponLayout.setBackgroundResource(0);
                    break;

                }
                return false;
            }
        });

        findViewById(R.id.layout_detail_title).setBackgroundColor(getResources().getColor(R.color.hana_gray_bg));
        findViewById(R.id.btn_photo).setOnClickListener(this);
        findViewById(R.id.btn_tel).setOnClickListener(this);
        findViewById(R.id.detail_review_layout).setOnClickListener(this);

        findViewById(R.id.detail_eval_write).setOnClickListener(this);

        ImageView img_photo = (ImageView) findViewById(R.id.photo_prod);

        // A bitmap from the caller is shown at once; no image is downloaded for this view.
        if (image != null) {
            img_photo.setImageBitmap(image);
        }

        TextView titleView = (TextView) findViewById(R.id.detail_title);
        TextView distanceView = (TextView) findViewById(R.id.distance);
        TextView describeView = (TextView) findViewById(R.id.discribe);
        TextView priceView = (TextView) findViewById(R.id.price);

        titleView.setText(title);

        String myLat = intent.getStringExtra("myLat");
        String myLon = intent.getStringExtra("myLon");

        findViewById(R.id.btn_nav).setOnClickListener(this);

        // Shows the distance text from the caller; inputData computes one only when this extra is
        // empty.
        distanceView.setText(distance);
        int[] color = {
                R.color.hana_orange,
                R.color.see,
                R.color.favorite,
                R.color.lodge
        };
        
        distanceView.setTextColor(getResources().getColor(color[type]));

        // Lodging shows the address passed by the caller in the description line; other types show
        // the description text.
        if (type != 3) {
            describeView.setText(discribe);
        } else {
            describeView.setText(address);
        }
        // The price line holds the phone number passed by the caller until the inputData* helpers
        // replace it with the record's number.
        priceView.setText(tel);

    }

    /**
     * Converts density-independent pixels to pixels; with a display density of 2.0, 10 dip gives
     * 20.
     */
    private int pixelFromDip(Float dip) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, r.getDisplayMetrics());
    }

    /**
     * Opens a screen that acts on this place; request code 123 makes onActivityResult reload the
     * reviews when it returns RESULT_OK.
     */
    public void moveActivity(int key, Class c) {
        Intent intent = new Intent(this, c);

        intent.putExtra("key", key);
        intent.putExtra("type", type);
        intent.putExtra("detailCode", detailCode);
        intent.putExtra("title", title);
        intent.putExtra("from", 2);
        startActivityForResult(intent, 123);
    }

    /**
     * Opens the route screen toward the given coordinates with the category type.
     */
    public void moveActivity(double lat, double lon) {
        Intent intent = new Intent(this, CurrentLocToSpecLoc.class);

        intent.putExtra("type", type);
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);

        startActivity(intent);

    }

    /**
     * Opens the gallery for images stored in the download DB for this code. For type 1, sector 2
     * the path ends with "/data/ralretec/jeju/1/2/".
     */
    public void moveActivity(int key) {

        ArrayList<String> urlList;

        // The gallery is given both the list of stored image URLs for this code and the folder
        // they are kept in.
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        path += "/data/ralretec/" + "jeju/";
        path += type + "/" + sector + "/";

        urlList = new ArrayList<String>();
        DBDownloadedImage dbImages = new DBDownloadedImage(context);
        dbImages.open();
        urlList = dbImages.selectMapImages(detailCode);
        dbImages.close();

        Intent intent = new Intent(this, ImageGalleryActivity.class);

        intent.putExtra("key", key);
        intent.putExtra("type", type);
        intent.putExtra("detailCode", detailCode);
        intent.putExtra("title", title);
        intent.putExtra("position", key);
        intent.putExtra("urlList", urlList);
        intent.putExtra("path", path);
        intent.putExtra("navi", true);
        startActivity(intent);

    }
    
    /**
     * Any screen opened with code 123 that returns RESULT_OK triggers a re-read of the intent and
     * a reload of the review list from the cached file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 123:
            if (resultCode == RESULT_OK) {
                init();
                new EvalInfoTask().execute();
            }
            break;
        }
    }

    /**
     * True when ActivityLogin holds a non-empty id, meaning the user is logged in.
     */
    public Boolean getHanatourAccount() {
        String id = ActivityLogin.hana_id;

        if (id.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the value array shown by the basic-info screen, in a fixed order the receiver reads
     * by position. For types 0 to 2 the order is NAME, BUS_TIME, then COST and RECOMMEND for type
     * 0 or ADMISSION for types 1 and 2, then TIP, PATH, address, TEL, URL, BUS_OFF_DAY, WIFI and,
     * when PACKAGE_NUMBER is above 9, PLACE_ADDR. So type 0 yields 11 entries, or 12 with
     * PLACE_ADDR. Any type of 3 or more takes the lodging branch.
     */
    public String[] getContent(int type)
    {
        ArrayList<String> list = new ArrayList<String>(4);
        String[] tempList = null;

        if (type < 3)
        {
            HashMap<String, String> sector = detail.get(0).sector;

            list.add(sector.get("NAME"));
            list.add(sector.get("BUS_TIME"));
            if (type == 0)
            {
                list.add(sector.get("COST"));
                list.add(sector.get("RECOMMEND"));
            } else {
                list.add(sector.get("ADMISSION"));
            }

            list.add(sector.get("TIP"));
            list.add(sector.get("PATH"));

            String address = sector.get("ADDR");
            // The two place-name resource strings are removed from the address, as in
            // StringArrayData; a null address is added as null.
            list.add(address != null ? address.replace(nameJeju, "").replace(
                    nameJejuIsland, "") : address);
            list.add(sector.get("TEL"));
            list.add(sector.get("URL"));
            list.add(sector.get("BUS_OFF_DAY"));
            list.add(sector.get("WIFI"));
            if (CmsDataSet.PACKAGE_NUMBER > 9) {
                list.add(sector.get("PLACE_ADDR"));

            }
            tempList = list.toArray(new String[0]);

        } else {
            // Lodging order: NAME, address, PHONE, CHECKIN, CHECKOUT, room text, facility text, an
            // empty slot, HOMEPAGE, LOCATION_DESC, ten entries in all.
            HashMap<String, String> sector = detail.get(0).sector;

            list.add(sector.get("NAME"));

            String address = sector.get("ADDRESS");
            list.add(address != null ? address.replace(nameJeju, "").replace(
                    nameJejuIsland, "") : address);

            list.add(sector.get("PHONE"));
            list.add(sector.get("CHECKIN"));
            String chkOut = sector.get("CHECKOUT");
            // A check-out value of "12N" in any letter case is replaced by the localized noon
            // string.
            if ("12N".equalsIgnoreCase(chkOut)) {
                chkOut = getString(R.string.noon);
            }
            list.add(chkOut);
            String roomInfo = "";
            int i;
            // Joins the CONTENT of every room record; a newline goes in before an entry once the
            // text built so far is longer than one character, so "Twin" then "Suite" gives
            // "Twin\nSuite".
            if (roomList != null) {
                for (i = 0; i < roomList.size(); i++) {
                    if (roomInfo.length() > 1) {
                        roomInfo += "\n";
                    }
                    roomInfo += roomList.get(i).sector.get("CONTENT");
                }
            }
            list.add(roomInfo);

            String facInfo = "";
            if (facList != null) {

                for (i = 0; i < facList.size(); i++) {
                    if (facInfo.length() > 1) {
                        facInfo += "\n";
                    }
                    facInfo += facList.get(i).sector.get("CONTENT");
                }
            }

            list.add(facInfo);
            // Keeps the position of the following entries fixed for the receiver.
            list.add("");
            list.add(sector.get("HOMEPAGE"));
            list.add(sector.get("LOCATION_DESC"));

            tempList = list.toArray(new String[0]);
        }
        return tempList;
    }
    
    /**
     * Called from onLocationChanged with a fresh fix; redraws the distance text and closes the
     * progress dialog opened by the refresh button.
     */
    public synchronized void resetLocation(double myLat, double myLon)	{
        
        XmlData data = detail.get(0);
        if(data != null)
        {
         
            
            double dnLat, dnLon;
			// If the record has no parseable coordinates the method returns without touching the
			// distance text.
			try {
				dnLat = Double.parseDouble(data.sector.get("COORDINATE_LATITUDE"));
				dnLon = Double.parseDouble(data.sector.get("COORDINATE_LONGITUDE"));
			}
			catch (Exception e) {
				return;
			}
			
            TextView distanceView = (TextView)findViewById(R.id.distance);

            float[] results = new float[3];
            Location.distanceBetween(myLat, myLon, dnLat, dnLon, results);

            // Metres become kilometres rounded to two decimals; for 1234.5 m this gives 1.2345,
            // rounded to 1.23, printed "1.23".
            String dist = String.valueOf(getRoundOff(results[0]/1000));
            
			String dists[] = dist.split("\\.");
			ToLog.ToLog("sy", dist + "   dists[0]::" + dists[0] + " dists[1]::" + dists[1]);
            // Below 1 km the distance is shown in whole metres.
            if(dists[0].equals("0"))
            {
            	distanceView.setText(getString(R.string.fromto) + " " + Math.round(results[0]) + "m");
            }
            else
            {
            	// Only the first decimal digit is kept, so "1.23" shows as "1.2km"; 999.6 m rounds
            	// to 1.00 and shows as "1.0km".
            	dists[1] = dists[1].substring(0,1);
            	distanceView.setText(getString(R.string.fromto) + " " + dists[0] + "." +  dists[1] + "km");
            }

            // Message 1 closes the progress dialog that the refresh button opened with message 0.
            dialogHandler.sendEmptyMessage(1);
        }
    }
    
    /**
     * Dispatches every click by view id; most branches differ between the online mode (xmlData
     * null) and the offline mode.
     */
    @Override
    public void onClick(View v) {
        Intent detailInfo;
        switch (v.getId()) {
        case R.id.share_btn:
            showDialog(0);
            
            break;
        case R.id.layout_detail_eval:
            // The review screen opens only when at least one review exists.
            if (evalCount >= 1) {
            	if (xmlData == null) {
                    float avg = 0;
                    String strPerson = null;
                    ArrayList<XmlData> dataList = null;
                    // The loop keeps the last entry, so the average and count come from the final
                    // summary record of the parsed review data.
                    dataList = cmsParser_eval.getDatalist_xmlData();
                    for (int i = 0; i < dataList.size(); i++) {
                        XmlData xmlData = dataList.get(i);
                        avg = Float.parseFloat(xmlData.sector.get("DATA_AVG"));
                        strPerson = xmlData.sector.get("DATA_CNT");
                    }
                    
                    Intent intent = new Intent(context,
                            ActivityMoreEval.class);
                    intent.putExtra("TYPE", type);
                    intent.putExtra("title", detail.get(0).sector.get("NAME"));
                    intent.putExtra("AVG", avg);
                    intent.putExtra("PERSON_COUNT", strPerson);
                    intent.putExtra("LODGE_CODE", detailCode);
                    startActivityForResult(intent, 123);
				}
                else {
                	Intent intent = new Intent(context, ActivityMoreEval.class);
                    intent.putExtra("TYPE", type);
                    intent.putExtra("title", detail.get(0).sector.get("NAME"));
                    intent.putParcelableArrayListExtra("arrlist_eval", arrlist_eval);
                    intent.putExtra("LODGE_CODE", detailCode);
                    intent.putExtra("AVG", Float.parseFloat(detail.get(0).sector.get("GRADEAVG")));
                    
                    intent.putExtra("DownMode", true);
                    startActivityForResult(intent, 123);
                }
            }
            break;

        case R.id.coupon_layout:
            // Lite builds show a store prompt instead of the coupon.
            if (new GetPackageName(context).isYourPackageLiteVer()) {
                new MarketLinker(context).show();
            } else if (xmlData == null) {
                new CouponDetailInfo().execute(detail.get(0).sector
                        .get("DATA_CODE"));
            } else {

                // Offline, the coupon screen gets the detail, coupon and image records directly;
                // nothing happens when no coupon was passed.
                if (xmlCoupon != null) {
                    Intent intentCp = new Intent(context,
                            ActivityCouponDetail.class);
                    intentCp.putExtra("DownMode", true);

                    intentCp.putExtra("TYPE", type);
                    intentCp.putExtra("DETAIL_CODE", detail.get(0).sector
                            .get("DATA_CODE"));
                    intentCp.putExtra("IMAGE", (Bitmap) this.getIntent()
                            .getParcelableExtra("image"));

                    intentCp.putParcelableArrayListExtra("Detail", detail);
                    intentCp.putExtra("Coupon", xmlCoupon);
                    intentCp.putParcelableArrayListExtra("Images", images);

                    startActivity(intentCp);
                }
            }
            break;
        case R.id.detail_eval_write:
            // Writing a review is online only; a logged-out user is sent to the login screen
            // first, and both use request code 123 so a successful return reloads the reviews.
            if (xmlData == null) {
                if (getHanatourAccount()) {
                    moveActivity(0, ActivityMoreEvalWrite.class);
                } else {
                    moveActivity(0, ActivityLogin.class);
                }
            }
            break;
        
        case R.id.detail_basic_layout:
            String content = "";
            int detailType = type;
            String imageUrl = null;

            // Lodging takes its long text from the intro list and its picture from the first path
            // record; other types use the detail record's CONTENT and no picture.
            if (type == 3) {
                if (introList.size() > 0) {
                    content = introList.get(0).sector.get("CONTENT");
                }

                String ldgTy = detail.get(0).sector.get("TYPE");
                // A lodging whose TYPE equals the hotel string is shown as detail type 3, any
                // other lodging as 4; both produce the lodging value array.
                if (ldgTy != null && ldgTy.equals(getString(R.string.hotel))) {
                    detailType = 3;
                } else {
                    detailType = 4;
                }

                // A missing path record throws here and is ignored, leaving imageUrl null.
                try {
                    imageUrl = pathList.get(0).sector.get("DATA_URL");
                } catch (Exception e) {

                }
            } else {

                if (detail.size() > 0) {
                    content = detail.get(0).sector.get("CONTENT");
                }
            }
            
            Object[] contents = getContent(detailType);
            detailInfo = new Intent(context, ActivityMoreBasic.class);

            detailInfo.putExtra("TYPE", type);
            detailInfo.putExtra("DETAIL_TYPE", detailType);
            detailInfo.putExtra("CONTENT", content);
            detailInfo.putExtra("PHONE", tel);
            detailInfo.putExtra("INPUT_ARRAY", contents);
            detailInfo.putExtra("IMAGE_URL", imageUrl);
            startActivity(detailInfo);

        
            
            break;

        case R.id.detail_review_layout:
            Intent reviewIntent = new Intent(this, ActivityReviewList.class);
            reviewIntent.putExtra("TYPE", type);
            reviewIntent.putExtra("TITLE", title);
            reviewIntent.putExtra("DETAIL_CODE", detailCode);

            startActivity(reviewIntent);
            break;
        case R.id.btn_photo:
        	ArrayList<String> urlList = new ArrayList<String>();
        	// Offline images are numbered keys DATA_URL0, DATA_URL1 and so on inside one record.
        	if (xmlData != null) {
        		for (int i = 0; i < imageCount; i++) {
                    String str = images.get(0).sector.get("DATA_URL" + i);
                    urlList.add(str);
        			Log.e("cebu", " str images:: " + str);
        		}
        	} else {
        		// Online images come one per record, and records without DATA_URL are skipped.
        		for (int i = 0; i < imageCount; i++) {
                    if (images.get(i).sector.get("DATA_URL") != null) {
                        urlList.add(images.get(i).sector.get("DATA_URL"));
                    }
                    Log.e("cebu", " str images:: " + images.get(i).sector.get("DATA_URL"));
                }
        	}
            Log.e("cebu", " str images List Size:: " + urlList.size());
        	
            Intent intent = new Intent(this, ImageListActivity.class);
            intent.putExtra("key", 0);
            intent.putExtra("type", type);
            intent.putExtra("sector", sector);
            intent.putExtra("detailCode", detailCode);
            intent.putExtra("title", title);
            intent.putExtra("from", 1);
            intent.putExtra("urlList", urlList);
            startActivity(intent);

            break;
        case R.id.btn_nav:
            // Offline, the gallery of downloaded images opens in place of the route screen;
            // online, the route needs coordinates set by inputData.
            if (xmlData != null) {
                moveActivity(0);
            } else {
                if (lat != null && lon != null) {
                    moveActivity(lat.doubleValue(), lon.doubleValue());
                }
            }
            break;
        case R.id.btn_tel:
            // ACTION_DIAL only opens the dialer with the number filled in; the user places the
            // call.
            if (tel != null && !tel.equals("")) {
                Uri telUri = Uri.parse("tel:" + tel);
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, telUri);
                startActivity(dialIntent);
            }
            break;
            
        case R.id.btn_refresh:

            // An empty result means the user does not allow use of their location, and the refresh
            // button then does nothing.
            String checkUseMyloc = CheckUsingMyLocation.checkUseMyloc(context);
        	
            if(!checkUseMyloc.equals(""))
            {
            	locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            	
            	boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            	boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            	// Both the GPS and the network provider must be on; if either is off the user is
            	// offered the location settings instead.
            	if (!gpsEnabled || !networkEnabled)
            	{
            		new AlertDialog.Builder(this)
            		.setTitle(R.string.alert)
            		.setMessage(R.string.map_gps_outoff)
            		.setPositiveButton(R.string.done, new DialogInterface.OnClickListener()
            		{
            			public void onClick(DialogInterface dialog, int which)
            			{
            				showGpsOptions();
            			}
            		})
            		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            		{
            			public void onClick(DialogInterface dialog,	int which)
            			{
            			}
            		})
            		.show();
            	}
            	else
            	{
            		// Shows the progress dialog; resetLocation closes it after the first fix
            		// arrives.
            		dialogHandler.sendEmptyMessage(0);
            		
    	        	Criteria criteria = new Criteria();
    	        	criteria.setAccuracy(Criteria.NO_REQUIREMENT);
    	        	criteria.setPowerRequirement(Criteria.POWER_LOW);
    	        	criteria.setAltitudeRequired(false);
    	        	criteria.setBearingRequired(false);
    	        	criteria.setSpeedRequired(false);
    	        	criteria.setCostAllowed(true);

    	        	// Criteria ask for low power and no accuracy need; with true only enabled
    	        	// providers are returned.
    	        	bestProvider = locationManager.getBestProvider(criteria, true);
    	        	if (bestProvider != null) {
    	        		// Updates at most every 500 ms or 10 m; onLocationChanged removes them
    	        		// after the first fix, so each refresh uses one fix.
    	        		locationManager.requestLocationUpdates(bestProvider, 500, 10, this);
    	        	}
            	}
            }
        	
            break;
            
        case R.id.btn_favorite:
            // Favourites are online only; the flag, the star icon and the database row are changed
            // together.
            if (xmlData == null) {
                if (toggle_favorite == 0) {
                    btn_favorite.setImageResource(R.drawable.btn_favorite_click);
                    toggle_favorite = 1;


                    dbCon.open();
                    ContentValues cvData = new ContentValues();
                    cvData.put("is_favorite", "1");

                    // An existing row just gets its flag set; otherwise a row with only the code
                    // and the flag is inserted.
                    if (!dbCon.select(0, detailCode).isEmpty()) {
                        dbCon.open();
                        dbCon.update("item", 0L, cvData, " DETAIL_CODE = "
                                + DatabaseUtils.sqlEscapeString(String.valueOf(detailCode)));
                    } else {
                        dbCon.open();
                        cvData.put("detail_code", detailCode);
                        dbCon.insert("item", cvData);
                    }
                    Toast.makeText(context, R.string.add_favorite,
                            3000).show();

                } else {
                    // Removing only clears the flag; the row stays in the table.
                    btn_favorite.setImageResource(R.drawable.btn_favorite);
                    toggle_favorite = 0;
                    dbCon.open();
                    ContentValues cvData = new ContentValues();
                    cvData.put("is_favorite", "0");
                    dbCon.update("item", 0L, cvData, "DETAIL_CODE = "
                            + DatabaseUtils.sqlEscapeString(String.valueOf(detailCode)));

                    Toast.makeText(context, R.string.del_favorite,
                            2000).show();
                }
                dbCon.close();
            }
            break;
        }

    }
    
    /**
     * Builds the share dialog shown by showDialog(0): choice 0 opens the in-app share screen,
     * choice 1 sends an e-mail style text with the store link.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        String[] items;

        items = res.getStringArray(R.array.share_list);

        dlg = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.share_descript))
                .setSingleChoiceItems(items, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int position) {
                                Intent intent;
                                String email_body;
                                int share_type = 222;
                                switch (position) {
                                case 0:
                                    intent = new Intent(activity,
                                            SNSnEmailShared.class);
                                    // Share type 222 is passed on as is together with the
                                    // category.
                                    intent.putExtra("share_type", share_type);
                                    intent.putExtra("type", type);
                                    startActivity(intent);
                                    dlg.dismiss();
                                    break;

                                case 1:

                                    String sns_hint = context.getResources()
                                            .getString(
                                                    R.string.twitter_content);
                                    // The location constant from CmsDataSet replaces the cebu
                                    // string in the template, and full builds drop " Lite" from
                                    // the text.
                                    sns_hint = sns_hint
                                            .replace(
                                                    res.getString(R.string.cebu),
                                                    CmsDataSet.HANA_TOUR_DATA_MANAGER_LOCATION);
                                    if (!new GetPackageName(context)
                                            .isYourPackageLiteVer()) {
                                        sns_hint = sns_hint
                                                .replace(" Lite", "");
                                    }
                                    email_body = sns_hint
                                            + (new MarketLinker(context))
                                                    .getMarketLinkURL();

                                    // message/rfc822 limits the chooser to mail apps; the
                                    // recipient list is left empty for the user to fill.
                                    intent = new Intent(Intent.ACTION_SEND);
                                    String[] address = {};
                                    intent.putExtra(Intent.EXTRA_EMAIL, address);
                                    intent.putExtra(Intent.EXTRA_TEXT,
                                            email_body);
                                    intent.setType("message/rfc822");
                                    ActivityDetailView.this
                                            .startActivityForResult(intent, 200);
                                    break;

                                }

                            }
                        }).create();

        return dlg;
    }
    
    /**
     * Online loading: parses the cached detail and review files named after the place code, takes
     * coupons, images and lodging extras from the same parser, saves the place and fills the
     * screen.
     */
    public void initDataSet() {
        detail = new ArrayList<XmlData>();

        switch (type) {

        // Lodging uses the lodging parser, which also yields intro, path, room and facility lists
        // that the basic-info click reads.
        case 3:
            try {
                detail = lodgeParser.loadData(this
                        .openFileInput("detailInfo_" + detailCode + ".xml"));
                arrlist_eval = cmsParser_eval.GetXmlData(
                        this.openFileInput("evalInfo_" + detailCode + ".xml"),
                        2);
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            }

            couponList = lodgeParser.getCop_xmlData();
            images = lodgeParser.getMul_xmlData();
            introList = lodgeParser.getIntroList();
            pathList = lodgeParser.getPathList();
            roomList = lodgeParser.getRoomList();
            facList = lodgeParser.getFacList();
            break;
        default:
            try {
                detail = cmsParser.GetXmlData(this
                        .openFileInput("detailInfo_" + detailCode + ".xml"), 10);
                arrlist_eval = cmsParser_eval.GetXmlData(
                        this.openFileInput("evalInfo_" + detailCode + ".xml"),
                        2);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            couponList = cmsParser.getCop_xmlData();
            images = cmsParser.getMul_xmlData();
            break;
        }

        // imageCount is the number of image records here, while the offline mode counts fields of
        // one record.
        imageCount = images.size();
        Log.i("cebu", " image count :: " + imageCount);
        if (detail.size() > 0) {
            state = true;
            inputData(type);

            // Saves the place with its first image URL, or an empty string when there are no
            // images.
            setDB(detail.get(0),
                    (imageCount > 0) ? images.get(0).sector.get("DATA_URL") : "");
        }
        // With reviews, inputDataEval draws them; without, state is cleared.
        if (arrlist_eval.size() > 0) {
            state = true;
            inputDataEval();
        } else {
            state = false;
        }
        setCouponView();
    }

    /**
     * Chooses the user's starting point, parses the place coordinates, computes the distance if
     * the caller sent none, then fills the category-specific rows.
     */
    public void inputData(int type) {

        mapData = detail.get(0).sector;
        if (mapData != null) {

            // A non-empty setting means location may be used; otherwise the default coordinates
            // from CmsDataSet are the starting point.
            if (!CheckUsingMyLocation.checkUseMyloc(context).equals("")) {
                initGps();
            } else {
                mLat = CmsDataSet.LOC_LAT;
                mLon = CmsDataSet.LOC_LON;
            }
            String strLat = mapData.get("COORDINATE_LATITUDE");
            String strLon = mapData.get("COORDINATE_LONGITUDE");
            try {
                lat = Double.parseDouble(strLat);
                lon = Double.parseDouble(strLon);
            } catch (Exception e) {
                e.printStackTrace();
                // fallback coordinates when the data has none
                lat = 33.0;
                lon = 36.0;
            }
            
            // A distance already sent by the caller is kept as is.
            if(distance != null && distance.length() > 0) {
            	
            } else {
            	getdistance(mLat, mLon, lat, lon);
            }
        }
        // The package check picks which field fills the address row: results 0 and 1 show ADDR
        // with the address label, any other result shows PATH with the directions label.
        int pkg = new GetPackageName(context).CheckResult();
        String field = "";
        String label = "";
        switch (pkg) {
        case 0:
        case 1:
            field = "ADDR";
            label = getString(R.string.address);
            break;

        case 2:
        case 3:
            field = "PATH";
            label = getString(R.string.find);
            break;
        default:

            field = "PATH";
            label = getString(R.string.find);

            break;

        }

        // A type outside 0 to 3 fills no rows.
        switch (type) {
        case 0:
            inputDataFood(pkg, field, label);

            break;
        case 1:
            inputDataSee(pkg, field, label);

            break;
        case 2:
            inputDataEnjoy(pkg, field, label);

            break;
        case 3:
            inputDataInn(pkg, field, label);

            break;
        default:
            break;

        }

    }
    
    /**
     * Fills the food layout: title, intro, phone, photo count and five label/value rows.
     */
    public void inputDataFood(int pkg, String field, String label) {
        
        tel = mapData.get("TEL");
        TextView titleView = (TextView) findViewById(R.id.detail_title);
        titleView.setText(mapData.get("NAME"));

        TextView describeView = (TextView) findViewById(R.id.discribe);
        describeView.setText(mapData.get("INTRO"));

        TextView priceView = (TextView) findViewById(R.id.price);
        // The phone glyph is put before the number; an absent number leaves the line empty.
        priceView.setText(tel != null ? "\u260E " + tel : "");

        Button btn = (Button) findViewById(R.id.btn_photo);
        // The leading spaces keep the count clear of the button's icon.
        btn.setText("             " + "(" + imageCount + ")");
        
        
        String[] Title = getResources().getStringArray(R.array.arr_basic_detail_taste);
        
        TextView[] TitleTV = new TextView[5];

        TitleTV[0] = (TextView) findViewById(R.id.infor_item_time);
        TitleTV[1] = (TextView) findViewById(R.id.infor_item_budget);
        TitleTV[2] = (TextView) findViewById(R.id.infor_item_holiday);
        TitleTV[3] = (TextView) findViewById(R.id.infor_item_parking);
        TitleTV[4] = (TextView) findViewById(R.id.infor_item_address);

        TextView[] InfoTV = new TextView[5];

        InfoTV[0] = (TextView) findViewById(R.id.infor_item_time_w);
        InfoTV[1] = (TextView) findViewById(R.id.infor_item_budget_w);
        InfoTV[2] = (TextView) findViewById(R.id.infor_item_holiday_w);
        InfoTV[3] = (TextView) findViewById(R.id.infor_item_parking_w);
        InfoTV[4] = (TextView) findViewById(R.id.infor_item_address_w);
       
        // Label rows beyond the resource array's length are hidden with their value rows; with a
        // four-label array, the fifth pair disappears.
        for (int i = 0; i < TitleTV.length; i++) {
            if (i >= Title.length) {
                TitleTV[i].setVisibility(View.GONE);
                InfoTV[i].setVisibility(View.GONE);
            } else {
                // For packages above 1 the address word in the label becomes the directions label
                // chosen by inputData.
                TitleTV[i].setText(pkg > 1 ? Title[i].replace(
                        getString(R.string.address), label) : Title[i]);
            }


            InfoTV[i].setSingleLine();
        }

        String address = mapData.get(field);
        InfoTV[0].setText(mapData
                .get("BUS_TIME"));
        InfoTV[1].setText(address != null ? address
                .replace(nameJejuIsland, "").replace(nameJeju, "") : "");
        InfoTV[2].setText(mapData.get("BUS_OFF_DAY"));
        InfoTV[3].setText(mapData.get("COST"));


        // These later assignments are the ones that show: hours, cost, closed days, PARKYN and the
        // chosen address field.
        InfoTV[0].setText(mapData.get("BUS_TIME"));
        InfoTV[1].setText(mapData.get("COST"));
        InfoTV[2].setText(mapData.get("BUS_OFF_DAY"));
        InfoTV[3].setText(mapData.get("PARKYN"));
        InfoTV[4].setText(address != null ? address.replace(nameJejuIsland, "")
                .replace(nameJeju, "") : "");

        // The helpers parse the coordinates again with the same fallback used in inputData.
        String strLat = mapData.get("COORDINATE_LATITUDE");
        String strLon = mapData.get("COORDINATE_LONGITUDE");
        try {
            lat = Double.parseDouble(strLat);
            lon = Double.parseDouble(strLon);
        } catch (Exception e) {
            e.printStackTrace();
            lat = 33.0;
            lon = 36.0;
        }
        

    }
    
    /**
     * Fills the sightseeing layout with hours, the chosen address field, closed days and
     * admission.
     */
    public void inputDataSee(int pkg, String field, String label) {
        
        tel = mapData.get("TEL");
        TextView titleView = (TextView) findViewById(R.id.detail_title);
        titleView.setText(mapData.get("NAME"));

        TextView describeView = (TextView) findViewById(R.id.discribe);
        describeView.setText(mapData.get("INTRO"));

        TextView priceView = (TextView) findViewById(R.id.price);
        priceView.setText(tel != null ? "\u260E " + tel : "");

        Button btn = (Button) findViewById(R.id.btn_photo);
        btn.setText("             " + "(" + imageCount + ")");
        
        String[] Title = getResources().getStringArray(R.array.arr_basic_detail_see);

        TextView[] TitleTV = new TextView[5];
        TitleTV[0] = (TextView) findViewById(R.id.infor_item_time);
        TitleTV[1] = (TextView) findViewById(R.id.infor_item_budget);
        TitleTV[2] = (TextView) findViewById(R.id.infor_item_holiday);
        TitleTV[3] = (TextView) findViewById(R.id.infor_item_parking);
        TitleTV[4] = (TextView) findViewById(R.id.infor_item_address);

        TextView[] InfoTV = new TextView[5];

        InfoTV[0] = (TextView) findViewById(R.id.infor_item_time_w);
        InfoTV[1] = (TextView) findViewById(R.id.infor_item_budget_w);
        InfoTV[2] = (TextView) findViewById(R.id.infor_item_holiday_w);
        InfoTV[3] = (TextView) findViewById(R.id.infor_item_parking_w);
        InfoTV[4] = (TextView) findViewById(R.id.infor_item_address_w);
        
        for (int i = 0; i < TitleTV.length; i++) {
            if (i >= Title.length) {
                TitleTV[i].setVisibility(View.GONE);
                InfoTV[i].setVisibility(View.GONE);
            } else {
                TitleTV[i].setText(pkg > 1 ? Title[i].replace(
                        getString(R.string.address), label) : Title[i]);
            }

        }

        String busTime = mapData.get("BUS_TIME");
        String address = mapData.get(field);
        // Only the first "<br>" becomes a space, so "09:00<br>18:00" shows as "09:00 18:00".
        InfoTV[0].setText(busTime != null ? busTime.replaceFirst("<br>", " ") : "");
        InfoTV[1].setText(address != null ? address.replace(nameJeju, "")
                .replace(nameJejuIsland, "") : "");
        InfoTV[2].setText(mapData.get("BUS_OFF_DAY"));

        String admission = mapData.get("ADMISSION");
        // Admission text may hold HTML tags and is rendered as styled text.
        InfoTV[3].setText(admission != null ? Html.fromHtml(admission) : "");

        String strLat = mapData.get("COORDINATE_LATITUDE");
        String strLon = mapData.get("COORDINATE_LONGITUDE");
        try {
            lat = Double.parseDouble(strLat);
            lon = Double.parseDouble(strLon);
        } catch (Exception e) {
            e.printStackTrace();
            lat = 33.0;
            lon = 36.0;
        }
    }
    
    /**
     * Same layout as the sightseeing view, but admission is shown as plain text.
     */
    public void inputDataEnjoy(int pkg, String field, String label) {
        
        tel = mapData.get("TEL");
        TextView titleView = (TextView) findViewById(R.id.detail_title);
        titleView.setText(mapData.get("NAME"));

        TextView describeView = (TextView) findViewById(R.id.discribe);
        describeView.setText(mapData.get("INTRO"));

        TextView priceView = (TextView) findViewById(R.id.price);
        priceView.setText(tel != null ? "\u260E " + tel : "");

        Button btn = (Button) findViewById(R.id.btn_photo);
        btn.setText("             " + "(" + imageCount + ")");
        
        String address = (mapData.get(field));
        
        String[] Title = getResources().getStringArray(
                R.array.arr_basic_detail_favorite);

        TextView[] TitleTV = new TextView[5];

        TitleTV[0] = (TextView) findViewById(R.id.infor_item_time);
        TitleTV[1] = (TextView) findViewById(R.id.infor_item_budget);
        TitleTV[2] = (TextView) findViewById(R.id.infor_item_holiday);
        TitleTV[3] = (TextView) findViewById(R.id.infor_item_parking);
        TitleTV[4] = (TextView) findViewById(R.id.infor_item_address);

        TextView[] InfoTV = new TextView[5];

        InfoTV[0] = (TextView) findViewById(R.id.infor_item_time_w);
        InfoTV[1] = (TextView) findViewById(R.id.infor_item_budget_w);
        InfoTV[2] = (TextView) findViewById(R.id.infor_item_holiday_w);
        InfoTV[3] = (TextView) findViewById(R.id.infor_item_parking_w);
        InfoTV[4] = (TextView) findViewById(R.id.infor_item_address_w);
        
        for (int i = 0; i < TitleTV.length; i++) {
            if (i >= Title.length) {
                TitleTV[i].setVisibility(View.GONE);
                InfoTV[i].setVisibility(View.GONE);
            } else {
                TitleTV[i].setText(pkg > 1 ? Title[i].replace(
                        getString(R.string.address), label) : Title[i]);
            }
        }
        InfoTV[0].setText(mapData.get("BUS_TIME"));
        InfoTV[1].setText(address != null ? address.replace(nameJeju, "")
                .replace(nameJejuIsland, "") : "");
        InfoTV[2].setText(mapData.get("BUS_OFF_DAY"));
        InfoTV[3].setText(mapData.get("ADMISSION"));
        
        String strLat = mapData.get("COORDINATE_LATITUDE");
        String strLon = mapData.get("COORDINATE_LONGITUDE");
        try {
            lat = Double.parseDouble(strLat);
            lon = Double.parseDouble(strLon);
        } catch (Exception e) {
            e.printStackTrace();
            lat = 33.0;
            lon = 36.0;
        }
    }

    /**
     * Fills the lodging layout: PHONE as the number, ADDRESS in the description line, then
     * location note, check-in and check-out rows.
     */
    public void inputDataInn(int pkg, String field, String label) {
        
        tel = mapData.get("PHONE");
        TextView titleView = (TextView) findViewById(R.id.detail_title);
        titleView.setText(mapData.get("NAME"));

        TextView describeView = (TextView) findViewById(R.id.discribe);

        String address = mapData.get("ADDRESS");
        describeView.setText(address != null ? address.replace(nameJeju, "").replace(
                nameJejuIsland, "") : "");

        TextView priceView = (TextView) findViewById(R.id.price);
        priceView.setText(tel != null ? "\u260E " + tel : "");

        Button btn = (Button) findViewById(R.id.btn_photo);
        btn.setText("             " + "(" + imageCount + ")");
        
        String strLat = mapData.get("COORDINATE_LATITUDE");
        String strLon = mapData.get("COORDINATE_LONGITUDE");
        try {
            lat = Double.parseDouble(strLat);
            lon = Double.parseDouble(strLon);
        } catch (Exception e) {
            e.printStackTrace();
            lat = 33.0;
            lon = 36.0;
        }
        
        String[] Title = getResources().getStringArray(R.array.arr_basic_detail_lodge);
        TextView[] TitleTV = new TextView[5];

        TitleTV[0] = (TextView) findViewById(R.id.infor_item_time);
        TitleTV[1] = (TextView) findViewById(R.id.infor_item_budget);
        TitleTV[2] = (TextView) findViewById(R.id.infor_item_holiday);
        TitleTV[3] = (TextView) findViewById(R.id.infor_item_parking);
        TitleTV[4] = (TextView) findViewById(R.id.infor_item_address);

        TextView[] InfoTV = new TextView[5];

        InfoTV[0] = (TextView) findViewById(R.id.infor_item_time_w);
        InfoTV[1] = (TextView) findViewById(R.id.infor_item_budget_w);
        InfoTV[2] = (TextView) findViewById(R.id.infor_item_holiday_w);
        InfoTV[3] = (TextView) findViewById(R.id.infor_item_parking_w);
        InfoTV[4] = (TextView) findViewById(R.id.infor_item_address_w);

        for (int i = 0; i < TitleTV.length; i++) {
            if (i >= Title.length) {
                TitleTV[i].setVisibility(View.GONE);
                InfoTV[i].setVisibility(View.GONE);
            } else {
                // For packages above 1 the position word in the label is replaced.
                TitleTV[i].setText(pkg > 1 ? Title[i].replace(
                        getString(R.string.position), label) : Title[i]);
            }
        }
        
        InfoTV[0].setText(mapData.get("LOCATION_DESC"));
        InfoTV[1].setText(mapData.get("CHECKIN"));
        
        String chkOut = mapData.get("CHECKOUT");
        // "12N" shows as the noon string, as in getContent.
        InfoTV[2].setText(("12N".equalsIgnoreCase(chkOut)) ? getString(R.string.noon): chkOut);
        
        
    }

    /**
     * Draws the review summary (average stars and reviewer count) and the first review row, or the
     * empty states when there are none. Runs again after reloads, so every star and view is reset
     * each time.
     */
    public void inputDataEval() {
        evalCount = arrlist_eval.size();
        ToLog.ToLog("sy", "evalCount::" + evalCount);
        TextView ratingAvg = (TextView) findViewById(R.id.rating_num);
        TextView ratingPer = (TextView) findViewById(R.id.rating_per);
        // Placeholders shown until the real values below are set.
        ratingAvg.setText("0.0");
        ratingPer.setText("/0" + getString(R.string.person));

        float avg = 0;
        String strPerson = null;
        ArrayList<XmlData> dataList;
        // Offline, the average is the record's GRADEAVG (0 when absent or not a number) and the
        // count is the number of passed reviews.
        if (xmlData != null) {
            dataList = detail;
            XmlData xmlData = dataList.get(0);
            
            
            String str = xmlData.sector.get("GRADEAVG"); 
            if(str != null) {
                try {
                    avg = Float.parseFloat(str);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    avg = 0;
                } catch ( NullPointerException npe) {
                    npe.printStackTrace();
                    avg = 0;
                }
            } else {
                avg = 0;
            }
            strPerson = evalCount + "";

            findViewById(R.id.layout_detail_eval_write).setVisibility(
                    View.GONE);
            findViewById(R.id.empty_detail_eval).setVisibility(View.GONE);
            
        } else {

            // Online, the loop keeps the last summary record's DATA_AVG and DATA_CNT.
            dataList = cmsParser_eval.getDatalist_xmlData();
            for (int i = 0; i < dataList.size(); i++) {
                XmlData xmlData = dataList.get(i);

                avg = Float.parseFloat(xmlData.sector.get("DATA_AVG"));

                strPerson = xmlData.sector.get("DATA_CNT");
            }
            
            
        }
        ratingAvg.setText(String.valueOf(avg));
        ratingPer.setText("/" + (strPerson != null ? strPerson : "0")
                + getString(R.string.person));

        ImageView[] rating = new ImageView[5];
        rating[0] = (ImageView) findViewById(R.id.rating_1);
        rating[1] = (ImageView) findViewById(R.id.rating_2);
        rating[2] = (ImageView) findViewById(R.id.rating_3);
        rating[3] = (ImageView) findViewById(R.id.rating_4);
        rating[4] = (ImageView) findViewById(R.id.rating_5);

        // Large stars: an average of 3.5 gives 3 full stars, one half star, and the stars after
        // it stay empty, also when a reload lowers the average.
        for (int i = 0; i < rating.length; i++) {
            rating[i].setBackgroundResource(R.drawable.star_l_empty);
            if (i < (int) avg) {
                rating[i].setBackgroundResource(R.drawable.star_l_full);
            } else if (i >= (int) avg && i < avg) {
                rating[i].setBackgroundResource(R.drawable.star_l_half);
            } else {
                continue;
            }
        }

        // inflate with attach true returns the eval_layout frame itself with the row added, so the
        // null check stops a second row being added on reloads.
        if (appraisalRoot == null) {

            appraisalRoot = ((FrameLayout) findViewById(R.id.eval_layout));
            LayoutInflater inflater;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            appraisalRoot = (FrameLayout) inflater.inflate(
                    R.layout.detail_eval_list, appraisalRoot, true);


            appraisalRoot.setClickable(false);
            appraisalRoot.setFocusable(false);
        }

        if (evalCount > 0) {

            RelativeLayout writeAppraisal = (RelativeLayout) appraisalRoot
                    .findViewById(R.id.write_appraisal);
            writeAppraisal.setVisibility(View.GONE);

            RelativeLayout readAppraisal = (RelativeLayout) appraisalRoot
                    .findViewById(R.id.read_appraisal);
            readAppraisal.setVisibility(View.VISIBLE);

            HashMap<String, String> sector = arrlist_eval.get(0).sector;

            ImageView image = (ImageView) appraisalRoot
                    .findViewById(R.id.image);
            // FILE_NAME is used as a full image URL, loaded off the UI thread. On a failed load
            // the image view is left unchanged.
            String url = sector.get("FILE_NAME");
            if (url != null) {
                new ReviewImageTask(image).execute(url);
            } else {
                image.setImageResource(R.drawable.photo_prod_s);
            }

            // From here avg holds the first review's own grade, not the overall average.
            avg = Float.parseFloat(sector.get("DATA_GRADEAVG"));


            rating = new ImageView[5];
            rating[0] = (ImageView) appraisalRoot.findViewById(R.id.rating_1);
            rating[1] = (ImageView) appraisalRoot.findViewById(R.id.rating_2);
            rating[2] = (ImageView) appraisalRoot.findViewById(R.id.rating_3);
            rating[3] = (ImageView) appraisalRoot.findViewById(R.id.rating_4);
            rating[4] = (ImageView) appraisalRoot.findViewById(R.id.rating_5);

            for (int i = 0; i < rating.length; i++) {
                rating[i].setBackgroundResource(R.drawable.star_s_empty);
            }

            // Small stars: a grade strictly between i and i+1 gives a half star at i; 3.5 gives
            // three full, one half and one empty, while 4.0 gives four full and one empty.
            for (int i = 0; i < rating.length; i++) {
                if (avg > i && avg < i + 1) {
                    rating[i].setBackgroundResource(R.drawable.star_s_half);
                } else if (avg > i) {
                    rating[i].setBackgroundResource(R.drawable.star_s_full);
                } else {
                    rating[i].setBackgroundResource(R.drawable.star_s_empty);
                }
            }

            // The total-point text shows the first review's grade.
            TextView totalPoint = (TextView) findViewById(R.id.eval_point_total);
            totalPoint.setText(String.valueOf(avg));

            TextView writerName = (TextView) appraisalRoot
                    .findViewById(R.id.eval_id);
            writerName.setText(sector.get("WRITER_NAME"));

            String[] pointTitle = null;
            float[] points = null;

            // Only food (type 0) and lodging (type 3) reviews have four sub-grades; an absent or
            // non-numeric grade counts as 0.
            if (type == 0) {
                pointTitle = new String[4];

                pointTitle[0] = "TASTY_GRADE";
                pointTitle[1] = "SERVICE_GRADE";
                pointTitle[2] = "PRICE_GRADE";
                pointTitle[3] = "FACILITY_GRADE";
            } else if (type == 3) {
                pointTitle = new String[4];

                pointTitle[0] = "POSITION_GRADE";
                pointTitle[1] = "BREAKFAST_GRADE";
                pointTitle[2] = "ROOM_GRADE";
                pointTitle[3] = "SERVICE_GRADE";
            }

            if (pointTitle != null) {
                points = new float[pointTitle.length];

                for (int j = 0; j < pointTitle.length; j++) {
                    String v = sector.get(pointTitle[j]);
                    try {
                        points[j] = Float.parseFloat(v);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        points[j] = 0;
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                        points[j] = 0;
                    }

                }
            }

            String strPoint = "";

            TextView detailPoint = (TextView) appraisalRoot
                    .findViewById(R.id.eval_point_detail);
            String[] Title = getResources().getStringArray(
                    R.array.arr_rating_title);
            String[] TitleL = getResources().getStringArray(
                    R.array.arr_rating_title_lodge);

            // Labels 1 to 4 of the rating arrays pair with the four grades, so food with 4, 3, 5,
            // 4 reads "(label1 4.0 label2 3.0 label3 5.0 label4 4.0)"; other types leave the line
            // empty.
            if (type == 0) {
                strPoint = "(" + Title[1] + " " + points[0] + " " + Title[2]
                        + " " + points[1] + " " + Title[3] + " " + points[2]
                        + " " + Title[4] + " " + points[3] + ")";
            } else if (type == 3) {
                strPoint = "(" + TitleL[1] + " " + points[0] + " " + TitleL[2]
                        + " " + points[1] + " " + TitleL[3] + " " + points[2]
                        + " " + TitleL[4] + " " + points[3] + ")";
            }

            detailPoint.setText(strPoint);

            TextView comment = (TextView) appraisalRoot
                    .findViewById(R.id.eval_comment);
            comment.setText("");
            comment.setText(sector.get("CONTENT"));

            TextView writeTime = (TextView) appraisalRoot
                    .findViewById(R.id.eval_time);
            writeTime.setText(sector.get("WRITE_DAY"));
        } else {

            // With no reviews, offline hides the whole section, while online shows the write
            // prompt and empties the large stars.
            if (xmlData != null) {
                findViewById(R.id.layout_detail_eval).setVisibility(View.GONE);
                
                findViewById(R.id.empty_detail_eval).setVisibility(View.GONE);
            } else {
                RelativeLayout readAppraisal = (RelativeLayout) findViewById(R.id.read_appraisal);
                readAppraisal.setVisibility(View.GONE);

                RelativeLayout writeAppraisal = (RelativeLayout) findViewById(R.id.write_appraisal);
                writeAppraisal.setVisibility(View.VISIBLE);
                for (int i = 0; i < rating.length; i++) {
                    rating[i].setBackgroundResource(R.drawable.star_l_empty);
                }
            }

        }
    }

    public void inputDataReview() {

    }

    /**
     * Shows the first coupon's title and end day, or hides the coupon row when no coupon has
     * fields.
     */
    public void setCouponView() {
        if (couponList.size() > 0 && couponList != null
                && couponList.get(0).sector.size() > 0) {

            TextView coupon = (TextView) findViewById(R.id.coupon_title);
            coupon.setPadding(0, 30, 0, 0);
            TextView untilDate = (TextView) findViewById(R.id.coupon_until_date);
            coupon.setText(couponList.get(0).sector.get("TITLE"));
            // END_DAY is cut at fixed offsets (year 0 to 4, month 5 to 7, day 8 to 10) and each
            // part gets a suffix, so it must be at least ten characters.
            String str = couponList.get(0).sector.get("END_DAY");
            if (str != null) {
                untilDate.setText(str.substring(0, 4) + "\ufffd\ufffd "
                        + str.substring(5, 7) + "\ufffd\ufffd "
                        + str.substring(8, 10) + "\ufffd\ufffd ");

            }
            ImageView couponImage = (ImageView) findViewById(R.id.has_coupon);
            couponImage.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.coupon_layout).setVisibility(View.GONE);
        }
    }



    /**
     * Rounds half up to two decimals; 1.2345 gives 1.23 and 0.9996 gives 1.0. BigDecimal(float)
     * takes the exact binary value, so a float stored slightly below a half rounds down.
     */
    public float getRoundOff(float value) {


        BigDecimal returnValue = new BigDecimal(value).setScale(2,
                BigDecimal.ROUND_HALF_UP);

        return Float.parseFloat(returnValue.toString());
    }
    
    /**
     * A null fix falls back to the last network, then GPS, location before the distance is
     * redrawn.
     */
    @Override
    public void onLocationChanged(Location location) {
		Location currentLocation = location;
		
		if(currentLocation == null) {
			
			currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
			if(currentLocation == null) {
				currentLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
			}
		}
		
        resetLocation(currentLocation.getLatitude(), currentLocation.getLongitude());
        // Stops updates after the first fix, so a refresh gives one redraw.
        locationManager.removeUpdates(this);            
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    
	/**
	 * Opens the system location settings so the user can turn on the providers.
	 */
	private void showGpsOptions()
	{
		Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}
    
    /**
     * Downloads the coupon detail for a place code into a private file, then opens the coupon
     * screen for that code.
     */
    class CouponDetailInfo extends
            AsyncTask<String, String, Void> {
        MyProgressDialog progressDialog;
        String code;
        int position;

        @Override
        protected void onPreExecute() {
            progressDialog = MyProgressDialog.show(context,
                    "", "", true, true, null);
        }

        @Override
        protected Void doInBackground(String... params) {
            // The code is kept so onPostExecute can pass it to the coupon screen.
            code = params[0];
            InputStream in = cmsDM.getTravelInfoDetail(code);

            try {

                BufferedInputStream bis = new BufferedInputStream(in);

                // The file is named after the code and overwritten on each download.
                FileOutputStream fos = ActivityDetailView.this.openFileOutput(
                        "detailCoupon_" + code + ".xml", MODE_PRIVATE);

                writeFile(bis, fos);

                bis.close();
                fos.close();
            } catch (FileNotFoundException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread after the download, whether or not it succeeded.
         */
        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();

            Intent intent = new Intent(context,
                    ActivityCouponDetail.class);

            intent.putExtra("TYPE", type);
            intent.putExtra("DETAIL_CODE", code);

            intent.putExtra("IMAGE", (Bitmap) ActivityDetailView.this
                    .getIntent().getParcelableExtra("image"));

            startActivity(intent);

        }
    }

    /**
     * Copies one byte at a time until end of stream and flushes; both streams are left open for
     * the caller to close.
     */
    public void writeFile(InputStream is, OutputStream os) throws IOException {
        int c;
        try {
            while ((c = is.read()) != -1) {
                os.write(c);
            }

            os.flush();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Re-parses the cached review file in the background, then redraws the review section on the
     * UI thread.
     */
    class EvalInfoTask extends AsyncTask<String, String, Void> {
        MyProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = MyProgressDialog.show(context, "", "", true, true,
                    null);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Argument 20 is passed to the parser here, where initDataSet passes 2.
                arrlist_eval = cmsParser_eval.GetXmlData(
                        ActivityDetailView.this.openFileInput("evalInfo_"
                                + detailCode + ".xml"), 20);

            } catch (FileNotFoundException e) {

                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismisses the progress dialog before redrawing, so it closes even if drawing throws.
            progressDialog.dismiss();
            inputDataEval();
        }

    }

    /**
     * Downloads the first review's image and shows it; on a failure the view is left unchanged.
     */
    class ReviewImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView image;

        ReviewImageTask(ImageView image) {
            this.image = image;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Runs the download off the UI thread; a null result leaves the view as it was.
            return new DownloadBitmap().downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            if (bm != null) {
                image.setImageBitmap(bm);
            }
        }
    }

    /**
     * Fetches review lists for the place title in the background; the results are kept in
     * arrlist_review.
     */
    class GetDetailInfo extends
            AsyncTask<String, String, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // The two review parsers run only when the data language code is "KOR".
            if(CmsDataSet.HANA_TOUR_DATA_MANAGER_LANG_CODE.equals("KOR"))
            {

                arrlist_review = naverParser.GetXmlData(title, 10, type);
                arrlist_review.addAll(daumParser.GetXmlData(title, type));
            }

            return null;
        }

        /**
         * A cancelled fetch clears the state flag.
         */
        @Override
        protected void onCancelled() {
            state = false;

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
        }

    }


    /**
     * Finds the user's position for the distance text without waiting for a fix: the last known
     * network location, or the default coordinates from CmsDataSet when there is none.
     */
    private void initGps() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        provider = locationManager.getBestProvider(criteria, true);
        Location lastLocation = null;
        // The chosen provider only gates the lookup; the last fix is always read from the network
        // provider.
        if (provider != null) {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (lastLocation != null) {
            mLat = lastLocation.getLatitude();
            mLon = lastLocation.getLongitude();
        } else {
            mLat = CmsDataSet.LOC_LAT;
            mLon = CmsDataSet.LOC_LON;
        }
    }
	
	/**
	 * Draws the distance text like resetLocation, metres below 1 km and one decimal of kilometres
	 * above, but without closing a progress dialog.
	 */
	private void getdistance(double myLat, double myLon, double dnLat, double dnLon)
	{
		TextView distanceView = (TextView)findViewById(R.id.distance);
		
		
		float[] results = new float[3];
		Location.distanceBetween(myLat, myLon, dnLat, dnLon, results);
		
		String dist = String.valueOf(getRoundOff(results[0]/1000));
		String dists[] = dist.split("\\.");
		
		
		ToLog.ToLog("sy", dist + "   dists[0]::" + dists[0] + " dists[1]::" + dists[1]);
        if(dists[0].equals("0"))
        {
        	distanceView.setText(getString(R.string.fromto) + " " + Math.round(results[0]) + "m");
        }
        else
        {
        	dists[1] = dists[1].substring(0,1);
        	distanceView.setText(getString(R.string.fromto) + " " + dists[0] + "." +  dists[1] + "km");
        }

	}

}
