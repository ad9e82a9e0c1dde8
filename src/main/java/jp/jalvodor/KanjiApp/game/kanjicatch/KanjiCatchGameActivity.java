/*
 * Runs one round of a catch game: the player drags a character into the left or right lane to
 * catch the card that matches the displayed kanji word while decoy cards scroll past. onResume or
 * a try-again result triggers asyncGameReady, which fetches MAX_GAME_LENGTH words, builds two
 * aligned card columns and shows the first prompt. The start button runs a 3-2-1-go countdown,
 * then startGameAction hooks a per-frame callback that reads the lane flags set by the touch
 * listener, checks hits and misses, and advances with changeGameData. Once every word is used,
 * endGame opens the result screen with correctCount, and its RESULT_OK return starts a new round.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import jp.jalvodor.KanjiApp.AppBaseActivity;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.game.GameManager;
import jp.jalvodor.KanjiApp.game.GameTopActivity;
import jp.jalvodor.KanjiApp.util.AppConfig;
import jp.jalvodor.KanjiApp.util.FontUtil;
import jp.jalvodor.KanjiMemoryHintApp.En2.R;

/*
 * ｜ゲーム本体画面
 */
public class KanjiCatchGameActivity extends AppBaseActivity{

	/**
	 * Request code for the result screen; onActivityResult only restarts a round when this code
	 * comes back with RESULT_OK.
	 */
	static final int KANJI_CATCH_RESULT_CODE = 100;

	/**
	 * Number of words requested per round; it is also the denominator in the score label.
	 */
	static final int MAX_GAME_LENGTH = 6;

	boolean isGameSet		= false;
	/**
	 * Set in onCreate so the first onResume builds a round even without the try-again extra.
	 */
	boolean isFirst			= false;

	/**
	 * isStart is set when the start button is tapped, before the countdown, so repeat taps are
	 * ignored; isStarting covers only the countdown and blocks pausing; isEnd marks a finished
	 * round.
	 */
	boolean isStart			= false;
	boolean isStarting = false;
	boolean isEnd			= false;
	/**
	 * True between onPause and onResume. A countdown that ends then pauses the game it starts.
	 */
	boolean isPaused = false;

	boolean isMoveOk = true;

	/**
	 * Lane flags written by the touch listener and read by each frame callback; at most one is
	 * true.
	 */
	boolean isLeft = false;
	boolean isRight = false;

	int correctCount = 0;
	int missCount = 0;

	/**
	 * Count of prompts already shown; prompt i is gameDataList.get(size - 1 - i).
	 */
	int currentGameIndex = 0;

	ArrayList<T_kanji.T_Kanji_Data> gameDataList = null;

	KanjiCatchManager rightManager = null;
	KanjiCatchManager leftManager = null;
	
	/**
	 * Written by changeRun on the handler and polled by the frame callback's wait loop; volatile
	 * so that loop sees the write.
	 */
	volatile boolean isProcessing			= false;
	boolean isCharaAnimating			= false;
	/**
	 * True for one second after a correct catch; throughNoteAction ignores pass-throughs in that
	 * window, so one word is not also counted as a miss.
	 */
	boolean isCorrectAct = false;

	boolean isChangeBlocked = false;
	boolean isScoreUpdateBlocked = false;
	
	/**
	 * Posted once per frame; moving both columns and then clearing isProcessing releases the frame
	 * callback that is waiting for it.
	 */
	final Runnable changeRun = new Runnable(){
		public void run(){
			leftManager.changePosition();
			rightManager.changePosition();

			isProcessing = false;
		}
	};

	/**
	 * Lane thresholds derived from the root view width in onWindowFocusChanged and used when
	 * dragging the character.
	 */
	int viewWidth = 0;
	int leftPoint = 0;
	int rightPoint = 0;
	int leftMax = 0;
	int rightMax = 0;

	@Override
	protected void onDestroy(){
		// Drops references to the managers and word list when the screen is destroyed.
		rightManager = null;
		leftManager = null;

		gameDataList = null;

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kanjicatch_game);

		setFont();

		isFirst = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pause overlay is requested on every pause, but showPauseView ignores it during the
		// countdown or after the end; the isPaused flag lets those paths pause later.
		isPaused = true;

		showPauseView();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	    if (intent != null) {
	    	// getIntent keeps returning the first intent, so the try-again flag from a new intent
	    	// is copied into it for onResume to read.
	    	getIntent().putExtra(AppConfig.INTENT_TRYAGAIN_FLAG, intent.getBooleanExtra(AppConfig.INTENT_TRYAGAIN_FLAG, false));
	    }
	}

	/***********************************************************
	 *　フォントセットする
	***********************************************************/
	private void setFont() {
		FontUtil.setFont((TextView)findViewById(R.id.btn_gamestart), 		FontUtil.FIRA_LIGHT, getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.textview_title_level), FontUtil.FIRA_LIGHT, getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.textview_speed), 		FontUtil.FIRA_LIGHT, getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.textview_title_score), FontUtil.FIRA_LIGHT, getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.textview_score), 		FontUtil.FIRA_LIGHT, getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.textview_packman_over),FontUtil.IWA_KYOKASHO, 	getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.textview_pop_message), FontUtil.FIRA_LIGHT, getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.btn_no), 				FontUtil.FIRA_LIGHT, getApplication());
		FontUtil.setFont((TextView)findViewById(R.id.btn_yes), 				FontUtil.FIRA_LIGHT, getApplication());
	}

	@Override
	protected void onResume(){
		super.onResume();
		isPaused = false;

		// Without valid game data the screen returns to the game top instead of building a round.
		if(!GameManager.getInstance().checkGameData()){
			backGameTop();
			return;
		}

		if(
				getIntent().getBooleanExtra(AppConfig.INTENT_TRYAGAIN_FLAG, false) ||
				isFirst
		){
			// Either case builds a new round; asyncGameReady clears both triggers, so later
			// resumes only leave the game paused.
			asyncGameReady();
		}
	}


	/***********************************************************
	 *　画面データとゲームデータの更新をするだけ
	***********************************************************/
	private void notAsync(){

		// Resets the counters and rebuilds the card data on the calling thread, then shows the
		// columns and start button without waiting.
		correctCount = 0;
		missCount = 0;
		
		prepareGameData();

		findViewById(R.id.textview_packman_over).setVisibility(View.VISIBLE);

		findViewById(R.id.scrollview_left).setVisibility(View.VISIBLE);
		findViewById(R.id.scrollview_right).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_gamestart).setVisibility(View.VISIBLE);

		hideLoading();
	}

	/***********************************************************
	 *　データの非同期処理　回数管理
	***********************************************************/
	private void asyncGameReady(){
		// Clearing both triggers first stops a later onResume from starting a second build.
		isFirst = false;
		getIntent().putExtra(AppConfig.INTENT_TRYAGAIN_FLAG, false);

		showLoading();

		// Columns and start button stay hidden until the background wait ends and the first prompt
		// is set.
		findViewById(R.id.scrollview_left).setVisibility(View.INVISIBLE);
		findViewById(R.id.scrollview_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_gamestart).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.textview_packman_over)).setText("");
		
		correctCount = 0;
		missCount = 0;

		init();

		currentGameIndex = 0;

		// MAX_GAME_LENGTH words are requested. On failure the return to the game top is posted
		// instead of run inline.
		try{
			gameDataList = GameManager.getInstance().getSelectWord(MAX_GAME_LENGTH);
		}catch(Exception ex){
			// Posting the return lets asyncGameReady finish before the activity switches screens.
			mHandler.post(new Runnable(){
				public void run(){
					backGameTop();
				}
			});
			return;
		}

		// The task waits one second, runs prepareGameData from doInBackground, waits one more
		// second, then on the UI thread shows the first prompt and reveals the columns.
		new AsyncTask<Void, Void, Void>(){
			protected Void doInBackground(Void... args){
				correctCount = 0;
				missCount = 0;

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				onProgressUpdate();

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}
			protected void onProgressUpdate(Void... progress){
				prepareGameData();
			}
			protected  void onPostExecute(Void result){

				// A finishing activity skips the first prompt so nothing is shown on a closing
				// screen.
				if( isFinishing() ) return;

				changeGameData();

				findViewById(R.id.scrollview_left).setVisibility(View.VISIBLE);
				findViewById(R.id.scrollview_right).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_gamestart).setVisibility(View.VISIBLE);

				hideLoading();
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result screen returning RESULT_OK means try again, which rebuilds the round from
		// scratch.
		if( KANJI_CATCH_RESULT_CODE == requestCode && resultCode == Activity.RESULT_OK )
		{
			// とらいあげいん
			asyncGameReady();
		}
	}


	/***********************************************************
	 *　ゲームの初期データ作って格納
	***********************************************************/
	private void init(){

		// Stops any frame loop left from the previous round before new managers replace the old
		// ones.
		FPSManager.stop();

		isGameSet = true;

		setNavigationTitle(getString(R.string.kanji_catch));
		setNavigationPause();

		setGameSpeedLavel();
		updateScore();

		setPanGesture();

		// ゲームの初期配置セット
		leftManager = new KanjiCatchManager(
			getApplication(),
			(ScrollView)findViewById(R.id.scrollview_left),
			(LinearLayout)findViewById(R.id.layout_left)
		);
		// Each manager owns one column's scroll view and card layout; both share one pass-through
		// listener, so a missed correct card on either side runs throughNoteAction.
		rightManager = new KanjiCatchManager(
			getApplication(),
			(ScrollView)findViewById(R.id.scrollview_right),
			(LinearLayout)findViewById(R.id.layout_right)
		);

		KanjiCatchManager.ThroughtNoteListener throughNote = new KanjiCatchManager.ThroughtNoteListener(){

			public void throughNote(){
				throughNoteAction();
			}
		};

		leftManager.setListener(throughNote);
		rightManager.setListener(throughNote);
	}

	private void prepareGameData(){

		// Resets the round state so a rebuilt round starts unstarted and not ended.
		correctCount = 0;
		missCount = 0;
		isEnd = false;
		isStart = false;
		isStarting = false;

		try{
			createAllGameData();
		}catch(Exception ex){
			ex.printStackTrace();

			// A failure while building cards sends the player back to the game top through the
			// handler.
			mHandler.post(new Runnable(){
				public void run(){
					backGameTop();
				}
			});
			return;
		}

	}

	/***********************************************************
	 *　ゲーム終了したときの終了処理
	***********************************************************/
	private void endGame(){

		// 終了フラグ
		isEnd = true;
		// Marking both managers ended before the delays lets them stop reacting while the whistle
		// and result screen are pending.
		leftManager.isEndGame = true;
		rightManager.isEndGame = true;

		updateScore();

		GameManager.getInstance().stopBgmPlayer();

		// One second after the end the frame loop stops and the whistle plays; one second later
		// the result screen opens with correctCount and both managers release their resources.
		mHandler.postDelayed(new Runnable(){
			public void run(){

				FPSManager.stop();
				FPSManager.removeListener();

				GameManager.getInstance().playSoundWhistle();

				new Handler().postDelayed(new Runnable(){
					public void run(){

						Intent intent = new Intent(getApplication(), KanjiCatchGameResultActivity.class);

						intent.putExtra(AppConfig.INTENT_RESULT_CATCH_COUNT, correctCount);

						startActivityForResult(intent, KANJI_CATCH_RESULT_CODE);
						pushAnimation();


						leftManager.releaseGameManager();
						rightManager.releaseGameManager();

						// ガベージコレクション実行
						System.gc();

						Runtime rt = Runtime.getRuntime();
						// トータルメモリ
						Log.v("Runtime", "トータルメモリ[KB] = " + (int)((rt.totalMemory() / 1024)));
						// 空きメモリ
						Log.v("Runtime", "空きメモリ[KB] = " + (int)((rt.freeMemory() / 1024)));
						// 現在つかってるメモリ
						Log.v("Runtime", "現在使用しているメモリ[KB] = " + (int)((rt.totalMemory() - rt.freeMemory()) / 1024));
						// Dalvikで使用できる最大メモリ
						Log.v("Runtime", "Dalvikで使用できる最大メモリ[KB] = " + (int)((rt.maxMemory() / 1024)));
					}
				}, 1000);
			}
		}, 1000);

	}

	/***********************************************************
	 *　揃っている単語カードのデータを作る
	***********************************************************/
	private void createAllGameData(){

		// Builds two row-aligned columns: every row adds one entry to each list, so a card on one
		// side always faces a blank on the other. Blank padding rows add the same empty object to
		// both lists.
		ArrayList<ArrayList<String>> leftMiss = new ArrayList<ArrayList<String>>();
		ArrayList<ArrayList<String>> rightMiss = new ArrayList<ArrayList<String>>();

		// 正解データ管理
		ArrayList<String> correct = new ArrayList<String>();

		Random random = new Random();

		// このゲームで使用されてないデータを取得
		// ダミーとして使用
		ArrayList<T_kanji.T_Kanji_Data> dummyList = GameManager.getInstance().getOtherWord(gameDataList);

		ArrayList<KanjiCatchAdapter.KanjiCatchData> rightDataList = new ArrayList<KanjiCatchAdapter.KanjiCatchData>();
		ArrayList<KanjiCatchAdapter.KanjiCatchData> leftDataList = new ArrayList<KanjiCatchAdapter.KanjiCatchData>();

		// 先頭の白いところをいれる
		for(int i = 0; i < 8; i++){
			KanjiCatchAdapter.KanjiCatchData temp = new KanjiCatchAdapter.KanjiCatchData();
			rightDataList.add(temp);
			leftDataList.add(temp);
		}

		int cnt = 0;

		// 全ゲームデータ分作る
		for(T_kanji.T_Kanji_Data data : gameDataList){
			// 左右のバラバラデータを作成
			ArrayList<String> rightMissList = new ArrayList<String>();
			ArrayList<String> leftMissList = new ArrayList<String>();

			// 最初は白いボックス多め
			int boxCount = cnt == 0 ? 10 : 5;
			for(int i = 0; i < boxCount; i++){
				KanjiCatchAdapter.KanjiCatchData temp = new KanjiCatchAdapter.KanjiCatchData();
				rightDataList.add(temp);
				leftDataList.add(temp);
			}

			// 正解ボックスを出す場所をランダムで決める
			int correctIndex = random.nextInt(2);
			KanjiCatchAdapter.KanjiCatchData corrData = new KanjiCatchAdapter.KanjiCatchData();

			switch(GameManager.getInstance().getGameMethod()){
				case GameManager.GAME_METHOD_MEANING:
					corrData.text = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getApplication(), data.kanji_no).vocabulary_translation;
					break;
				case GameManager.GAME_METHOD_READING:
					corrData.text = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getApplication(), data.kanji_no).vocabulary_reading;
					break;
				default :
					break;
			}

			// Tags are inserted at the front, so with six words the list reads correct_5 down to
			// correct_0 and position i matches prompt i in changeGameData; the miss lists below
			// use the same order.
			correct.add(0, corrData.tag = String.format("correct_%d", cnt));

			if(correctIndex == 0){
				rightDataList.add(corrData);
				leftDataList.add(new KanjiCatchAdapter.KanjiCatchData());
			}else{
				leftDataList.add(corrData);
				rightDataList.add(new KanjiCatchAdapter.KanjiCatchData());
			}

			// 不正解ボックスの数を設定
			int count = Math.abs(random.nextInt(4) - 4);

			// ダミーデータでボックス配置
			for(int i = 0; i < count; i++){

				// Decoys come from words outside this round, picked at random with repeats
				// allowed; an empty dummyList makes nextInt throw, which prepareGameData catches.
				T_kanji.T_Kanji_Data dummyData = dummyList.get(random.nextInt(dummyList.size()));

				// nextInt(3) gives 0 to 2, so t is 2 to 4 blank rows before each decoy.
				int t = Math.abs(random.nextInt(3) - 4);
				for(int j = 0; j < t; j++){
					rightDataList.add(new KanjiCatchAdapter.KanjiCatchData()); leftDataList.add(new KanjiCatchAdapter.KanjiCatchData());
				}
				
				// A decoy tag holds its decoy index and word index, such as 2_miss_3, and goes
				// into the miss list of the side that holds the card.
				String tag = String.format("%d_miss_%d", i, cnt);
				KanjiCatchAdapter.KanjiCatchData dmData = new KanjiCatchAdapter.KanjiCatchData();
				dmData.tag = tag;
				
				switch(GameManager.getInstance().getGameMethod()){
					case GameManager.GAME_METHOD_MEANING:
						dmData.text = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getApplication(), dummyData.kanji_no).vocabulary_translation;
						break;
					case GameManager.GAME_METHOD_READING:
						dmData.text = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getApplication(), dummyData.kanji_no).vocabulary_reading;
						break;
					default :
						break;
				}

				if(random.nextInt(2) == 0){
					rightDataList.add(dmData);
					leftDataList.add(new KanjiCatchAdapter.KanjiCatchData());
					rightMissList.add(tag);
				}else{
					leftDataList.add(dmData);
					rightDataList.add(new KanjiCatchAdapter.KanjiCatchData());
					leftMissList.add(tag);
				}
			}

			// 最後は白いところ多め

			int boxCount2 = cnt == 5 ? 8 : 2;
			for(int i = 0; i < boxCount2; i++){
				KanjiCatchAdapter.KanjiCatchData temp = new KanjiCatchAdapter.KanjiCatchData();
				rightDataList.add(temp);
				leftDataList.add(temp);
			}

			rightMiss.add(0, rightMissList);
			leftMiss.add(0, leftMissList);

			cnt++;
		}

		// 左右のマネージャーにゲームデータをセット
		leftManager.setAllGameData(leftDataList, correct, leftMiss, 0);
		rightManager.setAllGameData(rightDataList, correct, rightMiss, 0);
	}


	/***********************************************************
	 *　ゲームデータの変更
	***********************************************************/
	private boolean blockChange(){

		// Accepts one advance per 1500 ms window; a second call inside it returns true and is
		// ignored, so a catch and a pass-through on the same word advance only once.
		if(isChangeBlocked)return true;

		isChangeBlocked = true;

		mHandler.postDelayed(new Runnable(){
			public void run(){
				isChangeBlocked = false;
			}
		}, 1500);

		return false;
	}

	private void changeGameData(){

		if(blockChange())return;

		// Once every word has been prompted, the next advance ends the round instead of showing a
		// prompt.
		if(gameDataList.size() <= currentGameIndex){

			mHandler.post(new Runnable(){
				public void run(){
					endGame();
				}
			});

			return;
		}

		mHandler.post(new Runnable(){
			public void run(){

				// Chosen from the end of the list, matching the reversed tag order built in
				// createAllGameData.
				T_kanji.T_Kanji_Data data = gameDataList.get((gameDataList.size() - 1) - currentGameIndex);


				Log.e("data", "単漢字　＝＝＝＝＝＝＝ " + data.single_kanji);

				// Square brackets are stripped from the vocabulary text before it is shown as the
				// prompt.
				String text = T_vocabulary.getInstance().getVocabularyAtKanjiNo(getApplication(), data.kanji_no).vocabulary_kanji.replace("[", "").replace("]", "");
				((TextView)findViewById(R.id.textview_packman_over)).setText(text);
				findViewById(R.id.textview_packman_over).setVisibility(View.VISIBLE);

				// ラベルを赤くチェンジ
				if(currentGameIndex > 0){
					// Every prompt after the first flashes red for one second to signal the
					// change.
					charaLabelShowRed();
				}

				if(leftManager != null && rightManager != null){

					leftManager.changeCurrentIndex(currentGameIndex);
					rightManager.changeCurrentIndex(currentGameIndex);

					leftManager.checkReverce();
					rightManager.checkReverce();
				}

				// The index grows inside the posted runnable, so the end check above sees the
				// count from the last run prompt.
				currentGameIndex++;
			}
		});
	}

	/***********************************************************
	 *　問題ラベルを一時的に赤くする
	***********************************************************/
	private void charaLabelShowRed(){

		((TextView)findViewById(R.id.textview_packman_over)).setTextColor(Color.RED);

		new Handler().postDelayed(new Runnable(){
			public void run() {
				charaLabelShowBlack();
			}
		}, 1000);
	}

	private void charaLabelShowBlack(){
		((TextView)findViewById(R.id.textview_packman_over)).setTextColor(Color.BLACK);
	}

	/***********************************************************
	 *　スピードラベルを数値変換する
	***********************************************************/
	private void setGameSpeedLavel(){

		// getGameSpeed must return 0, 1 or 2; it indexes this array directly.
		String[] speeds = {"slow","Normal","High"};

		((TextView)findViewById(R.id.textview_speed)).setText(speeds[GameManager.getInstance().getGameSpeed()]);
	}

	private boolean blockScoreUpdate(){

		// Like blockChange, this drops any score refresh within 1500 ms of the last accepted one.
		if(isScoreUpdateBlocked)return true;

		isScoreUpdateBlocked = true;

		mHandler.postDelayed(new Runnable(){
			public void run(){
				isScoreUpdateBlocked = false;
			}
		}, 1500);

		return false;
	}

	/***********************************************************
	 *　スコア更新
	***********************************************************/
	private void updateScore(){
		if(blockScoreUpdate())return;
		
		mHandler.post(new Runnable(){
			public void run(){
				// Shows catches against the fixed round length, for example 3 / 6.
				String text = String.format("%d / %d", correctCount, MAX_GAME_LENGTH);
				((TextView)findViewById(R.id.textview_score)).setText(text);
			}
		});
	}

	/***********************************************************
	 *　以下ポーズ画面
	***********************************************************/
	@Override
	public void clickQuizTop(View v){
		showPauseView();
	}

	private void showPauseView(){
		
		// There is no pause during the start countdown or after the end, since FPSManager is
		// either not yet running or already stopped. A countdown that ends while the screen is
		// left or paused calls this again.
		if(isStarting || isEnd)return;

		GameManager.getInstance().pauseBgmPlayer();

		FPSManager.stop();

		createBlurImage(getViewBitmap(findViewById(R.id.view_root)), (ImageView)findViewById(R.id.pop_top_blur_image));

		findViewById(R.id.view_pause).setVisibility(View.VISIBLE);
	}

	@Override
	public void clickTopNo(View v)
	{
		// Resuming replays the 3-2-1-go countdown, one second per step, before the frame loop
		// restarts; before the start or after the end the overlay just closes.
		if( isStart && !isEnd ){
			final Handler handler = new Handler();
			final View goView = findViewById(R.id.view_go);
			final TextView goNumView = (TextView)findViewById(R.id.view_go_num);
			goNumView.setVisibility(View.VISIBLE);

			goNumView.setText("3");

			handler.postDelayed(new Runnable() {
				public void run(){
					goNumView.setText("2");

					handler.postDelayed(new Runnable() {
						public void run(){
							goNumView.setText("1");

							handler.postDelayed(new Runnable() {
								public void run(){
									goNumView.setVisibility(View.GONE);
									goView.setVisibility(View.VISIBLE);

									handler.postDelayed(new Runnable() {
										public void run(){
											goView.setVisibility(View.GONE);

											FPSManager.start();

											GameManager.getInstance().restartBgmPlayer();

											// Left or paused during the countdown: the game pauses again.
											if(isPaused || findViewById(R.id.view_pause).getVisibility() == View.VISIBLE)showPauseView();
										}
									}, 1000);
								}
							}, 1000);
						}
					}, 1000);
				}
			}, 1000);
		}
		
		// The overlay is hidden at once, while the countdown continues in the background.
		findViewById(R.id.view_pause).setVisibility(View.GONE);
	}

	@Override
	public void clickTopYes(View v)
	{
		// Returns to the game top, clearing the activities above it and reusing the existing
		// instance.
		Intent intent = new Intent();
		intent.setClass(getApplication(), GameTopActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		backPushAnimation();
	}

	public void onClickGameStart(View v){

		Log.e("onClickGameStart", "========onClickGameStart===");

		// The start button only works once per round; isStart is reset by prepareGameData on a
		// rebuild.
		if(isStart)return;

		isStarting = true;

		// 当たり判定追加
		leftManager.setHitBox(findViewById(R.id.packman_bg));
		rightManager.setHitBox(findViewById(R.id.packman_bg));

		GameManager.getInstance().playSoundCatchBgm();
		
		isStart = true;
		v.setVisibility(View.GONE);

		final Handler handler = new Handler();
		final View goView = findViewById(R.id.view_go);
		final TextView goNumView = (TextView)findViewById(R.id.view_go_num);
		goNumView.setVisibility(View.VISIBLE);

		goNumView.setText("3");

		handler.postDelayed(new Runnable() {
			public void run(){
				goNumView.setText("2");

				handler.postDelayed(new Runnable() {
					public void run(){
						goNumView.setText("1");

						handler.postDelayed(new Runnable() {
							public void run(){
								goNumView.setVisibility(View.GONE);
								goView.setVisibility(View.VISIBLE);

								handler.postDelayed(new Runnable() {
									public void run(){
										goView.setVisibility(View.GONE);
										
										// Both columns get one checkReverce call before frames
										// start, as changeGameData does on each prompt.
										leftManager.checkReverce();
										rightManager.checkReverce();

										startGameAction();

										GameManager.getInstance().restartBgmPlayer();

										// Left during the countdown: onPause could not pause then.
										if(isPaused)showPauseView();
									}
								}, 1000);
							}
						}, 1000);
					}
				}, 1000);
			}
		}, 1000);

	}

	private void startGameAction(){
		isStarting = false;
		// Each frame checks the current lane, counts a pass-through if either column reports one,
		// posts changeRun, then waits in 1 ms sleeps until changeRun clears isProcessing. Frames
		// that arrive while one is still waiting return at once.
		FPSManager.setListener(new FPSManager.CallbackListener(){

			public void run(){

				if(isProcessing ) return;
				isProcessing = true;

				if(isLeft){
					if(checkLeft())Log.e("checkLeft()", "OK");;
				}else if(isRight){
					if(checkRight())Log.e("checkRight()", "OK");;
				}

				if(
					leftManager.checkThrough() ||
					rightManager.checkThrough()
				){

					throughNoteAction();
				}

				mHandler.post(changeRun);

				while(isProcessing){
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					};
				}
			}
		});
		FPSManager.start();
	}

	/**
	 * hitCheck result 1 is a catch: advance, count, refresh the score, play the success animation
	 * and open the one-second pass-through grace. Result 2 only plays the miss animation and does
	 * not change missCount or the prompt.
	 */
	private synchronized boolean checkLeft(){
		if(isStart){
			int ret = leftManager.hitCheck();
			if(ret == 1){
				changeGameData();
				isCorrectAct = true;
				correctCount++;
				updateScore();
				correctAnimation();
				correctActRem();
				return true;
			}else if(ret == 2){
				missAnimation();
			}
		}

		return false;
	}

	private synchronized boolean checkRight(){
		if(isStart){
			int ret = rightManager.hitCheck();
			if(ret == 1){
				changeGameData();
				isCorrectAct = true;
				correctCount++;
				updateScore();
				correctAnimation();
				correctActRem();
				return true;
			}else if(ret == 2){
				missAnimation();
			}
		}

		return false;
	}

	private void correctActRem(){
		mHandler.postDelayed(new Runnable(){
			public void run(){
				isCorrectAct = false;
			}
		}, 1000);
	}


	/***********************************************************
	 *　正解を取り逃したときのミス処理
	***********************************************************/
	private void throughNoteAction(){

		// Skipped within one second of a catch; otherwise counts a miss and moves to the next
		// word, with the same 1500 ms guard as catches.
		if(isCorrectAct)return;

		missCount++;

		missAnimation();

		changeGameData();
	}

	/***********************************************************
	 *　ミスした時のぱっくまんアニメーション
	***********************************************************/
	private void missAnimation(){

		// A miss animation already running suppresses this one, sound included; correctAnimation
		// has no such check and can replace it.
		if(isCharaAnimating)return;

		GameManager.getInstance().playSoudCatchMiss();

		mHandler.post(new Runnable(){
			public void run(){
				AnimationDrawable anmim = (AnimationDrawable)ContextCompat.getDrawable(getApplication(), R.drawable.packman_miss);
				((ImageView)findViewById(R.id.imageview_packman)).setImageDrawable(anmim);
				anmim.start();
			}
		});

		redoFlag();
	}

	/***********************************************************
	 *　正解した時のぱっくまんアニメーション
	***********************************************************/
	private void correctAnimation(){

		GameManager.getInstance().playSoundCatchSuccess();

		mHandler.post(new Runnable(){
			public void run(){
				AnimationDrawable anmim = (AnimationDrawable)ContextCompat.getDrawable(getApplication(), R.drawable.packman_correct);
				((ImageView)findViewById(R.id.imageview_packman)).setImageDrawable(anmim);
				anmim.start();
			}
		});

		redoFlag();
	}

	private void redoFlag(){

		// Flags the character as animating for one second, which is the window missAnimation
		// ignores.
		isCharaAnimating = true;

		mHandler.postDelayed(new Runnable(){
			public void run(){
				isCharaAnimating = false;
			}
		}, 1000);

	}

	/***********************************************************
	 *　左右移動フラグ判定
	***********************************************************/
	@Override
	public void onWindowFocusChanged(boolean isFocus)
	{
		super.onWindowFocusChanged(isFocus);

		// With a width of 1080 the lanes begin at 360 and 720, and the character's center is kept
		// between 270 and 810.
		viewWidth = findViewById(R.id.view_root).getWidth();
		leftPoint = (viewWidth/3);
		rightPoint = (viewWidth/3)*2;

		leftMax = viewWidth / 4;
		rightMax = (viewWidth/4)*3;
	}

	/***********************************************************
	 *　ぱっくまん移動処理
	***********************************************************/
	private void setPanGesture(){

		findViewById(R.id.packman_bg).setOnTouchListener(new View.OnTouchListener(){

			// oldx keeps the raw X of the last event, so each move shifts the view by the finger's
			// change since the previous event; pTop to pRit hold the position at touch down.
			private int oldx;
			private int pTop,pBtm,pLft,pRit;

			public boolean onTouch(View v, MotionEvent event)
			{

				int x = (int) event.getRawX();

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:

					isLeft = false;
					isRight = false;

					//初期位置保持
					pTop = v.getTop();
					pBtm = v.getBottom();
					pLft = v.getLeft();
					pRit = v.getRight();
					break;

				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:

					isLeft = false;
					isRight = false;
					//初期位置に戻す
					v.layout(pLft, pTop, pRit, pBtm);
					break;

				case MotionEvent.ACTION_MOVE:

					//移動位置の設定
					int newx = (x - oldx);
					int nx = v.getLeft() + newx;
					int ty = pTop;
					int by = pBtm;
					int rx = v.getRight() + newx;

					// 移動範囲の制限
					int centerX = nx + (v.getWidth()/2);

					// The center is clamped to the quarter marks, so the view never leaves the
					// middle half of the screen.
					if(centerX >= rightMax){
						nx = rightMax - (v.getWidth()/2);
						rx = nx + v.getWidth();
					}else if(centerX <= leftMax){
						nx = leftMax - (v.getWidth()/2);
						rx = nx + v.getWidth();
					}

					//移動された位置をセット
					v.layout(nx, ty, rx, by);

					int centerX2 = v.getLeft() + (v.getWidth() / 2);

					// The center at or left of the one-third mark selects the left lane, at or
					// right of two-thirds the right lane, otherwise no lane.
					if(centerX2 <= leftPoint){
						isLeft = true;
						isRight = false;
					}else if(centerX2 >= rightPoint){
						isRight = true;
						isLeft = false;
					}else{
						isLeft = false;
						isRight = false;
					}

					// After the end, dragging only returns the character to its start.
					if( isEnd ){
						isLeft = false;
						isRight = false;
						v.layout(pLft, pTop, pRit, pBtm);
					}
					
					GameManager.getInstance().playSoundMove();
					
					break;
				default:
					break;
				}

				//次の座標取得用に座標を保持
				oldx = x;
				// The touch is reported as consumed only before the round starts.
				return !isStart;
			}

		});
	}

	@Override
	public void finish(){
		// Stops the frame loop so it does not keep running after the activity closes.
		FPSManager.stop();
		super.finish();
	}

	@Override
	public void onBackPressed(){
		// Back and the navigation back button open the pause overlay; leaving goes through its yes
		// button.
		showPauseView();
	}

	@Override
	public void clickNaviBack(View v){
		showPauseView();
	}
}
