/*
 * Keeps a process-wide reference to the running Application and starts the SQLite import on a
 * background thread as soon as the process is created. When memory runs low, it logs heap figures,
 * asks for garbage collection and logs them again. sharedApplication returns null until onCreate
 * has stored the instance.
 */
package jp.jalvodor.KanjiApp;

import android.app.Application;
import android.util.Log;

import jp.jalvodor.KanjiApp.db.ImportManager;

/**
 * アプリケーションクラス
 */
public class AppApplication extends Application {

	// 静的メンバフィールドにてアプリケーションのインスタンスを保持
	static AppApplication instance;

	// 静的メソッドにてアプリケーションクラスのインスタンスを返す
	public static AppApplication sharedApplication() {
		// Returns null if called before onCreate has run.
		return instance;
	}

	// アプリケーション起動時イベント
	@Override
	public void onCreate() {
		super.onCreate();
		// 自らのインスタンスを保持する
		instance = this;

		// 別スレッドでインポートする
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any exception from the import is only printed, so the app keeps running even if
				// the import fails partway.
				try {
					// SQLiteデータベースへのインポート
					ImportManager.dbImport(instance);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	};

	/**
	 * メモリ不足時イベント
	 */
	@Override
	public void onLowMemory() {
		// アプリの占有メモリをログに出力（GC前）
		Log.e("onLowMemory", "=======================================");
		Log.e("onLowMemory", "↓↓↓↓↓GC前↓↓↓↓↓");
		Runtime runtime = Runtime.getRuntime();
		// Runtime reports bytes, so each figure is divided by 1024 for KB, e.g. 8388608 bytes logs
		// as 8192.
		Log.v("Runtime", "トータルメモリ[KB] = " + (int)(runtime.totalMemory() / 1024));
		Log.v("Runtime", "空きメモリ[KB] = " + (int)(runtime.freeMemory() / 1024));
		Log.v("Runtime", "現在使用しているメモリ[KB] = " + (int)((runtime.totalMemory() - runtime.freeMemory()) / 1024));
		Log.v("Runtime", "Dalvikで使用できる最大メモリ[KB] = " + (int)(runtime.maxMemory()/1024));
		Log.e("onLowMemory", "=======================================");
		Log.e("onLowMemory", "↓↓↓↓↓GC後↓↓↓↓↓");

		// GC ..
		System.gc();

		// アプリの占有メモリをログに出力（GC後）
		Log.v("Runtime", "トータルメモリ[KB] = " + (int)(runtime.totalMemory() / 1024));
		Log.v("Runtime", "空きメモリ[KB] = " + (int)(runtime.freeMemory() / 1024));
		Log.v("Runtime", "現在使用しているメモリ[KB] = " + (int)((runtime.totalMemory() - runtime.freeMemory()) / 1024));
		Log.v("Runtime", "Dalvikで使用できる最大メモリ[KB] = " + (int)(runtime.maxMemory()/1024));
		Log.e("onLowMemory", "=======================================");

		super.onLowMemory();
	}

}
