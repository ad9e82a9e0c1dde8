/*
 * TextView that lowers its text size one pixel at a time until its text, measured on a single line
 * with the view's typeface, fits the measured width, stopping at 1px. It checks after measure,
 * after layout and after every setText, but only once the view has a nonzero measured width, so
 * text set before the first measure is shrunk in onMeasure. Each pass starts from the current
 * size, so the size does not grow back when shorter text is set.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoshrinkTextView extends TextView {
    private static final float MIN_TEXT_SIZE = 1;
    @SuppressWarnings("hiding")
    static final String TAG = "AutoshrinkTextView";
    /**
     * A private Paint used only for measuring, so trying sizes does not change how the view draws.
     */
    private Paint mPaint = new Paint();

    public AutoshrinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > 0.0f) {
            shrinkTextSize();
        }
    }

    private void shrinkTextSize() {
        float textSize = getTextSize();
        // Example: measured width 200 and text 230px wide at 40px → the loop tries 39, 38 and so
        // on until the width is at most 200 or the size reaches 1.
        while (getMeasuredWidth() < getTextWidth(textSize)) {
            textSize--;
            if (textSize <= MIN_TEXT_SIZE) {
                textSize = MIN_TEXT_SIZE;
                break;
            }
        }
        // Pixels are used because getTextSize returns pixels; the default SP unit would scale the
        // value again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (getMeasuredWidth() > 0.0f) {
            shrinkTextSize();
        }
    }

    public void setTextAndResize(CharSequence text) {
        setText(text);
        if (getMeasuredWidth() > 0.0f) {
            shrinkTextSize();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getMeasuredWidth() > 0.0f) {
            shrinkTextSize();
        }
    }

    /**
     * 指定サイズでのテキスト幅を返す
     */
    public float getTextWidth(float p_textSize) {
        mPaint.setTextSize(p_textSize);
        mPaint.setTypeface(getTypeface());
        return mPaint.measureText(getText(), 0, length());
    }

}
