/*
 * Drives a vertically scrolling note lane. It inflates one row view per data item into a
 * LinearLayout inside a ScrollView, starts the lane at the bottom, and each changePosition call
 * scrolls upward by a step chosen from the game speed. Hit detection compares a tagged row's
 * on-screen rectangle with a fixed hit-box rectangle captured by setHitBox, which must run before
 * hitCheck, checkThrough or checkAction. The current index picks the correct tag and the list of
 * miss tags from the lists given to setAllGameData. Views are added and removed through posted
 * runnables, and after releaseGameManager no method that reads the views may be called.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.kanjicatch.KanjiCatchAdapter.KanjiCatchData;
import jp.jalvodor.KanjiApp.util.AttributedUtil;
import jp.jalvodor.KanjiApp.util.CopyOfAutoshrinkTextView;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class KanjiCatchManager {

	Context mContext = null;
	WeakReference<ScrollView> mRootView = null;
	WeakReference<LinearLayout> mContentView = null;
	KanjiCatchAdapter mAdapter = null;
	/**
	 * Index into both mCorrectTagList and mMisstagListList; changeCurrentIndex sets it.
	 */
	int mCurrentIndex = 0;
	ArrayList<String> mCorrectTagList = null;
	ArrayList<ArrayList<String>> mMisstagListList = null;

	/**
	 * Tags of rows that count as a miss in hitCheck; each tag must name a view in the content
	 * view, because isHitMissview uses the findViewWithTag result without a null check.
	 */
	ArrayList<String> missViewTagList = null;
	
	/**
	 * True when the correct row was inside the hit box on the previous checkThrough call, so that
	 * a change from true to false can be reported as the row passing through.
	 */
	boolean isThroughReadyFlg = false;
	public boolean isChecking = false;

	Rect hitBox = null;
	Rect checkRect = null;

	int speedNum = 0;
	/**
	 * Scroll offset of the lane's bottom: content height minus viewport height, measured in posted
	 * runnables after layout.
	 */
	int maxHeight = 0;
	int listCount = 0;
	/**
	 * Pixels scrolled upward from the bottom since the last reset; the scroll Y is the bottom
	 * offset minus this value.
	 */
	int calcPos = 0;
	
	ThroughtNoteListener mListener = null;

	/**
	 * Indexed by the game speed from GameManager, so that value must be 0, 1 or 2.
	 */
	final int[] speed = { 3, 9, 12 };
	public boolean isEndGame = false;
	boolean hasCorrectView = true;
	boolean isPosReverse = false;

	public KanjiCatchManager(Context context, ScrollView rootView, LinearLayout contentView) {
		mContext = context;
		mContentView = new WeakReference<LinearLayout>(contentView);
		mRootView = new WeakReference<ScrollView>(rootView);
		// The touch listener returns true and so consumes every touch, which keeps the player from
		// scrolling the lane by hand.
		rootView.setSmoothScrollingEnabled(false);
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		speedNum = speed[GameManager.getInstance().getGameSpeed()];
		checkRect = new Rect();
	}

	public void setHitBox(View hitBoxView) {
		hitBox = new Rect();
		hitBoxView.getGlobalVisibleRect(hitBox);
	}

	/**
	 * checkCorrectHitUnder reads the current flag. With the flag false, a row whose top is below
	 * the hit box's bottom sets it true, and later calls then report true once that top has moved
	 * above the hit box's bottom.
	 */
	public void checkReverce() {
		if (checkCorrectHitUnder()) {
			isPosReverse = true;
		} else {
			isPosReverse = false;
		}
	}

	public void setAllGameData(ArrayList<KanjiCatchData> noteListData,
			ArrayList<String> correctTagList,
			ArrayList<ArrayList<String>> misstagListList, int startingPoint) {
		mCurrentIndex = 0;
		clearNote();

		listCount = noteListData.size();
		calcPos = 0;
		mMisstagListList = misstagListList;
		mCorrectTagList = correctTagList;
		// createViews only posts its addView calls, so the rows are not attached yet;
		// changeCurrentIndex reads only the tag lists and does not need them.
		createViews(noteListData);
		changeCurrentIndex(startingPoint);
		// The delay leaves time for the posted addView calls to run and lay out before the lane
		// jumps to the bottom and maxHeight is measured.
		mRootView.get().postDelayed(new Runnable() {

			@Override
			public void run() {
				mRootView.get().fullScroll(View.FOCUS_DOWN);
				maxHeight = mContentView.get().getHeight()
						- mRootView.get().getHeight();

			}
		}, 3100);
	}

	/**
	 * Any exception, such as an index past either list, returns false after mCurrentIndex is
	 * already set. With 5 entries, index 5 gives false, mCurrentIndex stays 5 and missViewTagList
	 * keeps its old list.
	 */
	public boolean changeCurrentIndex(int currentIndex) {
		try {

			isThroughReadyFlg = false;
			mCurrentIndex = currentIndex;
			missViewTagList = mMisstagListList.get(mCurrentIndex);
			Log.e("TAG", mCorrectTagList.get(mCurrentIndex));

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public void setGameData(ArrayList<KanjiCatchData> gameTextList,
			boolean existCorrect, ArrayList<String> wrongTextList) {

		clearNote();

		final boolean isFirst;

		// The first call creates the adapter; later calls refill the same adapter with the new
		// list.
		if (mAdapter == null) {
			isFirst = true;
			mAdapter = new KanjiCatchAdapter(mContext, R.layout.cell_note,
					gameTextList);
		} else {
			isFirst = false;
			mAdapter.clear();
			mAdapter.addAll(gameTextList);
		}

		missViewTagList = wrongTextList;
		hasCorrectView = existCorrect;

		calcPos = 0;
		listCount = gameTextList.size();
		for (int i = 0; i < listCount; i++) {

			mAdapter.getView(i, null, mContentView.get());
		}
		// On later calls the content has already been laid out, so heights are read at once; the
		// first call defers the measurement to a post so that layout can run first.
		if (!isFirst) {
			maxHeight = mContentView.get().getHeight()
					- mRootView.get().getHeight();
			mRootView.get().scrollTo(
					0,
					mContentView.get().getHeight()
							- mRootView.get().getHeight());
			calcPos = 0;
		} else {
			mRootView.get().post(new Runnable() {

				@Override
				public void run() {
					mRootView.get().fullScroll(View.FOCUS_DOWN);

					if (isFirst) {
						maxHeight = mContentView.get().getHeight()
								- mRootView.get().getHeight();
					}

				}
			});

		}
		isChecking = false;

	}

	public void setListener(ThroughtNoteListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Removal is posted, so it runs before any addView posted after it. In setAllGameData that
	 * order means the old rows go and the new rows stay.
	 */
	public void clearNote() {
		mContentView.get().post(new Runnable() {

			@Override
			public void run() {

				mContentView.get().removeAllViews();

			}
		});

	}

	/**
	 * Example: speedNum 9, content 3000 and viewport 1000 scroll to 1991 on the first call and to
	 * 1982 on the next.
	 */
	public void changePosition() {

		if (mRootView != null && mRootView.get() != null) {
			calcPos += speedNum;
			mRootView.get().scrollTo(
					0,
					mContentView.get().getHeight()
							- mRootView.get().getHeight() - calcPos);
		}
	}

	/**
	 * Returns true only on the call where the correct row leaves the hit box after being inside it
	 * on the previous call; changeCurrentIndex clears the flag so no edge carries over to a new
	 * index.
	 */
	public boolean checkThrough() {
		if (isEndGame) {
			return false;
		}
		boolean beforeCheckHit = isThroughReadyFlg;
		if (checkHitCorrectView()) {
			isThroughReadyFlg = true;
		} else {
			isThroughReadyFlg = false;
		}

		if (beforeCheckHit && !isThroughReadyFlg && !isEndGame) {

			return true;
		}

		return false;
	}

	/**
	 * Returns 1 when the correct row is in the hit box (only if hasCorrectView), else 2 when any
	 * miss row is, else 0; it also returns 0 once the game has ended.
	 */
	public int hitCheck() {
		if (isEndGame) {
			return 0;
		}
		if (hasCorrectView && checkHitCorrectView()) {
			return 1;
		} else if (isHitMissview()) {
			return 2;
		} else {
			return 0;
		}
	}

	private boolean isHitMissview() {

		for (String str : missViewTagList) {

			mContentView.get().findViewWithTag(str)
					.getGlobalVisibleRect(checkRect);
			if (checkAction(checkRect)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns false when the correct row is not found or either rectangle is unset.
	 */
	public boolean checkCorrectHitUnder() {
		View hitView = mContentView.get().findViewWithTag(
				mCorrectTagList.get(mCurrentIndex));
		if (hitView == null || checkRect == null || hitBox == null) {
			return false;
		}
		hitView.getGlobalVisibleRect(checkRect);
		Log.e("checkCorrectHitUnder", "============================================================");
		Log.e("hitbox", "hitbox left:"+hitBox.left+" top:"+hitBox.top+" right:"+hitBox.right+" bottom:"+hitBox.bottom);
		Log.e("checkRect", "checkRect left:"+checkRect.left+" top:"+checkRect.top+" right:"+checkRect.right+" bottom:"+checkRect.bottom);
		Log.e("checkCorrectHitUnder", "============================================================");
		if (isPosReverse) {
			if (hitBox.bottom > checkRect.top) {
				return true;
			}
		} else {
			if (hitBox.bottom < checkRect.top) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Unlike checkCorrectHitUnder, this does not check hitBox, so setHitBox must have run.
	 */
	private boolean checkHitCorrectView() {
		View hitView = mContentView.get().findViewWithTag(
				mCorrectTagList.get(mCurrentIndex));
		if (hitView == null || checkRect == null) {
			return false;
		}
		hitView.getGlobalVisibleRect(checkRect);
		Log.e("checkRect","rect = " + checkRect.bottom);
		Log.e("hitBox","top = " + (hitBox.top + (hitBox.bottom - hitBox.top) / 2) + " bottom = " + hitBox.bottom );
		boolean isBetween = checkAction(checkRect);
		if(isBetween)Log.e("hit", "hitしてます");
		return isBetween;
	}

	/**
	 * Only the rectangle's bottom edge counts, and it must lie strictly inside the hit box. With
	 * the box at 500–600, a bottom of 550 is a hit and a bottom of 600 is not.
	 */
	public boolean checkAction(Rect inCheckView) {
		int top = this.hitBox.top;
		int bottom = this.hitBox.bottom;
		if( (top < inCheckView.bottom) && (bottom > inCheckView.bottom) )
			return true;
		else return false;
	}

	/**
	 * Exceptions from rows that lack the image or text view are ignored. Rows are cleared before
	 * the blank bitmaps are recycled, so no ImageView still shows a recycled bitmap.
	 */
	public void releaseGameManager() {
		for (int i = 0; i < mContentView.get().getChildCount(); i++) {
			View view = mContentView.get().getChildAt(i);
			try {
				((ImageView) view.findViewById(R.id.imageview_blank))
						.setImageBitmap(null);
			} catch (Exception e) {
			}
			try {
				((TextView) view.findViewById(R.id.note_textview)).setText(null);
				((TextView) view.findViewById(R.id.note_textview))
						.setBackground(null);
			} catch (Exception e) {

			}
		}
		clearBitmap();
		mContentView.clear();
		mContentView = null;
		mRootView.clear();
		mRootView = null;
		mContext = null;
		try {
			mAdapter.clearAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter = null;
		KanjiCatchAdapter.clearBitmap();
		missViewTagList = null;
		hitBox = null;
		checkRect = null;
		System.gc();
	}

	/**
	 * Static, so it is shared by all instances; it is decoded once and freed only by clearBitmap.
	 */
	static ArrayList<Bitmap> mBlankImageList = null;

	/**
	 * Needs mContext, so it must run before releaseGameManager sets it to null.
	 */
	private void createBlankImages() {
		if (mBlankImageList == null) {
			int[] imgIdList = { R.drawable.illust_rhythm01_2,
					R.drawable.illust_rhythm02_2, R.drawable.illust_rhythm03_2,
					R.drawable.illust_rhythm04_2, R.drawable.illust_rhythm05_2,
					R.drawable.illust_rhythm06_2, R.drawable.illust_rhythm07_2,
					R.drawable.illust_rhythm08_2 };
			mBlankImageList = new ArrayList<Bitmap>();
			for (int i : imgIdList) {
				mBlankImageList.add(BitmapFactory.decodeResource(
						mContext.getResources(), i));
			}
		}
	}

	/**
	 * Rows with null text use the blank layout, and non-blank ones among them get a random
	 * illustration. Text rows are styled by game method and are the only rows that can carry a
	 * tag, so only they can be hit-tested.
	 */
	private void createViews(List<KanjiCatchData> list) {
		LayoutInflater inf = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Random random = new Random();
		createBlankImages();
		for (final KanjiCatchData data : list) {
			final View convertView;
			if (data.text == null) {
				convertView = inf.inflate(R.layout.cell_note_blank, null);
				if (!data.isBlank) {
					// nextInt(8) gives 0–7, which matches the eight decoded bitmaps.
					int num = random.nextInt(8);
					((ImageView) convertView
							.findViewById(R.id.imageview_blank))
							.setImageBitmap(mBlankImageList.get(num));
				}
			} else {
				convertView = inf.inflate(R.layout.cell_note, null);
				CopyOfAutoshrinkTextView textView = (CopyOfAutoshrinkTextView) convertView
						.findViewById(R.id.note_textview);

				switch (GameManager.getInstance().getGameMethod()) {

				case GameManager.GAME_METHOD_MEANING:

					FontUtil.setFont(textView, FontUtil.CS_PRA_JAD_ITALIC, mContext);
					textView.setTextColor(ContextCompat.getColor(mContext,
							R.color.black));
					textView.setTextAndResize(data.text);
					break;

				case GameManager.GAME_METHOD_READING:
					FontUtil.setFont(textView, FontUtil.IWA_KYOKASHO, mContext);
					textView.setTextAndResize(AttributedUtil
							.spanString(data.text));
					break;
				}

				if (data.tag != null) {
					convertView.setTag(data.tag);
				}
			}
			mContentView.get().post(new Runnable() {

				@Override
				public void run() {

					mContentView.get().addView(convertView);
				}
			});

		}
	}

	/**
	 * After recycle the bitmaps cannot be drawn, so every view still showing them must be cleared
	 * first.
	 */
	public static void clearBitmap() {
		if (mBlankImageList != null) {
			for (Bitmap blankImg : mBlankImageList) {
				blankImg.recycle();
			}
			mBlankImageList = null;
		}

	}

	/**
	 * Its throughNote does nothing; setListener stores an instance of it.
	 */
	public static class ThroughtNoteListener {

		public void throughNote() {
		}
	}
}
