/*
 * Plays kanji catch under Robolectric. game() reaches the game through CardGameTest.options,
 * start() runs the countdown, laneOfAnswer finds the lane holding the answer, and hold() drags the
 * catcher there with made-up touch events; playRound chains these into a full round. Other tests
 * cover pausing and leaving, the frame timer's rate, KanjiCatchManager's hit checks on a lane
 * built by hand, and the result ratings. FPSManager is called statically, and it is stopped after
 * every test.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import jp.jalvodor.KanjiApp.Host;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.CardGameTest;
import jp.jalvodor.KanjiApp.game.GameLevelSelectActivity;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/** A round of kanji catch, played by dragging the catcher, and its result. */
@RunWith(RobolectricTestRunner.class)
public class KanjiCatchTest {

	@After
	public void stopFrames() {
		// FPSManager is used through static calls, so it is stopped after each test rather than
		// with any one activity.
		FPSManager.stop();
	}

	/** Chooses method and speed and starts the game; returns it once its words are dealt. */
	static ActivityController<KanjiCatchGameActivity> game(String method, boolean faster) throws Exception {
		// Every kanji is selected first. One plus tap raises the speed from 1 to 2, which shows as
		// High.
		GameLevelSelectActivity options = CardGameTest.options(R.id.start_kanji_catch_button);
		Host.tap(options, method);
		if (faster) {
			Host.tap(options, R.id.btn_plus);
		}
		Host.tap(options, "Start");
		ActivityController<KanjiCatchGameActivity> game = Host.follow(options, KanjiCatchGameActivity.class);
		// Window focus is reported to the game before the wait for its Start button.
		game.windowFocusChanged(true);
		Host.waitFor(() -> game.get().findViewById(R.id.btn_gamestart).isShown(), 5000);
		return game;
	}

	/** Presses Start and waits through 3-2-1-GO. */
	static void start(KanjiCatchGameActivity game) {
		Host.tap(game, "Start");
		// Start shows "3"; after 3.1 s the GO view is up, and a further second passes before play
		// is checked.
		assertEquals("3", Host.text(game, R.id.view_go_num));
		Host.idle(3100);
		assertTrue(game.findViewById(R.id.view_go).isShown());
		Host.idle(1000);
	}

	/** The lane (0 left, 1 right) holding the note with the answer to the word on the catcher. */
	static int laneOfAnswer(KanjiCatchGameActivity game) {
		// The answer is the translation of the main-flagged vocabulary entry whose kanji is the
		// word on the catcher; if several entries match, the last one counts.
		String word = Host.text(game, R.id.textview_packman_over);
		String answer = null;
		for (T_vocabulary.T_Vocabulary_Data data : T_vocabulary.getInstance().getAll_T_Vocabulary(game)) {
			if ("1".equals(data.vocabulary_main_flg) && word.equals(data.vocabulary_kanji)) {
				answer = data.vocabulary_translation;
			}
		}
		// Index 0 is the left lane and 1 the right. The result is -1 if neither lane shows the
		// answer.
		int[] lanes = {R.id.layout_left, R.id.layout_right};
		for (int lane = 0; lane < 2; lane++) {
			if (Host.find(game.findViewById(lanes[lane]), answer) != null) {
				return lane;
			}
		}
		return -1;
	}

	/**
	 * Lifts the finger that held the catcher, which takes it back to the middle, and holds it in a
	 * lane (0 left, 1 right, anything else the middle).
	 */
	static void hold(KanjiCatchGameActivity game, int lane) {
		// An ACTION_UP first ends any earlier drag. Then a down at the catcher's centre and five
		// evenly spaced moves bring it to the target x, with no closing up, so the catcher stays
		// held.
		View catcher = game.findViewById(R.id.packman_bg);
		View root = catcher.getRootView();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		int[] at = new int[2];
		catcher.getLocationInWindow(at);
		float x = at[0] + catcher.getWidth() / 2f;
		float y = at[1] + catcher.getHeight() / 2f;
		int width = root.getWidth();
		// Example: width 1000 and lane 0 give a target of 270. From a centre at 500 the moves go
		// to 454, 408, 362, 316 and 270.
		float to = lane == 0 ? width * 0.27f : lane == 1 ? width * 0.73f : width / 2f;
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + (to - x) * i / 5, y, 0));
		}
	}

	/** Plays a round: catches the first five answers and lets the last one pass. */
	static KanjiCatchGameResultActivity playRound(KanjiCatchGameActivity game) throws Exception {
		// For each of the first five words it holds the answer's lane, waits for the score "n / 6"
		// and then for the next word. It also checks that the catcher's centre is still within the
		// held side.
		start(game);
		for (int caught = 1; caught <= 5; caught++) {
			String word = Host.text(game, R.id.textview_packman_over);
			int lane = laneOfAnswer(game);
			hold(game, lane);
			String score = caught + " / 6";
			Host.waitFor(() -> score.equals(Host.text(game, R.id.textview_score)), 30000);
			Host.waitFor(() -> !word.equals(Host.text(game, R.id.textview_packman_over)), 5000);
			View catcher = game.findViewById(R.id.packman_bg);
			// Centre of the catcher as a fraction of the root width: under 0.34 counts as left and
			// over 0.66 as right.
			float centre = (catcher.getLeft() + catcher.getRight()) / 2f / catcher.getRootView().getWidth();
			assertTrue("the catcher stays in the lane it is held in", lane == 0 ? centre < 0.34f : centre > 0.66f);
		}
		// Holding the middle lets the sixth note pass, so the round ends at 5 / 6.
		hold(game, 2);
		Host.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null, 30000);
		assertEquals("5 / 6", Host.text(game, R.id.textview_score));
		return Host.follow(game, KanjiCatchGameResultActivity.class).get();
	}

	@Test
	public void roundIsPlayedByCatchingAnswersInTheirLaneAndEndsInTheResult() throws Exception {
		// One plus tap makes the speed High. Five catches rate Great! and earn three dice, and
		// Retry sends the game back through loading to a score of 0 / 6.
		KanjiCatchGameActivity game = game("Meaning", true).get();
		assertEquals("High", Host.text(game, R.id.textview_speed));
		assertEquals("0 / 6", Host.text(game, R.id.textview_score));
		assertNotEquals("", Host.text(game, R.id.textview_packman_over));
		KanjiCatchGameResultActivity result = playRound(game);
		assertTrue(new File(game.getFilesDir(), "bgm_tengoku_to_jigoku.mp3").exists());
		assertEquals(5, result.getIntent().getIntExtra("intent_result_catch_count", 0));

		assertEquals("5/6", Host.text(result, R.id.textview_score));
		assertEquals("Great!", Host.text(result, R.id.text_animation_result1));
		assertEquals("5/6", Host.text(result, R.id.textview_best_score));
		assertEquals("High", Host.text(result, R.id.textview_speed));
		Host.tap(result, "Reward");
		assertEquals(3, shadowOf(result).getNextStartedActivityForResult().intent.getIntExtra("intent_can_shake_dice_count", 0));
		Host.tap(result, "Game menu");
		assertEquals(GameTopActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		Host.tap(result, "Retry");
		shadowOf(game).receiveResult(result.getIntent(), shadowOf(result).getResultCode(), null);
		assertTrue(game.findViewById(R.id.loading).isShown());
		Host.waitFor(() -> game.findViewById(R.id.btn_gamestart).isShown(), 5000);
		assertEquals("0 / 6", Host.text(game, R.id.textview_score));
	}

	@Test
	public void catcherPicksTheLaneByItsPlaceAndAWrongNotePlaysTheMiss() throws Exception {
		KanjiCatchGameActivity game = game("Reading", false).get();
		assertEquals("Normal", Host.text(game, R.id.textview_speed));
		hold(game, 0);
		assertTrue(game.isLeft && !game.isRight);
		hold(game, 2);
		assertTrue(!game.isLeft && !game.isRight);
		hold(game, 1);
		assertTrue(game.isRight && !game.isLeft);

		start(game);
		int lane = 1 - laneOfAnswer(game);
		hold(game, lane);
		ImageView catcher = game.findViewById(R.id.imageview_packman);
		Host.waitFor(() -> catcher.getDrawable() instanceof AnimationDrawable, 30000);
		assertEquals(R.drawable.packman_miss, shadowOf(catcher.getDrawable()).getCreatedFromResId());
		assertEquals("0 / 6", Host.text(game, R.id.textview_score));
	}

	/** The looping player of the background music. */
	static MediaPlayer music() {
		// Takes the looping player among the players that Host recorded; if several loop the last
		// wins, and the result is null if none does.
		MediaPlayer music = null;
		for (MediaPlayer player : Host.players) {
			if (player.isLooping()) {
				music = player;
			}
		}
		return music;
	}

	/**
	 * Lets a countdown run out while the game is paused or left: the notes of lane stand still and
	 * the music is off. Returns where lane stands.
	 */
	static int stillAfterTheCountdown(View lane) throws InterruptedException {
		// 4.1 s covers the whole countdown. The lane's scroll is then read twice, 500 ms apart,
		// and must not change while the music is off.
		Host.idle(4100);
		Host.pass(200);
		int at = lane.getScrollY();
		Host.pass(500);
		assertEquals(at, lane.getScrollY());
		assertFalse(music().isPlaying());
		return at;
	}

	@Test
	public void pauseStopsNotesAndMusicAndNoGoesOnAfterTheCountdown() throws Exception {
		ActivityController<KanjiCatchGameActivity> controller = game("Meaning", false);
		KanjiCatchGameActivity game = controller.get();
		start(game);
		View lane = game.findViewById(R.id.scrollview_left);
		Host.pass(500);
		assertTrue(music().isPlaying());
		Host.tap(game, "Pause");
		assertTrue(game.findViewById(R.id.view_pause).isShown());
		assertFalse(music().isPlaying());
		Host.pass(200);
		int at = lane.getScrollY();
		Host.pass(500);
		assertEquals(at, lane.getScrollY());
		Host.tap(game, "No");
		assertEquals("3", Host.text(game, R.id.view_go_num));
		Host.tap(game, "Pause");
		at = stillAfterTheCountdown(lane);
		Host.tap(game, "No");
		Host.idle(4100);
		Host.pass(500);
		// A smaller scroll position shows that the notes moved again once the countdown ended.
		assertTrue(lane.getScrollY() < at);
		assertTrue(music().isPlaying());

		controller.pause();
		assertTrue(game.findViewById(R.id.view_pause).isShown());
		assertFalse(music().isPlaying());
		controller.resume();
		Host.tap(game, "Yes");
		Intent top = shadowOf(game).getNextStartedActivity();
		assertEquals(GameTopActivity.class.getName(), top.getComponent().getClassName());
		game.onBackPressed();
		assertTrue(game.findViewById(R.id.view_pause).isShown());
	}

	@Test
	public void leavingDuringACountdownPausesTheGameAsItStarts() throws Exception {
		ActivityController<KanjiCatchGameActivity> controller = game("Meaning", false);
		KanjiCatchGameActivity game = controller.get();
		View lane = game.findViewById(R.id.scrollview_left);
		Host.tap(game, "Start");
		controller.pause();
		int at = stillAfterTheCountdown(lane);
		controller.resume();
		assertTrue(game.findViewById(R.id.view_pause).isShown());
		Host.tap(game, "No");
		controller.pause();
		at = stillAfterTheCountdown(lane);
		controller.resume();
		Host.tap(game, "No");
		Host.idle(4100);
		Host.pass(500);
		assertTrue(lane.getScrollY() < at);
		assertTrue(music().isPlaying());
	}

	@Test
	public void framesComeSixtyTimesASecond() throws Exception {
		// Frames are counted through FPSManager's callback while the test thread sleeps, so the
		// counter is an AtomicInteger.
		AtomicInteger frames = new AtomicInteger();
		FPSManager.setListener(new FPSManager.CallbackListener() {
			public void run() {
				frames.incrementAndGet();
			}
		});
		FPSManager.start();
		Thread.sleep(2000);
		FPSManager.removeListener();
		// Sixty frames a second over 2 s is 120; counts from 61 to 130 are accepted.
		assertTrue(frames + " frames in 2 s", frames.get() > 60 && frames.get() <= 130);
	}

	/**
	 * Builds one note. Its tag is what the lane's views are found by and what the manager's answer
	 * and miss lists name.
	 */
	static KanjiCatchAdapter.KanjiCatchData note(String text, String tag) {
		KanjiCatchAdapter.KanjiCatchData data = new KanjiCatchAdapter.KanjiCatchData();
		data.text = text;
		data.tag = tag;
		return data;
	}

	@Test
	public void hitsAreJudgedByTheNoteBottomAndTheRightNoteWinsAndAPassIsToldOnce() throws Exception {
		// Selecting kanji only prepares GameManager. The lane is a bare ScrollView over a vertical
		// LinearLayout, with the right note above the wrong one.
		CardGameTest.options(R.id.start_kanji_catch_button);
		GameManager.getInstance().setGameMethod(GameManager.GAME_METHOD_MEANING);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ScrollView lane = new ScrollView(activity);
		LinearLayout notes = new LinearLayout(activity);
		notes.setOrientation(LinearLayout.VERTICAL);
		lane.addView(notes);
		activity.setContentView(lane);
		KanjiCatchManager manager = new KanjiCatchManager(activity, lane, notes);
		ArrayList<KanjiCatchAdapter.KanjiCatchData> data = new ArrayList<>();
		data.add(note("right", "correct_0"));
		data.add(note("wrong", "0_miss_0"));
		ArrayList<ArrayList<String>> misses = new ArrayList<>();
		misses.add(new ArrayList<>(Arrays.asList("0_miss_0")));
		manager.setAllGameData(data, new ArrayList<>(Arrays.asList("correct_0")), misses, 0);
		Host.idle(100);
		Rect right = new Rect();
		Rect wrong = new Rect();
		notes.findViewWithTag("correct_0").getGlobalVisibleRect(right);
		notes.findViewWithTag("0_miss_0").getGlobalVisibleRect(wrong);

		// The box spans both notes' bottoms and the right note wins with 1. Starting the box just
		// below the right bottom gives 2, the wrong note. A box whose top equals the wrong bottom
		// gives 0.
		manager.hitBox = new Rect(0, right.bottom - 5, 100, wrong.bottom + 5);
		assertEquals(1, manager.hitCheck());
		manager.hitBox = new Rect(0, right.bottom + 1, 100, wrong.bottom + 5);
		assertEquals(2, manager.hitCheck());
		manager.hitBox = new Rect(0, wrong.bottom, 100, wrong.bottom + 50);
		assertEquals(0, manager.hitCheck());

		manager.hitBox = new Rect(0, right.bottom - 5, 100, right.bottom + 5);
		// A box around the right note's bottom is no pass. A box wholly below it is reported as a
		// pass once, and then false on the next call.
		assertFalse(manager.checkThrough());
		manager.hitBox = new Rect(0, right.bottom + 5, 100, right.bottom + 50);
		assertTrue(manager.checkThrough());
		assertFalse(manager.checkThrough());
		manager.hitBox = new Rect(0, right.top - 50, 100, right.top - 1);
		// A box wholly above the right note's top counts as under it, and a box covering the note
		// does not.
		assertTrue(manager.checkCorrectHitUnder());
		manager.hitBox = new Rect(0, right.top, 100, right.bottom);
		assertFalse(manager.checkCorrectHitUnder());
		// Once isEndGame is set, hitCheck returns 0 even where a hit was found before.
		manager.isEndGame = true;
		manager.hitBox = new Rect(0, right.bottom - 5, 100, right.bottom + 5);
		assertEquals(0, manager.hitCheck());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void resultRatesByCatchesAndKeepsTheHighestBestUntilReset() throws Exception {
		Host.launch();
		// 0 to 2 catches rate work hard again!, 3 to 5 Great!, and 6 Perfect. The best keeps the
		// highest count: 2, 2, 3, 5, 6, 6.
		int[] catches = {2, 0, 3, 5, 6, 4};
		String[] ratings = {"work hard again!", "work hard again!", "Great!", "Great!", "Perfect", "Great!"};
		String[] best = {"2/6", "2/6", "3/6", "5/6", "6/6", "6/6"};
		KanjiCatchGameResultActivity result = null;
		for (int i = 0; i < catches.length; i++) {
			result = Robolectric.buildActivity(KanjiCatchGameResultActivity.class,
					new Intent().putExtra("intent_result_catch_count", catches[i])).setup().get();
			assertEquals(catches[i] + "/6", Host.text(result, R.id.textview_score));
			assertEquals(ratings[i], Host.text(result, R.id.text_animation_result1));
			Host.idle(100);
			TextView rating = result.findViewById(R.id.text_animation_result1);
			// The text layout must fit inside the view's height, so the rating is not cut off.
			assertTrue("the rating shows whole", rating.getLayout().getHeight() <= rating.getHeight());
			assertEquals(best[i], Host.text(result, R.id.textview_best_score));
		}
		KanjiCatchGameResultActivity last = result;
		// Reset best asks first; Yes clears the best to "-" and closes the pop-up.
		Host.tap(last, "Reset best");
		Host.waitFor(() -> last.findViewById(R.id.view_pop).isShown(), 5000);
		Host.tap(last, "Yes");
		assertEquals("-", Host.text(last, R.id.textview_best_score));
		assertFalse(last.findViewById(R.id.view_pop).isShown());
	}
}
