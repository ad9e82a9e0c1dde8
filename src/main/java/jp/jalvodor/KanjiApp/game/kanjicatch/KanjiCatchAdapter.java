/*
 * Builds the cells of the kanji-catch note area from KanjiCatchData items. An item without text
 * becomes a blank cell that, unless marked isBlank, shows one of eight illustrations picked at
 * random; an item with text becomes a text cell styled for the current game method. Each built
 * cell is also posted for adding to the parent, and the item's text and tag are cleared, so a
 * later call for the same position gives a picture cell. The illustration bitmaps are decoded once
 * into a static list shared by every adapter until clearBitmap recycles them.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.util.AttributedUtil;
import jp.jalvodor.KanjiApp.util.CopyOfAutoshrinkTextView;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class KanjiCatchAdapter extends ArrayAdapter<KanjiCatchAdapter.KanjiCatchData> {

	/**
	 * Content of one cell: a null text selects the blank layout, and tag is copied onto the text
	 * cell's view.
	 */
	public static class KanjiCatchData {
		public String text = null;
		public boolean isBlank = false;
		public String tag = null;
	}

    /**
     * Shared across instances; filled by the first constructor call and emptied only by
     * clearBitmap.
     */
    static ArrayList<Bitmap> mBlankImageList;

    LayoutInflater mLayoutInflater = null;
    Random random = null;

	public KanjiCatchAdapter(Context context, int resourceId, List<KanjiCatchData> objects) {
		super(context, resourceId, objects);
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        random = new Random();

        // Decoding happens only while the list is null, so after clearBitmap the next adapter
        // decodes the eight images again.
        if (mBlankImageList == null) {
            int[] images = new int[] {
                    R.drawable.illust_rhythm01_2,
                    R.drawable.illust_rhythm02_2,
                    R.drawable.illust_rhythm03_2,
                    R.drawable.illust_rhythm04_2,
                    R.drawable.illust_rhythm05_2,
                    R.drawable.illust_rhythm06_2,
                    R.drawable.illust_rhythm07_2,
                    R.drawable.illust_rhythm08_2
            };
            mBlankImageList = new ArrayList<>();
            for (int i : images) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), i);
                mBlankImageList.add(bitmap);
            }

        }
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		KanjiCatchData data = getItem(position);
		final View view;

		if (data.text == null) {
			view = mLayoutInflater.inflate(R.layout.cell_note_blank, null);
			if (!data.isBlank) {
				// The bound 8 must match the number of decoded images.
				int no = random.nextInt(8);// 0-7まで
                Bitmap b = mBlankImageList.get(no);
				ImageView iv = (ImageView)view.findViewById(R.id.imageview_blank);
				iv.setImageBitmap(b);
			}
		} else {
			view = mLayoutInflater.inflate(R.layout.cell_note, null);
            CopyOfAutoshrinkTextView tv = (CopyOfAutoshrinkTextView)view.findViewById(R.id.note_textview);
            // A game method other than meaning or reading leaves the text view unstyled and
            // without text.
            switch (GameManager.getInstance().getGameMethod()) {
                case GameManager.GAME_METHOD_MEANING:
                    FontUtil.setFont(tv, FontUtil.CS_PRA_JAD_ITALIC, getContext());
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                    tv.setTextAndResize(data.text);
                    break;
                case GameManager.GAME_METHOD_READING:
                    FontUtil.setFont(tv, FontUtil.IWA_KYOKASHO, getContext());
                    tv.setTextAndResize(AttributedUtil.spanString(data.text));
                    break;
            }
			if (data.tag != null) {
				view.setTag(data.tag);
			}
		}
        // Besides being returned, the view is added to the parent through its message queue after
        // getView returns.
        parent.post(new Runnable() {
            @Override
            public void run() {
                parent.addView(view);
                Log.e("addPos", "" + position);
            }
        });
		// Because the item is cleared here, a second getView for this position builds a blank
		// cell.
		data.text = null;
		data.tag = null;

        Runtime runtime = Runtime.getRuntime();
        Log.v("Runtime", "トータルメモリ[KB] = " + (int)(runtime.totalMemory() / 1024));
        Log.v("Runtime", "空きメモリ[KB] = " + (int)(runtime.freeMemory() / 1024));
        Log.v("Runtime", "現在使用しているメモリ[KB] = " + (int)((runtime.totalMemory() - runtime.freeMemory()) / 1024));
        Log.v("Runtime", "Dalvikで使用できる最大メモリ[KB] = " + (int)(runtime.maxMemory() / 1024));

		return view;
	}

    /**
     * Divides by the display density: at density 2.0, 100 px is 50 dp; convertDp2Px multiplies
     * instead.
     */
    public float convertPx2Dp(int px) {
        return px / (getContext().getResources().getDisplayMetrics().density);
    }

    public float convertDp2Px(float dp) {
        return dp * (getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * Nulls the inflater and random, so getView must not run on this adapter afterwards.
     */
    public void clearAll() {
        mLayoutInflater = null;
        random = null;
        clear();
    }

    /**
     * Recycled bitmaps cannot be drawn, so cells showing them must be gone before this runs.
     */
    public static void clearBitmap() {
        if (mBlankImageList != null) {
            for (Bitmap b : mBlankImageList) {
                b.recycle();
            }
            mBlankImageList = null;
        }
    }

}
