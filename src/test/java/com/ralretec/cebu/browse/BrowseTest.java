/*
 * Tests the browse flow end to end: openArea goes home, opens a category's area map, taps an area
 * spot and its popup to reach the list, and openPlace then finds a row by its detail code to open
 * the place's detail screen. Location tests switch providers on the shadow LocationManager and
 * feed fixes. A separate parser test feeds LodgeInfoParser raw XML.
 */
package com.ralretec.cebu.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.cebu.AppTestSupport;
import com.ralretec.cebu.cms.LodgeInfoParser;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterDetail;
import com.ralretec.cebu.main.ActivityAreaMap;
import com.ralretec.cebu.main.ActivityDetailView;
import com.ralretec.cebu.main.ActivityList;
import com.ralretec.cebu.main.ActivityMain;
import com.ralretec.cebu.main.ActivityMoreBasic;
import com.ralretec.cebu.utill.CheckUsingMyLocation;
import com.ralretec.cebupaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Browse a category by area, open a place, keep favourites. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	/**
	 * These are the area spots on the map in on-screen order; the area constants below index into
	 * this array.
	 */
	private static final int[] AREAS = { R.id.map01, R.id.map02, R.id.map03, R.id.map04,
			R.id.map05, R.id.map06, R.id.map07, R.id.map08 };
	private static final int CEBU_CITY = 0, MACTAN = 1, MALAPASCUA = 7;

	/**
	 * Set by openArea, so tests can read the area's label and count from it.
	 */
	private ActivityAreaMap map;

	/**
	 * The area holds 21 places and the list shows 20, with a footer that loads more. After 20 rows
	 * the footer sits at position 20, so clicking it loads the 21st row, and the footer goes since
	 * nothing is left.
	 */
	@Test
	public void foodAreaListPagesOnMore() {
		ActivityList list = openArea(ActivityMain.MENU_FOOD, CEBU_CITY);
		assertEquals("Cebu City (21)", text(map, R.id.map_layer_text));
		ListView rows = (ListView) list.findViewById(R.id.list_listview);
		assertEquals(20, adapter(list).getCount());
		assertEquals(1, rows.getFooterViewsCount());

		shadowOf(rows).performItemClick(20);
		AppTestSupport.idle();
		assertEquals(21, adapter(list).getCount());
		assertEquals(0, rows.getFooterViewsCount());
	}

	@Test
	public void listShowsOnATabletWithoutMobileNetwork() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile network info makes the device report no mobile network; the list
		// must still load its first 20 rows.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ActivityList list = openArea(ActivityMain.MENU_FOOD, CEBU_CITY);
		assertEquals(20, adapter(list).getCount());
	}

	@Test
	public void sightShowsDetailMoreInfoAndDials() {
		ActivityDetailView detail = openPlace(ActivityMain.MENU_SIGHTS, CEBU_CITY, "CC0001");
		assertEquals("Magellan's Cross", text(detail, R.id.detail_title));
		assertEquals("08:00-17:00 Closed on holidays", text(detail, R.id.infor_item_time_w));
		// The photo button's label ends with the photo count.
		assertTrue(text(detail, R.id.btn_photo).endsWith("(2)"));
		assertEquals("4.0", text(detail, R.id.rating_num));
		assertEquals("Carla Lim", text(detail, R.id.eval_id));
		assertEquals("Free guide at Magellan's Cross", text(detail, R.id.coupon_title));

		ActivityMoreBasic more = moreInfo(detail);
		assertEquals("History and views of Magellan's Cross.", text(more, R.id.more_basic_content));
		assertRow(more, "Tip", "Bring water.");

		detail.findViewById(R.id.btn_tel).performClick();
		// The dial intent names no component, so it is read from the shadow directly;
		// AppTestSupport.next would return null for it.
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+63 32 301 2001", dial.getDataString());
	}

	@Test
	public void lodgeShowsDetailAndMoreInfo() {
		ActivityDetailView detail = openPlace(ActivityMain.MENU_LODGE, MACTAN, "H0001");
		assertEquals("Shangri-La Mactan Resort", text(detail, R.id.detail_title));
		assertEquals("14:00", text(detail, R.id.infor_item_budget_w));
		assertEquals(detail.getString(R.string.noon), text(detail, R.id.infor_item_holiday_w));
		assertEquals("4.0", text(detail, R.id.rating_num));

		ActivityMoreBasic more = moreInfo(detail);
		assertEquals("Shangri-La Mactan Resort welcomes guests in Mactan.", text(more, R.id.more_basic_content));
		assertRow(more, "Rooms", "Deluxe room, sea view\nFamily suite, two beds");
		assertRow(more, "Homepage", "http://www.example.com/h0001");
	}

	/**
	 * The parser is reused. The first document yields one entry, with its NAME taken from CDATA
	 * without the newline before it, and one room. A truncated second document must return an
	 * empty list and clear the room list left from the first call.
	 */
	@Test
	public void lodgeDocumentGivesEachEntryOnceKeepsCdataTextAndForgetsItWhenTheNextIsUnreadable() {
		LodgeInfoParser parser = new LodgeInfoParser();
		ArrayList<XmlData> detail = parser.loadData(stream("<RESULT_INFO><DATA_LIST TYPE=\"H\"><DATA ID=\"501\" CODE=\"H0001\">"
				+ "<NAME>\n<![CDATA[Shangri-La Mactan Resort]]></NAME><PHONE>+63 32 501 5001</PHONE>"
				+ "<ROOM_INFO_LIST><DATA ID=\"1\"><TITLE>Deluxe</TITLE><CONTENT>Deluxe room, sea view</CONTENT></DATA></ROOM_INFO_LIST>"
				+ "</DATA></DATA_LIST></RESULT_INFO>"));
		assertEquals(1, detail.size());
		assertEquals("Shangri-La Mactan Resort", detail.get(0).sector.get("NAME"));
		assertEquals(1, parser.getRoomList().size());

		assertTrue(parser.loadData(stream("<RESULT_INFO><DATA_LIST TYPE=\"H\"><DATA ID=\"502\"")).isEmpty());
		assertTrue(parser.getRoomList().isEmpty());
	}

	/**
	 * The place is reopened twice to show the star comes from stored state and is not flipped by
	 * each reopening.
	 */
	@Test
	public void favouriteSurvivesReopeningAndUnfavouriteClearsIt() {
		ActivityDetailView detail = openPlace(ActivityMain.MENU_FOOD, CEBU_CITY, "CF0002");
		assertFalse(starred(detail));
		detail.findViewById(R.id.btn_favorite).performClick();

		detail = reopen(detail);
		assertTrue(starred(detail));
		detail = reopen(detail);
		assertTrue(starred(detail));

		detail.findViewById(R.id.btn_favorite).performClick();
		detail = reopen(detail);
		assertFalse(starred(detail));
	}

	@Test
	public void refreshOffersSettingsWithoutProviderAndMeasuresFromFix() {
		// Turning on the use-my-location setting makes refresh ask for a position.
		CheckUsingMyLocation.setUseMyloc(RuntimeEnvironment.getApplication(), true);
		ActivityDetailView detail = openPlace(ActivityMain.MENU_SIGHTS, CEBU_CITY, "CC0001");
		LocationManager manager = (LocationManager) detail.getSystemService(Context.LOCATION_SERVICE);
		View refresh = detail.findViewById(R.id.map_title).findViewById(R.id.btn_refresh);

		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		refresh.performClick();
		// With the network provider off, refresh shows a dialog whose positive button opens the
		// location settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());

		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		refresh.performClick();
		// A fix goes to every enabled provider, so it arrives whichever one the screen listens on.
		for (String provider : manager.getProviders(true)) {
			Location fix = new Location(provider);
			fix.setLatitude(10.3097);
			fix.setLongitude(123.8740);
			shadowOf(manager).simulateLocation(fix);
		}
		AppTestSupport.idle();
		float[] metres = new float[1];
		// The expected distance runs from the fix to 10.3052, 123.8740, the point the screen
		// measures to for CC0001. The 0.0045 degree latitude gap is about 500 m, shown rounded
		// with an m suffix.
		Location.distanceBetween(10.3097, 123.8740, 10.3052, 123.8740, metres);
		assertEquals(detail.getString(R.string.fromto) + " " + Math.round(metres[0]) + "m", text(detail, R.id.distance));
	}

	/**
	 * A separate controller is built from the same intent so the test can drive the lifecycle. The
	 * refresh registers the screen as a listener, and destroying it before any fix must remove it.
	 */
	@Test
	public void leavingBeforeARefreshFixStopsTheUpdates() {
		CheckUsingMyLocation.setUseMyloc(RuntimeEnvironment.getApplication(), true);
		Intent place = openPlace(ActivityMain.MENU_SIGHTS, CEBU_CITY, "CC0001").getIntent();
		ActivityController<ActivityDetailView> screen = Robolectric.buildActivity(ActivityDetailView.class, place).setup();
		LocationManager manager = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

		screen.get().findViewById(R.id.map_title).findViewById(R.id.btn_refresh).performClick();
		assertTrue(shadowOf(manager).getLocationUpdateListeners().contains(screen.get()));
		screen.pause().stop().destroy();
		assertFalse(shadowOf(manager).getLocationUpdateListeners().contains(screen.get()));
	}

	/**
	 * An area with no places shows a count of 0, no rows and no footer.
	 */
	@Test
	public void emptyAreaShowsZeroCountAndEmptyList() {
		ActivityList list = openArea(ActivityMain.MENU_FOOD, MALAPASCUA);
		assertEquals("Malapascua (0)", text(map, R.id.map_layer_text));
		assertEquals(0, adapter(list).getCount());
		assertEquals(0, ((ListView) list.findViewById(R.id.list_listview)).getFooterViewsCount());
	}

	/** Home entry, then a tap on the area and on its popup. */
	private ActivityList openArea(int menu, int area) {
		map = (ActivityAreaMap) AppTestSupport.openMenu(AppTestSupport.launchMain(), menu);
		View spot = map.findViewById(AREAS[area]);
		// A down then an up at the spot's own origin selects that area; clicking the label's
		// parent, the popup, then starts the area list.
		spot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		spot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		((View) map.findViewById(R.id.map_layer_text).getParent()).performClick();
		return (ActivityList) AppTestSupport.next(map);
	}

	private ActivityDetailView openPlace(int menu, int area, String code) {
		ActivityList list = openArea(menu, area);
		CustomListAdapterDetail rows = adapter(list);
		int position = 0;
		// The list has no header, so the adapter position found here is also the ListView position
		// clicked below.
		while (!code.equals(rows.getDetailCode(position))) {
			position++;
		}
		shadowOf((ListView) list.findViewById(R.id.list_listview)).performItemClick(position);
		return (ActivityDetailView) AppTestSupport.next(list);
	}

	/**
	 * A fresh activity built from the same intent must rebuild its state from what was stored, not
	 * from the finished one.
	 */
	private ActivityDetailView reopen(ActivityDetailView detail) {
		detail.finish();
		return (ActivityDetailView) AppTestSupport.build(detail.getIntent());
	}

	private ActivityMoreBasic moreInfo(ActivityDetailView detail) {
		detail.findViewById(R.id.detail_basic_layout).performClick();
		return (ActivityMoreBasic) AppTestSupport.next(detail);
	}

	/**
	 * The star counts as on only when its drawable was made from the clicked favourite resource;
	 * no drawable counts as off.
	 */
	private static boolean starred(ActivityDetailView detail) {
		ImageView star = (ImageView) detail.findViewById(R.id.map_title).findViewById(R.id.btn_favorite);
		return star.getDrawable() != null
				&& shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.btn_favorite_click;
	}

	/**
	 * Finds the first row whose label matches and checks its value; no matching row fails the
	 * test.
	 */
	private static void assertRow(ActivityMoreBasic more, String label, String value) {
		LinearLayout rows = (LinearLayout) more.findViewById(R.id.more_basic_rows);
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			if (label.equals(text(row, R.id.more_basic_label))) {
				assertEquals(value, text(row, R.id.more_basic_value));
				return;
			}
		}
		throw new AssertionError("no row " + label);
	}

	private static CustomListAdapterDetail adapter(ActivityList list) {
		ListAdapter rows = ((ListView) list.findViewById(R.id.list_listview)).getAdapter();
		// When a footer is present the ListView wraps the adapter, so the wrapper is peeled off
		// first.
		if (rows instanceof HeaderViewListAdapter) {
			rows = ((HeaderViewListAdapter) rows).getWrappedAdapter();
		}
		return (CustomListAdapterDetail) rows;
	}

	private static InputStream stream(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
