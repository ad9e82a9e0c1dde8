/*
 * Sets a TextView's typeface from a font file in the assets "font/" folder, named by a layout
 * attribute or passed directly to setCustomFont. Loaded typefaces are kept in a static map shared
 * by all instances, so each file is read from assets once per process. If a load fails, an error
 * is logged and the view keeps its current typeface.
 */
package jp.jalvodor.KanjiApp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;

import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class TextViewPlusFont extends TextView {
	
	/**
	 * Created lazily and keyed by the full asset path, for example "font/x.ttf".
	 */
	private static HashMap<String, Typeface> typefaceMap;
	private static final String TAG = "TextView-PlusFont";
	
	
	/**
	 * No attributes are passed here, so no custom font is applied.
	 */
	public TextViewPlusFont(Context context) {
		super(context);
	}
	
	public TextViewPlusFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}
	
	public TextViewPlusFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	public TextViewPlusFont(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setCustomFont(context, attrs);
	}
	
	private void setCustomFont(Context context,  AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlusFont);
		// Reads the first attribute of the TextViewPlusFont styleable as the font file name.
		final String font =  a.getString(0);
		setCustomFont(context, font);
		a.recycle();
	}
	
	public boolean setCustomFont(Context context, String font) {
		
	    Typeface tf = getTypeface(context, font);
	    if(tf != null){
	        setTypeface(tf);
	        return true;
	    }

	    // False means the typeface could not be loaded and the current one is still in use.
	    return false;
	}
	
	private static Typeface getTypeface(Context context, String fontpath) {
	    String path = "font/" + fontpath;
	    if(typefaceMap == null)
	        typefaceMap = new HashMap<String, Typeface>();

	    Typeface tf = typefaceMap.get(path);
	    if(tf == null) {
	        try {
	            tf = Typeface.createFromAsset(context.getAssets(), path);
	            // Only successful loads are cached, so a failed path is tried again on the next
	            // call.
	            typefaceMap.put(path, tf);
	        }
	        catch (Exception e) {
	            Log.e(TAG, "Could not get typeface: " + e.getMessage());
	        }
	    }
	    return tf;
	}
	
}
