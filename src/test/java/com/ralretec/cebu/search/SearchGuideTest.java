/*
 * Checks keyword search and the travel guide through the UI. A search types a word, clicks the
 * search button and idles. A test then opens a result row with an item click and reads the screen
 * that AppTestSupport.next returns. One test instead calls CMSParser.getCategoryData directly on
 * an inline XML string.
 */
package com.ralretec.cebu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralretec.cebu.AppTestSupport;
import com.ralretec.cebu.cms.CMSParser;
import com.ralretec.cebu.guide.DataFormat;
import com.ralretec.cebu.guide.ActivityGuideDetail;
import com.ralretec.cebu.guide.ActivityGuideListMore;
import com.ralretec.cebu.main.ActivityDetailView;
import com.ralretec.cebu.main.ActivityMain;
import com.ralretec.cebu.main.ActivitySearch;
import com.ralretec.cebupaid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** Keyword search and the travel guide. */
@RunWith(RobolectricTestRunner.class)
public class SearchGuideTest {

	@Test
	public void wordNamingAPlaceFindsItAndOpensItsDetail() {
		ActivitySearch search = search("larsian");
		// The first result for this word must open the place's detail view.
		ActivityDetailView detail = (ActivityDetailView) open(search, R.id.list_listview, 0);
		assertEquals("Larsian BBQ", text(detail, R.id.detail_title));
	}

	@Test
	public void wordNamingAGuideArticleOpensTheArticle() {
		ActivitySearch search = search("Phrases");
		// A word found in a guide article gives a row that opens ActivityGuideDetail instead of a
		// detail view.
		ActivityGuideDetail article = (ActivityGuideDetail) open(search, R.id.list_listview, 0);
		assertEquals("Useful phrases", text(article, R.id.title_text));
		assertEquals("Salamat means thank you.", text(article, R.id.guide_sub_title));
	}

	@Test
	public void wordMatchingNothingShowsTheMessageAndKeepsTheRowsUsable() {
		ActivitySearch search = search("larsian");
		((EditText) search.findViewById(R.id.serarch_in)).setText("Zamboanga");
		// A second search that matches nothing must toast search_no_result and leave the earlier
		// rows in place, so row 0 still opens the same place.
		search.findViewById(R.id.search_btn).performClick();
		AppTestSupport.idle();
		assertEquals(search.getString(R.string.search_no_result), ShadowToast.getTextOfLatestToast());
		ActivityDetailView detail = (ActivityDetailView) open(search, R.id.list_listview, 0);
		assertEquals("Larsian BBQ", text(detail, R.id.detail_title));
	}

	@Test
	public void guideCategoryListsItsArticlesAndOneOpensWithTextAndImages() {
		ActivityMain main = AppTestSupport.launchMain();
		AppTestSupport.openMenu(main, ActivityMain.MENU_GUIDE);
		// Item 2 of the guide menu must be the Transport category, listing two articles.
		ActivityGuideListMore list = (ActivityGuideListMore) AppTestSupport.chooseItem(main, 2);
		assertEquals("Transport", text(list, R.id.title_text));
		ListView rows = (ListView) list.findViewById(R.id.guide_list);
		assertEquals(2, rows.getAdapter().getCount());

		ActivityGuideDetail article = (ActivityGuideDetail) open(list, R.id.guide_list, 1);
		assertEquals("Sinulog festival", text(article, R.id.title_text));
		assertEquals("Third Sunday of January.", text(article, R.id.guide_sub_title));
		// The description must begin with the title followed by the sub-title, and the article
		// must hold two image views.
		assertTrue(text(article, R.id.guide_description).startsWith("Sinulog festival. Third Sunday"));
		assertEquals(2, ((LinearLayout) article.findViewById(R.id.guide_images)).getChildCount());
	}

	@Test
	public void guideListLeavesOutAnEntryWithAnEmptyId() {
		// Of the two DATA entries, the one with an empty ID must be skipped, so only the named
		// entry remains.
		String xml = "<RESULT_INFO><DATA_LIST><DATA ID=\"\"/>"
				+ "<DATA ID=\"801\" CODE=\"CA0101\"><NAME>Getting to Cebu</NAME></DATA></DATA_LIST></RESULT_INFO>";
		ArrayList<DataFormat.categoryData> list = new CMSParser("").getCategoryData(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), 10);
		assertEquals(1, list.size());
		assertEquals("Getting to Cebu", list.get(0).title);
	}

	private static ActivitySearch search(String word) {
		ActivityMain main = AppTestSupport.launchMain();
		ActivitySearch search = (ActivitySearch) AppTestSupport.openMenu(main, ActivityMain.MENU_SEARCH);
		((EditText) search.findViewById(R.id.serarch_in)).setText(word);
		search.findViewById(R.id.search_btn).performClick();
		AppTestSupport.idle();
		return search;
	}

	private static Activity open(Activity from, int listId, int row) {
		// performItemClick goes through the list's OnItemClickListener, so this opens whatever the
		// screen's own handler starts for that position.
		shadowOf((ListView) from.findViewById(listId)).performItemClick(row);
		return AppTestSupport.next(from);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
