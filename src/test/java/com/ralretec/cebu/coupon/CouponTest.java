/*
 * Tests the coupon screens: open goes home, taps the coupon menu and picks a type from the chooser
 * dialog, and the adapter helper peels off the footer wrapper to read rows. The same coupon is
 * reached once from its list row and once from a place's detail screen, and assertMagellanCoupon
 * checks both against the same texts.
 */
package com.ralretec.cebu.coupon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralretec.cebu.AppTestSupport;
import com.ralretec.cebu.cms.adapter.CustomListAdapterCoupon;
import com.ralretec.cebu.cms.adapter.CustomListAdapterRecomText;
import com.ralretec.cebu.main.ActivityCouponDetail;
import com.ralretec.cebu.main.ActivityCouponList;
import com.ralretec.cebu.main.ActivityDetailView;
import com.ralretec.cebu.main.ActivityMain;
import com.ralretec.cebu.main.data.GetDetailInfo;
import com.ralretec.cebupaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coupon list by type, area, sort and page; one coupon from the list and from a place. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
	/**
	 * FOOD and SIGHTS are item positions in the coupon type chooser, and SIGHTS is also the type
	 * passed to GetDetailInfo; MACTAN is a position in the area spinner.
	 */
	private static final int FOOD = 0, SIGHTS = 1, MACTAN = 2;

	@Test
	public void foodCouponsPageOnMoreThenChangeWithAreaAndSort() {
		ActivityCouponList list = open(FOOD);
		ListView rows = (ListView) list.findViewById(R.id.list_listview);
		assertEquals("All (21)", text(list, R.id.list_loc));
		assertEquals(20, adapter(list).getCount());
		// Row 20 is the footer after 20 coupons; clicking it loads the 21st and removes the
		// footer.
		shadowOf(rows).performItemClick(20);
		AppTestSupport.idle();
		assertEquals(21, adapter(list).getCount());
		assertEquals(0, rows.getFooterViewsCount());

		Spinner area = (Spinner) list.findViewById(R.id.category_bg02);
		assertEquals("Mactan(2)", area.getItemAtPosition(MACTAN));
		// Picking Mactan narrows the list to its two coupons and relabels the heading with the
		// area's full name and count.
		area.setSelection(MACTAN);
		AppTestSupport.idle();
		assertEquals("Mactan Island(Mactan) (2)", text(list, R.id.list_loc));
		assertNames(list, "Lantaw Cordova", "Ibiza Beach Club Grill");
		// The alpha button reorders the same two coupons by name.
		list.findViewById(R.id.btn_alpha).performClick();
		AppTestSupport.idle();
		assertNames(list, "Ibiza Beach Club Grill", "Lantaw Cordova");
	}

	@Test
	public void aRowOpensItsCoupon() {
		ActivityCouponList list = open(SIGHTS);
		CustomListAdapterCoupon adapter = adapter(list);
		// The row holding CC0001 is searched for, not assumed, and its view is built through
		// getView to read its description.
		int row = 0;
		while (!"CC0001".equals(adapter.getDetailCode(row))) row++;
		ListView rows = (ListView) list.findViewById(R.id.list_listview);
		assertEquals("Free guide at Magellan's Cross",
				((TextView) adapter.getView(row, null, rows).findViewById(R.id.discribe)).getText().toString());
		shadowOf(rows).performItemClick(row);
		assertMagellanCoupon(AppTestSupport.next(list));
	}

	@Test
	public void theDetailScreensCouponRowOpensTheSameCoupon() {
		ActivityMain main = AppTestSupport.launchMain();
		// Loading CC0001's detail from the home screen starts the detail screen directly and skips
		// the list.
		new GetDetailInfo(main, (CustomListAdapterRecomText) null, SIGHTS, "", 0, "CC0001", false).execute();
		ActivityDetailView detail = (ActivityDetailView) AppTestSupport.next(main);
		detail.findViewById(R.id.coupon_layout).performClick();
		assertMagellanCoupon(AppTestSupport.next(detail));
	}

	private static ActivityCouponList open(int type) {
		ActivityMain main = AppTestSupport.launchMain();
		AppTestSupport.openMenu(main, ActivityMain.MENU_COUPON);
		return (ActivityCouponList) AppTestSupport.chooseItem(main, type);
	}

	private static void assertMagellanCoupon(Activity coupon) {
		assertEquals(ActivityCouponDetail.class, coupon.getClass());
		assertEquals("Magellan's Cross", text(coupon, R.id.coupon_name));
		assertEquals("Free guide at Magellan's Cross", text(coupon, R.id.coupon_detail_title));
		assertEquals("Valid until 2099-06-30", text(coupon, R.id.coupon_detail_date));
		assertEquals("One per group.", text(coupon, R.id.coupon_detail_content));
	}

	private static void assertNames(ActivityCouponList list, String... names) {
		// The count is checked first, so extra or missing rows fail before any names are compared.
		assertEquals(names.length, adapter(list).getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], adapter(list).getXmlData(i).sector.get("NAME"));
		}
	}

	private static CustomListAdapterCoupon adapter(ActivityCouponList list) {
		ListView rows = (ListView) list.findViewById(R.id.list_listview);
		// A footer makes the ListView wrap the adapter; otherwise the adapter is used as is.
		return (CustomListAdapterCoupon) (rows.getAdapter() instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter() : rows.getAdapter());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
