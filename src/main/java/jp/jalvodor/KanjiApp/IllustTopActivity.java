/*
 * Entry screen with two buttons: one opens SelectListActivity and the other opens
 * IllustAllListActivity, each followed by pushAnimation. On the first onResume of an instance, the
 * two buttons get staggered slide-in animations. Later resumes skip them because animation1 is
 * already set. Closing runs backPushAnimation after super.finish().
 */
package jp.jalvodor.KanjiApp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * イラスト・チャートの入り口画面
 */
public class IllustTopActivity extends AppBaseActivity {

	/**
	 * Null until the first onResume. Once set, it marks that the entrance animation has already
	 * been scheduled for this instance.
	 */
	private Animation animation1;
	private Animation animation2;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.illust_top);
        
        setFont();
    }

    /***
     * フォントの設定
     */
    private void setFont(){
        FontUtil.setFont((TextView)findViewById(R.id.textview_bytopic),FontUtil.FIRA_LIGHT,getApplication());
        TextView textview_kanjicheck = (TextView)findViewById(R.id.textview_kanjicheck);
        FontUtil.setFont(textview_kanjicheck,FontUtil.CS_PRA_JAD_ITALIC,getApplication());
        TextView change_title = (TextView)findViewById(R.id.change_title);
        FontUtil.setFont(change_title,FontUtil.CS_PRA_JAD_ITALIC,getApplication());
    }
    
    /**
     * セレクト画面へ
     * @param view
     */
    public void clickSyllableStart(View view){
    	Intent intent = new Intent();
		intent.setClass(this, SelectListActivity.class);
		startActivity(intent);
		pushAnimation();
    }
    
    /**
     * チャートリストへ
     * @param view
     */
    public void clickChartListStart(View view){
    	Intent intent = new Intent();
		intent.setClass(this, IllustAllListActivity.class);
		startActivity(intent);
		pushAnimation();
    }
    
	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A new instance, such as one created after the activity is recreated, starts with null
		// fields and plays the animation again.
		if(animation1==null) { // 初回起動時のみアニメーション
			animInFromRight();
		}
	}


	/**
	 * 右からのアニメーション
	 */
	private void animInFromRight() {
		// Two separate Animation objects are loaded from the same resource because each button
		// needs its own start offset.
		animation1 = loadAnimation(R.anim.in_from_right);
		animation2 = loadAnimation(R.anim.in_from_right);
		
		// With these values, the first button animates from 500 ms to 800 ms and the second from
		// 560 ms to 860 ms, so the second trails the first by 60 ms.
		animation1.setStartOffset(500);
		animation1.setDuration(300);        
		findViewById(R.id.btn_by_topic).setAnimation(animation1);
		
		animation2.setStartOffset(560);
		animation2.setDuration(300);
		findViewById(R.id.btn_kanji_check).setAnimation(animation2);
	}

	
	/* (非 Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {		
		super.finish();
		backPushAnimation();
	}

	
}
