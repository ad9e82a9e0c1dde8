/*
 * Loads font files from the app assets under "font/" and applies them to buttons and text views.
 * Each loaded Typeface is kept in a static map keyed by the prefixed path, so repeated requests
 * for one font reuse the same instance. The setFont overloads do nothing for a null view, and keep
 * the view's current typeface when loading fails.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

public class FontUtil {
	public static final String A_OFT_KYOKAL_LIGHT = "A-OTF-KyokaICAPro-Light.otf";
	public static final String FIRA_ULTRA = "FiraSans-UltraItalic.otf";
	public static final String FIRA_EXTRA = "FiraSans-ExtraBoldItalic.otf";
	public static final String CS_PRA_JAD_ITALIC = "CSPraJad-Italic.otf";
	public static final String FIRA_LIGHT = "FiraSans-LightItalic.otf";
	public static final String FIRA_BOOK = "FiraSans-BookItalic.otf";
	public static final String CS_PRA_JAD_BOLD_ITALIC = "CSPraJad-boldItalic.otf";
	public static final String IWA_KYOKASHO = "IwaTxtPro-Db_app.otf";
	public static final String LETTER = "LetterGothicStd-Slanted.otf";
	public static final String LETTER_BOLD = "LetterGothicStd-BoldSlanted.otf";
	
	/**
	 * Loads IWA_KYOKASHO into the cache without applying it, so a later setFont with that font is
	 * served from the map.
	 */
	public static void checknow(Context context){
		getTypeface(context, IWA_KYOKASHO);
		
	};

	/**
	 * Null button is ignored; the font is applied only if getTypeface returned one.
	 */
	public static void setFont(Button button, String asset, Context context) {
		if (button == null)
			return;

		Typeface typeFace = getTypeface(context, asset);

		if (typeFace != null) {
			button.setTypeface(typeFace);
		}
	}

	public static void setFont(TextView text, String asset, Context context) {
		if (text == null)
			return;

		Typeface typeFace = getTypeface(context, asset);

		if (typeFace != null) {
			text.setTypeface(typeFace);
		}
	}

	/** 読み込んだフォントのキャッシュ */
	private static HashMap<String, Typeface> typefaceMap;

	/**
	 * The map is created on first use. The key is the prefixed path: "LetterGothicStd-Slanted.otf"
	 * becomes "font/LetterGothicStd-Slanted.otf". A failed load is logged and not cached, so the
	 * next call for that font tries again and returns null again if it still fails.
	 */
	private static Typeface getTypeface(Context context, String asset) {
		asset = "font/" + asset;

		if (typefaceMap == null) {
			// 初期化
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
				Log.e("FontUtil", "Could not get typeface: " + e.getMessage());
			}
		}

		return typeFace;
	}
}
