/*
 * Robolectric tests of RewordActivity, the dice board where a token moves over numbered squares
 * and reached squares show a stamp. point and setPoint read and write the preference that holds
 * the token's square, so a test can preset the board and check each move. fromResult builds a card
 * game result screen, taps Reward, and builds the board from the intent that the tap started, so
 * the board gets the extras the result screen put on it. roll taps the dice and polls until the
 * move ends. LegacyMediaStore takes the place of the media store so the saving test can see what
 * was inserted.
 */
package jp.jalvodor.KanjiApp.game.reword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.jalvodor.KanjiApp.Host;
import jp.jalvodor.KanjiApp.game.CardGameTest;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.game.concentration.ConcentrationGameActivity;
import jp.jalvodor.KanjiApp.game.concentration.ConcentrationGameResultActivity;
import jp.jalvodor.KanjiApp.util.AppUtils;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/** The dice board, reached from a game result and from the game menu. */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

	/**
	 * The token's square, 0 when the preference was never written.
	 */
	static int point() {
		return AppUtils.getPrefInt("intent_reward_now_point", 0, RuntimeEnvironment.getApplication());
	}

	/**
	 * Set before opening a board, this places the token where the next roll or status view starts.
	 */
	static void setPoint(int point) {
		AppUtils.setPrefInt("intent_reward_now_point", point, RuntimeEnvironment.getApplication());
	}

	/** The board opened from the result of a card game of moves moves. */
	static RewordActivity fromResult(int moves) throws Exception {
		CardGameTest.options(R.id.start_pelmanism_button);
		ConcentrationGameResultActivity result = Robolectric.buildActivity(ConcentrationGameResultActivity.class,
				new Intent().putExtra("intent_result_cardopen", moves)).setup().get();
		Host.tap(result, "Reward");
		// The board is built from this started intent rather than a new one, so it sees whatever
		// the result screen passed on.
		Intent intent = shadowOf(result).getNextStartedActivity();
		return Robolectric.buildActivity(RewordActivity.class, intent).setup().get();
	}

	/** Taps the dice and waits until the token has moved and the dice can be tapped again. */
	static void roll(RewordActivity board) throws Exception {
		Host.tap(board, R.id.btn_dice);
		// Polls isDiceRoll with a limit of 15000, since the token moves over time after the tap.
		Host.waitFor(() -> !board.isDiceRoll, 15000);
	}

	@Test
	public void diceFromAResultMoveTheTokenShowReachedStampsAndEndInTryAgain() throws Exception {
		RewordActivity board = fromResult(20);
		// Per this check, a result of 20 moves gives two dice.
		assertEquals("2", Host.text(board, R.id.textview_dice_count));
		assertTrue(board.findViewById(R.id.btn_dice).isShown());
		// Before any roll no square is reached, so square 1 opens no stamp.
		Host.tap(board, "1");
		assertFalse(board.findViewById(R.id.view_stamp).isShown());

		roll(board);
		assertEquals("1", Host.text(board, R.id.textview_dice_count));
		int first = point();
		// One die moves the token 1 to 6 squares from 0, so it always reaches square 1, whose
		// stamp then shows.
		assertTrue(first >= 1 && first <= 6);
		assertTrue(board.findViewById(R.id.view_stamp).isShown());
		assertNotNull(((ImageView) board.findViewById(R.id.imageview_stamp)).getDrawable());
		Host.tap(board.findViewById(R.id.view_stamp), 0.05f);
		assertFalse(board.findViewById(R.id.view_stamp).isShown());
		Host.tap(board, "1");
		assertTrue(board.findViewById(R.id.view_stamp).isShown());
		Host.tap(board.findViewById(R.id.view_stamp), 0.05f);
		// Square 47 is not reached after one roll, so it opens no stamp.
		Host.tap(board, "47");
		assertFalse(board.findViewById(R.id.view_stamp).isShown());

		roll(board);
		// The second die adds 1 to 6, so from first = 4 the token lands on 5 to 10.
		assertTrue(point() > first && point() <= first + 6);
		// Per this check, the next stamp lies at square 7: from 4, a roll of 3 or more shows it.
		assertEquals(point() >= 7, board.findViewById(R.id.view_stamp).isShown());
		Host.tap(board.findViewById(R.id.view_stamp), 0.05f);
		// With both dice used, the dice button gives way to the try again and game menu buttons.
		assertFalse(board.findViewById(R.id.btn_dice).isShown());
		assertTrue(board.findViewById(R.id.view_bottom_try_btns).isShown());
		Host.tap(board, "Try again");
		Intent again = shadowOf(board).getNextStartedActivity();
		assertEquals(ConcentrationGameActivity.class.getName(), again.getComponent().getClassName());
		assertTrue(again.getBooleanExtra("tryagain_flag", false));
		Host.tap(board, "Game menu");
		assertEquals(GameTopActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		board.finish();
		// The result handed back on finish counts the 2 dice used.
		assertEquals(2, shadowOf(board).getResultIntent().getIntExtra("intent_use_dice_count", 0));
	}

	@Test
	public void aRollShowsTheStampOfAPointItReachesOrPasses() throws Exception {
		// From 6 any roll reaches 7, so the stamp must show; the second roll shows one only if the
		// token reaches 13.
		setPoint(6);
		RewordActivity board = fromResult(7);
		roll(board);
		assertTrue(board.findViewById(R.id.view_stamp).isShown());
		Host.tap(board.findViewById(R.id.view_stamp), 0.05f);
		roll(board);
		assertEquals(point() >= 13, board.findViewById(R.id.view_stamp).isShown());
	}

	@Test
	public void rewardStatusShowsThePointAndTheWayToTheNextStamp() throws Exception {
		GameTopActivity gameTop = Host.open(Host.menu(), "Games", GameTopActivity.class);
		int[] points = {0, 10, 46, 50};
		String[] names = {"START", "GUNMA", "KAGOSHIMA", "GOAL"};
		// Each entry is the distance to the next stamp: from 10 it is 3, so the next stamp is
		// square 13; at 50, named GOAL, it is 0.
		String[] next = {"1", "3", "1", "0"};
		for (int i = 0; i < points.length; i++) {
			setPoint(points[i]);
			Host.tap(gameTop, R.id.textview_title_rewardstate);
			// The status view opened from the menu has no dice, so the preset point is not moved,
			// as the final check on 50 shows.
			RewordActivity board = Robolectric.buildActivity(RewordActivity.class,
					shadowOf(gameTop).getNextStartedActivity()).setup().get();
			assertTrue(board.findViewById(R.id.view_bottom_rewardstate).isShown());
			assertFalse(board.findViewById(R.id.btn_dice).isShown());
			assertEquals(names[i], Host.text(board, R.id.textview_point_name));
			assertEquals(next[i], Host.text(board, R.id.textview_next_point));
		}
		assertEquals(50, point());
	}

	@Test
	public void theGoalStartsANewBoardWithNewStamps() throws Exception {
		setPoint(47);
		// Eight placeholder entries, so the check below can tell whether the board wrote a new
		// list.
		AppUtils.setPrefString("reward_stamp_data_list", "x,x,x,x,x,x,x,x", RuntimeEnvironment.getApplication());
		RewordActivity board = fromResult(7);
		// Opening from a result with the token at 47 puts it back at square 0 and writes a new
		// list of eight stamps.
		assertEquals(0, point());
		String stamps = AppUtils.getPrefString("reward_stamp_data_list", null, board);
		assertNotEquals("x,x,x,x,x,x,x,x", stamps);
		assertEquals(8, stamps.split(",").length);
		assertTrue(board.findViewById(R.id.btn_dice).isShown());
	}

	/**
	 * The device's media store as an app of target SDK 28 finds it: it takes the path of a picture
	 * that the app wrote. Robolectric's own store refuses that column, as newer devices do.
	 */
	public static class LegacyMediaStore extends ContentProvider {
		/**
		 * Each inserted row in order; insert returns the row's position counting from 1 as its id.
		 */
		final List<ContentValues> pictures = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			pictures.add(values);
			return ContentUris.withAppendedId(uri, pictures.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void savingAStampAsksForStorageAndWritesThePictureOnlyWhenAllowed() throws Exception {
		// Registered under the media store authority, so the activity's insert reaches this
		// provider.
		LegacyMediaStore store = Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
		// With the token on square 1, tapping square 1 opens its stamp and the save button.
		setPoint(1);
		RewordActivity board = fromResult(7);
		Host.tap(board, "1");
		Host.tap(board, "Save stamp");
		String[] asked = shadowOf(board).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
		// A denied result must end in the failure alert without writing the picture.
		board.onRequestPermissionsResult(2002, asked, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Failed to save image", Host.text(board, R.id.alert_message));
		Host.tap(board, "OK");

		// The permission is granted in the shadow too, so a check the activity makes on its own
		// also passes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		board.onRequestPermissionsResult(2002, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("You have saved a stamp!", Host.text(board, R.id.alert_message));
		// The picture's file name is the first entry of the stamp list.
		String name = AppUtils.getPrefString("reward_stamp_data_list", null, board).split(",")[0];
		File saved = new File(Environment.getExternalStorageDirectory(), "KanjiStamp/" + name + ".png");
		assertTrue(saved.length() > 0);
		// The media store row must hold the written file's absolute path in the _data column.
		assertEquals(saved.getAbsolutePath(), store.pictures.get(0).getAsString("_data"));
	}
}
