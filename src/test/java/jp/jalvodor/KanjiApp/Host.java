package jp.jalvodor.KanjiApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.util.CSVFile;

/**
 * The host's part of a Robolectric run, shared by the tests and the start command: media the
 * player knows, the launcher start, taps, and time passing on the main looper.
 */
public class Host {

	/**
	 * Robolectric's MediaPlayer plays only media it was told of: every source is a minute long
	 * (its looping doubles its messages on every turn, so a short looping sound floods the looper).
	 */
	public static void registerMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		players.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** The players the app created, oldest first. */
	public static final List<MediaPlayer> players = new ArrayList<>();

	/** The player the app created last. */
	public static MediaPlayer lastPlayer() {
		return players.get(players.size() - 1);
	}

	/** Starts the launcher activity of the manifest, as a launcher does, and waits for the import. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		registerMedia();
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		int rows = CSVFile.loadCSV(app.getResources(), "vocabulary.csv").size();
		waitFor(() -> T_vocabulary.getInstance().getAll_T_Vocabulary(app).size() == rows, 10000);
		return controller;
	}

	/** The start screen once its splash has faded and the menu takes taps. */
	public static Activity menu() throws Exception {
		Activity top = launch().get();
		idle(3100);
		return top;
	}

	/** Taps the entry of the start menu top and starts the screen it opens. */
	public static <T extends Activity> T open(Activity top, String entry, Class<T> cls) {
		tap(top, entry);
		return follow(top, cls).get();
	}

	/** Adds a kanji row to the imported table, as a larger kanji.csv would. */
	public static T_kanji.T_Kanji_Data addKanji(int no, int topic, String kanji, String linking) {
		HashMap<String, String> row = new HashMap<>();
		row.put(T_kanji.COL_KANJI_NO, "" + no);
		row.put(T_kanji.COL_TOPIC, "" + topic);
		row.put(T_kanji.COL_CHAPTER, "1");
		row.put(T_kanji.COL_SINGLE_KANJI, kanji);
		row.put(T_kanji.COL_MEANING, kanji);
		row.put(T_kanji.COL_TOPIC_TURN_CD, "9");
		row.put(T_kanji.COL_LINKING_CD, linking);
		T_kanji.getInstance().insert(RuntimeEnvironment.getApplication(), row);
		return T_kanji.getInstance().getKanjiDataAtKanjiNo(RuntimeEnvironment.getApplication(), "" + no);
	}

	/** Adds the main word of kanji no, as a larger vocabulary.csv would. */
	public static void addWord(int no, int wordNo, String word) {
		HashMap<String, String> row = new HashMap<>();
		row.put(T_vocabulary.COL_KANJI_NO, "" + no);
		row.put(T_vocabulary.COL_VOCABULARY_NO, "" + wordNo);
		row.put(T_vocabulary.COL_VOCABULARY_KANJI, word);
		row.put(T_vocabulary.COL_VOCABULARY_READING, "[" + word + "]");
		row.put(T_vocabulary.COL_VOCABULARY_TRANSLATION, word);
		row.put(T_vocabulary.COL_VOCABULARY_MAIN_FLG, "1");
		T_vocabulary.getInstance().insert(RuntimeEnvironment.getApplication(), row);
	}

	/** Lets ms of app time pass on the main looper. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Lets ms of app time pass with a frame drawn every 16 ms, as a screen does: Robolectric draws
	 * no frames itself, and scrolling views move only when drawn.
	 */
	public static void frames(Activity activity, long ms) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (long passed = 0; passed < ms; passed += 16) {
			idle(16);
			draw(root, canvas);
		}
	}

	/** Draws the window of root at the present time. */
	public static void draw(View root, Canvas canvas) {
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
				SystemClock.uptimeMillis());
		root.draw(canvas);
	}

	/**
	 * Waits in real time for work of other threads, running what they post to the main looper and
	 * letting app time pass as fast as real time.
	 */
	public static void waitFor(BooleanSupplier done, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		long last = System.currentTimeMillis();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			long now = System.currentTimeMillis();
			idle(now - last);
			last = now;
		}
	}

	/** Waits in real time for ms, with the main looper running. */
	public static void pass(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
	}

	/** The text of the TextView id of activity. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the shown view whose text is text. */
	public static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertTrue("no view " + text, view != null);
		tap(view);
	}

	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue("hidden " + id, view.isShown());
		tap(view);
	}

	/** A finger's tap on the middle of view, given to the window as touch events. */
	public static void tap(View view) {
		tap(view, 0.5f);
	}

	/** A tap at the fraction f of the width and height of view from its top left corner. */
	public static void tap(View view, float f) {
		idle(20);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() * f;
		float y = at[1] + view.getHeight() * f;
		long t = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(10);
	}

	public static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts of the screen that a user sees. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Starts the activity that from has just started, with the Intent it built. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}
}
