/*
 * Shows a help screen whose four panes are switched by four image tabs. onCreate binds the pane
 * containers and tab images to fields, applies typefaces to the text views, then calls clickMh so
 * that mMhView is the pane shown first. Each click method sets all eight fields every time, so one
 * pane ends up VISIBLE with its tab drawn active, whatever the previous state was. Every close
 * goes through the overridden finish, so the back button also ends with backPushAnimation.
 */
package jp.jalvodor.KanjiApp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/**
 * このアプリの使い方・ヘルプ画面。
 */
public class HowToUseActivity extends AppBaseActivity {

	/**
	 * Pane containers. Each click method leaves one of them VISIBLE and sets the other three to
	 * GONE.
	 */
	private View mMhView;
	private View mQuizView;
	private View mChartView;
	private View mDeveloperView;
	
	/**
	 * Tab images, paired one to one with the panes above. The matching click method gives its own
	 * tab the _active drawable and gives the other three _normal.
	 */
	private ImageView mMhButton;
	private ImageView mQuizButton;
	private ImageView mChartButton;
	private ImageView mDeveloperButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.how_to_use);

		setNavigationTitle("Using this App");

		mMhView = findViewById(R.id.howto_base_mh);
		mQuizView = findViewById(R.id.howto_base_quiz);
		mChartView = findViewById(R.id.howto_base_chart);
		mDeveloperView = findViewById(R.id.howto_base_developer);
		
		mMhButton = (ImageView)findViewById(R.id.howto_img_mh);
		mQuizButton = (ImageView)findViewById(R.id.howto_img_quiz);
		mChartButton = (ImageView)findViewById(R.id.howto_img_chart);
		mDeveloperButton = (ImageView)findViewById(R.id.howto_img_developer);

		// These lookups search the whole activity, so for an id repeated on several pages
		// (txt_title1, text2) only the first match found gets this font. The copies inside each
		// page are styled by setFont(int) below.
		FontUtil.setFont( (TextView)findViewById(R.id.memory_hint_title1__1) , FontUtil.CS_PRA_JAD_BOLD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.memory_hint_text1__1) , FontUtil.CS_PRA_JAD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.txt_title1) , FontUtil.CS_PRA_JAD_BOLD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.text2) , FontUtil.CS_PRA_JAD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.quiz_text1_11) , FontUtil.CS_PRA_JAD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.developer_text_address) , FontUtil.FIRA_LIGHT , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.app_version) , FontUtil.FIRA_LIGHT , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.memory_hint_title1) , FontUtil.CS_PRA_JAD_BOLD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.quiz_title1) , FontUtil.CS_PRA_JAD_BOLD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.change_title) , FontUtil.CS_PRA_JAD_ITALIC , getApplicationContext());
		
		FontUtil.setFont( (TextView)findViewById(R.id.howto_tab_mh) , FontUtil.CS_PRA_JAD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.howto_tab_quiz) , FontUtil.CS_PRA_JAD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.howto_tab_chart) , FontUtil.CS_PRA_JAD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.howto_tab_developer) , FontUtil.CS_PRA_JAD_ITALIC , getApplicationContext());
		
		FontUtil.setFont( (TextView)findViewById(R.id.url_button) , FontUtil.FIRA_LIGHT , getApplicationContext());
		FontUtil.setFont( (TextView)findViewById(R.id.rate_app_button) , FontUtil.FIRA_LIGHT , getApplicationContext());
		
		// Must run after setContentView, because every page id it walks has to resolve to an
		// inflated view.
		setFont();
		// Selects the first tab so the screen opens with mMhView shown. Without this call, the
		// four panes keep whatever visibility the layout gives them.
		clickMh(mMhButton);
		
	}
	
	/**
	 * Applies the per-page fonts to each page container listed here. A page added to the layout
	 * gets its fonts only if its id is also added to this list.
	 */
	private void setFont(){
		setFont( R.id.v_gm1 );
		setFont( R.id.v_gm2 );
		setFont( R.id.v_gm3 );
		setFont( R.id.v_gm4 );
		setFont( R.id.v_gm5 );
		setFont( R.id.v_gm6 );
		setFont( R.id.v_gm7 );
		setFont( R.id.v_kt1 );
		setFont( R.id.v_kt2 );
		setFont( R.id.v_mh1 );
		setFont( R.id.v_mh2 );
		setFont( R.id.v_mh3 );
		setFont( R.id.v_mh4 );
		setFont( R.id.v_mh5 );
	}
	
	/**
	 * Looks up txt_title1 and text1 to text3 inside the given page rather than the activity,
	 * because the same child ids recur on every page and an activity-wide lookup returns only one
	 * of them. A page id missing from the layout leaves view null, and the next lookup on it
	 * throws.
	 */
	private void setFont(int page) {
		View view = findViewById( page );
		FontUtil.setFont( (TextView)view.findViewById(R.id.txt_title1) , FontUtil.CS_PRA_JAD_BOLD_ITALIC , getApplicationContext());
		// A new layout pass is requested so the title is measured again with its new typeface. The
		// null check skips pages that have no title.
		if(view.findViewById(R.id.txt_title1) != null){
			view.findViewById(R.id.txt_title1).requestLayout();
		}
		FontUtil.setFont( (TextView)view.findViewById(R.id.text1) , FontUtil.CS_PRA_JAD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)view.findViewById(R.id.text2) , FontUtil.CS_PRA_JAD_ITALIC , getApplicationContext());
		FontUtil.setFont( (TextView)view.findViewById(R.id.text3) , FontUtil.CS_PRA_JAD_ITALIC , getApplicationContext());
	}

	
	/**
	 * Opens the address held in R.string.url_jfkc through openBrawser. The View argument is not
	 * read.
	 */
	public void clickUrlButton(View v) {
		openBrawser(getString(R.string.url_jfkc));

	}
	
	/** アプリのレーティング画面を開く **/
	public void clickRateAppButton(View v) {
		
		openBrawser(getString(R.string.url_rate_this_app));
	}

	/**
	 * 前の画面に戻る
	 */
	@Override
	public void clickNaviBack(View v) {
		finish();
	}
	
	/**
	 * All four click methods follow the same steps: set all four tab drawables, hide the three
	 * other panes with GONE so they take no space, then show the chosen pane.
	 */
	public void clickMh(View v){
		mMhButton.setImageResource(R.drawable.tab_illust_active);
		mQuizButton.setImageResource(R.drawable.tab_game_normal);
		mChartButton.setImageResource(R.drawable.tab_chart_normal);
		mDeveloperButton.setImageResource(R.drawable.tab_company_normal);

		mQuizView.setVisibility(View.GONE);
		mChartView.setVisibility(View.GONE);
		mDeveloperView.setVisibility(View.GONE);

		mMhView.setVisibility(View.VISIBLE);
	}
	
	public void clickQuiz(View v){
		mMhButton.setImageResource(R.drawable.tab_illust_normal);
		mQuizButton.setImageResource(R.drawable.tab_game_active);
		mChartButton.setImageResource(R.drawable.tab_chart_normal);
		mDeveloperButton.setImageResource(R.drawable.tab_company_normal);

		mMhView.setVisibility(View.GONE);
		mChartView.setVisibility(View.GONE);
		mDeveloperView.setVisibility(View.GONE);

		mQuizView.setVisibility(View.VISIBLE);
	}
	
	public void clickChart(View v){
		mMhButton.setImageResource(R.drawable.tab_illust_normal);
		mQuizButton.setImageResource(R.drawable.tab_game_normal);
		mChartButton.setImageResource(R.drawable.tab_chart_active);
		mDeveloperButton.setImageResource(R.drawable.tab_company_normal);

		mMhView.setVisibility(View.GONE);
		mQuizView.setVisibility(View.GONE);
		mDeveloperView.setVisibility(View.GONE);

		mChartView.setVisibility(View.VISIBLE);
	}
	
	public void clickDeveloper(View v){
		mMhButton.setImageResource(R.drawable.tab_illust_normal);
		mQuizButton.setImageResource(R.drawable.tab_game_normal);
		mChartButton.setImageResource(R.drawable.tab_chart_normal);
		mDeveloperButton.setImageResource(R.drawable.tab_company_active);

		mMhView.setVisibility(View.GONE);
		mQuizView.setVisibility(View.GONE);
		mChartView.setVisibility(View.GONE);

		mDeveloperView.setVisibility(View.VISIBLE);
	}
	
	/* (非 Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		// super.finish() runs first and backPushAnimation follows it. clickNaviBack reaches this
		// path too, because it calls finish().
		super.finish();
		backPushAnimation();
	}
}
