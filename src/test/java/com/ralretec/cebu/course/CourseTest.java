/*
 * Tests the course and trail screens: openCourse goes home, then to the first theme and its first
 * course, and openStop opens a stop below the list header. Map checks read MapView overlays and
 * tap points by projecting latitude and longitude to pixels. Distances depend on the static
 * ActivityMain.lat and lon, which are set before a map opens. Failure tests stop the servers or
 * make one request fail, then expect an error toast and no new screen.
 */
package com.ralretec.cebu.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.ralretec.cebu.AppTestSupport;
import com.ralretec.cebu.cms.XmlData;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRecomText;
import com.ralretec.cebu.location.CurrentLocToSpecLoc;
import com.ralretec.cebu.main.ActivityDetailView;
import com.ralretec.cebu.main.ActivityLogin;
import com.ralretec.cebu.main.ActivityMain;
import com.ralretec.cebu.main.ActivityMoreEval;
import com.ralretec.cebu.main.ActivityMoreEvalWrite;
import com.ralretec.cebu.main.ActivityRecomMap;
import com.ralretec.cebu.main.ActivityRecomText;
import com.ralretec.cebu.olleh.ActivityOllehDetail;
import com.ralretec.cebu.olleh.ActivityOllehMapView;
import com.ralretec.cebupaid.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** Recommended courses, Olle trails, their maps, and the way to a place. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

	@Test
	public void courseShowsStopsMapWithInfoAndOpensStop() {
		ActivityRecomText course = openCourse();
		CustomListAdapterRecomText stops = adapter(course);
		assertEquals(4, stops.getCount());
		assertEquals("CC0001", stops.getDetailCode(0));

		course.findViewById(R.id.btn_refresh).performClick();
		// The map button opens the course map, whose first overlay holds one marker per stop.
		ActivityRecomMap map = (ActivityRecomMap) AppTestSupport.next(course);
		assertEquals(4, ((ActivityRecomMap.MarkerOverlay) overlays(map)[0]).size());
		// Tapping a marker's coordinates fills the info box with that place's name and intro.
		tap(map, 10.3136, 123.8759);
		assertEquals("Basilica del Santo Nino", text(map, R.id.map_marker_name));
		assertEquals("Basilica del Santo Nino in Cebu City.", text(map, R.id.map_marker_intro));

		// The course screen is still live, so its first stop opens after the map check.
		ActivityDetailView detail = openStop(course);
		assertEquals("Magellan's Cross", text(detail, R.id.detail_title));
	}

	@Test
	public void olleTrailShowsInfoAndMapGivesDistanceLeft() {
		ActivityMain main = AppTestSupport.launchMain();
		Activity list = AppTestSupport.openMenu(main, ActivityMain.MENU_OLLEH);
		shadowOf((ListView) list.findViewById(R.id.list_listview)).performItemClick(0);
		ActivityOllehDetail trail = (ActivityOllehDetail) AppTestSupport.next(list);
		assertEquals("Cebu Heritage Walk", text(trail, R.id.title_text));
		// Tag 2 holds the level text, here the first entry of the level array, and tag 3 holds the
		// length.
		assertEquals(trail.getResources().getStringArray(R.array.level)[0], tagText(trail, 2));
		assertEquals("6.5 km", tagText(trail, 3));
		// This button shows the three nearby places' count in parentheses.
		assertEquals("(3)", text(trail, R.id.list_mypocket_btn_del));
		CustomListAdapterRecomText around = adapter(trail);
		assertEquals(3, around.getCount());
		assertEquals("CF0001", around.getOllehDetailCode(0));
		// Food, sights, no entertainment, lodging: the lodge row heads its own group.
		View lodge = around.getView(2, null, (ListView) trail.findViewById(R.id.list_listview));
		assertEquals(trail.getResources().getStringArray(R.array.arr_menu_text)[3],
				((TextView) lodge.findViewById(R.id.list_recom_detail_category)).getText().toString());

		// Standing on the third of the five track points: two legs of about 550 m are left.
		ActivityMain.lat = 10.32370;
		ActivityMain.lon = 123.89140;
		// The tap only starts the track's download; the map opens once it has run in the background.
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// This button on a trail screen opens the trail's map.
		trail.findViewById(R.id.list_mypocket_btn_delall).performClick();
		// With the tasks only queued, no screen has started yet.
		assertNull(AppTestSupport.next(trail));
		// The inline executor is restored before the queued tasks run, so any task they start also
		// finishes at once.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		background.forEach(Runnable::run);
		ActivityOllehMapView map = (ActivityOllehMapView) AppTestSupport.next(trail);
		// The remaining distance is shown in km to one decimal.
		assertEquals(map.getString(R.string.distance_left) + " 1.1km", text(map, R.id.map_distance));

		int[] drawn = new int[2];
		// This canvas only counts path and circle draws, so the map's drawing can be checked
		// without reading pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				drawn[0]++;
			}

			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				drawn[1]++;
			}
		};
		map.findViewById(R.id.map_view).draw(canvas);
		// One path for the track, and six circles in all.
		assertEquals(1, drawn[0]);
		assertEquals(3 + 2 + 1, drawn[1]);

		// A tap at that place's point shows its marker box.
		tap(map, 10.3157, 123.8816);
		assertEquals("Harbour Inn Cebu", text(map, R.id.map_marker_name));
	}

	@Test
	public void trailAndItsMapShowTheConnectionErrorWhileTheServerIsDown() {
		Activity list = AppTestSupport.openMenu(AppTestSupport.launchMain(), ActivityMain.MENU_OLLEH);
		shadowOf((ListView) list.findViewById(R.id.list_listview)).performItemClick(0);
		Activity trail = AppTestSupport.next(list);
		// With the servers stopped, the map button's download fails: no screen opens and the
		// connection error toast shows.
		StandIn.stop();
		trail.findViewById(R.id.list_mypocket_btn_delall).performClick();
		assertNull(AppTestSupport.next(trail));
		assertEquals(trail.getString(R.string.internet_check_error), ShadowToast.getTextOfLatestToast());

		// Toasts are cleared so the next check sees only the trail list's own error.
		ShadowToast.reset();
		shadowOf((ListView) list.findViewById(R.id.list_listview)).performItemClick(1);
		assertNull(AppTestSupport.next(list));
		assertEquals(list.getString(R.string.internet_check_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trailEvaluationsListTheTrailsOwnAndAWrittenOneIsAdded() {
		Activity list = AppTestSupport.openMenu(AppTestSupport.launchMain(), ActivityMain.MENU_OLLEH);
		// The heritage trail has one evaluation rated 4.0, and the rating_per text starts with the
		// count.
		ActivityMoreEval heritage = openEvaluations(list, 0);
		assertEquals("4.0", text(heritage, R.id.rating_num));
		assertTrue(text(heritage, R.id.rating_per).startsWith("/1"));
		assertEquals("Flat and full of history.", firstContent(heritage));

		ActivityMoreEval coast = openEvaluations(list, 1);
		assertEquals("Mactan Coast Trail", text(coast, R.id.title_text));
		assertTrue(text(coast, R.id.rating_per).startsWith("/2"));
		// Writing needs a login, so the write button opens the login screen first.
		coast.findViewById(R.id.btn_refresh).performClick();
		ActivityLogin login = (ActivityLogin) AppTestSupport.next(coast);
		((EditText) login.findViewById(R.id.login_input1)).setText("ana@mail.example");
		((EditText) login.findViewById(R.id.login_input2)).setText("cebu1234");
		// Logging in with these details must lead to the write screen, which is read as the
		// login's next started activity.
		login.findViewById(R.id.login_btn_login).performClick();
		AppTestSupport.idle();
		ActivityMoreEvalWrite write = (ActivityMoreEvalWrite) AppTestSupport.next(login);
		((ViewGroup) write.findViewById(R.id.eval_write_rating_layout)).getChildAt(0)
				.findViewById(R.id.eval_write_star5).performClick();
		((EditText) write.findViewById(R.id.eval_write_input)).setText("Sunrise over the channel.");
		// Five stars were picked on the first rating row; this button sends the evaluation.
		write.findViewById(R.id.btn_refresh).performClick();
		AppTestSupport.idle();
		// As on a device, the login's result reaches the list when it shows again, after the write.
		shadowOf(coast).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
		AppTestSupport.idle();
		// The coast trail's count rises from 2 to 3, and the new text is listed first.
		assertTrue(text(coast, R.id.rating_per).startsWith("/3"));
		assertEquals("Sunrise over the channel.", firstContent(coast));
	}

	@Test
	public void courseScreensDoNotOpenOnAFailedDownload() {
		Activity themes = AppTestSupport.openMenu(AppTestSupport.launchMain(), ActivityMain.MENU_RECOM);
		ListView themeList = (ListView) themes.findViewById(R.id.list_listview);
		shadowOf(themeList).performItemClick(0);
		Activity courses = AppTestSupport.next(themes);
		ListView courseList = (ListView) courses.findViewById(R.id.list_listview);
		// The error toast text is read once from resources and compared after each failure.
		String error = themes.getString(R.string.internet_check_error);

		// The server answers an error page in place of the course.
		StandIn.failOnce.add("cms.travel.example/cmsservice/travelinfo/travelinfo.asmx/gettravelinfodetail");
		shadowOf(courseList).performItemClick(0);
		// The course screen still starts, but it is already finishing when built, and the error
		// toast shows.
		assertTrue(AppTestSupport.next(courses).isFinishing());
		assertEquals(error, ShadowToast.getTextOfLatestToast());

		// With the servers stopped, neither a course nor a theme opens.
		StandIn.stop();
		shadowOf(courseList).performItemClick(0);
		assertNull(AppTestSupport.next(courses));
		shadowOf(themeList).performItemClick(1);
		assertNull(AppTestSupport.next(themes));
		assertEquals(error, ShadowToast.getTextOfLatestToast());
		// The servers are restarted so later tests in this JVM find them running.
		StandIn.start();
	}

	@Test
	public void wayFromDetailShowsDistanceAndNearbyPlaces() {
		ActivityDetailView detail = openStop(openCourse());
		// The position is set before the way screen opens, since its distance is measured from it.
		ActivityMain.lat = 10.3220;
		ActivityMain.lon = 123.8778;
		detail.findViewById(R.id.btn_nav).performClick();
		CurrentLocToSpecLoc way = (CurrentLocToSpecLoc) AppTestSupport.next(detail);
		assertEquals(way.getString(R.string.fromto) + " 1.9km", text(way, R.id.map_distance));

		Overlay[] overlays = overlays(way);
		// The last overlay holds the five nearby places.
		assertEquals(5, ((ActivityRecomMap.MarkerOverlay) overlays[overlays.length - 1]).size());
		tap(way, 10.3073, 123.8797);
		assertEquals("Temple of Leah", text(way, R.id.map_marker_name));
	}

	/** Home, the first theme, its first course. */
	private ActivityRecomText openCourse() {
		// Each call launches a fresh home screen.
		Activity themes = AppTestSupport.openMenu(AppTestSupport.launchMain(), ActivityMain.MENU_RECOM);
		shadowOf((ListView) themes.findViewById(R.id.list_listview)).performItemClick(0);
		Activity courses = AppTestSupport.next(themes);
		shadowOf((ListView) courses.findViewById(R.id.list_listview)).performItemClick(0);
		return (ActivityRecomText) AppTestSupport.next(courses);
	}

	/** The trail in that row of the trail list, then its evaluations button. */
	private static ActivityMoreEval openEvaluations(Activity list, int row) {
		// Each call opens the trail fresh from the list, so two trails can be checked from one
		// list.
		shadowOf((ListView) list.findViewById(R.id.list_listview)).performItemClick(row);
		Activity trail = AppTestSupport.next(list);
		// btn_refresh on the trail screen opens its evaluations.
		trail.findViewById(R.id.btn_refresh).performClick();
		return (ActivityMoreEval) AppTestSupport.next(trail);
	}

	private static String firstContent(Activity evaluations) {
		// Reads the first evaluation's CONTENT; position 0 is cast straight to XmlData, so this
		// list must have no header.
		return ((XmlData) ((ListView) evaluations.findViewById(R.id.list_listview)).getItemAtPosition(0)).sector.get("CONTENT");
	}

	/** The first stop; the list header sits at position 0. */
	private ActivityDetailView openStop(ActivityRecomText course) {
		shadowOf((ListView) course.findViewById(R.id.list_listview)).performItemClick(1);
		return (ActivityDetailView) AppTestSupport.next(course);
	}

	private static CustomListAdapterRecomText adapter(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list_listview);
		// The cast assumes these lists are always wrapped for a header or footer.
		return (CustomListAdapterRecomText) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static Overlay[] overlays(Activity map) {
		// Overlays come in drawing order, so index 0 is drawn first and the last is drawn on top.
		return ((MapView) map.findViewById(R.id.map_view)).getOverlays().toArray(new Overlay[0]);
	}

	/** A tap on the map at that point. */
	private static void tap(Activity map, double lat, double lon) {
		MapView view = (MapView) map.findViewById(R.id.map_view);
		// GeoPoint takes microdegrees, so 10.3136 becomes 10313600, and the projection turns the
		// point into screen pixels for the down and up events.
		Point p = view.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// Idling runs the posted work that fills the marker box.
		AppTestSupport.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String tagText(Activity a, int tag) {
		// The int tag is boxed, so it matches views whose tag is an equal Integer.
		return ((TextView) a.getWindow().getDecorView().findViewWithTag(tag)).getText().toString();
	}
}
