/*
 * Reuses the login layout to show an account that is already signed in. The id, checkbox state,
 * kind and region type come from the intent ActivityLogin builds. The inputs and the login button
 * are hidden, and the id is shown in the result text. Each checkbox click rewrites the
 * remembered-id key in the shared "ActivityLogin" preferences. The link-cancel button blanks the
 * stored id, ActivityLogin's static credentials and, for Twitter, the saved token keys, then
 * closes the screen.
 */
package com.ralretec.cebu.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralretec.cebu.utill.InitLayout;
import com.ralretec.cebupaid.R;

public class ActivityLoginResult extends Activity {

	Context context;
	Activity activity;

	ImageView logo, bg;

	TextView textView;

	int kind; // 1: hanatour, 2. twitter

	int type; // 지역번호

	EditText idInput, pwInput;
	CheckBox check;

	String id;
	String pw;
	Boolean checked;

	Boolean textChanged = false;

	private final int HANATOUR = 1;
	private final int TWITTER = 2;

	String title, detailCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		activity = this;

		setContentView(R.layout.activity_login);

		init();

		new InitLayout(context, activity);
	}

	// 버튼초기화,리스너등록
	private void init() {

		Intent intent = getIntent();
		// ActivityLogin puts the id as a String extra; here it is read as a CharSequence and cast
		// back.
		id = (String) intent.getCharSequenceExtra("id");
		pw = intent.getStringExtra("pw");
		checked = intent.getBooleanExtra("checked", true);
		kind = intent.getIntExtra("kind", HANATOUR);
		// Defaults to 4 here, not ActivityLogin's 0, and indexes the ActivityAreaMap title arrays
		// below.
		type = intent.getIntExtra("type", 4);

		title = intent.getStringExtra("title");
		detailCode = intent.getStringExtra("detailCode");

		ImageView imv_title = (ImageView) findViewById(R.id.title);
		ImageView imv_title_icon = (ImageView) findViewById(R.id.title_icon);
		TextView imv_title_text = (TextView) findViewById(R.id.title_text);

		imv_title.setBackgroundResource(ActivityAreaMap.map_title[type]);
		imv_title_icon.setBackgroundResource(ActivityAreaMap.map_title_icon[type]);

		imv_title_text.setText(getString(R.string.login));

		textView = (TextView) findViewById(R.id.login_text1);
		logo = (ImageView) findViewById(R.id.login_logo);
		bg = (ImageView) findViewById(R.id.login_bg);

		check = (CheckBox) findViewById(R.id.login_checkbox);

		// Runs after textView, logo and bg are looked up, because both helpers set them.
		if (kind == HANATOUR) {
			loginHanatour();
		} else {
			loginTwitter();
		}

		idInput = (EditText) findViewById(R.id.login_input1);
		pwInput = (EditText) findViewById(R.id.login_input2);

		idInput.setVisibility(View.INVISIBLE);
		pwInput.setVisibility(View.INVISIBLE);

		findViewById(R.id.login_btn_login).setVisibility(View.INVISIBLE);

		findViewById(R.id.login_hanatour_web).setVisibility(View.INVISIBLE);

		TextView result = (TextView) findViewById(R.id.login_result);
		result.setText(id);
		result.setVisibility(View.VISIBLE);

		// Starts from the checkbox state the caller passed, or ticked if the extra is absent.
		check.setChecked(checked);
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences pref = getSharedPreferences("ActivityLogin",
						MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();
				if (check.isChecked()) {
					// Uses the id from the intent, because the input fields are hidden on this
					// screen.
					edit.putString(kind == HANATOUR ? "hana_id" : "twit_id", id);
					// As in ActivityLogin.setPref, the password is never stored.
					edit.putString(kind == HANATOUR ? "hana_pw" : "twit_pw", "");
					edit.commit();
				} else {
					edit.putString(kind == HANATOUR ? "hana_id" : "twit_id", "");
					edit.putString(kind == HANATOUR ? "hana_pw" : "twit_pw", "");
					edit.commit();
				}
			}
		});

		ImageButton linkCancel = ((ImageButton) findViewById(R.id.login_btn_linkcc));
		linkCancel.setVisibility(View.VISIBLE);
		linkCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences pref = getSharedPreferences("ActivityLogin",
						MODE_PRIVATE);
				SharedPreferences.Editor edit = pref.edit();

				// 값 삭제
				edit.putString(kind == HANATOUR ? "hana_id" : "twit_id", "");
				edit.putString(kind == HANATOUR ? "hana_pw" : "twit_pw", "");

				// 값,로그인여부 삭제
				if (kind == HANATOUR) {
					ActivityLogin.hana_id = "";
					ActivityLogin.hana_pw = "";
				} else {
					ActivityLogin.twit_id = "";
					ActivityLogin.twit_pw = "";

					// Only the Twitter kind has a saved token; this blanks the three keys that
					// loginProcess writes.
					edit.putString("acToken", "");
					edit.putString("getToken", "");
					edit.putString("getTokenSecret", "");
				}

				edit.commit();
				finish();
			}
		});
	}

	// 하나투어 아이디로 로그인
	private void loginHanatour() {
		textView.setText(getString(R.string.login_result));
	}

	// 트위터 아이디로 로그인
	private void loginTwitter() {
		textView.setText(getString(R.string.login_twitter_result));

		logo.setBackgroundResource(R.drawable.logo_twitter);
		bg.setBackgroundResource(R.drawable.login_twtbg);
	}

	@Override
	public void onBackPressed() {
		// The "from" extra of this screen's own intent decides the route: 1 reopens real-time
		// writing, 2 reopens review writing with the same title, type and detail code, and any
		// other value takes the default back behaviour.
		if (getIntent().getIntExtra("from", 0) == 1) {
			startActivity(new Intent(context, ActivityRealTimeWrite.class));
			finish();
		} else if (getIntent().getIntExtra("from", 0) == 2) { // 평가쓰기 화면으로 이동
			Intent intent = new Intent(context, ActivityMoreEvalWrite.class);

			intent.putExtra("title", title);
			intent.putExtra("type", type);
			intent.putExtra("detailCode", detailCode);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
