/*
 * Top menu screen. It shows a splash view and fades it out two seconds after resume, then hides it
 * for good when the fade ends. Until the splash is GONE, taps on the buttons that open the other
 * screens are ignored. When mIsOut is set, resume also slides the base view back in from the left.
 */
package jp.jalvodor.KanjiApp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * アプリのトップ画面クラス
 *
 */
public class AppTopActivity extends AppBaseActivity implements Animation.AnimationListener {

	private Animation mFadeOutAnim;
	
	private View mBaseView;

	private Animation mInAnim;
	private Animation mOutAnim;
	
	private boolean mIsOut;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_top);
		mIsOut = false;
		mBaseView = findViewById(R.id.app_top_base_view);
		// Loaded through the base class, so this activity gets their end callbacks.
		mOutAnim = loadAnimation(R.anim.out_to_left);
		mInAnim = loadAnimation(R.anim.in_from_left);
		setFont();
	}

	private void setFont() {
		FontUtil.setFont((TextView) findViewById(R.id.textview_top_kanjitable), FontUtil.FIRA_LIGHT, this.getApplication());
		FontUtil.setFont((TextView) findViewById(R.id.textview_top_usingthisapp), FontUtil.FIRA_LIGHT, this.getApplication());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    
	    // startFirstAnim returns at once after the splash is GONE, so later resumes do not fade it
	    // again.
	    startFirstAnim();	    
		if (mIsOut) {
			animInFromLeft();
		}
	}
	
	private Boolean checkSplashGone() {
		if (findViewById(R.id.view_splash).getVisibility() == View.GONE) {
			return true;
		} else {
			return false;
		}
	}
	
	public void clickIllustStart(View v) {

		// The splash becomes GONE only when its fade ends, so taps during the two-second wait and
		// the one-second fade are ignored.
		if (!checkSplashGone()) {
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(this, IllustTopActivity.class);
		startActivity(intent);

		// アニメーションを適用する
		pushAnimation();
	}

	public void clickQuizStart(View v) {

		if (!checkSplashGone()) {
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(this, GameTopActivity.class);
		startActivity(intent);

		// アニメーションを適用する
		pushAnimation();
	}

	public void clickHowtoStart(View v) {

		if (!checkSplashGone()) {
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(this, HowToUseActivity.class);
		startActivity(intent);

		// アニメーションを適用する
		pushAnimation();
	}
	
	public void onClickKanjiTable(View v) {
		
		if (!checkSplashGone()) {
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(this, KanjiTableActivity.class);
		startActivity(intent);
		
		// アニメーションを適用する
		pushAnimation();
	}

	private void animOutToLeft() {
        // The 500 ms duration replaces whatever the animation resource set; animInFromLeft uses
        // the same value.
        mOutAnim.setDuration(500);
        mBaseView.startAnimation(mOutAnim);
        mBaseView.setVisibility(View.GONE);
	}
	
    private void animInFromLeft() {
        mInAnim.setDuration(500);
        mBaseView.startAnimation(mInAnim);
        mBaseView.setVisibility(View.VISIBLE);
	}

    private void testMethod() {
    	View view = new View(getApplication());
    	view.layout(0, 0, 50, 50);
    	view.setBackgroundColor(Color.GREEN);
    	((FrameLayout)findViewById(R.id.test_v)).addView(view);
	}

	private void startFirstAnim() {
		
		if (findViewById(R.id.view_splash).getVisibility() == View.GONE) {
			return;
		}
		
		// 2秒後にスプラッシュをフェードアウトする
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

							mFadeOutAnim = loadAnimation(R.anim.fade_out);
							mFadeOutAnim.setDuration(1000);
							// fillAfter keeps the splash at its faded end state until
							// onAnimationEnd sets it GONE.
							mFadeOutAnim.setFillAfter(true);
							findViewById(R.id.view_splash).startAnimation(mFadeOutAnim);
					
				
			}
			
		}, 2000);
	        
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the splash fade is handled here; any other animation, such as the slide in or out,
		// goes to the base class, which does nothing.
		if (animation.equals(mFadeOutAnim)) {
	        findViewById(R.id.view_splash).setVisibility(View.GONE);
		} else {
			super.onAnimationEnd(animation);
		}
		
		
	}
	
}
