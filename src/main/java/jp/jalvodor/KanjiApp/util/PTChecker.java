/*
 * Logs elapsed time since start() in milliseconds at error level. prosess and end both measure
 * from the same preTime and neither resets it, so start must be called first.
 */
package jp.jalvodor.KanjiApp.util;

import android.util.Log;

public class PTChecker {
    static final String TAG = "PTChecker";
    static long preTime;

    public static void start(){
        preTime = System.nanoTime();
    }

    public static void prosess(String tag){
        long pTime = System.nanoTime()-preTime;
        // Nanoseconds are divided by 1,000,000, so 2,500,000 ns logs as 2.500000 ms.
        Log.e(TAG,String.format("Until time %s : %f ms",tag,(float)pTime/(float)(1000*1000)));
    }

    public static void end(String tag){
        long pTime = System.nanoTime()-preTime;
        Log.e(TAG,String.format("Prosessing time %s : %f ms",tag,(float)pTime/(float)(1000*1000)));
    }
}
