/*
 * Lazily created singleton that loads items from the app's assets folder: decoded bitmaps, raw
 * input streams, prepared MediaPlayer instances and TextView fonts. It can also extract the first
 * entry of a zipped asset into the app's private files directory. getAssetsImage builds on
 * getAssetsFile and closes the stream itself, whereas callers of getAssetsFile own the stream they
 * receive. Failures are printed and returned as null or an unprepared player instead of being
 * thrown.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetsUtil {

    static AssetsUtil instance;

    /**
     * The instance is created on the first call and reused after that; the class keeps no other
     * state.
     */
    public static AssetsUtil getInstance() {
        if (instance == null) {
            instance = new AssetsUtil();
        }
        return instance;
    }

    /**
     * Bitmap型の画像データを取得する
     */
    public Bitmap getAssetsImage(Resources resources, String filename) {
        // A null stream means the asset could not be opened; decodeStream also returns null when
        // the data is not a decodable image.
        InputStream is = getAssetsFile(resources, filename);
        if (is != null) {
            try {
                BufferedInputStream bis = new BufferedInputStream(is);
                return BitmapFactory.decodeStream(bis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * InputStream型でassets内のファイルを取得する
     */
    public InputStream getAssetsFile(Resources resources, String filename) {

        InputStream is = null;
        final AssetManager as = resources.getAssets();
        try {
            Log.e("filename", filename);
            is = as.open(filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return is;
    }

    /**
     * soundファイルを取得する
     */
    public MediaPlayer getAssetsMediaFile(Resources resources, String filename) {

        // The player is returned even when opening or preparing fails, leaving it unprepared; the
        // caller must release it either way. prepare() blocks until the file is ready to play.
        MediaPlayer mp = new MediaPlayer();
        final AssetManager as = resources.getAssets();
        try {
            AssetFileDescriptor afd = as.openFd(filename);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mp;
    }

    // asset内のzipファイルからファイルパス取得。とりあえず１ファイルのみ解凍前提
    public String getZipFilePath(Context context, String filename) {
        // Only the first zip entry is written, to filesDir/<entry name>, replacing any existing
        // file of that name because append is false. The result is that path, or null when the zip
        // has no entries or opening fails.
        String filePath = null;
        try {
            final AssetManager as = context.getResources().getAssets();
            InputStream is = as.open(filename, AssetManager.ACCESS_STREAMING);
            final ZipInputStream zis = new ZipInputStream(is);

            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                final String name = entry.getName();
                filePath = context.getFilesDir().toString() + "/" + name;
                FileOutputStream os = new FileOutputStream(filePath, false);
                byte[] b = new byte[1024];
                int n;
                // Within a ZipInputStream, read returns -1 at the end of the current entry, not at
                // the end of the whole archive.
                while ((n = zis.read(b, 0, b.length)) > -1) {
                    os.write(b, 0, n);
                }

                os.close();
                zis.closeEntry();
                // Leaving the loop here ensures that at most one entry is ever extracted.
                break;
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }


    // -----------------------------------------------------------------------------------------------------
    // 補助系　フォント
    protected void fontChange(Resources resources, String fontType, TextView tv) {
        // fontType is a file name under assets/font/, such as a FontType constant;
        // Typeface.createFromAsset throws a RuntimeException when no such file exists.
        Typeface font = Typeface.createFromAsset(resources.getAssets(), "font/" + fontType);
        tv.setTypeface(font);
    }

    /**
     * フォントタイプ定数
     */
    public class FontType {
        // 項目が多いので気をつけること
        public final static String FONT_NAME_FIRA_LIGHT = "FiraSans-LightItalic.otf";
        /**
         * Each value is a font file name passed to fontChange, which prefixes it with "font/".
         */
        public final static String FONT_NAME_FIRA_BOOK = "FiraSans-BookItalic.otf";
        public final static String FONT_NAME_FIRA_EXTRA = "FiraSans-ExtraBoldItalic.otf";
        public final static String FONT_NAME_FIRA_ULTRA = "FiraSans-UltraItalic.otf";
        public final static String FONT_NAME_LETTER = "LetterGothicStd-Slanted.otf";
        public final static String FONT_NAME_LETTER_BOLD = "LetterGothicStd-BoldSlanted.otf";
        public final static String FONT_NAME_KYOKASHO = "IwaTxtPro-Db.otf";
    }
}
