/*
 * Button that reads a font asset name from its XML attributes and applies it when inflated. It
 * keeps its own static Typeface cache, separate from FontUtil's, under the same "font/" prefix.
 * Only the constructors that receive an AttributeSet apply a custom font; the context-only one
 * leaves the default typeface. setCustomFont can also be called later with an asset name, and it
 * reports whether the font was applied.
 */
package jp.jalvodor.KanjiApp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import java.util.HashMap;

import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class ButtonPlusFont extends Button {
    private static final String TAG = "Button-PlusFont";

    public ButtonPlusFont(Context context) {
        super(context);
    }

    public ButtonPlusFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public ButtonPlusFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    @TargetApi(21)
    public ButtonPlusFont(Context context, AttributeSet attrs,
                           int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setCustomFont(context, attrs);
    }

    /**
     * Reads index 0 of the TextViewPlusFont styleable. If the attribute is absent, getString gives
     * null and the path becomes "font/null". That normally fails to load, and the failure is
     * caught and logged.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlusFont);
        String customFont = ta.getString(0);
        setCustomFont(context, customFont);
        // Recycle only after getString, since the value must be read before the TypedArray is
        // released.
        ta.recycle();
    }

    /**
     * Returns false and leaves the current typeface when loading failed, so callers can detect a
     * missing asset.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface typeFace = getTypeface(context, asset);

        if (typeFace != null) {
            setTypeface(typeFace);
            return true;
        } else {
            return false;
        }
    }

    /** 読み込んだフォントのキャッシュ */
    private static HashMap<String, Typeface> typefaceMap;
    /**
     * Same lazy cache as FontUtil: a successful load is stored under "font/" plus the name, and
     * failures are logged and retried on the next call.
     */
    private static Typeface getTypeface(Context context, String asset) {
        asset = "font/" + asset;

        if (typefaceMap == null) {
            //  初期化
            typefaceMap = new HashMap<String, Typeface>();
        }
        Typeface typeFace = typefaceMap.get(asset);

        if (typeFace == null) {
            try {
                typeFace = Typeface.createFromAsset(context.getAssets(), asset);
                if (typeFace != null) {
                    typefaceMap.put(asset, typeFace);
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not get typeface: " + e.getMessage());
            }
        }

        return typeFace;
    }

}
