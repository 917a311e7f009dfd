/*
 * Checks that launching ActivityMain fills the static city and sector settings in CmsDataSet and
 * copies the saved login from the "ActivityLogin" preferences into ActivityLogin's static fields.
 * The preferences are written before the launch because they are read at startup, and twit_pw is
 * expected to be empty because it was never saved.
 */
package com.ralretec.cebu.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ralretec.cebu.AppTestSupport;
import com.ralretec.cebu.cms.CmsDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	@Test
	public void startFillsCitySettingsAndRestoresSavedLogin() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("ActivityLogin", 0).edit()
			.putString("hana_id", "ana@cebu.example").putString("hana_pw", "pw1")
			.putString("twit_id", "cebu_traveler").commit();

		AppTestSupport.launchMain();

		assertArrayEquals(new String[] {"CEB", "BB6"}, CmsDataSet.HANA_TOUR_DATA_MANAGER_CITY_CODE_ALL);
		assertEquals("6332", CmsDataSet.HANA_TOUR_DATA_MANAGER_AREA_CODE);
		assertEquals(8, CmsDataSet.HANA_TOUR_DATA_MANAGER_Sector.length);
		assertEquals(9, CmsDataSet.HANA_TOUR_DATA_MANAGER_SectorAreaWideCoupon.length);
		// Every guide category selector must have a matching name, so the two arrays must stay the
		// same length.
		assertEquals(CmsDataSet.GUIDE_MCAT_SELECTER.length, CmsDataSet.GUIDE_CATEGORY_NAME.length);
		assertEquals(CmsDataSet.LOC_LAT, ActivityMain.lat, 0);
		assertEquals("ana@cebu.example", ActivityLogin.hana_id);
		assertEquals("pw1", ActivityLogin.hana_pw);
		assertEquals("cebu_traveler", ActivityLogin.twit_id);
		assertEquals("", ActivityLogin.twit_pw);
	}
}
