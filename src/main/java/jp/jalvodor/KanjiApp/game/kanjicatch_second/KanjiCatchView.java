/*
 * A SurfaceView that fixes a 480-by-800 screen size and three game-state codes for title, play and
 * game over; its constructor only passes the Context up.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch_second;

import android.content.Context;
import android.view.SurfaceView;

public class KanjiCatchView extends SurfaceView {

    private static final int W = 480;	// 画面の幅
    private static final int H = 800;	// 画面の高さ

    private static int S_GAMEOVER = 2;
    private static int S_PLAY     = 1;
    private static int S_TITLE    = 0;

    public KanjiCatchView(Context context) {
        super(context);
    }
}
