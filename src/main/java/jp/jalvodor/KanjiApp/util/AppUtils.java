/*
 * Static helpers used across the app: a connectivity check, sample-size math for scaling decoded
 * bitmaps, EXIF-based rotation, taking a file name out of a URL path, reading and writing one
 * SharedPreferences file, and looking up a string resource by name. reRotationBitmap depends on
 * getRotateDegree, which rewrites the image file's EXIF orientation after reading it. A second
 * pass over the same file therefore finds no rotation to apply.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import java.io.IOException;

/*
 * アプリ共通関数　最上位呼び出し用(スタティック指定する)クラス
 * AssetsUtilとか機能ごとにクラスはわける
 */
public class AppUtils {
    /**
     * Matches AppConfig.PREF_NAME, so keys from AppConfig read and write the same file through
     * these helpers.
     */
    private static final String PREF_NAME = "jp.jalvodor.kanjiapp.util";

    /**
     * Returns true only when an active network exists and reports connected; a missing service, no
     * active network, or any exception all give false.
     */
    public static boolean isNetworkConnectionNow(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager != null && connManager.getActiveNetworkInfo() != null) {
                result = connManager.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Sizes by the shorter side: when the image exceeds the request in either direction, the short
     * side is divided by its requested size and rounded. Example: outWidth 4000, outHeight 3000,
     * request 1000x1000 → width is larger, so 3000/1000 = 3. outWidth and outHeight must already
     * be filled in by an earlier decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Same rule applied to an already decoded bitmap; a null bitmap yields 1, meaning no
     * subsampling.
     */
    public static int calculateInSampleSize(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (bitmap == null) {
            return 1;
        }
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Returns 90, 180 or 270 for those EXIF orientations and 0 for any other value. It returns -1
     * if the file cannot be read or saved. A nonzero result also writes orientation "0" back into
     * the file on disk, so the stored image is changed as a side effect.
     */
    public static int getRotateDegree(String imageFilePath) {
        int rotateDegree = -1;
        try {
            ExifInterface exifInterface = new ExifInterface(imageFilePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            int rotateNum = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotateNum = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotateNum = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotateNum = 270;
            }
            rotateDegree = rotateNum;
            if (rotateDegree != 0) {
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
                exifInterface.saveAttributes();
            }
        } catch (IOException e) {
            rotateDegree = -1;
            e.printStackTrace();
        }
        return rotateDegree;
    }

    public static Bitmap reRotationBitmap(Context context, String filePath, Bitmap bitmap) {
        int rotateDegree = getRotateDegree(filePath);
        // Requiring a degree above 0 makes both "no rotation" (0) and the read error (-1) return
        // the input bitmap unchanged.
        if (null != bitmap && 0 < rotateDegree) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateDegree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Takes the last '/'-separated segment and drops everything from the first '?'. Example:
     * "a/b/c.png?x=1" → "c.png". Null or empty input gives null. A split failure, such as a string
     * made only of slashes, is caught and also gives null.
     */
    public static String getFileName(Context context, String img_url) {
        if (TextUtils.isEmpty(img_url)) return null;
        String str;
        try {
            // パスの最後の要素からクエリ部分を除いたものをファイル名とする
            str = img_url;
            String[] p = str.split("/");
            str = p[p.length - 1];
            if (-1 < str.indexOf("?")) {
                str = str.substring(0, str.indexOf("?"));
            }
        } catch (Exception e) {
            str = null;
            e.printStackTrace();
        }
        return str;
    }

    public static void setPrefString(String key, String value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        // A null value deletes the key, so a later getPrefString returns its default value;
        // commit() writes synchronously before returning.
        if (value == null) {
            e.remove(key);
        } else {
            e.putString(key, value);
        }
        e.commit();
    }

    public static String getPrefString(String key, String defaultValue, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    public static void setPrefInt(String key, int value, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putInt(key, value);
        e.commit();
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning the default.
     */
    public static int getPrefInt(String key, int defaultValue, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    // リソース名から動的にSTRING取得
    public static String getResString(Context context, String resName) {
        String resString = null;
        if (resName != null && context != null) {
            int rid = context.getResources().getIdentifier(
                    resName, "string", context.getPackageName());
            // getIdentifier returns 0 when no string resource has that name, which leaves the
            // result null.
            if (rid == 0) {
            } else {
                resString = context.getResources().getString(rid);
            }
        }
        return resString;
    }
}
