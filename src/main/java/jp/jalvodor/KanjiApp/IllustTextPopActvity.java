/*
 * Shows one illustration with its kanji and meaning as a modal page, all taken from extras on the
 * starting Intent. init builds the title from the topic number, loads the image named by the image
 * extra from assets, and fills the kanji and meaning text. It also hides the back button, shows
 * the close button and sets fonts. clickClosePage is the exit this class defines; it finishes with
 * a close-rotate transition.
 */
package jp.jalvodor.KanjiApp;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.AssetsUtil;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * イラストと文字を表示する画面<br/>
 * （Modalになる）
 */
public class IllustTextPopActvity extends AppBaseActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.illust_text_pop);
        init();
    }
    
    private void init(){
            
        // ナビゲーションの部品を設定
        String topicNum = getIntent().getStringExtra(AppConfig.INTENT_TOPIC_NUM);
        // A missing topic extra gives "Topic null", because string concatenation turns null into
        // "null". An empty extra gives "Topic ".
        String topicNum_text = "Topic " + topicNum;
        setNavigationTitle(topicNum_text);
        
        // ナビゲーションの「戻る」ボタンを非表示にする
        View imageview_navi_back = findViewById(R.id.navigation_back_button);
        // INVISIBLE keeps the back button's space in the navigation bar while hiding it. The close
        // button below takes over the exit role.
        imageview_navi_back.setVisibility(View.INVISIBLE);
        
        // ナビゲーションの「ページを閉じる」ボタンを表示する
        View imageview_navi_close = findViewById(R.id.close_page_button);
        imageview_navi_close.setVisibility(View.VISIBLE);
        
        // イラスト
        Bitmap changeIllustBitmap = AssetsUtil.getInstance().getAssetsImage(getResources() , getIntent().getStringExtra(AppConfig.INTENT_IMAGENAME));

		
		// The image extra is used as an assets-relative path, such as "illust/illust_007_1.png".
		ImageView change_illust = (ImageView)findViewById(R.id.change_illust); 
		change_illust.setImageBitmap(changeIllustBitmap);
		
        // 文字
		TextView jp = (TextView)findViewById(R.id.text_type_jp);
		jp.setText(getIntent().getStringExtra(AppConfig.INTENT_SINGLE_KANJI));
        
		// 意味
		TextView catch_ = (TextView)findViewById(R.id.text_type_catch);
		catch_.setText(getIntent().getStringExtra(AppConfig.INTENT_MEANING));
		
        // フォントの設定を実施
        TextView text_type_jp = (TextView)findViewById(R.id.text_type_jp);
        FontUtil.setFont(text_type_jp,FontUtil.IWA_KYOKASHO,getApplication());
       
        TextView text_type_catch = (TextView)findViewById(R.id.text_type_catch);
        FontUtil.setFont(text_type_catch,FontUtil.CS_PRA_JAD_ITALIC,getApplication());
        
    }

    /**
     * モーダルを閉じる
     */
    public void clickClosePage(View v){
    	finish();
    	// Called right after finish(), overridePendingTransition replaces the default closing
    	// transition with the close-rotate pair.
    	overridePendingTransition(R.anim.act_close_rotate_enter, R.anim.act_close_rotate_exit);
    }
    

}
