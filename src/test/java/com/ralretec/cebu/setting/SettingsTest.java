/*
 * Exercises the settings menu and the popups the main screen shows when it starts. Tests reach a
 * settings entry through setting(), which opens the settings menu and chooses an item, then act on
 * the screen AppTestSupport returns. Dialogs are found among ShadowDialog's shown dialogs by their
 * title text. Effects on the server side are read back from the records standin.Data keeps, such
 * as sent mails and ad show and click counts.
 */
package com.ralretec.cebu.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.cebu.AppTestSupport;
import com.ralretec.cebu.cms.CmsDataSet;
import com.ralretec.cebu.main.ActivityContentGuide;
import com.ralretec.cebu.main.ActivityMain;
import com.ralretec.cebu.main.ActivitySendOpinion;
import com.ralretec.cebu.main.ActivitySetInfo;
import com.ralretec.cebu.notice.DetailNoticeActivity;
import com.ralretec.cebu.notice.NoticeListAtivity;
import com.ralretec.cebu.utill.ADImageView;
import com.ralretec.cebu.utill.EventNotiDialog;
import com.ralretec.cebu.utill.HHAnimationDrawable;
import com.ralretec.cebupaid.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.StandIn;

/** Settings, notices, the location question, the event popup and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void noticesListNewestUnreadBoldAndOneOpensWithImageThenShowsRead() {
		ActivityMain main = AppTestSupport.launchMain();
		NoticeListAtivity list = (NoticeListAtivity) setting(main, ActivityMain.SETTING_NOTICE);
		ListView rows = (ListView) list.findViewById(R.id.list_listview);
		// Four notices are expected, newest first, with the unread top row drawn bold.
		assertEquals(4, rows.getAdapter().getCount());
		assertEquals("Whale shark season", text(rows.getChildAt(0), R.id.list_notice_text));
		assertTrue(bold(rows.getChildAt(0)));

		shadowOf(rows).performItemClick(0);
		DetailNoticeActivity detail = (DetailNoticeActivity) AppTestSupport.next(list);
		assertEquals("Whale shark season", text(detail.getWindow().getDecorView(), R.id.list_notice_detail_title));
		assertEquals("Book Oslob trips early in the morning.", text(detail.getWindow().getDecorView(), R.id.list_notice_detail_text));
		assertNotNull(((ImageView) detail.findViewById(R.id.notice_bottom_image)).getDrawable());

		// The finished detail's result code is delivered with the detail's own intent, which makes
		// the list refresh. After one second of looper time, row 0 must be plain and row 1 still
		// bold.
		detail.finish();
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(bold(rows.getChildAt(0)));
		assertTrue(bold(rows.getChildAt(1)));
	}

	@Test
	public void noticeTappedWhileTheServerFailsOrIsDownShowsTheConnectionError() {
		NoticeListAtivity list = (NoticeListAtivity) setting(AppTestSupport.launchMain(), ActivityMain.SETTING_NOTICE);
		// The first tap meets a failed detail request and the second meets a stopped server. Both
		// taps must start nothing and show the connection-error toast.
		StandIn.failOnce.add("cms.travel.example/cmsservice/board/board.asmx/getnoticedetail");
		shadowOf((ListView) list.findViewById(R.id.list_listview)).performItemClick(0);
		assertNull(AppTestSupport.next(list));
		assertEquals(list.getString(R.string.internet_check_error), ShadowToast.getTextOfLatestToast());
		StandIn.stop();
		shadowOf((ListView) list.findViewById(R.id.list_listview)).performItemClick(0);
		assertNull(AppTestSupport.next(list));
		assertEquals(list.getString(R.string.internet_check_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appInfoShowsTheVersionName() {
		ActivitySetInfo info = (ActivitySetInfo) setting(AppTestSupport.launchMain(), ActivityMain.SETTING_INFO);
		// The version text must be the app_version label, a space, and the version name 1.0.
		assertEquals(info.getString(R.string.app_version) + " 1.0", text(info.getWindow().getDecorView(), R.id.versionName));
	}

	@Test
	public void opinionReachesTheMailStoreAndABadAddressIsRefused() {
		ActivityMain main = AppTestSupport.launchMain();
		ActivitySendOpinion opinion = (ActivitySendOpinion) setting(main, ActivityMain.SETTING_OPINION);
		List<Map<String, String>> mails = Data.recs("mail");
		// The mail count before sending; a malformed address must leave it unchanged.
		int before = mails.size();
		((EditText) opinion.findViewById(R.id.opinion_write_email)).setText("ana-at-mail");
		((EditText) opinion.findViewById(R.id.opinion_write_input)).setText("Please add more beaches");
		opinion.findViewById(R.id.btn_refresh).performClick();
		AppTestSupport.idle();
		// The malformed address must be refused with email_check_error and nothing sent.
		assertEquals(opinion.getString(R.string.email_check_error), ShadowToast.getTextOfLatestToast());
		assertEquals(before, mails.size());

		((EditText) opinion.findViewById(R.id.opinion_write_email)).setText("ana@mail.example");
		opinion.findViewById(R.id.btn_refresh).performClick();
		AppTestSupport.idle();
		assertEquals(opinion.getString(R.string.opinion_result), ShadowToast.getTextOfLatestToast());
		assertTrue(opinion.isFinishing());
		Map<String, String> mail = mails.get(mails.size() - 1);
		assertEquals("ana@mail.example", mail.get("REPLY_TO"));
		// The subject must be "Please add", the first ten characters of the text. The body is the
		// whole text, and the reply address is the one typed.
		assertEquals("Please add", mail.get("SUBJECT"));
		assertEquals("Please add more beaches", mail.get("TMP_BODY"));
	}

	@Test
	public void contentGuideOpensTheTermsAndThePolicy() {
		ActivityContentGuide guide = (ActivityContentGuide) setting(AppTestSupport.launchMain(), ActivityMain.SETTING_GUIDE);
		ListView rows = (ListView) guide.findViewById(R.id.guide_list);
		shadowOf(rows).performItemClick(0);
		// Row 0 must show the lbs_terms text and row 1 the privacy_policy text in the latest
		// dialog.
		assertEquals(guide.getString(R.string.lbs_terms), dialogText(ShadowDialog.getLatestDialog(), R.id.event_noti_text));
		shadowOf(rows).performItemClick(1);
		assertEquals(guide.getString(R.string.privacy_policy), dialogText(ShadowDialog.getLatestDialog(), R.id.event_noti_text));
	}

	@Test
	public void agreeingUsesTheDeviceLocationOnce() {
		Context context = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// A last known network location of 10.3, 123.9 is set before launch, so accepting the
		// question can copy it into ActivityMain.lat and lon.
		here.setLatitude(10.3);
		here.setLongitude(123.9);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		AppTestSupport.launchMain();
		Dialog ask = dialog(R.string.lbs_title);
		((EventNotiDialog) ask).positiveBtn.performClick();
		assertEquals(10.3, ActivityMain.lat, 0);
		assertEquals(123.9, ActivityMain.lon, 0);

		// After the reset, a second launch must not ask again and lat must stay 10.3, so the
		// answer has to last between launches.
		ShadowDialog.reset();
		AppTestSupport.launchMain();
		assertNull(dialog(R.string.lbs_title));
		assertEquals(10.3, ActivityMain.lat, 0);
	}

	@Test
	public void refusingKeepsTheDefaultPosition() {
		AppTestSupport.launchMain();
		((EventNotiDialog) dialog(R.string.lbs_title)).negativeBtn.performClick();
		// Refusing must leave lat and lon at CmsDataSet.LOC_LAT and LOC_LON.
		assertEquals(CmsDataSet.LOC_LAT, ActivityMain.lat, 0);
		assertEquals(CmsDataSet.LOC_LON, ActivityMain.lon, 0);
	}

	@Test
	public void popupShowsTheNewestPopupNotice() {
		AppTestSupport.launchMain();
		// The event popup's title must be the newest popup notice's title and its text the notice
		// body, with its image visible.
		Dialog popup = dialog("Whale shark season");
		assertEquals("Book Oslob trips early in the morning.", dialogText(popup, R.id.event_noti_text));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.event_noti_image).getVisibility());
	}

	@Test
	public void bannerShowsAnAdAndATapOpensItsLink() {
		ActivityMain main = AppTestSupport.launchMain();
		ADImageView banner = (ADImageView) main.findViewById(R.id.ad_banner);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The banner's background must be an HHAnimationDrawable with two frames.
		assertEquals(2, ((HHAnimationDrawable) banner.getBackground()).getNumberOfFrames());

		banner.performClick();
		// A tap before any frame change must open ad 2's link and record a click with AdIdx 2.
		assertEquals("http://ads.example/go/2", shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals("2", last("adclick"));

		// Ten seconds of looper time must move the banner on. The last show count must then be for
		// ad 1, and a tap must open ad 1's link with ACTION_VIEW and count a click for it.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals("1", last("adshow"));
		banner.performClick();
		Intent second = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, second.getAction());
		assertEquals("http://ads.example/go/1", second.getDataString());
		assertEquals("1", last("adclick"));
	}

	/** The AdIdx of the last show or click count the ad server received, or null. */
	private static String last(String kind) {
		// Only the newest record counts, so an earlier show or click of another ad does not change
		// the result.
		List<Map<String, String>> counts = Data.recs(kind);
		return counts.isEmpty() ? null : counts.get(counts.size() - 1).get("AdIdx");
	}

	private static Activity setting(ActivityMain main, int which) {
		AppTestSupport.openMenu(main, ActivityMain.MENU_SETTING);
		return AppTestSupport.chooseItem(main, which);
	}

	/** The shown EventNotiDialog with that title, or null. */
	private static Dialog dialog(Object title) {
		Context context = RuntimeEnvironment.getApplication();
		// An Integer title is a string resource id and is resolved first. Any other title must
		// already be a String, or the cast throws.
		String want = title instanceof Integer ? context.getString((Integer) title) : (String) title;
		// Only EventNotiDialogs that are still showing are matched, so a dismissed dialog with the
		// same title is skipped.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof EventNotiDialog && d.isShowing() && want.equals(dialogText(d, R.id.event_noti_title)))
				return d;
		return null;
	}

	private static String dialogText(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean bold(View row) {
		// Boldness is read as the FAKE_BOLD_TEXT_FLAG bit of the row text's paint flags.
		return (((TextView) row.findViewById(R.id.list_notice_text)).getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG) != 0;
	}
}
