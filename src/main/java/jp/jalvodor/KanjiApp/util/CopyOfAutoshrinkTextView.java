/*
 * TextView that shrinks its text one pixel at a time after each measure, stopping at 1px. The text
 * width plus one extra text-size of margin must fit the measured width. Measuring uses a plain
 * Paint, not the view's typeface. setTextAndResize only sets the text; shrinking waits for the
 * next measure.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CopyOfAutoshrinkTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 1;
    @SuppressWarnings("hiding")
    static final String TAG = "AutoshrinkTextView";
    private Paint mPaint = new Paint();

    public CopyOfAutoshrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if(getMeasuredWidth() > 0.0f){
            shrinkTextSize();
        }
    }

    private void shrinkTextSize() {
        float textSize = getTextSize();
        // Example: width 200, size 20, text 190px wide → 190 + 20 = 210 exceeds 200, so the size
        // drops to 19 and the check repeats.
        while(getMeasuredWidth() < getTextWidth(textSize) + textSize) {
            textSize -= 1;
            if(textSize <= MIN_TEXT_SIZE) {
                textSize = MIN_TEXT_SIZE;
                break;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The Paint is dropped after each pass and recreated lazily by getTextWidth at its next
        // call.
        mPaint = null;
    }

    public void setTextAndResize(CharSequence text){
        setText(text);
    }

    public float getTextWidth(float p_textSize) {
        if (mPaint == null) mPaint = new Paint();
        mPaint.setTextSize(p_textSize);
        return mPaint.measureText(getText().toString());
    }

}
