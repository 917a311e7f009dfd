/*
 * Drives the real-time screens end to end under Robolectric. Each test reaches the feed through
 * the main menu, works its views by clicks, and calls AppTestSupport.idle so the queued work runs
 * before it checks toasts, adapters, preferences and the records kept by standin.Data. A screen
 * started by another is picked up with AppTestSupport.next. A result returned to a parent is
 * delivered with receiveResult on the intent the parent started, and that delivery is what makes
 * the parent reload. Failures are set up by adding an endpoint to StandIn.failOnce before the
 * click: the tests expect that attempt to end in the connection-error toast and the next one to go
 * through.
 */
package com.ralretec.cebu.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ralretec.cebu.AppTestSupport;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRealTime;
import com.ralretec.cebu.main.ActivityLogin;
import com.ralretec.cebu.main.ActivityMain;
import com.ralretec.cebu.main.ActivityRealTimeDetail;
import com.ralretec.cebu.main.ActivityRealTimeList;
import com.ralretec.cebu.main.ActivityRealTimeReply;
import com.ralretec.cebu.main.ActivityRealTimeWrite;
import com.ralretec.cebupaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The real-time feed, a post and its replies, recommend, Twitter login and tweeting. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeTest {

	/**
	 * The application context, used to resolve the expected toast strings and to read the
	 * preferences the login screen writes.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void feedListsTheAreaMemosNewestFirstAndPages() {
		// The feed is expected to open with five rows and one footer row that loads more.
		ActivityRealTimeList feed = feed();
		ListView list = (ListView) feed.findViewById(R.id.realtime_listview);
		CustomListAdapterRealTime adapter = adapter(feed);
		assertEquals(5, adapter.getCount());
		assertEquals(1, list.getFooterViewsCount());

		// Position getCount() is one past the last data row, so with 5 rows the click at 5 lands
		// on the footer. After idling, the feed must hold more than 5 rows and no footer.
		shadowOf(list).performItemClick(adapter.getCount());
		AppTestSupport.idle();

		int n = adapter.getCount();
		assertTrue(n > 5);
		assertEquals(0, list.getFooterViewsCount());
		// The last row after paging must be memo 1, the oldest. The loop then checks that no row
		// carries the excluded content markers and that dates never increase down the list.
		assertEquals("1", adapter.getXmlData(n - 1).sector.get("memo_id"));
		for (int i = 0; i < n; i++) {
			String content = adapter.getXmlData(i).sector.get("content");
			assertFalse(content, content.contains("Not Cebu") || content.contains("#en"));
			// The dates are compared as strings, so each row's date text must sort at or below the
			// row above it.
			if (i > 0) assertTrue(adapter.getXmlData(i - 1).sector.get("date").compareTo(adapter.getXmlData(i).sector.get("date")) >= 0);
		}
	}

	@Test
	public void postOpensWithItsReplies() {
		// Opening memo 3 must show its text and exactly one reply.
		ActivityRealTimeDetail detail = open(feed(), "3");

		assertEquals("Night market drums tonight #festival @daily_spots", text(detail, R.id.discribe));
		ListView replies = (ListView) detail.findViewById(R.id.realtime_reply_list);
		assertEquals(1, replies.getAdapter().getCount());
		// getView with a null convertView builds a new row, so the text read here comes from the
		// adapter's data and not from a row the list already laid out.
		assertEquals("See you there.", text(replies.getAdapter().getView(0, null, replies), R.id.realtime_reply_content));
	}

	@Test
	public void postOpenedAfterAnotherRowWasShownCarriesItsOwnIds() {
		ActivityRealTimeList feed = feed();
		CustomListAdapterRealTime adapter = adapter(feed);
		ListView list = (ListView) feed.findViewById(R.id.realtime_listview);
		// Two rows are built in turn, and only then is the first row's text clicked. The started
		// intent must still carry row 0's memo_id and twt_id, so the click has to use the data
		// bound to that row and not whatever the adapter bound last.
		android.view.View first = adapter.getView(0, null, list);
		adapter.getView(1, null, list);
		first.findViewById(R.id.discribe).performClick();
		Intent opened = shadowOf(feed).getNextStartedActivity();
		assertEquals(adapter.getXmlData(0).sector.get("memo_id"), opened.getStringExtra("memo_id"));
		assertEquals(adapter.getXmlData(0).sector.get("twt_id"), opened.getStringExtra("twt_id"));
	}

	@Test
	public void replyIsStoredAndShownUnderItsPostAndMissingNameOrAServerErrorIsRefused() {
		ActivityRealTimeDetail detail = open(feed(), "5");
		detail.findViewById(R.id.realtime_btn_reply).performClick();
		// Unlike getNextStartedActivityForResult, peeking leaves the started intent queued. The
		// intent is kept so the reply's result can be delivered to the detail at the end.
		Intent started = shadowOf(detail).peekNextStartedActivityForResult().intent;
		ActivityRealTimeReply reply = (ActivityRealTimeReply) AppTestSupport.next(detail);
		((EditText) reply.findViewById(R.id.realtime_reply_input_email)).setText("dan@mail.example");
		((EditText) reply.findViewById(R.id.realtime_write_input)).setText("Early is best");

		// With the email and text filled but no name, sending must be refused with the insert_name
		// toast, and the reply screen must stay open.
		reply.findViewById(R.id.btn_refresh).performClick();
		assertEquals(context.getString(R.string.insert_name), ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());

		((EditText) reply.findViewById(R.id.realtime_reply_input_name)).setText("Dan");
		// With the name filled, the first insert attempt is set to fail. The connection-error
		// toast must show and the screen must stay open; the retry must then succeed and finish
		// the screen.
		standin.StandIn.failOnce.add("spots.travel.example/dailyspots-web-comment-insert");
		reply.findViewById(R.id.btn_refresh).performClick();
		AppTestSupport.idle();
		assertEquals(context.getString(R.string.internet_check_error), ShadowToast.getTextOfLatestToast());
		assertFalse(reply.isFinishing());

		reply.findViewById(R.id.btn_refresh).performClick();
		AppTestSupport.idle();
		assertTrue(reply.isFinishing());
		// The finished reply's result is delivered to the detail here. The detail must then reload
		// and list the new reply.
		shadowOf(detail).receiveResult(started, Activity.RESULT_OK, null);
		AppTestSupport.idle();

		ListView replies = (ListView) detail.findViewById(R.id.realtime_reply_list);
		// Exactly one reply is expected under memo 5, and it must be the text just sent.
		assertEquals(1, replies.getAdapter().getCount());
		assertEquals("Early is best", text(replies.getAdapter().getView(0, null, replies), R.id.realtime_reply_content));
	}

	@Test
	public void recommendRaisesTheCountOnce() {
		ActivityRealTimeDetail detail = open(feed(), "4");
		detail.findViewById(R.id.realtime_btn_like).performClick();
		AppTestSupport.idle();
		assertEquals(context.getString(R.string.recom_succes), ShadowToast.getTextOfLatestToast());
		// The second tap is checked without idling, so the already_recom refusal must be shown at
		// once on the main thread.
		detail.findViewById(R.id.realtime_btn_like).performClick();
		assertEquals(context.getString(R.string.already_recom), ShadowToast.getTextOfLatestToast());

		// A new feed screen reads the count again, and memo 4 must show 2 after one accepted tap
		// and one refused tap.
		assertEquals("2", row(adapter(feed()), "4").sector.get("recommend"));
	}

	@Test
	public void writingWithoutLoginOpensTwitterLoginWhichRefusesAWrongPasswordAndSavesTheToken() {
		ActivityRealTimeList feed = feed();
		// With no token saved, the write button must open the login screen with an int extra "to"
		// of 2.
		feed.findViewById(R.id.btn_refresh).performClick();
		ActivityLogin login = (ActivityLogin) AppTestSupport.next(feed);
		assertEquals(2, login.getIntent().getIntExtra("to", 0));
		((EditText) login.findViewById(R.id.login_input1)).setText("cebu_trip");
		((EditText) login.findViewById(R.id.login_input2)).setText("wrong");

		// A wrong password must show login_fail and leave getToken empty in the ActivityLogin
		// preferences.
		login.findViewById(R.id.login_btn_login).performClick();
		AppTestSupport.idle();
		assertEquals(context.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("getToken", ""));

		((EditText) login.findViewById(R.id.login_input2)).setText("tweet1234");
		login.findViewById(R.id.login_btn_login).performClick();
		AppTestSupport.idle();
		// The right password must store the token, the token secret and the screen name, record a
		// follow of the app's account, and go on to the write screen.
		assertEquals("5001-tokenCebuTrip", prefs().getString("getToken", ""));
		assertEquals("secretCebuTrip", prefs().getString("getTokenSecret", ""));
		assertEquals("cebu_trip", prefs().getString("twit_id", ""));
		assertTrue(standin.Data.recs("follow").toString().contains("{screen_name=cebu_trip, follows=dailyspot}"));
		assertEquals(ActivityRealTimeWrite.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tweetWithTagAndPhotoReachesTheFeedWithThePictureUrl() throws Exception {
		// A saved token pair and screen name make the write button open the write screen directly,
		// without the login step.
		prefs().edit().putString("twit_id", "island_ben").putString("getToken", "5002-tokenIslandBen")
				.putString("getTokenSecret", "secretIslandBen").commit();
		// The camera path needs mounted external storage and a media provider. MediaScan answers
		// under MediaStore.AUTHORITY.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		ActivityRealTimeList feed = feed();
		feed.findViewById(R.id.btn_refresh).performClick();
		ActivityRealTimeWrite write = (ActivityRealTimeWrite) AppTestSupport.next(feed);
		Intent writeIntent = shadowOf(feed).getNextStartedActivityForResult().intent;

		write.findViewById(R.id.realtime_write_tab03).performClick();
		write.findViewById(R.id.realtime_write_btn_photo1).performClick();
		// The camera intent names its output file in EXTRA_OUTPUT. The test writes a JPEG there
		// itself before it returns RESULT_OK, as a camera app would.
		Intent camera = shadowOf(write).getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(standin.StandIn.image("photo", "jpg"));
		}
		shadowOf(write).receiveResult(camera, Activity.RESULT_OK, new Intent());
		((EditText) write.findViewById(R.id.realtime_write_input)).setText("Sinulog parade now");
		write.findViewById(R.id.btn_refresh).performClick();
		AppTestSupport.idle();
		// Sending must show realtime_update_delay. The feed refreshes only once the write screen's
		// result is delivered to it.
		assertEquals(context.getString(R.string.realtime_update_delay), ShadowToast.getTextOfLatestToast());

		shadowOf(feed).receiveResult(writeIntent, Activity.RESULT_OK, null);
		AppTestSupport.idle();
		XmlData top = adapter(feed).getXmlData(0);
		String content = top.sector.get("content");
		// The newest row's content must start with its own img_path, then the typed text, and must
		// also contain the hashtag and mention text.
		assertTrue(content, content.startsWith(top.sector.get("img_path") + " Sinulog parade now"));
		assertTrue(content, content.contains("#festival @daily_spots"));
		assertEquals("island_ben", top.sector.get("scr_name"));
		// The picture URL must serve the image: the connection must answer 200 with image/jpeg.
		HttpURLConnection picture = (HttpURLConnection) new URL(top.sector.get("img_path")).openConnection();
		assertEquals(200, picture.getResponseCode());
		assertEquals("image/jpeg", picture.getContentType());
	}

	@Test
	public void galleryPhotoIsTweetedAndKeptWhileAnUnreadableShotOrAFailedUploadSendsNothing() throws Exception {
		prefs().edit().putString("twit_id", "island_ben").putString("getToken", "5002-tokenIslandBen")
				.putString("getTokenSecret", "secretIslandBen").commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		ActivityRealTimeList feed = feed();
		feed.findViewById(R.id.btn_refresh).performClick();
		ActivityRealTimeWrite write = (ActivityRealTimeWrite) AppTestSupport.next(feed);
		((EditText) write.findViewById(R.id.realtime_write_input)).setText("Sunset at the pier");
		// The status count before sending. A refused or failed send must leave it unchanged, and a
		// good send adds its record at this index.
		int statuses = standin.Data.recs("status").size();

		// The camera reports a shot but saved no picture, which decodes to nothing as on a device.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		write.findViewById(R.id.realtime_write_btn_photo1).performClick();
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		// Sending with that unreadable shot must end in the connection-error toast.
		write.findViewById(R.id.btn_refresh).performClick();
		AppTestSupport.idle();
		assertEquals(context.getString(R.string.internet_check_error), ShadowToast.getTextOfLatestToast());

		File photo = new File(Environment.getExternalStorageDirectory(), "pier.jpg");
		byte[] bytes = standin.StandIn.image("pier", "jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(bytes);
		}
		// Photo 2 is the gallery button. The returned content uri's path is the file's own path,
		// which MediaScan.query hands back as the _data column.
		write.findViewById(R.id.realtime_write_btn_photo2).performClick();
		Uri picked = new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(photo.getPath()).build();
		shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The upload is set to fail once. The toast must show, no status may be added and the
		// screen must stay open; the retry must then finish the screen.
		standin.StandIn.failOnce.add("twitpic.com/api/2/upload.json");
		write.findViewById(R.id.btn_refresh).performClick();
		AppTestSupport.idle();
		assertEquals(context.getString(R.string.internet_check_error), ShadowToast.getTextOfLatestToast());
		assertEquals(statuses, standin.Data.recs("status").size());
		assertFalse(write.isFinishing());

		write.findViewById(R.id.btn_refresh).performClick();
		AppTestSupport.idle();
		assertTrue(write.isFinishing());
		String text = standin.Data.recs("status").get(statuses).get("text");
		// The tweet text must start with an upload URL, then a space, the typed text and a space
		// before whatever follows.
		assertTrue(text, text.matches("http://twitpic\\.com/\\w+ Sunset at the pier .*"));
		// The picked file's bytes must be unchanged after sending, so the gallery original is
		// neither replaced nor removed.
		assertTrue(java.util.Arrays.equals(bytes, java.nio.file.Files.readAllBytes(photo.toPath())));
	}

	/**
	 * The device's media store as far as the camera and the gallery need it: a scanned file keeps its
	 * file uri, and a picked picture's row names the file its uri's path gives.
	 */
	public static class MediaScan extends ContentProvider {
		/**
		 * The method name and extras are ignored: every call returns the given path as a file uri
		 * under EXTRA_STREAM.
		 */
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * Every query gets one row whose _data is the uri's path, whatever projection or selection
		 * is asked for.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor row = new MatrixCursor(new String[] { "_data" });
			row.addRow(new Object[] { u.getPath() });
			return row;
		}
		@Override public String getType(Uri u) { return null; }
		/**
		 * Inserts, deletes and updates change nothing and report nothing done.
		 */
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Each call launches a new main screen and opens the real-time menu, so a second call reads
	 * the feed data again.
	 */
	private ActivityRealTimeList feed() {
		ActivityMain main = AppTestSupport.launchMain();
		return (ActivityRealTimeList) AppTestSupport.openMenu(main, ActivityMain.MENU_REALTIME);
	}

	private static CustomListAdapterRealTime adapter(Activity feed) {
		ListAdapter a = ((ListView) feed.findViewById(R.id.realtime_listview)).getAdapter();
		// While the list has a footer, the ListView wraps the adapter in a HeaderViewListAdapter.
		// Unwrapping it gives the app's adapter in both cases.
		return (CustomListAdapterRealTime) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	private static XmlData row(CustomListAdapterRealTime adapter, String memoId) {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (memoId.equals(adapter.getXmlData(i).sector.get("memo_id"))) return adapter.getXmlData(i);
		}
		// A memo id that matches no loaded row fails the test with that id instead of returning
		// null.
		throw new AssertionError("memo " + memoId + " not in the feed");
	}

	/** Taps the text of the memo's row, which opens the post. */
	private static ActivityRealTimeDetail open(ActivityRealTimeList feed, String memoId) {
		CustomListAdapterRealTime adapter = adapter(feed);
		ListView list = (ListView) feed.findViewById(R.id.realtime_listview);
		// The search below has no bound, so the memo must be among the rows already loaded.
		int pos = 0;
		while (!memoId.equals(adapter.getXmlData(pos).sector.get("memo_id"))) pos++;
		// A new row view is built for that position and its text is clicked, as a tap on the row's
		// text would be.
		adapter.getView(pos, null, list).findViewById(R.id.discribe).performClick();
		ActivityRealTimeDetail detail = (ActivityRealTimeDetail) AppTestSupport.next(feed);
		assertNotNull(detail);
		return detail;
	}

	private SharedPreferences prefs() {
		// The file name and mode 0 (MODE_PRIVATE) are those of the preferences the login screen
		// writes.
		return context.getSharedPreferences("ActivityLogin", 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
