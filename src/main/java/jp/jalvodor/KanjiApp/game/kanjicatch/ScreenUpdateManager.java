/*
 * Runs a background loop that sleeps about 10 ms per pass and, while reloads are allowed and a
 * callback is set, publishes progress so that allowUpdateCallback runs on the UI thread as a
 * refresh tick. onPause and onRestart toggle the ticks, and onStop ends the loop. onPostExecute
 * clears the shared instance, so the next sharedInstance call builds a new task, since an
 * AsyncTask runs only once.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.os.AsyncTask;

/**
 * 画面更新タイミング制御用クラス
 */
public class ScreenUpdateManager extends AsyncTask<Void, Void, Void> {

	private static final int SLEEP_TIME = 10; // ms
	private static ScreenUpdateManager instance = null;

	/**
	 * Both flags are volatile because the UI thread writes them and the background loop reads
	 * them.
	 */
	private volatile boolean isEnable = false; // enable: true / disable: false.
	private volatile boolean isAllowReload = false;

	public static ScreenUpdateManager sharedInstance() {

		if (instance == null) {

			instance = new ScreenUpdateManager();
		}

		return instance;
	}

	public interface AllowUpdateCallback {
		/**
		 * 画面更新を行うメソッドを定義
		 */
		public void allowUpdateCallback();
	}

	private AllowUpdateCallback callback; // 呼び出し元ののクラス（Callback）

	public void setCallback(AllowUpdateCallback callback) {

		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		while (isEnable) { // 更新タイミングのループ
			// 指定した間隔で待つ
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// 画面更新の許可が出ているかチェック
			if (isAllowReload && callback != null) {

				publishProgress();
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {

		callback.allowUpdateCallback();
	}

	@Override
	protected void onPostExecute(Void aVoid) {

		instance = null;
	}

	public void onStart() {

		this.isEnable = true;
		this.isAllowReload = true;

		// The thread pool executor keeps this endless loop from blocking other AsyncTasks queued
		// on the serial executor.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void onRestart() {

		isAllowReload = true;
	}

	public void onPause() {

		isAllowReload = false;
	}

	public void onStop() {

		isAllowReload = false;
		isEnable = false;
	}
}
