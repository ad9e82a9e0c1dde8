/*
 * Runs one static background loop that calls a registered listener about 60 times a second. Each
 * pass sleeps off the rest of a 16666667 ns period and carries any oversleep into the next frame.
 * Every 60 frames it measures the real frame rate and folds it into FPS_BASE. start and stop
 * toggle the shared running flag, and the listener can be swapped or removed while the loop runs.
 */
package jp.jalvodor.KanjiApp.game.kanjicatch;

import android.util.Log;

public class FPSManager {

    /**
     * Running frame-rate estimate that starts at 40 and only changes when a measurement comes out
     * at 60 or less.
     */
    public static int FPS_BASE = 40;
    static long MAX_STATS_INTERVAL = 1000000000L;
    static final long PERIOD = 16666667L;
    static String TAG = "FPS";

    private static volatile boolean running = false;
    /**
     * The loop thread that start made last. An older loop still winding down after stop ends
     * without touching running.
     */
    private static volatile Thread loopThread = null;
    static volatile CallbackListener mListener;

    // 計測された最新のFPS
    static double actualFPS = 0;

    // 更新用の変数
    static long prevCalcTime;
    static long calcInterval;
    static long frameCount;



    public static void setListener(CallbackListener l) {
        mListener = l;
    }

    public static void removeListener() {
        mListener = null;
    }

    public static void start() {
        if (running) return;

        running = true;
        loopThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long beforeTime = System.nanoTime();
                long excess = 0;
                prevCalcTime = beforeTime;
                Log.e(TAG, "start");

                int notDelayedCount = 0;
                while (running && loopThread == Thread.currentThread()) {
                    // Read once, so a removeListener between the null check and the call cannot
                    // lead to a call on null.
                    CallbackListener listener = mListener;
                    if (listener != null) {
                        listener.run();
                    }

                    long afterTime = System.nanoTime();
                    // Worked numbers: with 6 ms of listener work and no excess, sleepTime is about
                    // 10,666,667 ns, so 10 ms is slept after truncation. An actual 11 ms then
                    // leaves an excess of 333,333 ns, which is taken off the next frame.
                    long sleepTime = PERIOD - (afterTime - beforeTime) - excess;
                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime / 1000000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        excess = System.nanoTime() - afterTime - sleepTime;
                        notDelayedCount = 0;
                    } else {
                        excess = 0;
                        notDelayedCount++;
                        // After 16 frames in a row with no time left, the thread yields once so
                        // other threads get a turn.
                        if (notDelayedCount >= 16) {
                            notDelayedCount = 0;
                            Thread.yield();
                        }
                    }
                    beforeTime = System.nanoTime();
                    calcFPS();
                }
                if (loopThread == Thread.currentThread()) {
                    running = false;
                }
            }
        });
        loopThread.start();
    }

    public static void stop() {
        running = false;
    }

    // FPSを計測
    private static void calcFPS() {
        frameCount++;
        // Counts nominal time, not real time: 60 frames add up to 1,000,000,020 ns, so the
        // measurement runs every 60th frame, while timeDiff uses the real clock.
        calcInterval += PERIOD;

        if (calcInterval >= MAX_STATS_INTERVAL) {
            final long nowTime = System.nanoTime();
            final long timeDiff = nowTime - prevCalcTime;
            double actualFPS = (double)frameCount / timeDiff * 1000000000.0;
            FPSManager.actualFPS = actualFPS;

            Log.e(TAG,String.format("%.2f",actualFPS));

            if(actualFPS <= 60 ){
               // The cast applies to the sum before the integer halving: a measured 51.7 with
               // FPS_BASE 40 gives 91 / 2 = 45.
               FPS_BASE = (int)(actualFPS + FPS_BASE)/2;
                Log.e(TAG,String.format("%d f",FPS_BASE));

            }

            frameCount = 0;
            calcInterval = 0;
            prevCalcTime = nowTime;
        }
    }

    /**
     * Base class with an empty run; callers override run with the per-frame work.
     */
    public static class CallbackListener {
        public void run() {}
    }

}
