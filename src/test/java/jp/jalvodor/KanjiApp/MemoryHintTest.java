/*
 * Drives the memory-hint screens in Robolectric, one hop at a time: a test taps or clicks as a
 * user would, then Host.follow reads the Intent the screen just started, checks its target class
 * and builds that activity from it. The helpers chain, so illustTop comes from the menu, topicList
 * from illustTop and topic from topicList. App time moves only when a test calls idle, frames or
 * waitFor, so assertions about playback, the splash, scrolling and loading rest on the delays
 * chosen here. Counts and texts match the bundled CSV data, which the tests show as 15 kanji in
 * three topics of five. Some tests call the CSV reader, the reading markup and the table queries
 * directly, with no screen.
 */
package jp.jalvodor.KanjiApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.util.AttributedUtil;
import jp.jalvodor.KanjiApp.util.CSVFile;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/** The memory-hint screens, reached from the start menu. */
@RunWith(RobolectricTestRunner.class)
public class MemoryHintTest {

	/**
	 * Host.menu idles 3100 ms after launch so the splash no longer blocks taps; open then finds
	 * the entry by its exact shown text.
	 */
	static IllustTopActivity illustTop() throws Exception {
		return Host.open(Host.menu(), "Memory Hints", IllustTopActivity.class);
	}

	static SelectListActivity topicList() throws Exception {
		IllustTopActivity illustTop = illustTop();
		// Tapping by id asserts first that the button is shown, so a hidden button fails here
		// rather than silently doing nothing.
		Host.tap(illustTop, R.id.btn_by_topic);
		return Host.follow(illustTop, SelectListActivity.class).get();
	}

	/** Opens the topic of row index from the topic list. */
	static IllustMainActivity topic(int index) throws Exception {
		SelectListActivity list = topicList();
		ListView listView = list.findViewById(R.id.list_select);
		// The clicked row must already be a laid-out child of the list, and index serves as both
		// position and id. With three topics, only 0 to 2 are valid.
		listView.performItemClick(listView.getChildAt(index), index, index);
		IllustMainActivity main = Host.follow(list, IllustMainActivity.class).get();
		// Lets work posted while the viewer was set up run before a test reads the page.
		Host.idle(100);
		return main;
	}

	@Test
	public void illustTopOpensTopicListAndKanjiCheck() throws Exception {
		// Both taps go to the same screen; each follow takes the oldest started Intent that has
		// not yet been read, so the second follow sees only what the second tap started.
		IllustTopActivity illustTop = illustTop();
		Host.tap(illustTop, R.id.btn_by_topic);
		Host.follow(illustTop, SelectListActivity.class);
		Host.tap(illustTop, R.id.btn_kanji_check);
		Host.follow(illustTop, IllustAllListActivity.class);
	}

	@Test
	public void topicListShowsARowPerTopicAndOpensTheTappedTopic() throws Exception {
		SelectListActivity list = topicList();
		ListView listView = list.findViewById(R.id.list_select);
		// One row per topic in the bundled data.
		assertEquals(3, listView.getChildCount());
		View row = listView.getChildAt(1);
		assertEquals("Topic 2", ((TextView) row.findViewById(R.id.text_topic)).getText().toString());
		assertEquals("Sky", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		assertEquals(0xFF2196F3, ((ColorDrawable) row.findViewById(R.id.topic_color).getBackground()).getColor());
		Bitmap side = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.image_side)).getDrawable()).getBitmap();
		assertEquals(120, side.getWidth());
		assertNotNull(((ImageView) row.findViewById(R.id.image_arrow)).getDrawable());

		// Position 1 is the second topic, whose first kanji is 日.
		listView.performItemClick(row, 1, 1);
		IllustMainActivity main = Host.follow(list, IllustMainActivity.class).get();
		assertEquals("Topic 2", Host.text(main, R.id.change_title));
		assertEquals("日", Host.text(main, R.id.illust_front_text));
	}

	/** Drags the kanji pages by part of a page, as a finger does, and lets the page change run. */
	static void swipe(IllustMainActivity main, float part) {
		View scroll = main.findViewById(R.id.illust_main_scroll_view);
		// Worked example for part 0.8 and width W: dx is 0.8W and the finger starts at 0.1W and
		// ends at 0.9W, a drag to the right that goes back a page. For part -0.8 it starts at 0.9W
		// and ends at 0.1W, which goes forward a page.
		float dx = part * scroll.getWidth();
		float x = scroll.getWidth() / 2f - dx / 2;
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 30 ms apart reach the full distance at t+300. UP follows at t+330, so the
			// last stretch has a steady speed.
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10, 200, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + dx, 200, 0));
		// Robolectric draws no frames itself, so two seconds of 16 ms frames are drawn to let the
		// pages scroll and settle on a page.
		Host.frames(main, 2000);
	}

	@Test
	public void kanjiViewerShowsTopicKanjiPlaysIllustrationsAndSwipesToTheLastPop() throws Exception {
		IllustMainActivity main = topic(0);
		assertEquals(0xFF4CAF50, ((ColorDrawable) main.findViewById(R.id.illust_main_root_view).getBackground()).getColor());
		assertEquals("Topic 1", Host.text(main, R.id.change_title));
		assertEquals("山", Host.text(main, R.id.illust_front_text));
		assertEquals("mountain", Host.text(main, R.id.text_type_catch));
		View pages = main.findViewById(R.id.illust_main_scroll_view);
		// The viewer opens scrolled one page width in, which leaves room to drag right before the
		// first kanji; the swipe test shows that such a drag snaps back.
		assertEquals(pages.getWidth(), pages.getScrollX());

		// Waits before the first tap, so the play button is tried only after the screen has had
		// time to settle.
		Host.idle(2500);
		ImageView play = main.findViewById(R.id.movie_start_button);
		assertEquals(R.drawable.btn_illust_playback, shadowOf(play.getDrawable()).getCreatedFromResId());
		Host.tap(main, R.id.movie_start_button);
		// The play button's image swaps to the stop picture as soon as it is tapped.
		assertEquals(R.drawable.btn_illust_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		ImageView second = main.findViewById(R.id.change_illust_second);
		Host.idle(500);
		// At 500 ms and then 1500 ms after the tap, the second image holds entries 1 and 2 of
		// illustList, so the illustrations cycle while playing.
		assertEquals(main.illustList.get(1), ((BitmapDrawable) second.getDrawable()).getBitmap());
		Host.idle(1000);
		assertEquals(main.illustList.get(2), ((BitmapDrawable) second.getDrawable()).getBitmap());
		Host.tap(main, R.id.movie_start_button);
		Host.idle(2100);
		// After the second tap stops playback, the button is back to the playback picture within
		// 2100 ms.
		assertEquals(R.drawable.btn_illust_playback, shadowOf(play.getDrawable()).getCreatedFromResId());

		swipe(main, 0.8f);
		// Dragging right on the first kanji keeps 山, because there is no page before it.
		assertEquals("山", Host.text(main, R.id.illust_front_text));
		// Four drags to the left step through the rest of topic 1 in table order.
		for (String kanji : new String[] {"川", "木", "林", "森"}) {
			swipe(main, -0.8f);
			assertEquals(kanji, Host.text(main, R.id.illust_front_text));
		}
		swipe(main, 0.8f);
		assertEquals("林", Host.text(main, R.id.illust_front_text));
		swipe(main, -0.8f);
		View lastPop = main.findViewById(R.id.illust_last_pop);
		// On the last kanji the pop is still hidden; it opens only with one more drag past the
		// end.
		assertFalse(lastPop.isShown());
		swipe(main, -0.8f);
		assertTrue(lastPop.isShown());
		assertNotNull(((ImageView) main.findViewById(R.id.pop_blur_image)).getDrawable());
		assertTrue(main.findViewById(R.id.btn_pop_button1).isShown());

		// The second pop button hides the pop and returns to the first kanji.
		Host.tap(main, R.id.btn_pop_button2);
		assertFalse(lastPop.isShown());
		assertEquals("山", Host.text(main, R.id.illust_front_text));
		// Five drags to the left from 山 reach the pop again: four to 森 and one past it.
		for (int i = 0; i < 5; i++) {
			swipe(main, -0.8f);
		}
		Host.tap(main, R.id.btn_pop_button3);
		// getNextStartedActivity removes the Intent it returns, so only the one started by the
		// third button is checked here.
		assertTrue((shadowOf(main).getNextStartedActivity().getFlags() & android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		swipe(main, -0.8f);
		// Host.tap asserts the view is shown, so the drag above must have brought the pop back
		// with its next-topic button.
		Host.tap(main, R.id.btn_pop_button1);
		// The next topic loads into the same activity: no follow is needed, only the title and the
		// kanji change.
		assertEquals("Topic 2", Host.text(main, R.id.change_title));
		assertEquals("日", Host.text(main, R.id.illust_front_text));
	}

	@Test
	public void playAgainRightAfterStopKeepsCyclingTheIllustrations() throws Exception {
		IllustMainActivity main = topic(0);
		Host.idle(2500);
		ImageView play = main.findViewById(R.id.movie_start_button);
		// Start, stop and start again with only the 30 ms of Host.tap around each tap.
		Host.tap(main, R.id.movie_start_button);
		Host.tap(main, R.id.movie_start_button);
		Host.tap(main, R.id.movie_start_button);
		Host.idle(1500);
		assertEquals(R.drawable.btn_illust_stop, shadowOf(play.getDrawable()).getCreatedFromResId());
		ImageView second = main.findViewById(R.id.change_illust_second);
		// After 1500 ms the cycle is at the same illustration as an uninterrupted run at 1500 ms
		// in the test above, so the quick stop did not hold it back.
		assertEquals(main.illustList.get(2), ((BitmapDrawable) second.getDrawable()).getBitmap());
	}

	@Test
	public void lastTopicHidesNextTopicOnTheLastPop() throws Exception {
		// Index 2 is the last topic; five drags to the left from its first kanji reach the pop.
		IllustMainActivity main = topic(2);
		for (int i = 0; i < 5; i++) {
			swipe(main, -0.8f);
		}
		assertTrue(main.findViewById(R.id.illust_last_pop).isShown());
		// With no topic after this one, the pop hides its next-topic button.
		assertFalse(main.findViewById(R.id.btn_pop_button1).isShown());
	}

	@Test
	public void rotateOpensTheIllustrationCardAndCloseEndsIt() throws Exception {
		IllustMainActivity main = topic(0);
		// Host.find matches only shown TextViews whose whole text equals the given one.
		Host.tap(main, "Card");
		IllustTextPopActvity card = Host.follow(main, IllustTextPopActvity.class).get();
		assertEquals("Topic 1", Host.text(card, R.id.change_title));
		assertEquals("山", Host.text(card, R.id.text_type_jp));
		assertEquals("mountain", Host.text(card, R.id.text_type_catch));
		assertNotNull(((ImageView) card.findViewById(R.id.change_illust)).getDrawable());
		Host.tap(card, R.id.close_page_button);
		assertTrue(card.isFinishing());
	}

	@Test
	public void voiceOpensAPagePerWordWithStripArrowsAndSound() throws Exception {
		IllustMainActivity main = topic(0);
		Host.tap(main, "Words");
		// The words screen gets 100 ms to lay out its pager and strip before they are read.
		VocabularyActivity voca = Host.follow(main, VocabularyActivity.class).get();
		Host.idle(100);
		ViewPager pager = voca.findViewById(R.id.viewPager_vocabulary);
		// Kanji 1 has two words, one page each, and the strip shows them in word order.
		assertEquals(2, pager.getAdapter().getCount());
		LinearLayout strip = voca.findViewById(R.id.strip_bg);
		assertEquals("火山", ((TextView) strip.getChildAt(0)).getText().toString());
		assertEquals("山道", ((TextView) strip.getChildAt(1)).getText().toString());
		assertEquals(0xFF000000, ((TextView) strip.getChildAt(0)).getCurrentTextColor());
		// The left arrow is hidden on the first page and the right arrow on the last.
		assertFalse(voca.findViewById(R.id.arrow_left).isShown());
		assertTrue(voca.findViewById(R.id.arrow_right).isShown());

		View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
		// The reading shows without brackets, which fits the markup the readings test checks.
		assertEquals("かざん",
				((TextView) page.findViewById(R.id.textview_reading)).getText().toString());
		assertEquals("volcano", ((TextView) page.findViewById(R.id.textview_meaning)).getText().toString());
		assertEquals("I can see a volcano.", ((TextView) page.findViewById(R.id.textview_example_meaning)).getText().toString());
		assertNotNull(((ImageView) page.findViewById(R.id.imageview_stroke)).getDrawable());
		assertTrue(page.findViewById(R.id.btn_sound).isShown());
		page.findViewById(R.id.btn_sound).performClick();
		// Host.registerMedia made every source a known one-minute medium, so the newest player can
		// report that it is playing.
		assertTrue(Host.lastPlayer().isPlaying());

		// Jumps to the second page without animation; 100 ms lets the strip move its bar under the
		// second word.
		pager.setCurrentItem(1, false);
		Host.idle(100);
		assertEquals(0xFF000000, ((TextView) strip.getChildAt(1)).getCurrentTextColor());
		assertEquals(strip.getChildAt(1).getLeft(), voca.findViewById(R.id.strip_bar).getLeft());
		assertTrue(voca.findViewById(R.id.arrow_left).isShown());
		assertFalse(voca.findViewById(R.id.arrow_right).isShown());
		page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
		assertEquals("mountain path", ((TextView) page.findViewById(R.id.textview_meaning)).getText().toString());
		// The second word shows no sound button.
		assertFalse(page.findViewById(R.id.btn_sound).isShown());
		Host.tap(voca, R.id.close_page_button);
		assertTrue(voca.isFinishing());
	}

	@Test
	public void kanjiCheckListsEveryKanjiAfterLoadingWithToggledColumnsAndTopicIndex() throws Exception {
		IllustTopActivity illustTop = illustTop();
		Host.tap(illustTop, R.id.btn_kanji_check);
		IllustAllListActivity all = Host.follow(illustTop, IllustAllListActivity.class).get();
		// The loading view is up right after setup, before any rows exist.
		assertTrue(all.findViewById(R.id.loading).isShown());
		ListView list = all.findViewById(R.id.illust_all_base_view);
		// waitFor polls in real time and advances the looper by the time that has passed, for up
		// to 5 s; the extra 100 ms lets the rows lay out.
		Host.waitFor(() -> list.getAdapter() != null, 5000);
		Host.idle(100);
		assertFalse(all.findViewById(R.id.loading).isShown());
		assertEquals(15, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("山", ((TextView) row.findViewById(R.id.textview_single_kanji)).getText().toString());
		// Row 0 shows the meaning and reading of the word 火山, not the kanji meaning "mountain".
		assertEquals("volcano", ((TextView) row.findViewById(R.id.textview_imi)).getText().toString());
		assertEquals("かざん", ((TextView) row.findViewById(R.id.textview_yomi)).getText().toString());
		assertEquals(0xFF4CAF50, ((ColorDrawable) row.findViewById(R.id.illust_back).getBackground()).getColor());
		assertNotNull(((ImageView) row.findViewById(R.id.imageview_illust)).getDrawable());

		int[] toggles = {R.id.btn_check_imi, R.id.btn_check_yomi, R.id.btn_check_illust};
		int[] columns = {R.id.textview_imi, R.id.textview_yomi, R.id.illust_back};
		// toggles and columns pair by index. Each button, tapped twice, turns its column of row 0
		// to INVISIBLE and then back to VISIBLE, with the matching off and on icon.
		for (int i = 0; i < 3; i++) {
			ImageView toggle = all.findViewById(toggles[i]);
			Host.tap(all, toggles[i]);
			Host.idle(100);
			assertEquals(R.drawable.btn_check_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
			assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(columns[i]).getVisibility());
			Host.tap(all, toggles[i]);
			Host.idle(100);
			assertEquals(R.drawable.btn_check_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
			assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(columns[i]).getVisibility());
		}

		Host.tap(all, "T2");
		Host.idle(2000);
		// T2 scrolls the list so that row 5 comes first: topic 1 fills rows 0 to 4, and 2000 ms
		// lets the scroll finish.
		assertEquals(5, list.getFirstVisiblePosition());
		Host.tap(all, "T1");
		Host.idle(2000);
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void swipeTurnsThePageOnlyPastItsThresholdAndNotBeforeTheFirstKanji() throws Exception {
		// Topic index 1 starts on 日, so the first drag tests the start of the topic and the rest
		// test the threshold in both directions.
		IllustMainActivity main = topic(1);
		swipe(main, 0.8f);
		assertEquals("日", Host.text(main, R.id.illust_front_text));
		assertFalse(main.findViewById(R.id.illust_last_pop).isShown());
		// A 0.3-page drag to the left is too short: the page stays and scrollX settles back at one
		// page width.
		swipe(main, -0.3f);
		assertEquals("日", Host.text(main, R.id.illust_front_text));
		View pages = main.findViewById(R.id.illust_main_scroll_view);
		assertEquals(pages.getWidth(), pages.getScrollX());
		swipe(main, -0.8f);
		assertEquals("月", Host.text(main, R.id.illust_front_text));
		// A 0.3-page drag to the right does not go back either; 0.8 is needed, as shown above.
		swipe(main, 0.3f);
		assertEquals("月", Host.text(main, R.id.illust_front_text));
	}

	@Test
	public void csvKeepsQuotedCommasTurnsTheMarkerIntoANewlineAndDropsEmptyCells() {
		List<String[]> rows = new CSVFile(new ByteArrayInputStream(
				"a,\"b,c\",d\nx1AAA1AAA1y,,z\n".getBytes(StandardCharsets.UTF_8))).read();
		assertArrayEquals(new String[] {"a", "b,c", "d"}, rows.get(0));
		assertArrayEquals(new String[] {"x\ny", "z"}, rows.get(1));
	}

	static List<String> bold(SpannableStringBuilder text) {
		List<String> parts = new ArrayList<>();
		// Gathers the text under every StyleSpan; the assertions compare them in the order
		// getSpans returns them.
		for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
			parts.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
		}
		return parts;
	}

	@Test
	public void readingsShowTheirBracketedPartsInBold() {
		SpannableStringBuilder one = AttributedUtil.spanString("か[ざん]");
		assertEquals("かざん", one.toString());
		// Brackets are removed and only what they held turns bold.
		assertEquals(Arrays.asList("ざん"), bold(one));
		SpannableStringBuilder two = AttributedUtil.spanString("a[bc]d[e]f");
		assertEquals("abcdef", two.toString());
		assertEquals(Arrays.asList("bc", "e"), bold(two));
		assertEquals(0, bold(AttributedUtil.spanString("plain")).size());
		// A "]" with no matching "[" is kept as plain text: "a[b]c]d" gives "abc]d".
		assertEquals("abc]d", AttributedUtil.spanString("a[b]c]d").toString());
		SpannableStringBuilder small = AttributedUtil.spanString("a[bc]d[e]f", true);
		RelativeSizeSpan[] shrunk = small.getSpans(0, small.length(), RelativeSizeSpan.class);
		// With the second argument true, the first size span covers only "e", the last bracketed
		// part, and not "bc".
		assertEquals("e", small.subSequence(small.getSpanStart(shrunk[0]), small.getSpanEnd(shrunk[0])).toString());
	}

	@Test
	public void wordTitlesKeepEveryCharacterOfAWordThatRepeatsItsKanji() {
		// The word repeats the kanji, and both characters stay in the title.
		assertEquals("日日", AttributedUtil.setSpanVocaWord("日", "日日", RuntimeEnvironment.getApplication()).toString());
	}

	@Test
	public void tablesAnswerByTopicByMainWordAndInWordOrder() throws Exception {
		Host.launch();
		Application app = RuntimeEnvironment.getApplication();
		List<String> sky = new ArrayList<>();
		for (T_kanji.T_Kanji_Data kanji : T_kanji.getInstance().getByTopicData(app, "2")) {
			sky.add(kanji.single_kanji);
		}
		// Topic "2" gives its kanji in table order.
		assertEquals(Arrays.asList("日", "月", "空", "雨", "星"), sky);
		assertEquals("森林", T_vocabulary.getInstance().getVocabularyAtKanjiNo(app, "5").vocabulary_kanji);
		// The bound parameter limits the words to kanji 5, and ordering by vocabulary_no puts the
		// main word first.
		List<T_vocabulary.T_Vocabulary_Data> words = T_vocabulary.getInstance().getVocabularyData(app, "*",
				" where kanji_no = ?", new String[] {"5"}, "vocabulary_no");
		assertEquals("森林", words.get(0).vocabulary_kanji);
		assertEquals("青森", words.get(1).vocabulary_kanji);
		// An unknown kanji number gives null and not an exception.
		assertNull(T_kanji.getInstance().getKanjiDataAtKanjiNo(app, "99"));
	}
}
