/*
 * Drives the game screens under Robolectric: the games menu, the kanji selection, the options
 * screen, the card-matching game and its result. For each screen it checks what is shown and which
 * activity and extras are started. The helpers build on one another: selection taps a menu entry,
 * options selects every kanji and goes on, cardGame picks a method and a level and waits for
 * twelve cards, and playToResult clears what is left of a board. Choices made on one screen are
 * read back through the GameManager singleton, so its values reflect the last tap. The last two
 * tests add kanji and words of their own, or build result screens straight from an intent extra.
 */
package jp.jalvodor.KanjiApp.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.jalvodor.KanjiApp.Host;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.concentration.ConcentrationGameActivity;
import jp.jalvodor.KanjiApp.game.concentration.ConcentrationGameResultActivity;
import jp.jalvodor.KanjiApp.game.kanjicatch.KanjiCatchGameActivity;
import jp.jalvodor.KanjiApp.game.reword.RewordActivity;
import jp.jalvodor.KanjiApp.view.CardView;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/** The game menu, the kanji selection, the options, the card game and its result. */
@RunWith(RobolectricTestRunner.class)
public class CardGameTest {

	/**
	 * Opens the Games entry of the menu that Host.menu returns and hands back the games menu.
	 */
	static GameTopActivity gameTop() throws Exception {
		return Host.open(Host.menu(), "Games", GameTopActivity.class);
	}

	/** The kanji selection of the game that the menu entry with id opens. */
	public static GameKanjiSelectActivity selection(int gameButton) throws Exception {
		// Taps the entry by view id and takes up the selection activity that the tap started.
		GameTopActivity gameTop = gameTop();
		Host.tap(gameTop, gameButton);
		GameKanjiSelectActivity select = Host.follow(gameTop, GameKanjiSelectActivity.class).get();
		// Callers tap cells by their text right after this returns, so the wait comes before the
		// return.
		Host.idle(500);
		return select;
	}

	/** The options screen after selecting every kanji. */
	public static GameLevelSelectActivity options(int gameButton) throws Exception {
		// Select all gives more than the six kanji the selection asks for, so Next always leads to
		// the options screen.
		GameKanjiSelectActivity select = selection(gameButton);
		Host.tap(select, "Select all");
		Host.tap(select, "Next");
		return Host.follow(select, GameLevelSelectActivity.class).get();
	}

	/**
	 * method and level are button labels on the options screen. Start is refused until both are
	 * chosen, as optionsNeedEveryChoiceAndMarkTheChosenOnes shows, so both taps come before it.
	 */
	static ActivityController<ConcentrationGameActivity> cardGame(String method, String level) throws Exception {
		GameLevelSelectActivity options = options(R.id.start_pelmanism_button);
		Host.tap(options, method);
		Host.tap(options, level);
		Host.tap(options, "Start");
		ActivityController<ConcentrationGameActivity> game = Host.follow(options, ConcentrationGameActivity.class);
		// Twelve cards make six pairs; the turn counts that later tests expect are worked out from
		// that board size.
		Host.waitFor(() -> cards(game.get()).size() == 12, 5000);
		return game;
	}

	/**
	 * The card area holds one ViewGroup per row, and each row holds only CardViews. The cards are
	 * flattened row by row, so the list order follows the board from top left.
	 */
	static List<CardView> cards(ConcentrationGameActivity game) {
		List<CardView> cards = new ArrayList<>();
		ViewGroup area = game.findViewById(R.id.layout_card_area);
		for (int row = 0; row < area.getChildCount(); row++) {
			ViewGroup cells = (ViewGroup) area.getChildAt(row);
			for (int i = 0; i < cells.getChildCount(); i++) {
				cards.add((CardView) cells.getChildAt(i));
			}
		}
		return cards;
	}

	/**
	 * The click goes to the inner card_main view, which is the view that reacts to taps.
	 */
	static void open(CardView card) {
		card.findViewById(R.id.card_main).performClick();
	}

	/** Opens two cards and waits for the check of the pair. */
	static void openPair(CardView a, CardView b) {
		open(a);
		open(b);
		Host.idle(600);
	}

	/** Plays the rest of the board, one miss first, and returns the result screen. */
	static ConcentrationGameResultActivity playToResult(ConcentrationGameActivity game) {
		// Only cards that still show card_surface, the face-down look, are collected, so pairs
		// matched earlier are skipped. The null check comes first because background() needs a
		// background to read.
		List<CardView> left = new ArrayList<>();
		for (CardView card : cards(game)) {
			if (card.findViewById(R.id.card_bg).getBackground() != null
					&& background(card.findViewById(R.id.card_bg)) == R.drawable.card_surface) {
				left.add(card);
			}
		}
		CardView first = left.get(0);
		// If the second face-down card shares the first card's kanji, the third is taken instead.
		// This needs at least three cards left and assumes that no kanji sits on three cards.
		CardView other = left.get(1).getKanjiData().kanji_no.equals(first.getKanjiData().kanji_no) ? left.get(2) : left.get(1);
		openPair(first, other);
		// The miss panel is closed before any further pair is opened.
		assertTrue(game.findViewById(R.id.view_miss).isShown());
		Host.tap(game, "Close");
		for (CardView card : left) {
			for (CardView pair : left) {
				// The indexOf comparison opens each pair of same-kanji cards once and never pairs
				// a card with itself. Example: a fresh board is one miss plus six matches, seven
				// turns in all.
				if (left.indexOf(card) < left.indexOf(pair) && card.getKanjiData().kanji_no.equals(pair.getKanjiData().kanji_no)) {
					openPair(card, pair);
					assertTrue(game.findViewById(R.id.view_correct).isShown());
					Host.tap(game, "Close");
				}
			}
		}
		// Matching the last pair starts the result screen, which is taken up here.
		return Host.follow(game, ConcentrationGameResultActivity.class).get();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each later call sees only the
	 * intent started by the most recent tap.
	 */
	@Test
	public void gameMenuOpensTheSelectionOfEachGameAndTheRewardStatus() throws Exception {
		GameTopActivity gameTop = gameTop();
		Host.tap(gameTop, R.id.start_pelmanism_button);
		// The card game is game type 1, and the tap also stores its type in GameManager before the
		// selection opens.
		assertEquals(1, shadowOf(gameTop).getNextStartedActivity().getIntExtra("intent_game_type", 0));
		assertEquals(GameManager.GAMETYPE_CONCENTRATION, GameManager.getInstance().getGameType());
		Host.tap(gameTop, R.id.start_kanji_catch_button);
		Intent intent = shadowOf(gameTop).getNextStartedActivity();
		assertEquals(GameKanjiSelectActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("intent_game_type", 0));
		Host.tap(gameTop, R.id.textview_title_rewardstate);
		intent = shadowOf(gameTop).getNextStartedActivity();
		assertEquals(RewordActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("intent_reward_state_flag", false));
	}

	@Test
	public void selectionTogglesCellsAndTopicsAndNeedsSixKanji() throws Exception {
		GameKanjiSelectActivity select = selection(R.id.start_pelmanism_button);
		assertFalse(select.findViewById(R.id.catch_view).isShown());
		Host.tap(select, "山");
		Host.tap(select, "川");
		Host.tap(select, "川");
		Host.tap(select, "Next");
		assertTrue(select.findViewById(R.id.alert_view).isShown());
		assertEquals("Please select 5 more kanji.", Host.text(select, R.id.alert_message));
		Host.tap(select, "OK");
		assertFalse(select.findViewById(R.id.alert_view).isShown());

		// The T2 tap brings the count to six, enough for Next, and the options screen receives the
		// game type.
		Host.tap(select, "T2");
		Host.tap(select, "Next");
		assertEquals(6, GameManager.getInstance().getSelectKanjiData().size());
		assertEquals(1, Host.follow(select, GameLevelSelectActivity.class).getIntent().getIntExtra("intent_game_type", 0));

		// Tapping T2 again takes its kanji off, back to one, and the same alert for 5 more
		// appears.
		Host.tap(select, "T2");
		Host.tap(select, "Next");
		assertEquals("Please select 5 more kanji.", Host.text(select, R.id.alert_message));
		Host.tap(select, "OK");
		// Select all chooses all fifteen kanji. A second Select all clears every cell, so the
		// alert then asks for all six.
		Host.tap(select, "Select all");
		Host.tap(select, "Next");
		assertEquals(15, GameManager.getInstance().getSelectKanjiData().size());
		Host.follow(select, GameLevelSelectActivity.class);
		Host.tap(select, "Select all");
		Host.tap(select, "Next");
		assertEquals("Please select 6 more kanji.", Host.text(select, R.id.alert_message));
	}

	@Test
	public void optionsNeedEveryChoiceAndMarkTheChosenOnes() throws Exception {
		GameLevelSelectActivity options = options(R.id.start_pelmanism_button);
		assertTrue(options.findViewById(R.id.layout_concentration).isShown());
		assertFalse(options.findViewById(R.id.layout_kanjiCatch).isShown());
		Host.tap(options, "Start");
		assertEquals(options.getString(R.string.kanji_level_alert), Host.text(options, R.id.alert_message));
		Host.tap(options, "OK");
		Host.tap(options, "Reading");
		TextView reading = options.findViewById(R.id.btn_card_method_reading);
		// The chosen method turns pink with white text, and choosing another method puts the first
		// back to white.
		assertEquals(R.drawable.bg_circle_pink02, shadowOf(reading.getBackground()).getCreatedFromResId());
		assertEquals(0xFFFFFFFF, reading.getCurrentTextColor());
		Host.tap(options, "Shape");
		assertEquals(R.drawable.bg_circle_white01, shadowOf(reading.getBackground()).getCreatedFromResId());
		assertEquals(GameManager.GAME_METHOD_SHAPE, GameManager.getInstance().getGameMethod());
		// A method alone is not enough; without a level the alert appears again.
		Host.tap(options, "Start");
		assertTrue(options.findViewById(R.id.alert_view).isShown());
		Host.tap(options, "OK");
		Host.tap(options, "Challenge");
		assertEquals(GameManager.GAME_LEVEL_CHALLENGE, GameManager.getInstance().getGameLevel());
		Host.tap(options, "Start");
		Host.follow(options, ConcentrationGameActivity.class);
	}

	@Test
	public void kanjiCatchOptionsKeepTheSpeedInItsRangeAndNeedAMethod() throws Exception {
		GameLevelSelectActivity options = options(R.id.start_kanji_catch_button);
		assertTrue(options.findViewById(R.id.layout_kanjiCatch).isShown());
		assertFalse(options.findViewById(R.id.layout_concentration).isShown());
		SeekBar speed = options.findViewById(R.id.seekbar_speed);
		assertEquals(1, speed.getProgress());
		Host.tap(options, R.id.btn_minus);
		Host.tap(options, R.id.btn_minus);
		assertEquals(0, speed.getProgress());
		for (int i = 0; i < 3; i++) {
			Host.tap(options, R.id.btn_plus);
		}
		assertEquals(2, speed.getProgress());
		Host.tap(options, "Start");
		assertEquals(options.getString(R.string.kanji_level_alert), Host.text(options, R.id.alert_message));
		// Speed 2 is stored as GAME_SPEED_HIGH, even though Start was refused for lack of a
		// method.
		assertEquals(GameManager.GAME_SPEED_HIGH, GameManager.getInstance().getGameSpeed());
		Host.tap(options, "OK");
		Host.tap(options, "Reading");
		Host.tap(options, "Start");
		assertEquals(KanjiCatchGameActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Returns the drawable resource id that the view's background was inflated from, read through
	 * its Robolectric shadow; the view must have a background.
	 */
	static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void normalGameMarksOpenedCardsChecksPairsCountsTurnsAndEndsInTheResult() throws Exception {
		// In Meaning mode each card shows the word's kanji when the card is TYPE_SHAPE and its
		// translation otherwise, and Normal level shows no covers.
		ConcentrationGameActivity game = cardGame("Meaning", "Normal").get();
		assertFalse(game.findViewById(R.id.loading).isShown());
		List<CardView> cards = cards(game);
		for (CardView card : cards) {
			assertFalse(card.findViewById(R.id.view_over).isShown());
			T_vocabulary.T_Vocabulary_Data word = T_vocabulary.getInstance().getVocabularyAtKanjiNo(game, card.getKanjiData().kanji_no);
			assertEquals(card.getType() == CardView.TYPE_SHAPE ? word.vocabulary_kanji : word.vocabulary_translation,
					((TextView) card.findViewById(R.id.textview_moji)).getText().toString());
		}
		CardView a = cards.get(0);
		// b is chosen to differ from a, so the first pair is a miss.
		CardView b = cards.get(1).getKanjiData().kanji_no.equals(a.getKanjiData().kanji_no) ? cards.get(2) : cards.get(1);
		CardView c = cards.get(3);
		open(a);
		assertEquals(R.drawable.card_style01, background(a.findViewById(R.id.card_bg)));
		open(b);
		// A third card opened while two are being checked stays face down.
		open(c);
		assertEquals(R.drawable.card_surface, background(c.findViewById(R.id.card_bg)));
		Host.tap(game, "Pause");
		// Pause is ignored while a pair is being checked.
		assertFalse(game.findViewById(R.id.view_pause).isShown());
		Host.idle(600);
		assertTrue(game.findViewById(R.id.view_miss).isShown());
		assertEquals(((TextView) a.findViewById(R.id.textview_moji)).getText().toString(),
				((TextView) game.findViewById(R.id.textview_miss_left)).getText().toString());
		Host.tap(game, "Close");
		assertEquals(R.drawable.card_surface, background(a.findViewById(R.id.card_bg)));
		assertEquals("1", Host.text(game, R.id.textview_turn_over_count));

		CardView pair = null;
		// The pair of a is the other card on the board with a's kanji number.
		for (CardView card : cards) {
			if (card != a && card.getKanjiData().kanji_no.equals(a.getKanjiData().kanji_no)) {
				pair = card;
			}
		}
		openPair(a, pair);
		assertTrue(game.findViewById(R.id.view_correct).isShown());
		T_vocabulary.T_Vocabulary_Data word = T_vocabulary.getInstance().getVocabularyAtKanjiNo(game, a.getKanjiData().kanji_no);
		assertEquals(word.vocabulary_kanji, Host.text(game, R.id.textview_correct_left));
		String meaning = word.vocabulary_translation;
		assertEquals(meaning, Host.text(game, R.id.textview_correct_right));
		assertEquals(meaning, Host.text(game, R.id.correct_textview_meaning_bottom));
		// The sound button on the correct panel starts a player.
		Host.tap(game, R.id.correct_btn_sound);
		assertTrue(Host.lastPlayer().isPlaying());
		Host.tap(game, "Close");
		assertEquals("2", Host.text(game, R.id.textview_turn_over_count));

		ConcentrationGameResultActivity result = playToResult(game);
		// Eight turns: a miss and a match here, then playToResult adds one miss and five matches
		// for the five pairs left.
		assertEquals(8, result.getIntent().getIntExtra("intent_result_cardopen", 0));
	}

	@Test
	public void challengeGameFlipsCoversAndTurnsMissedCardsBack() throws Exception {
		// Challenge level covers every card. Opening one lifts its cover, and closing the miss
		// panel covers both missed cards again.
		ConcentrationGameActivity game = cardGame("Reading", "Challenge").get();
		List<CardView> cards = cards(game);
		CardView a = cards.get(0);
		CardView b = cards.get(1).getKanjiData().kanji_no.equals(a.getKanjiData().kanji_no) ? cards.get(2) : cards.get(1);
		assertTrue(a.findViewById(R.id.view_over).isShown());
		open(a);
		Host.idle(300);
		assertFalse(a.findViewById(R.id.view_over).isShown());
		assertTrue(a.findViewById(R.id.card_bg).isShown());
		open(b);
		Host.idle(600);
		Host.tap(game, "Close");
		Host.idle(300);
		assertTrue(a.findViewById(R.id.view_over).isShown());
		assertTrue(b.findViewById(R.id.view_over).isShown());
	}

	@Test
	public void pauseAsksBeforeLeavingTheGame() throws Exception {
		ActivityController<ConcentrationGameActivity> controller = cardGame("Shape", "Normal");
		ConcentrationGameActivity game = controller.get();
		Host.tap(game, "Pause");
		assertTrue(game.findViewById(R.id.view_pause).isShown());
		Host.tap(game, "No");
		assertFalse(game.findViewById(R.id.view_pause).isShown());
		game.onBackPressed();
		assertTrue(game.findViewById(R.id.view_pause).isShown());
		Host.tap(game, "Yes");
		Intent top = shadowOf(game).getNextStartedActivity();
		assertEquals(GameTopActivity.class.getName(), top.getComponent().getClassName());
		assertTrue((top.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void resultRatesKeepsTheBestResetsRetriesAndGivesDice() throws Exception {
		// A fresh board played by playToResult takes one miss and six matches, seven turns, which
		// rates Great! and becomes the best score.
		ConcentrationGameActivity game = cardGame("Meaning", "Normal").get();
		ConcentrationGameResultActivity result = playToResult(game);
		assertEquals("7", Host.text(result, R.id.textview_score));
		assertEquals("Great!", Host.text(result, R.id.text_animation_result1));
		assertEquals("7", Host.text(result, R.id.textview_best_score));

		// Reset best asks first: No keeps the best, and Yes clears it to "-".
		Host.tap(result, "Reset best");
		Host.waitFor(() -> result.findViewById(R.id.view_pop).isShown(), 5000);
		assertEquals(result.getString(R.string.recode_reset_message), Host.text(result, R.id.textview_pop_message));
		Host.tap(result, "No");
		assertEquals("7", Host.text(result, R.id.textview_best_score));
		Host.tap(result, "Reset best");
		Host.waitFor(() -> result.findViewById(R.id.view_pop).isShown(), 5000);
		Host.tap(result, "Yes");
		assertEquals("-", Host.text(result, R.id.textview_best_score));

		Host.tap(result, "Reward");
		Intent reward = shadowOf(result).getNextStartedActivityForResult().intent;
		assertEquals(RewordActivity.class.getName(), reward.getComponent().getClassName());
		// A rated game allows three dice. After the reward screen reports two used, the next offer
		// is 3 − 2 = 1.
		assertEquals(3, reward.getIntExtra("intent_can_shake_dice_count", 0));
		shadowOf(result).receiveResult(reward, Activity.RESULT_OK, new Intent().putExtra("intent_use_dice_count", 2));
		Host.tap(result, "Reward");
		assertEquals(1, shadowOf(result).getNextStartedActivityForResult().intent.getIntExtra("intent_can_shake_dice_count", 0));

		Host.tap(result, "Game menu");
		assertEquals(GameTopActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

		Host.tap(result, "Retry");
		assertTrue(result.isFinishing());
		// receiveResult hands the result's code to the game as an activity result, which the game
		// answers by dealing a new board with the turn count back at 0.
		shadowOf(game).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), null);
		Host.waitFor(() -> "0".equals(Host.text(game, R.id.textview_turn_over_count)) && cards(game).size() == 12, 5000);
		for (CardView card : cards(game)) {
			assertEquals(R.drawable.card_surface, background(card.findViewById(R.id.card_bg)));
		}
	}

	@Test
	public void gamesDropRepeatedKanjiAndWordsAndNeedSixWords() throws Exception {
		Activity top = Host.launch().get();
		T_kanji.T_Kanji_Data secondPerson = Host.addKanji(16, 3, "人", "0");
		Host.addWord(16, 19, "人間");
		Host.addKanji(17, 3, "耳", "0");
		Host.addWord(17, 20, "日本人");
		Host.idle(3100);
		GameTopActivity gameTop = Host.open(top, "Games", GameTopActivity.class);
		Host.tap(gameTop, R.id.start_pelmanism_button);
		GameKanjiSelectActivity select = Host.follow(gameTop, GameKanjiSelectActivity.class).get();
		Host.idle(500);
		Host.tap(select, "T3");
		Host.tap(select, "Next");
		assertEquals(6, GameManager.getInstance().getSelectKanjiData().size());
		GameLevelSelectActivity options = Host.follow(select, GameLevelSelectActivity.class).get();
		Host.tap(options, "Meaning");
		Host.tap(options, "Normal");
		Host.tap(options, "Start");
		// Worked number: six selected, five kept, so 6 − 5 = 1 more.
		assertEquals("Please select 1 more kanji.", Host.text(options, R.id.alert_message));
		GameManager manager = GameManager.getInstance();
		ArrayList<T_kanji.T_Kanji_Data> words = manager.getVocaKanjiData(options);
		List<String> kept = new ArrayList<>();
		for (T_kanji.T_Kanji_Data kanji : words) {
			kept.add(kanji.kanji_no);
		}
		assertEquals(Arrays.asList("11", "12", "13", "14", "15"), kept);

		List<String> others = new ArrayList<>();
		for (T_kanji.T_Kanji_Data kanji : manager.getOtherWord(words)) {
			others.add(kanji.kanji_no);
		}
		// The other words are kanji 1 to 10 and 17; kanji 16 shows up in neither list.
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "17"), others);
		manager.setSelectKanjiData(words);
		// The set collapses duplicates, so a size of 5 shows that five distinct words are picked.
		assertEquals(5, new HashSet<>(manager.getSelectWord(5)).size());
		// Asking for six words when only five are held throws NullPointerException, which the test
		// expects.
		try {
			manager.getSelectWord(6);
			fail();
		} catch (NullPointerException tooFew) {
		}
		assertFalse(kept.contains(secondPerson.kanji_no));
	}

	@Test
	public void resultRatesByMovesGivesDiceByMovesAndKeepsTheLowestBest() throws Exception {
		Host.launch();
		int[] moves = {9, 6, 7, 12, 13, 14, 15, 20, 21};
		String[] ratings = {"Great!", "Perfect", "Great!", "Great!", "work hard again!", "work hard again!",
				"work hard again!", "work hard again!", "work hard again!"};
		int[] dice = {3, 3, 3, 3, 3, 3, 2, 2, 1};
		String[] best = {"9", "6", "6", "6", "6", "6", "6", "6", "6"};
		for (int i = 0; i < moves.length; i++) {
			ConcentrationGameResultActivity result = Robolectric.buildActivity(ConcentrationGameResultActivity.class,
					new Intent().putExtra("intent_result_cardopen", moves[i])).setup().get();
			assertEquals(ratings[i], Host.text(result, R.id.text_animation_result1));
			assertEquals(best[i], Host.text(result, R.id.textview_best_score));
			Host.tap(result, "Reward");
			assertEquals(dice[i], shadowOf(result).getNextStartedActivity().getIntExtra("intent_can_shake_dice_count", 0));
		}
	}
}
