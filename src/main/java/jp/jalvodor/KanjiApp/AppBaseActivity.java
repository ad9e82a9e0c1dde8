/*
 * Base activity for the app's screens. Creating or resuming it keeps the soft keyboard hidden, and
 * it is the listener for every animation loaded through loadAnimation, so subclasses handle those
 * by overriding the callbacks. It also offers transition helpers, title and pause-button setup,
 * loading-indicator toggles and a navigation back to the game top screen. getViewBitmap takes a
 * half-size snapshot of a view, and createBlurImage lightens and blurs a bitmap into an ImageView
 * and then recycles the bitmap it was given.
 */
package jp.jalvodor.KanjiApp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * アプリ全体の画面で共通の処理を持つ基底Activityクラス
 */
public class AppBaseActivity extends FragmentActivity 
	implements Animation.AnimationListener {

	/**
	 * Posts run on the UI thread; the field is set to null in onDestroy, so subclasses must not
	 * use it after that.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper());

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 親のクラスの状態を受け取る
		super.onCreate(savedInstanceState);
		
		Log.e("class", this.getClass().getName());

		// ソフトキーボードを常に非表示にする
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		hideNavigationBar();


	};

	
	@Override
	protected void onResume() {
		super.onResume();

		hideNavigationBar();
	}

	@Override
	protected void onDestroy() {
		Log.e("onDestroy", "class = " + this.getClass().getName());
		mHandler = null;
		super.onDestroy();
		System.gc();
	}

	/**
	 * 戻るボタンの処理
	 * @param v
	 */
	public void clickNaviBack(View v) {
		finish();
	}


	private void hideNavigationBar() {
	}

	/**
	 * @param v 対象のVIew
	 */
	public void clickQuizTop(View v) {

	}

	/**
	 * 画面タップで何もしない
	 * @param v 対象のVIew
	 */
	public void onClickNon(View v) {

	}

	/**
	 * アニメーションをロード
	 * @param id アニメーションのリソースID
	 * @return リスナーを設定したアニメーション
	 */
	protected Animation loadAnimation(int id) {
		// The listener is this activity, so subclasses that override onAnimationStart/End receive
		// callbacks for every animation loaded here.
		Animation anim = AnimationUtils.loadAnimation(this, id);
		anim.setAnimationListener(this);
		return anim;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Does nothing by default; subclasses handle their own animations and pass the rest here.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	}


	public void pushAnimation() {
		// Forward navigation: the new screen enters from the right and the old one leaves to the
		// left; backPushAnimation is the mirror.
		this.overridePendingTransition(R.anim.activity_open_in_right,R.anim.activity_open_out_left);
	}

	public void backPushAnimation() {
		this.overridePendingTransition(R.anim.activity_close_in_left, R.anim.activity_close_out_right);
	}

	public void modalAnimation() {
		this.overridePendingTransition(R.anim.activity_open_enter, R.anim.maintain_anim);
	}

	public void backModalAnimation() {
		// Zero means the screen being revealed gets no enter animation; only the closing screen
		// animates out.
		this.overridePendingTransition(0, R.anim.activity_close_exit);
	}

	public void setNavigationTitle(String title) {
		try {
			// ナビゲーションタイトル適用
			TextView view = (TextView) findViewById(R.id.change_title);
			// Layouts without a title view are skipped, and any exception is only printed.
			if (view != null) {
				view.setText(title);
				FontUtil.setFont(view, FontUtil.FIRA_LIGHT ,this.getApplication());
			}
	

			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setNavigationPause() {

		// Any exception here is ignored, so a missing or wrongly typed view leaves the screen
		// unchanged.
		try {
			
			
			// ポーズボタンを表示する
			View view = findViewById(R.id.quiz_top_button);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			
		}
	}

	/**
	 * 透過ポップアップを 塗りつぶし画像で表示させる。 そのためのbitmap作成処理
	 * @param view 対象のview
	 * @return 半分に縮小したbitmap（キャッシュが取れない場合はnull）
	 */
	public Bitmap getViewBitmap(View view) {
		// 描画キャッシュを有効にする
		view.setDrawingCacheEnabled(true);

		// キャッシュからbitmap取り出す
		Bitmap cache = view.getDrawingCache();
		// Callers must handle null, e.g. when no drawing cache is available.
		if(cache == null) {
			return null;
		}
		
		// 変形matrixを作成
		Matrix mt = new Matrix();
		// Halves both sides, e.g. a 1080x1920 cache gives a 540x960 bitmap.
		mt.setScale(0.5f, 0.5f);

		// bitmap作成 半分にリサイズだけ
		Bitmap bitmap = Bitmap.createBitmap(cache, 0, 0, cache.getWidth(), cache.getHeight(), mt, true);

		// createBitmap has already produced the scaled bitmap, so the cache can be turned off
		// before returning.
		view.setDrawingCacheEnabled(false);
		return bitmap;
	}

	protected void createBlurImage(Bitmap bitmap, ImageView view) {

		// GPUImageFilterの設定を行う。
		GPUImageGaussianBlurFilter blurFilter = new GPUImageGaussianBlurFilter(); //ぼかし
		GPUImageNormalBlendFilter blendFilter = new GPUImageNormalBlendFilter(); //合成

		// A single white pixel at alpha 0x30 (48/255, about 19%) serves as the blend overlay that
		// lightens the image before blurring.
		Bitmap overlay = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		Paint paint = new Paint();
		paint.setColor(0x30FFFFFF);
		canvas.drawRect(0,0,1,1,paint);

		blendFilter.setBitmap(overlay);
		// 画像読み込み
		GPUImage mGPUImage = new GPUImage(this);

		mGPUImage.setImage(bitmap);
		mGPUImage.setFilter(blendFilter);
		// The blended result replaces the source image, so the blur passes below work on the
		// lightened picture.
		mGPUImage.setImage(mGPUImage.getBitmapWithFilterApplied());


		// 何度もブラーをかける
		mGPUImage.setFilter(blurFilter);

		// Three blur passes at sizes 10, 5 and 1; each result becomes the input of the next, and
		// the last pass is applied when the result is shown below.
		blurFilter.setBlurSize(10);
		mGPUImage.setImage(mGPUImage.getBitmapWithFilterApplied());
		blurFilter.setBlurSize(5);
		mGPUImage.setImage(mGPUImage.getBitmapWithFilterApplied());
		blurFilter.setBlurSize(1);

		// ぼかし処理が済んだ画像をimageviewに表示させる
		view.setImageBitmap(mGPUImage.getBitmapWithFilterApplied());

		// The overlay and the input bitmap are recycled here, so a caller must not use the bitmap
		// it passed in afterwards.
		blendFilter.setBitmap(null);
		overlay.recycle();
		bitmap.recycle();
	}


	public void backGameTop() {
		Intent intent = new Intent();
		intent.setClass(this.getApplication(),GameTopActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing GameTopActivity in the task has the screens
		// above it finished and receives the intent instead of being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(intent);

		backPushAnimation();	
	}
	
	public void clickTopNo(View v) {
		
	}
	
	public void clickTopYes(View v) {
		
	}
	
	public void openBrawser(String url) {
		Uri uri = Uri.parse(url);
		// If no app can handle the URI, startActivity throws and nothing here catches it.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	public void showLoading() {
		// Does nothing on layouts without a loading view; hideLoading follows the same rule.
		if (findViewById(R.id.loading) != null) {
			findViewById(R.id.loading).setVisibility(View.VISIBLE);
		}
	}
	
	public void hideLoading() {
		if (findViewById(R.id.loading) != null) {
			findViewById(R.id.loading).setVisibility(View.GONE);
		}
	}
	
}
