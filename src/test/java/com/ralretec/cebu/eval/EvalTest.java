/*
 * Exercises the evaluation screens and member login under Robolectric against the server's data.
 * openDetail opens ActivityDetailView by running GetDetailInfo, openList taps its rating area to
 * reach ActivityMoreEval, and logIn fills ActivityLogin and submits it. Login state is read back
 * from the "ActivityLogin" shared preferences, whose user_mid key is also set directly when a test
 * needs a particular writer. When a child screen finishes, its result is delivered to the opener
 * by hand with receiveResult, so the opener refreshes as it would on return. idle runs pending
 * work after each step.
 */
package com.ralretec.cebu.eval;

import static com.ralretec.cebu.AppTestSupport.build;
import static com.ralretec.cebu.AppTestSupport.chooseItem;
import static com.ralretec.cebu.AppTestSupport.idle;
import static com.ralretec.cebu.AppTestSupport.launchMain;
import static com.ralretec.cebu.AppTestSupport.next;
import static com.ralretec.cebu.AppTestSupport.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRecomText;
import com.ralretec.cebu.main.ActivityDetailView;
import com.ralretec.cebu.main.ActivityLogin;
import com.ralretec.cebu.main.ActivityLoginResult;
import com.ralretec.cebu.main.ActivityMain;
import com.ralretec.cebu.main.ActivityMoreEval;
import com.ralretec.cebu.main.ActivityMoreEvalDetail;
import com.ralretec.cebu.main.ActivityMoreEvalWrite;
import com.ralretec.cebu.main.data.GetDetailInfo;
import com.ralretec.cebupaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** A place's evaluations, member login and logout, writing and deleting an evaluation. */
@RunWith(RobolectricTestRunner.class)
public class EvalTest {

	/** The detail screen of a food place, opened as main.data.GetDetailInfo opens it for a list row. */
	private static ActivityDetailView openDetail(String code) {
		ActivityMain main = launchMain();
		// GetDetailInfo is run directly with no adapter, and next(main) takes the activity it
		// started.
		new GetDetailInfo(main, (CustomListAdapterRecomText) null, 0, "", 0, code, false).execute();
		return (ActivityDetailView) next(main);
	}

	/** Taps the rating area of the detail screen. */
	private static ActivityMoreEval openList(ActivityDetailView detail) {
		detail.findViewById(R.id.layout_detail_eval).performClick();
		return (ActivityMoreEval) next(detail);
	}

	private static ListView listView(Activity list) {
		return (ListView) list.findViewById(R.id.list_listview);
	}

	private static void tapRow(ListView lv, int position) {
		// A fresh row view is built with a null convertView because performItemClick needs one.
		// idle lets the started screen or the loaded page settle.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
		idle();
	}

	/** The texts of the evaluation rows, footer left out. */
	private static List<String> contents(Activity list) {
		ListView lv = listView(list);
		List<String> out = new ArrayList<>();
		// The footer, present while more pages remain, is not an XmlData, so only positions before
		// it are read.
		for (int i = 0; i < lv.getCount() - lv.getFooterViewsCount(); i++)
			out.add(((XmlData) lv.getItemAtPosition(i)).sector.get("CONTENT"));
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void logIn(ActivityLogin login, String email, String pw) {
		((EditText) login.findViewById(R.id.login_input1)).setText(email);
		((EditText) login.findViewById(R.id.login_input2)).setText(pw);
		login.findViewById(R.id.login_btn_login).performClick();
		idle();
	}

	private static SharedPreferences prefs(Activity a) {
		// Mode 0 is private; this is the preferences file that login writes.
		return a.getSharedPreferences("ActivityLogin", 0);
	}

	/** The drawable a rating star shows. */
	private static int star(Activity a, int id) {
		// getCreatedFromResId gives the drawable resource the star's background came from, so it
		// can be compared with star_l_full or star_l_empty.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listShowsAverageAndCountAndPagesWithoutRepeats() {
		// CF0036 has 21 evaluations, and the first page starts with the newest, "Visit number
		// 21.".
		ActivityMoreEval list = openList(openDetail("CF0036"));
		assertEquals("4.0", text(list, R.id.rating_num));
		assertTrue(text(list, R.id.rating_per).startsWith("/21"));
		assertEquals("Visit number 21.", contents(list).get(0));

		ListView lv = listView(list);
		assertEquals(1, lv.getFooterViewsCount());
		// Tapping the last position, which is the footer, loads the remaining pages.
		tapRow(lv, lv.getCount() - 1);

		List<String> rows = contents(list);
		assertEquals(21, rows.size());
		// A HashSet of the same size shows that no evaluation was added twice while paging.
		assertEquals(rows.size(), new HashSet<>(rows).size());
		assertEquals("Visit number 1.", rows.get(rows.size() - 1));
		// Once every evaluation is loaded, the footer is removed.
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void aRowViewReusedForAnotherPostLoadsThatPhotoToo() {
		ActivityMoreEval list = openList(openDetail("CF0001"));
		ListView lv = listView(list);
		// Positions 0 and 3 are both posts with a photo.
		XmlData newest = (XmlData) lv.getItemAtPosition(0), oldest = (XmlData) lv.getItemAtPosition(3);
		// both posts have a photo; as before their rows were first shown, neither is loaded
		newest.image = null;
		oldest.image = null;
		View row = lv.getAdapter().getView(0, null, lv);
		idle();
		assertNotNull(newest.image);
		// Passing the row already built for position 0 as convertView checks that a reused view
		// still loads the photo of the post it now shows.
		lv.getAdapter().getView(3, row, lv);
		idle();
		assertNotNull(oldest.image);
	}

	@Test
	public void loginWithKnownMemberSucceedsAndWrongPasswordFails() {
		ActivityMain main = launchMain();
		openMenu(main, ActivityMain.MENU_SETTING);
		ActivityLogin login = (ActivityLogin) chooseItem(main, ActivityMain.SETTING_LOGIN);

		// A wrong password shows login_fail and keeps the login screen open.
		logIn(login, "ana@mail.example", "wrong");
		assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		logIn(login, "ana@mail.example", "cebu1234");
		assertEquals("M0001", prefs(login).getString("user_mid", ""));
		assertEquals("ana@mail.example", prefs(login).getString("hana_id", ""));
		// After a good login the member id and email are stored, while hana_pw stays empty.
		assertEquals("", prefs(login).getString("hana_pw", ""));
		assertEquals("ana@mail.example", text(next(login), R.id.login_result));
	}

	@Test
	public void writingAfterLoginAddsThePostToTheListAndTheAverage() {
		ActivityDetailView detail = openDetail("CF0035");
		// Writing from the detail screen goes through login first, which then opens the write
		// screen.
		detail.findViewById(R.id.detail_eval_write).performClick();
		ActivityLogin login = (ActivityLogin) next(detail);
		logIn(login, "ben@mail.example", "mactan99");
		ActivityMoreEvalWrite write = (ActivityMoreEvalWrite) next(login);

		// Submitting with no rating or text shows eval_write_empty and sends nothing.
		write.findViewById(R.id.btn_refresh).performClick();
		assertEquals(write.getString(R.string.eval_write_empty), ShadowToast.getTextOfLatestToast());

		ViewGroup rating = (ViewGroup) write.findViewById(R.id.eval_write_rating_layout);
		assertEquals(5, rating.getChildCount());
		rating.getChildAt(0).findViewById(R.id.eval_write_star3).performClick();
		((EditText) write.findViewById(R.id.eval_write_input)).setText("Quiet in the afternoon.");
		write.findViewById(R.id.btn_refresh).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
		assertTrue(write.isFinishing());

		// The detail screen gets the result for the login it started and refreshes to a 4.0
		// average over 2 evaluations.
		shadowOf(detail).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
		idle();
		assertEquals("4.0", text(detail, R.id.rating_num));
		assertTrue(text(detail, R.id.rating_per).startsWith("/2"));

		ActivityMoreEval list = openList(detail);
		assertEquals("4.0", text(list, R.id.rating_num));
		assertTrue(text(list, R.id.rating_per).startsWith("/2"));
		assertEquals("Quiet in the afternoon.", contents(list).get(0));
	}

	@Test
	public void aLowerAverageAfterWritingEmptiesTheStarsPastItAndTheWriterCanDeleteItOffline() {
		ActivityDetailView detail = openDetail("CF0002");
		ActivityMoreEval list = openList(detail);
		// The average starts at 5.0, and a star1 post lowers it to 3.0, so star 3 stays full while
		// stars 4 and 5 must turn empty again.
		assertEquals("5.0", text(list, R.id.rating_num));
		list.findViewById(R.id.btn_refresh).performClick();
		ActivityLogin login = (ActivityLogin) next(list);
		logIn(login, "ben@mail.example", "mactan99");
		ActivityMoreEvalWrite write = (ActivityMoreEvalWrite) next(login);
		((ViewGroup) write.findViewById(R.id.eval_write_rating_layout)).getChildAt(0)
				.findViewById(R.id.eval_write_star1).performClick();
		((EditText) write.findViewById(R.id.eval_write_input)).setText("Too salty today.");
		write.findViewById(R.id.btn_refresh).performClick();
		idle();

		// The result is passed up the chain: login's result goes to the list, then the list's
		// result goes to the detail screen.
		shadowOf(list).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
		shadowOf(detail).receiveResult(list.getIntent(), Activity.RESULT_OK, null);
		idle();
		assertEquals("3.0", text(list, R.id.rating_num));
		assertEquals(R.drawable.star_l_full, star(list, R.id.start3));
		assertEquals(R.drawable.star_l_empty, star(list, R.id.start4));
		assertEquals(R.drawable.star_l_empty, star(list, R.id.start5));
		assertEquals("3.0", text(detail, R.id.rating_num));
		assertEquals(R.drawable.star_l_empty, star(detail, R.id.rating_5));

		// The writer deletes the post again from a downloaded copy of the list.
		ArrayList<XmlData> rows = new ArrayList<>();
		rows.add((XmlData) listView(list).getItemAtPosition(0));
		ActivityMoreEval down = (ActivityMoreEval) build(new Intent(detail, ActivityMoreEval.class)
				.putExtra("LODGE_CODE", "CF0002").putExtra("DownMode", true).putParcelableArrayListExtra("arrlist_eval", rows));
		tapRow(listView(down), 0);
		ActivityMoreEvalDetail post = (ActivityMoreEvalDetail) next(down);
		post.findViewById(R.id.btn_del_eval_detail).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// After the delete is confirmed, the post's result reaches the list, which then reports
		// RESULT_OK to its own opener.
		shadowOf(down).receiveResult(post.getIntent(), Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(down).getResultCode());
	}

	@Test
	public void deletingOwnPostRemovesIt() {
		ActivityDetailView detail = openDetail("CF0034");
		// The stored member id is set to the writer of CF0034's only post, which makes its delete
		// button visible.
		prefs(detail).edit().putString("user_mid", "M0003").commit();
		ActivityMoreEval list = openList(detail);
		tapRow(listView(list), 0);
		ActivityMoreEvalDetail post = (ActivityMoreEvalDetail) next(list);

		View delete = post.findViewById(R.id.btn_del_eval_detail);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(post.isFinishing());

		shadowOf(list).receiveResult(post.getIntent(), Activity.RESULT_OK, null);
		idle();
		// Deleting the only post leaves no rows and a count of 0.
		assertEquals(0, contents(list).size());
		assertTrue(text(list, R.id.rating_per).startsWith("/0"));
	}

	@Test
	public void logoutClearsTheSavedLogin() {
		ActivityMain main = launchMain();
		openMenu(main, ActivityMain.MENU_SETTING);
		logIn((ActivityLogin) chooseItem(main, ActivityMain.SETTING_LOGIN), "carla@mail.example", "oslob777");

		openMenu(main, ActivityMain.MENU_SETTING);
		// With a saved login, the same setting item opens ActivityLoginResult instead of the login
		// form.
		Activity result = chooseItem(main, ActivityMain.SETTING_LOGIN);
		assertTrue(result instanceof ActivityLoginResult);
		assertEquals("carla@mail.example", prefs(main).getString("hana_id", ""));
		// login_btn_linkcc clears the saved id and closes the screen, so the next tap on the
		// setting item shows ActivityLogin again.
		result.findViewById(R.id.login_btn_linkcc).performClick();
		assertEquals("", prefs(main).getString("hana_id", ""));
		assertTrue(result.isFinishing());

		openMenu(main, ActivityMain.MENU_SETTING);
		assertTrue(chooseItem(main, ActivityMain.SETTING_LOGIN) instanceof ActivityLogin);
	}
}
