/*
 * Covers what the detail screen opens: the photo list and gallery, SNS sharing and blog reviews,
 * all under Robolectric. detail() runs GetDetailInfo and takes the started ActivityDetailView,
 * share() taps the share button and picks the first choice, and openedUrl reads the page a review
 * row loads. Posted statuses are read back through Data.recs("status").
 */
package com.ralretec.cebu.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.cebu.AppTestSupport;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRecomText;
import com.ralretec.cebu.guide.SNSnEmailShared;
import com.ralretec.cebu.image.ImageGalleryActivity;
import com.ralretec.cebu.image.ImageListActivity;
import com.ralretec.cebu.main.ActivityDetailView;
import com.ralretec.cebu.main.ActivityLogin;
import com.ralretec.cebu.main.ActivityMain;
import com.ralretec.cebu.main.ActivityReviewDetail;
import com.ralretec.cebu.main.ActivityReviewList;
import com.ralretec.cebu.main.data.GetDetailInfo;
import com.ralretec.cebu.utill.MarketLinker;
import com.ralretec.cebupaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Data;

/** A place's photos and gallery, sharing by SNS, blog reviews; all from the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareReviewTest {

	@Test
	public void photosOpenInOrderAndTheGalleryStepsThroughThem() {
		ActivityDetailView detail = detail("CF0003");
		detail.findViewById(R.id.btn_photo).performClick();
		ImageListActivity photos = (ImageListActivity) AppTestSupport.next(detail);
		ListView list = (ListView) photos.findViewById(R.id.image_listview);
		assertEquals(3, list.getAdapter().getCount());

		// Tapping the second photo starts the gallery at "2 / 3", with urlList holding all three
		// downloaded files in order.
		shadowOf(list).performItemClick(1);
		ImageGalleryActivity gallery = (ImageGalleryActivity) AppTestSupport.next(photos);
		ArrayList<String> files = gallery.getIntent().getStringArrayListExtra("urlList");
		for (int i = 0; i < 3; i++) {
			assertTrue(files.get(i), files.get(i).endsWith("cf0003_" + (i + 1) + ".jpg") && new File(files.get(i)).length() > 0);
		}
		assertEquals("2 / 3", text(gallery, R.id.gallery_count));
		// The gallery stops at the ends instead of wrapping: two nexts from 2 go 3 then stay at 3,
		// and three prevs go 2, 1, then stay at 1.
		click(gallery, R.id.gallery_next, 2);
		assertEquals("3 / 3", text(gallery, R.id.gallery_count));
		click(gallery, R.id.gallery_prev, 3);
		assertEquals("1 / 3", text(gallery, R.id.gallery_count));
	}

	@Test
	public void snsShareAsksForTheTwitterLoginThenTweetsTheShareText() {
		ActivityDetailView detail = detail("CF0001");
		// With no token saved, sharing opens ActivityLogin and passes extra "to" as 2.
		ActivityLogin login = (ActivityLogin) AppTestSupport.next(share(detail));
		assertEquals(2, login.getIntent().getIntExtra("to", 0));

		// Once a token and secret are saved, sharing posts right away and the share screen
		// finishes itself.
		detail.getSharedPreferences("ActivityLogin", 0).edit().putString("getToken", "5002-tokenIslandBen")
				.putString("getTokenSecret", "secretIslandBen").commit();
		assertTrue(share(detail).isFinishing());
		List<Map<String, String>> statuses = Data.recs("status");
		// The newest recorded status must begin with the fixed share phrase and end with the app's
		// market link.
		Map<String, String> tweet = statuses.get(statuses.size() - 1);
		assertEquals("island_ben", tweet.get("screen_name"));
		assertTrue(tweet.get("text"), tweet.get("text").startsWith("I'm using the Cebu")
				&& tweet.get("text").endsWith(new MarketLinker(detail).getMarketLinkURL()));
		assertEquals(detail.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blogReviewsListThePostsMatchingThePlaceAndARowOpensItsLink() {
		ActivityDetailView detail = detail("CF0001");
		detail.findViewById(R.id.detail_review_layout).performClick();
		ActivityReviewList reviews = (ActivityReviewList) AppTestSupport.next(detail);
		ListView list = (ListView) reviews.findViewById(R.id.list_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Row views are built directly with getView so their titles and blogger can be read
		// without scrolling.
		View naver = list.getAdapter().getView(0, null, list);
		assertEquals("Larsian BBQ night out", text(naver, R.id.review_title));
		assertEquals("Cebu Foodie", text(naver, R.id.review_blogger));
		assertEquals("Larsian BBQ again", text(list.getAdapter().getView(1, null, list), R.id.review_title));

		assertEquals("http://blog.example/naver/1", openedUrl(reviews, list, 0));
		assertEquals("http://blog.example/daum/1", openedUrl(reviews, list, 1));
	}

	/** Taps a review row and gives the URL its page loads. */
	private static String openedUrl(ActivityReviewList reviews, ListView list, int row) {
		shadowOf(list).performItemClick(row);
		ActivityReviewDetail page = (ActivityReviewDetail) AppTestSupport.next(reviews);
		LinearLayout body = (LinearLayout) page.findViewById(R.id.content_layout);
		// The review page puts its WebView last in content_layout, and that view's last loaded URL
		// is the row's link.
		return shadowOf((WebView) body.getChildAt(body.getChildCount() - 1)).getLastLoadedUrl();
	}

	/** The detail screen of a place, opened the way a search hit or course stop opens it. */
	static ActivityDetailView detail(String code) {
		ActivityMain main = AppTestSupport.launchMain();
		new GetDetailInfo(main, (CustomListAdapterRecomText) null, 0, "", 0, code, false).execute();
		return (ActivityDetailView) AppTestSupport.next(main);
	}

	private static SNSnEmailShared share(ActivityDetailView detail) {
		detail.findViewById(R.id.share_btn).performClick();
		// Choice 0 of the share dialog opens SNSnEmailShared.
		return (SNSnEmailShared) AppTestSupport.chooseItem(detail, 0);
	}

	private static void click(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) {
			a.findViewById(id).performClick();
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
