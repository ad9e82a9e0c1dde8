/*
 * Tests the kanji table, its guide, the help tabs and the scrolling test list, reaching each
 * screen from the menu through Host. The helpers find table cells by position: the first child of
 * layout_kanji_table holds one row per topic, counted from 0, and each topic row holds its topic
 * cell and then a group of kanji rows. Some tests add kanji with Host.addKanji or clear the table,
 * so what they see is the bundled data changed by those rows. The guide test counts on the
 * SHOW_GUID_KEY preference keeping its value between two openings of the table in the same test.
 */
package jp.jalvodor.KanjiApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.util.AppUtils;
import jp.jalvodor.KanjiApp.view.KanjiTable;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/** The kanji table with its guide, the help pages and the test list. */
@RunWith(RobolectricTestRunner.class)
public class TableAndHelpTest {

	static KanjiTableActivity kanjiTable(Activity top) {
		return Host.open(top, "Kanji Table", KanjiTableActivity.class);
	}

	/** The row of topic index topic: its topic cell, then the LinearLayout of its kanji rows. */
	static ViewGroup topicRow(Activity table, int topic) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) table.findViewById(R.id.layout_kanji_table)).getChildAt(0);
		return (ViewGroup) layout.getChildAt(topic);
	}

	static View kanjiCell(Activity table, int topic, int row, int index) {
		// row counts the kanji rows of the topic from 0, and index is the cell's place within that
		// row.
		ViewGroup rows = (ViewGroup) topicRow(table, topic).getChildAt(1);
		return ((ViewGroup) rows.getChildAt(row)).getChildAt(index);
	}

	static String cellText(View cell) {
		return ((TextView) cell.findViewById(R.id.cell_textview_single_kanji)).getText().toString();
	}

	@Test
	public void kanjiTableShowsTopicsAndTheirKanjiAndOpensWordsOfATappedKanji() throws Exception {
		KanjiTableActivity table = kanjiTable(Host.menu());
		assertEquals("Kanji Table♪", ((TextView) table.findViewById(R.id.change_title)).getText().toString());
		View topicCell = topicRow(table, 1).getChildAt(0);
		assertEquals("T2", cellText(topicCell));
		assertEquals(0xFF2196F3, ((ColorDrawable) topicCell.findViewById(R.id.cell_textview_single_kanji).getBackground()).getColor());
		// Cell 3 of topic 2's first row is its fourth kanji: 日, 月, 空, 雨.
		assertEquals("雨", cellText(kanjiCell(table, 1, 0, 3)));

		// Cell 1 of topic 1 is kanji number 2, which the Intent carries as the string "2".
		kanjiCell(table, 0, 0, 1).performClick();
		Intent words = shadowOf(table).getNextStartedActivity();
		assertEquals(VocabularyActivity.class.getName(), words.getComponent().getClassName());
		assertEquals("2", words.getStringExtra("intent_vocabulary_view_kanji_no"));
	}

	@Test
	public void guideOpensByItselfUntilTheToggleTurnsItOffAndTheButtonOpensItAlways() throws Exception {
		Activity top = Host.menu();
		KanjiTableActivity table = kanjiTable(top);
		// The guide does not start at once; it starts by itself within 500 ms.
		assertNull(shadowOf(table).getNextStartedActivity());
		Host.idle(500);
		ChartListGuideActivity guide = Host.follow(table, ChartListGuideActivity.class).get();

		// The toggle stores "1", then shows white text and the frame03 background.
		Host.tap(guide, R.id.chart_guide_again_button);
		assertEquals("1", AppUtils.getPrefString("SHOW_GUID_KEY", "0", guide));
		assertEquals(0xFFFFFFFF, ((TextView) guide.findViewById(R.id.chart_close_pop)).getCurrentTextColor());
		assertEquals(R.drawable.btn_frame03, shadowOf(guide.findViewById(R.id.chart_guide_again_button).getBackground()).getCreatedFromResId());

		table = kanjiTable(top);
		Host.idle(1000);
		// With the preference set to "1", a second table opening starts no guide even after 1000
		// ms, but the Guide button still opens it.
		assertNull(shadowOf(table).getNextStartedActivity());
		Host.tap(table, "Guide");
		guide = Host.follow(table, ChartListGuideActivity.class).get();
		assertEquals(0xFFFFFFFF, ((TextView) guide.findViewById(R.id.chart_close_pop)).getCurrentTextColor());

		Host.tap(guide, R.id.chart_guide_again_button);
		// A second tap turns the preference back to "0" and the close text black.
		assertEquals("0", AppUtils.getPrefString("SHOW_GUID_KEY", "0", guide));
		assertEquals(0xFF000000, ((TextView) guide.findViewById(R.id.chart_close_pop)).getCurrentTextColor());
	}

	@Test
	public void guideTabsShowOnePanelEachAndCloseEndsIt() throws Exception {
		KanjiTableActivity table = kanjiTable(Host.menu());
		Host.idle(500);
		ChartListGuideActivity guide = Host.follow(table, ChartListGuideActivity.class).get();
		int[] panels = {R.id.chart_guide_base_writing, R.id.chart_guide_base_history, R.id.chart_guide_base_about};
		int[] tabs = {R.id.chart_img_writing, R.id.chart_img_history, R.id.chart_img_about};
		int[] active = {R.drawable.tab_types_active, R.drawable.tab_history_active, R.drawable.tab_about_active};
		// Each tab shows only its own panel and takes its active picture.
		for (int i = 0; i < 3; i++) {
			Host.tap(guide, tabs[i]);
			for (int j = 0; j < 3; j++) {
				assertEquals(i == j, guide.findViewById(panels[j]).isShown());
			}
			assertEquals(active[i], shadowOf(((ImageView) guide.findViewById(tabs[i])).getDrawable()).getCreatedFromResId());
		}
		Host.tap(guide, R.id.go_chart_list);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void howToUseTabsShowTheirPanelsAndLinksOpenTheBrowser() throws Exception {
		HowToUseActivity help = Host.open(Host.menu(), "Using this App", HowToUseActivity.class);
		int[] panels = {R.id.howto_base_mh, R.id.howto_base_quiz, R.id.howto_base_chart, R.id.howto_base_developer};
		int[] tabs = {R.id.howto_img_mh, R.id.howto_img_quiz, R.id.howto_img_chart, R.id.howto_img_developer};
		int[] active = {R.drawable.tab_illust_active, R.drawable.tab_game_active, R.drawable.tab_chart_active,
				R.drawable.tab_company_active};
		assertTrue(help.findViewById(R.id.howto_base_mh).isShown());
		// The tabs are tapped from last to first, so every tap moves away from the panel shown
		// before; the first panel is the one shown at the start.
		for (int i = 3; i >= 0; i--) {
			Host.tap(help, tabs[i]);
			for (int j = 0; j < 4; j++) {
				assertEquals(i == j, help.findViewById(panels[j]).isShown());
			}
			assertEquals(active[i], shadowOf(((ImageView) help.findViewById(tabs[i])).getDrawable()).getCreatedFromResId());
		}
		assertEquals("Choose kanji", ((TextView) help.findViewById(R.id.v_gm1).findViewById(R.id.txt_title1)).getText().toString());

		Host.tap(help, R.id.howto_img_developer);
		Host.tap(help, R.id.url_button);
		// The site link is a VIEW Intent with the url_jfkc string as its data.
		Intent url = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, url.getAction());
		assertEquals(help.getString(R.string.url_jfkc), url.getDataString());
		Host.tap(help, R.id.rate_app_button);
		assertEquals("market://details?id=jp.jalvodor.KanjiMemoryHintApp.En2",
				shadowOf(help).getNextStartedActivity().getDataString());
		Host.tap(help, R.id.navigation_back_button);
		assertTrue(help.isFinishing());
	}

	@Test
	public void testListShowsAThousandRowsAndScrollsByItself() throws Exception {
		Host.menu();
		// Built with no Intent after Host.menu; the list has 1000 rows, numbered from "0".
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		ListView list = controller.get().findViewById(R.id.listview);
		assertEquals(1000, list.getAdapter().getCount());
		assertEquals("0", ((TextView) list.getChildAt(0).findViewById(R.id.note_textview)).getText().toString());
		Host.idle(3000);
		// After 3 s the list has scrolled by itself at least 2000 px.
		assertTrue(list.getScrollY() >= 2000);
		controller.pause().stop().destroy();
		// After destroy the scrolling stops: scrollY does not change over 200 ms.
		int at = list.getScrollY();
		Host.idle(200);
		assertEquals(at, list.getScrollY());
	}

	@Test
	public void tableRowsHoldSevenKanjiExceptAfter自AndLinkedKanjiJoin() throws Exception {
		Activity top = Host.menu();
		// Six kanji, numbers 16 to 21, go to topic 3 (index 2) with linking "0", so that topic
		// holds 5 bundled kanji plus these 6.
		String[] more = {"耳", "自", "鼻", "歯", "首", "心"};
		for (int i = 0; i < more.length; i++) {
			Host.addKanji(16 + i, 3, more[i], "0");
		}
		KanjiTableActivity table = kanjiTable(top);
		ViewGroup rows = (ViewGroup) topicRow(table, 2).getChildAt(1);
		assertEquals(2, rows.getChildCount());
		// Worked count: 5 bundled, 耳 and 自 make seven, then 鼻 joins that row as the eighth cell,
		// and 歯, 首 and 心 make the second row of three.
		assertEquals(8, ((ViewGroup) rows.getChildAt(0)).getChildCount());
		assertEquals("鼻", cellText(kanjiCell(table, 2, 0, 7)));
		assertEquals(3, ((ViewGroup) rows.getChildAt(1)).getChildCount());
		// Topic 1 fits in one row.
		assertEquals(1, ((ViewGroup) topicRow(table, 0).getChildAt(1)).getChildCount());

		assertEquals("林", cellText(kanjiCell(table, 0, 0, 3)));
		// 林 at cell 3 has left padding and the cell after it has none; the test reads this as the
		// linked kanji joining.
		assertTrue(kanjiCell(table, 0, 0, 3).getPaddingLeft() > 0);
		assertEquals(0, kanjiCell(table, 0, 0, 4).getPaddingLeft());
		kanjiCell(table, 2, 1, 2).performClick();
		// Cell 2 of the second row is 心, the last kanji added, number 21.
		assertEquals("21", shadowOf(table).getNextStartedActivity().getStringExtra("intent_vocabulary_view_kanji_no"));
	}

	@Test
	public void tableIsUsableOnlyWhileEveryTopicHasKanji() throws Exception {
		Host.menu();
		KanjiTable table = new KanjiTable();
		// A new KanjiTable is usable before makeKanjiTable runs and still is after it with the
		// bundled data.
		assertTrue(table.canUseKanjiTable());
		table.makeKanjiTable(RuntimeEnvironment.getApplication());
		assertTrue(table.canUseKanjiTable());
		// Only topics 1 and 2 get a kanji back, so a topic is left with none and the table is not
		// usable.
		T_kanji.getInstance().deleteAll(RuntimeEnvironment.getApplication());
		Host.addKanji(1, 1, "山", "0");
		Host.addKanji(6, 2, "日", "0");
		table.makeKanjiTable(RuntimeEnvironment.getApplication());
		assertFalse(table.canUseKanjiTable());
	}
}
