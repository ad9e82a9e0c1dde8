/*
 * Modal guide screen with three tabs (writing, history, about). Tapping a tab marks its icon
 * active, marks the other two normal and shows only its panel. A toggle button flips a saved "show
 * again" setting between "1" and "0" through AppUtils, keeps mIsShowAgain in step and restyles the
 * button to match. Every way of leaving ends in finish, which plays the modal close animation.
 */
package jp.jalvodor.KanjiApp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.jalvodor.KanjiApp.util.AppUtils;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class ChartListGuideActivity extends AppBaseActivity {

	private View mWritingView;
	private View mHistoryView;
	private View mAboutView;
	private ImageView mWritingButton;
	private ImageView mHistoryButton;
	private ImageView mAboutButton;
	private TextView mBarTitleView;
	private View mAgainButton;
	private boolean mIsShowAgain;
	
	/**
	 * Preference key whose value is stored as the string "1" (on) or "0" (off).
	 */
	private static final String KEY_SHOW_GUID = "SHOW_GUID_KEY";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chart_list_guide);
		mWritingView = findViewById(R.id.chart_guide_base_writing);
		mHistoryView = findViewById(R.id.chart_guide_base_history);
		mAboutView = findViewById(R.id.chart_guide_base_about);
		
		mWritingButton = (ImageView) findViewById(R.id.chart_img_writing);
		mHistoryButton = (ImageView) findViewById(R.id.chart_img_history);
		mAboutButton = (ImageView) findViewById(R.id.chart_img_about);
		
		// The title is set directly, not through setNavigationTitle; setTextSize(float) is in sp,
		// so 18 means 18sp.
		mBarTitleView = (TextView) findViewById(R.id.change_title);
		mBarTitleView.setText(getResources().getText(R.string.ChartGuidPop_ViewName).toString());
		mBarTitleView.setTextSize(18);
		
		mAgainButton = findViewById(R.id.chart_guide_again_button);
		
		View naviBackButton = findViewById(R.id.navigation_back_button); 
		View closePageButton = findViewById(R.id.close_page_button);

		// The back arrow is swapped for a close button, matching the modal style of this screen.
		naviBackButton.setVisibility(View.GONE);
		closePageButton.setVisibility(View.VISIBLE);
		

		FontUtil.setFont((TextView)findViewById(R.id.change_title), FontUtil.FIRA_LIGHT, this.getApplication());
		
		FontUtil.setFont((TextView)findViewById(R.id.chart_tab_writing), FontUtil.CS_PRA_JAD_ITALIC, this.getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.chart_tab_history), FontUtil.CS_PRA_JAD_ITALIC, this.getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.chart_tab_about), FontUtil.CS_PRA_JAD_ITALIC, this.getApplication());
		
		FontUtil.setFont((TextView)findViewById(R.id.chart_title_writing), FontUtil.CS_PRA_JAD_BOLD_ITALIC, this.getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.chart_title_history), FontUtil.CS_PRA_JAD_BOLD_ITALIC, this.getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.chart_title_about), FontUtil.CS_PRA_JAD_BOLD_ITALIC, this.getApplication());

		FontUtil.setFont((TextView)findViewById(R.id.chart_text_writing), FontUtil.CS_PRA_JAD_ITALIC, this.getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.chart_text1_history), FontUtil.CS_PRA_JAD_ITALIC, this.getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.chart_text2_history), FontUtil.CS_PRA_JAD_ITALIC, this.getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.chart_text_about), FontUtil.CS_PRA_JAD_ITALIC, this.getApplication());

		FontUtil.setFont((TextView)findViewById(R.id.chart_close_pop), FontUtil.CS_PRA_JAD_ITALIC, this.getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.go_chart_list), FontUtil.CS_PRA_JAD_ITALIC, this.getApplication());
		
		// A missing value defaults to "0" (off); any stored value other than "0" counts as on.
		if ("0".equals(AppUtils.getPrefString(KEY_SHOW_GUID, "0", this.getApplication()))) {
			mIsShowAgain = false;
		} else {
			mIsShowAgain = true;
		}
		adjustAgainButton();
		// The guide always opens on the writing tab.
		clickWriting(mWritingButton);
		
	}

	private void adjustAgainButton() {
		// The label is looked up inside the toggle button, so its text colour follows the button's
		// state.
		TextView v = (TextView) mAgainButton.findViewById(R.id.chart_close_pop);
		if (mIsShowAgain) {
			// On shows frame03 with white text; off shows frame01 with black text.
			mAgainButton.setBackgroundResource(R.drawable.btn_frame03);
			v.setTextColor(Color.parseColor("#ffffff"));
		} else {
			mAgainButton.setBackgroundResource(R.drawable.btn_frame01_normal);
			v.setTextColor(Color.parseColor("#000000"));
		}
		
	}

	public void clickGoChartList(View v) {
		clickNaviBack(v);
	}
	
	@Override
	public void clickNaviBack(View v) {
		finish();
	}
	
	public void clickClosePage(View v) {
		finish();
	}
	
	public void clickRateAppButton(View v) {
		// The state is flipped first and then saved, so the stored value always matches what the
		// button shows next.
		mIsShowAgain = !mIsShowAgain;

		if (mIsShowAgain) {
			AppUtils.setPrefString(KEY_SHOW_GUID, "1", this.getApplication());
		} else {
			AppUtils.setPrefString(KEY_SHOW_GUID, "0", this.getApplication());
		}
		
		adjustAgainButton();
	}
	
	/**
	 * Each tab handler sets all three icons and all three panels, so tabs can be tapped in any
	 * order without leftover state.
	 */
	public void clickWriting(View v) {
		mWritingButton.setImageResource(R.drawable.tab_types_active);
		mHistoryButton.setImageResource(R.drawable.tab_history_normal);
		mAboutButton.setImageResource(R.drawable.tab_about_normal);
		mHistoryView.setVisibility(View.GONE);
		mAboutView.setVisibility(View.GONE);
		mWritingView.setVisibility(View.VISIBLE);
	}
	
	public void clickHistory(View v) {
		mWritingButton.setImageResource(R.drawable.tab_types_normal);
		mHistoryButton.setImageResource(R.drawable.tab_history_active);
		mAboutButton.setImageResource(R.drawable.tab_about_normal);
		mWritingView.setVisibility(View.GONE);
		mAboutView.setVisibility(View.GONE);
		mHistoryView.setVisibility(View.VISIBLE);
	}
	
	public void clickAbout(View v) {
		mWritingButton.setImageResource(R.drawable.tab_types_normal);
		mHistoryButton.setImageResource(R.drawable.tab_history_normal);
		mAboutButton.setImageResource(R.drawable.tab_about_active);
		mWritingView.setVisibility(View.GONE);
		mHistoryView.setVisibility(View.GONE);
		mAboutView.setVisibility(View.VISIBLE);	
	}

	/**
	 * Overriding finish gives the back, close and go-to-list paths the same modal close animation;
	 * the transition is set after super.finish so it applies to this close.
	 */
	@Override
	public void finish() {
		super.finish();
		backModalAnimation();
	}
}
