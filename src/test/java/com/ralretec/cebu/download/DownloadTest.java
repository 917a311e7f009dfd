/*
 * Drives the offline download screens end to end under Robolectric and checks both the files
 * written to external storage and what the lists show from them. Every test reaches
 * InforDownloadedDataActivity from a fresh launch of ActivityMain. The helpers chain: download
 * calls partDownload, which calls downloads, taps one row's download button in
 * PartDownloadActivity and goes back. AppTestSupport.idle is run after each tap so background work
 * has finished before anything is asserted. Tests that change shared Data or Downloads state put
 * it back in finally blocks, and StandIn is started again after each test because some tests stop
 * it.
 */
package com.ralretec.cebu.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.cebu.AppTestSupport;
import com.ralretec.cebu.cms.adapter.CustomListAdapterDetail;
import com.ralretec.cebu.downloaded.InforDownloadedDataActivity;
import com.ralretec.cebu.downloaded.PartDownloadActivity;
import com.ralretec.cebu.guide.ActivityGuideListMore;
import com.ralretec.cebu.image.ImageGalleryActivity;
import com.ralretec.cebu.main.ActivityDetailView;
import com.ralretec.cebu.main.ActivityDownloadList;
import com.ralretec.cebu.main.ActivityMain;
import com.ralretec.cebupaid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import standin.Data;
import standin.Downloads;
import standin.StandIn;

/** Download an area for offline use, browse it without the network, update, delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * FOOD, SIGHTS, HOTEL and GUIDE are item positions passed to chooseItem on the download menu.
	 * MACTAN is a child index in the part-download list. The scrolled-list test also expects
	 * MACTAN as the first visible position after scrolling past exactly one row, so it names the
	 * second row.
	 */
	private static final int FOOD = 0, SIGHTS = 1, HOTEL = 3, GUIDE = 4, MACTAN = 1;

	/**
	 * Runs after every test, so a test that called StandIn.stop() cannot leave the next test
	 * without a server.
	 */
	@After
	public void restartServer() {
		StandIn.start();
	}

	@Test
	public void foodAreaDownloadsAndListsOffline() {
		download(FOOD, MACTAN);
		File dir = new File(Environment.getExternalStorageDirectory(), "data/ralretec/jeju/0/1");
		// A file that does not exist has length 0, so each length check fails both when the file
		// is missing and when it is empty.
		assertTrue(new File(dir, "cf0022_3.jpg").length() > 0);
		assertTrue(new File(dir, "map_CF0022_z12.jpg").length() > 0);
		assertTrue(new File(dir, "map_CF0025_z16.jpg").length() > 0);

		// openArea first asserts that the area row reads "(4)", and the opened list must then hold
		// the same 4 places.
		ActivityDownloadList list = openArea(downloads(FOOD));
		assertEquals(4, ((ListView) list.findViewById(R.id.list_listview)).getAdapter().getCount());
		assertEquals("Mactan", text(list, R.id.title_text));
	}

	@Test
	public void downloadedPlaceOpensWithoutServer() {
		download(FOOD, MACTAN);
		// Main is launched while the server is still up, and everything opened after the stop has
		// to come from the downloaded data.
		ActivityMain main = AppTestSupport.launchMain();
		StandIn.stop();
		AppTestSupport.openMenu(main, ActivityMain.MENU_DOWNLOAD);
		ActivityDownloadList list = openArea((InforDownloadedDataActivity) AppTestSupport.chooseItem(main, FOOD));
		shadowOf((ListView) list.findViewById(R.id.list_listview)).performItemClick(0);
		ActivityDetailView detail = (ActivityDetailView) AppTestSupport.next(list);

		assertEquals("Lantaw Cordova", text(detail, R.id.detail_title));
		assertEquals("10% off at Lantaw Cordova", text(detail, R.id.coupon_title));
		assertEquals("4.0", text(detail, R.id.rating_num));
		// The nav button starts ImageGalleryActivity with two map paths, and the first must be a
		// non-empty local file, so the maps are the downloaded copies.
		detail.findViewById(R.id.btn_nav).performClick();
		Intent gallery = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		ArrayList<String> maps = gallery.getStringArrayListExtra("urlList");
		assertEquals(2, maps.size());
		assertTrue(new File(maps.get(0)).length() > 0);
	}

	@Test
	public void acceptedUpdateDownloadsTheNewerDataOfFoodAndHotels() {
		// Each pair is an item code and the new name the server gives it; index k matches
		// kinds[k].
		String[][] renamed = { { "CF0022", "Lantaw Cordova Grill" }, { "H0001", "Shangri-La Mactan Hotel" } };
		int[] kinds = { FOOD, HOTEL };
		for (int k = 0; k < kinds.length; k++) {
			download(kinds[k], MACTAN);
			InforDownloadedDataActivity info = downloads(kinds[k]);
			// A check made right after downloading finds nothing newer and only shows the no_down
			// toast.
			checkForUpdate(info);
			assertEquals(info.getString(R.string.no_down), ShadowToast.getTextOfLatestToast());

			// Renaming alone is not enough: the version is also raised so that the next check
			// reports the data as newer.
			Data.item(renamed[k][0]).fields.put("NAME", renamed[k][1]);
			Downloads.raiseVersion();
			checkForUpdate(info);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(info.getString(R.string.update_question), shadowOf(dialog).getMessage());
			// Accepting the dialog opens PartDownloadActivity, where the row at MACTAN must show
			// its download button again before it is tapped.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			PartDownloadActivity part = (PartDownloadActivity) AppTestSupport.next(info);
			AppTestSupport.idle();
			View button = ((ListView) part.findViewById(R.id.list_listview)).getChildAt(MACTAN).findViewById(R.id.list_mypocket_down_btn);
			assertEquals(View.VISIBLE, button.getVisibility());
			button.performClick();
			AppTestSupport.idle();
			part.onBackPressed();

			// A new downloads screen is opened so the names are read from what was stored, not
			// from the earlier activity.
			info = downloads(kinds[k]);
			shadowOf((ListView) info.findViewById(R.id.list_listview)).performItemClick(0);
			ListView rows = (ListView) AppTestSupport.next(info).findViewById(R.id.list_listview);
			ArrayList<String> names = new ArrayList<>();
			// The names are collected through CustomListAdapterDetail.getXmlData; passing
			// names.toString() as the message shows the actual names if the check fails.
			for (int i = 0; i < rows.getAdapter().getCount(); i++)
				names.add(((CustomListAdapterDetail) rows.getAdapter()).getXmlData(i).sector.get("NAME"));
			assertTrue(names.toString(), names.contains(renamed[k][1]));
			checkForUpdate(info);
			assertEquals(info.getString(R.string.no_down), ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Taps the update check and runs pending work, so the toast or dialog already exists when the
	 * caller reads the latest one.
	 */
	private static void checkForUpdate(InforDownloadedDataActivity info) {
		info.findViewById(R.id.list_update_confirm).performClick();
		AppTestSupport.idle();
	}

	@Test
	public void deletingAreaEmptiesList() {
		download(FOOD, MACTAN);
		InforDownloadedDataActivity info = downloads(FOOD);
		info.findViewById(R.id.btn_refresh).performClick();
		AppTestSupport.idle();
		ListView rows = (ListView) info.findViewById(R.id.list_listview);
		// Selects the first area through its chTxView, so that the delete button acts on that row.
		rows.getChildAt(0).findViewById(R.id.chTxView).performClick();
		info.findViewById(R.id.list_mypocket_btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		// Confirming the delete finishes this screen, so the result is read from a newly opened
		// one.
		assertTrue(info.isFinishing());

		info = downloads(FOOD);
		// An empty downloads screen has no adapter at all and shows the no-data hint instead.
		assertNull(((ListView) info.findViewById(R.id.list_listview)).getAdapter());
		assertEquals(View.VISIBLE, info.findViewById(R.id.hint_no_data_dn).getVisibility());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "data/ralretec/jeju/0/1/cf0022_1.jpg").exists());
	}

	@Test
	public void deleteAllEmptiesAListLongerThanTheScreen() {
		// Downloads rows 0 to 4, so the sights list holds five areas.
		for (int area = 0; area < 5; area++)
			download(SIGHTS, area);
		// The landscape qualifier applies to activities created afterwards and makes the list
		// taller than the visible area.
		RuntimeEnvironment.setQualifiers("+land");
		InforDownloadedDataActivity info = downloads(SIGHTS);
		info.findViewById(R.id.btn_refresh).performClick();
		info.findViewById(R.id.list_mypocket_btn_delall).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertTrue(info.isFinishing());
		assertEquals(View.VISIBLE, downloads(SIGHTS).findViewById(R.id.hint_no_data_dn).getVisibility());
	}

	/** A place added on the server after the download: the area's row, scrolled up, continues with it alone. */
	@Test
	public void tappedRowOfAScrolledListContinuesWithANewPlace() {
		// Landscape is set first so the list is tall enough to scroll.
		RuntimeEnvironment.setQualifiers("+land");
		download(FOOD, MACTAN);
		// Moving CF0026 into Mactan gives the server one more place than was downloaded; the field
		// is restored in finally because Data is shared by all tests.
		Data.Item added = Data.item("CF0026");
		String sector = added.sector;
		added.sector = "Mactan";
		try {
			PartDownloadActivity part = partDownload(FOOD);
			ListView rows = (ListView) part.findViewById(R.id.list_listview);
			// Scrolling by one row height plus one pixel takes the first row fully off screen, so
			// child 0 becomes the Mactan row.
			rows.scrollListBy(rows.getChildAt(0).getHeight() + 1);
			assertEquals(MACTAN, rows.getFirstVisiblePosition());
			View mactan = rows.getChildAt(0), next = rows.getChildAt(1);
			// "(4/5)" is the 4 downloaded places against the 5 now on the server. After the
			// download it reads "(5)", the next row still reads "(2)", and the button hides.
			assertEquals("(4/5)", text(mactan, R.id.list_mypocket_down_count));
			mactan.findViewById(R.id.list_mypocket_down_btn).performClick();
			AppTestSupport.idle();
			assertEquals("(5)", text(mactan, R.id.list_mypocket_down_count));
			assertEquals("(2)", text(next, R.id.list_mypocket_down_count));
			assertEquals(View.INVISIBLE, mactan.findViewById(R.id.list_mypocket_down_btn).getVisibility());
		} finally {
			added.sector = sector;
		}
	}

	@Test
	public void guideCategoryWithANewArticleContinuesWithoutCopies() {
		// Category row 0 is downloaded once, then again after CD0201 moves into CA01. The two
		// earlier articles plus the new one must give "(3)", not a second copy of the first two.
		download(GUIDE, 0);
		Data.Item added = Data.item("CD0201");
		String mcat = added.mcat;
		added.mcat = "CA01";
		try {
			download(GUIDE, 0);
			assertEquals("(3)", text(((ListView) downloads(GUIDE).findViewById(R.id.list_listview)).getChildAt(0), R.id.list_mypocket_down_count));
		} finally {
			added.mcat = mcat;
		}
	}

	@Test
	public void unreadableAreaListShowsTheErrorNotADownload() {
		PartDownloadActivity part = partDownload(FOOD);
		// unreadable is set only after the part-download screen has loaded, so only the download
		// itself fails; it is reset before the assertions so a failing assert cannot leave it set.
		Downloads.unreadable = true;
		try {
			((ListView) part.findViewById(R.id.list_listview)).getChildAt(MACTAN).findViewById(R.id.list_mypocket_down_btn).performClick();
			AppTestSupport.idle();
		} finally {
			Downloads.unreadable = false;
		}
		// A failed read shows the connection-error toast and leaves the screen's result as
		// RESULT_CANCELED.
		assertEquals(part.getString(R.string.internet_check_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(part).getResultCode());
	}

	@Test
	public void guideCategoryDownloadsAndListsOffline() {
		download(GUIDE, 0);
		ActivityMain main = AppTestSupport.launchMain();
		AppTestSupport.openMenu(main, ActivityMain.MENU_DOWNLOAD);
		InforDownloadedDataActivity info = (InforDownloadedDataActivity) AppTestSupport.chooseItem(main, GUIDE);
		// The server is stopped only after the downloads screen is open, so the guide list and its
		// 2 articles must come from storage.
		StandIn.stop();
		shadowOf((ListView) info.findViewById(R.id.list_listview)).performItemClick(0);
		ActivityGuideListMore guide = (ActivityGuideListMore) AppTestSupport.next(info);
		assertEquals(2, ((ListView) guide.findViewById(R.id.guide_list)).getAdapter().getCount());
	}

	/** From the home screen: the downloads of one kind. */
	private static InforDownloadedDataActivity downloads(int kind) {
		// Each call launches its own ActivityMain, so the screen it returns always reflects what
		// is stored at that moment.
		ActivityMain main = AppTestSupport.launchMain();
		AppTestSupport.openMenu(main, ActivityMain.MENU_DOWNLOAD);
		return (InforDownloadedDataActivity) AppTestSupport.chooseItem(main, kind);
	}

	/** The "part download" screen of one kind. */
	private static PartDownloadActivity partDownload(int kind) {
		InforDownloadedDataActivity info = downloads(kind);
		info.findViewById(R.id.list_part_down).performClick();
		return (PartDownloadActivity) AppTestSupport.next(info);
	}

	/** Downloads one area (or guide category) through "part download", then goes back. */
	private static void download(int kind, int row) {
		// Uses getChildAt, so row must be a position that is currently on screen.
		PartDownloadActivity part = partDownload(kind);
		((ListView) part.findViewById(R.id.list_listview)).getChildAt(row).findViewById(R.id.list_mypocket_down_btn).performClick();
		AppTestSupport.idle();
		part.onBackPressed();
	}

	/** Taps the first downloaded area of the downloads screen. */
	private static ActivityDownloadList openArea(InforDownloadedDataActivity info) {
		// Only valid after a FOOD download into MACTAN, because it asserts that the first row
		// reads "(4)".
		assertEquals("(4)", text(((ListView) info.findViewById(R.id.list_listview)).getChildAt(0), R.id.list_mypocket_down_count));
		shadowOf((ListView) info.findViewById(R.id.list_listview)).performItemClick(0);
		return (ActivityDownloadList) AppTestSupport.next(info);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The View overload reads text inside a single list row, where an Activity lookup would not
	 * reach.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
