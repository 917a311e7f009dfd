/*
 * Shows a login form in one of two modes chosen by the "to" extra. The default kind sends the id
 * and password to a CMS login request and parses the XML reply. Any other kind exchanges a Twitter
 * screen name and password for an access token through twitter4j. init() styles the screen for the
 * kind and wires the login button, which checks the input and then runs GetLogin off the UI
 * thread. On success, onPostExecute saves the user data and the remembered id to the
 * "ActivityLogin" preferences through setPref, then forwards to ActivityLoginResult or, depending
 * on the "from" extra, straight to the review-writing or real-time posting screen.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralretec.cebu.cms.CMSDataManager;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebu.utill.MyProgressDialog;
import com.ralretec.cebu.utill.ToLog;
import com.ralretec.cebu.utill.TwitterUtil;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.http.AccessToken;
import twitter4j.http.OAuthAuthorization;

public class ActivityLogin extends Activity {

	final public static String HANA_TOUR_TWITPIC_API_OAUTH_CONSUMER_KEY = "YOUR_TWITPIC_API_KEY";
	public Context context;
	/**
	 * Holds the most recently created instance so other classes can reach it statically; every
	 * onCreate overwrites it.
	 */
	public static Activity activity;

	CMSDataManager cmsDM;
	CMSParser cmsParser;
	private ArrayList<XmlData> items;

	ImageView logo, bg;
	TextView textView;

	EditText id;
	EditText pw;
	CheckBox check;

	Boolean textChanged = false;

	/**
	 * These are the kind values read from the "to" extra; only HANATOUR is ever compared, so any
	 * other value, 2 included, takes the Twitter path.
	 */
	private final int HANATOUR = 1;
	private final int TWITTER = 2;

	/**
	 * Set only by a successful loginProcess, so getTwitter() returns null until a Twitter login
	 * has succeeded in this process.
	 */
	private static Twitter twitter;
	static AccessToken acToken;

	Boolean state = false;

	/**
	 * Last entered credentials for each kind, held in static memory for the life of the process;
	 * setPref fills them whether or not the checkbox is ticked, and ActivityLoginResult's
	 * link-cancel button clears them.
	 */
	static String hana_id = "";
	static String hana_pw = "";
	static String twit_id = "";
	static String twit_pw = "";

	int kind; // 1: hanatour, 2. twitter
	int type; // 지역번호
	/**
	 * Not used on this screen; passed unchanged to whichever screen comes next.
	 */
	String title, detailCode;

	public static Twitter getTwitter() {
		return twitter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		activity = this;

		setContentView(R.layout.activity_login);

		init();

		new InitLayout(context, activity);

		cmsDM = new CMSDataManager();
		cmsParser = new CMSParser("");
	}

	// 버튼초기화,리스너등록
	private void init() {

		Intent intent = getIntent();
		kind = intent.getIntExtra("to", HANATOUR);

		// Defaults to 0 and is used as an index into ActivityAreaMap.map_title and map_title_icon,
		// so it must lie within those arrays.
		type = intent.getIntExtra("type", 0);
		title = intent.getStringExtra("title");
		detailCode = intent.getStringExtra("detailCode");

		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);

		imv_title.setBackgroundResource(ActivityAreaMap.map_title[type]);
		imv_title_icon.setBackgroundResource(ActivityAreaMap.map_title_icon[type]);

		imv_title_text.setText(getString(R.string.login));

		logo = (ImageView) findViewById(R.id.login_logo);
		bg = (ImageView) findViewById(R.id.login_bg);
		textView = (TextView) findViewById(R.id.login_text1);

		id = (EditText) findViewById(R.id.login_input1);
		pw = (EditText) findViewById(R.id.login_input2);
		check = (CheckBox) findViewById(R.id.login_checkbox);
		// The checkbox starts ticked; its state at click time decides in setPref whether the id is
		// kept in preferences.
		check.setChecked(true);

		// This must run after the views above are looked up, because both helpers restyle logo,
		// bg, textView and the inputs.
		if (kind == HANATOUR) {
			loginHanatour();
		} else {
			loginTwitter();
		}

		// 로그인 버튼 클릭
		findViewById(R.id.login_btn_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// A request starts only when both fields are non-empty; the empty-string
						// parameter selects GetLogin's CMS path and "twitt" selects its Twitter
						// path.
						if (checkedInput(id.getText().toString(), pw.getText()
								.toString(), check.isChecked())) {

							if (kind == HANATOUR) {
								new GetLogin().execute("");
							} else {
								new GetLogin().execute("twitt");
							}
						}
					}
				});
	}

	private void moveActivity() {
		// Passes only the region type, so ActivityLoginResult falls back to its own defaults for
		// id, kind and checkbox state.
		Intent intent = new Intent(this, ActivityLoginResult.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}

	// 하나투어 아이디로 로그인
	private void loginHanatour() {
		String hana = context.getString(R.string.login_hana_text);
		// Finds where the highlighted phrase sits in the full sentence. For example, a phrase of
		// length 4 found at index 3 gives a span from 3 to 7. The phrase must occur in the
		// sentence for the range to be valid.
		int start = context.getString(R.string.login_text).indexOf(hana);
		int finish = start + hana.length();

		ToLog.ToLog("sy", context.getString(R.string.login_text) + "/ " + hana
				+ " /" + start + " /" + finish);

		SpannableStringBuilder sp = new SpannableStringBuilder(
				context.getString(R.string.login_text));

		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text later inserted at
		// either edge of the phrase.
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.hana_pupple)), start, finish, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(sp);
	}

	// 트위터 아이디로 로그인
	private void loginTwitter() {
		// The Twitter variant swaps the logo, the background art and the whole-screen colour
		// before building the same kind of highlighted sentence.
		logo.setBackgroundResource(R.drawable.logo_twitter);
		bg.setBackgroundResource(R.drawable.login_twtbg);
		findViewById(R.id.login_layout_entire).setBackgroundResource(R.color.twitter_bg);

		String twitt = context.getString(R.string.login_twitt_text);
		int start = context.getString(R.string.login_twitter).indexOf(twitt);
		int finish = start + twitt.length();
		ToLog.ToLog("sy", context.getString(R.string.login_twitter) + "/ "
				+ twitt + "/ " + start + "/ " + finish);
		SpannableStringBuilder sp = new SpannableStringBuilder(
				context.getString(R.string.login_twitter));

		sp.setSpan(new ForegroundColorSpan(Color.CYAN), start, finish,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(sp);

		id.setHint(R.string.login_twitter_hint1);
		pw.setHint(R.string.login_twitter_hint2);

		// The web link belongs only to the other kind; INVISIBLE hides it but keeps its layout
		// space.
		findViewById(R.id.login_hanatour_web).setVisibility(View.INVISIBLE);
	}

	// 인풋체크
	private boolean checkedInput(String id, String pw, Boolean checked) {
		if (id.length() == 0) {
			Toast.makeText(this, R.string.login_check_id, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (pw.length() == 0) {
			Toast.makeText(this, R.string.login_check_password,
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	// 트위터 로그인
	boolean loginProcess(String id, String pw) {
		// Cleared first so that a failed attempt leaves no token from an earlier login.
		acToken = null;

		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey(CmsDataSet.TWIT_CONSUMER_KEY);
		cb.setOAuthConsumerSecret(CmsDataSet.TWIT_CONSUMER_SECRET_KEY);

		// One configuration built from the CmsDataSet consumer key and secret serves both the
		// token request and the Twitter factory.
		Configuration config = cb.build();
		OAuthAuthorization oAuth = new OAuthAuthorization(config,
				CmsDataSet.TWIT_CONSUMER_KEY,
				CmsDataSet.TWIT_CONSUMER_SECRET_KEY);

		boolean isOK = false;

		try {
			// A TwitterException here skips everything below it, leaving isOK false and the static
			// twitter client unchanged.
			acToken = oAuth.getOAuthAccessToken(id, pw);

			TwitterFactory factory = new TwitterFactory(config);
			twitter = factory.getOAuthAuthorizedInstance(acToken);

			isOK = true;
			{
				// Token and secret go under the same "ActivityLogin" file; ActivityLoginResult
				// blanks these three keys when the link is cancelled.
				SharedPreferences pref = getSharedPreferences("ActivityLogin",
						MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("acToken", acToken.toString());
				edit.putString("getToken", acToken.getToken());
				edit.putString("getTokenSecret", acToken.getTokenSecret());
				edit.commit();
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		}

		return isOK;
	}

	/**
	 * The stored id key depends on kind. It gets the id only when checked and is blanked
	 * otherwise. Both branches copy the entered id and password into the static fields, so the
	 * in-memory login lasts for the session either way.
	 */
	public void setPref(String id, String pw, Boolean checked) {
		SharedPreferences pref = getSharedPreferences("ActivityLogin", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();

		if (checked) {
			edit.putString(kind == HANATOUR ? "hana_id" : "twit_id", id);
			// Only the id is remembered; the password stays in memory and is never stored.
			edit.putString(kind == HANATOUR ? "hana_pw" : "twit_pw", "");

			if (kind == HANATOUR) {
				hana_id = id;
				hana_pw = pw;
			} else {
				twit_id = id;
				twit_pw = pw;
			}
			edit.commit();
		} else {
			edit.putString(kind == HANATOUR ? "hana_id" : "twit_id", "");
			edit.putString(kind == HANATOUR ? "hana_pw" : "twit_pw", "");

			if (kind == HANATOUR) {
				hana_id = id;
				hana_pw = pw;
			} else {
				twit_id = id;
				twit_pw = pw;
			}
			edit.commit();
		}
	}

	// 하나투어/트위터 로그인
	class GetLogin extends AsyncTask<String, Void, Void> {

		MyProgressDialog progressDialog;
		String idText = id.getText().toString();
		String pwText = pw.getText().toString();
		Boolean checked = check.isChecked();
		String choose;
		/**
		 * Shadows the activity's own state field; only the Twitter path sets it, and only the
		 * Twitter branch of onPostExecute reads it.
		 */
		Boolean state;

		@Override
		protected void onPreExecute() {
			// ProgressDialog 동작
			progressDialog = MyProgressDialog.show(context, "", "", true, true,
					null);
		}

		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the path selector, and onPostExecute branches on the same value.
			choose = params[0];

			if (choose.equals("")) {
				// Assigns the activity-level items list, which onPostExecute reads once the
				// background work is done.
				items = cmsParser.GetXmlData(cmsDM.getLogin(idText, pwText), 10);
			} else if (choose.equals("twitt")) {
				items = null;
				state = loginProcess(id.getText().toString(), pw.getText()
						.toString());
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Stays false unless a record passes the MID/NAME check, and it picks the success or
			// failure toast.
			Boolean loginch = false;

			if (choose.equals("")) {
				// Success needs at least one parsed record whose MID and NAME are both non-empty;
				// any other result falls through to the failure toast.
				if (items.size() > 0) {
					// 로그인 성공여부
					if (items.get(0).sector.get("MID").length() > 0
							&& items.get(0).sector.get("NAME").length() > 0) {

						// 사용자정보 저장
						String mid = items.get(0).sector.get("MID");
						String member_id = items.get(0).sector.get("MEMBER_ID");
						String name = items.get(0).sector.get("NAME");
						String email = items.get(0).sector.get("EMAIL");

						// Profile fields are stored under user_* keys in the same preference file
						// as the remembered ids.
						SharedPreferences pref = getSharedPreferences(
								"ActivityLogin", MODE_PRIVATE);
						SharedPreferences.Editor edit = pref.edit();
						edit.putString("user_mid", mid);
						edit.putString("user_member_id", member_id);
						edit.putString("user_name", name);
						edit.putString("user_email", email);
						edit.commit();

						// 아이디 저장
						setPref(id.getText().toString(), pw.getText()
								.toString(), checked);
						loginch = true;

						// from 값이 2이면 결과페이지를 거치지 않고 평가쓰기 화면으로 이동한다.
						if (getIntent().getIntExtra("from", 0) == 2) {
							Intent intent = new Intent(context,
									ActivityMoreEvalWrite.class);
							intent.putExtra("title", title);
							intent.putExtra("type", type);
							intent.putExtra("detailCode", detailCode);

							setResult(RESULT_OK);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(ActivityLogin.this,
									ActivityLoginResult.class);
							intent.putExtra("id", idText);
							intent.putExtra("pw", pwText);
							intent.putExtra("checked", checked);
							intent.putExtra("kind", kind);
							intent.putExtra("title", title);
							intent.putExtra("type", type);
							intent.putExtra("detailCode", detailCode);

							startActivity(intent);
							finish();
						}
					}
				}

				if (loginch) {
					Toast.makeText(context, R.string.login_success, 500).show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.login_fail,
							1000).show();
				}
			} else if (choose.equals("twitt")) {
				// state is set by doInBackground on this path, so it is the result of
				// loginProcess.
				if (state) {
					setPref(id.getText().toString(), pw.getText().toString(),
							checked);

					// 실시간SNS글쓰기에서 넘어왔을때 결과페이지를 거치지 않고 이전화면으로 돌아간다.
					if (getIntent().getIntExtra("from", 0) == 1) {
						TwitterUtil twitter = TwitterUtil.getInstance(context);
						boolean follow = twitter.doFollowing("dailyspot");
						if (follow) {
							Log.e("cebu",
									"Twitter Dailyspots Following 성공!!");
						} else {
							Log.e("cebu",
									"Twitter Dailyspots Following 실!패!");
						}

						startActivity(new Intent(context,
								ActivityRealTimeWrite.class));
						finish();
					} else {
						Intent intent = new Intent(ActivityLogin.this,
								ActivityLoginResult.class);
						intent.putExtra("id", idText);
						intent.putExtra("pw", pwText);
						intent.putExtra("checked", checked);
						intent.putExtra("kind", kind);
						intent.putExtra("title", title);
						intent.putExtra("type", type);
						intent.putExtra("detailCode", detailCode);

						startActivity(intent);
						finish();
					}
				} else {
					Toast.makeText(getApplicationContext(), R.string.login_fail,
							1000).show();
				}
			}

			// ProgressDialog 동작중지
			progressDialog.dismiss();
		}
	}
}
