/*
 * Checks the launch: Host.launch returns only once the vocabulary table holds as many rows as
 * vocabulary.csv, after which the kanji import is read back. The menu test shows that taps do
 * nothing while the splash is up, then opens each menu screen by its shown text.
 */
package jp.jalvodor.KanjiApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/** The Application's import and the start menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void applicationImportsKanjiAndVocabularyFromTheCsvFiles() throws Exception {
		Host.launch();
		android.app.Application app = RuntimeEnvironment.getApplication();
		assertEquals(15, T_kanji.getInstance().getAll_T_Kanji(app).size());
		T_kanji.T_Kanji_Data mountain = T_kanji.getInstance().getKanjiDataAtKanjiNo(app, "1");
		assertEquals("山", mountain.single_kanji);
		assertEquals("mountain", mountain.meaning);
		assertEquals("火山", T_vocabulary.getInstance().getVocabularyAtKanjiNo(app, "1").vocabulary_kanji);
	}

	@Test
	public void menuIgnoresTapsWhileTheSplashShowsThenOpensEachScreen() throws Exception {
		Activity top = Host.launch().get();
		// Tapped while the splash still shows, so no activity may start.
		Host.tap(top, R.id.textview_top_kanjitable);
		assertNull(shadowOf(top).getNextStartedActivity());

		// 3100 ms is enough for the splash to become GONE.
		Host.idle(3100);
		assertEquals(View.GONE, top.findViewById(R.id.view_splash).getVisibility());
		String[] entries = {"Memory Hints", "Games", "Using this App", "Kanji Table"};
		Class<?>[] screens = {IllustTopActivity.class, GameTopActivity.class, HowToUseActivity.class,
				KanjiTableActivity.class};
		// Each getNextStartedActivity removes the Intent it returns, so each pass checks only the
		// screen its own tap started. The screens are never built, so the menu stays on top for
		// the next tap.
		for (int i = 0; i < entries.length; i++) {
			Host.tap(top, entries[i]);
			assertEquals(screens[i].getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
