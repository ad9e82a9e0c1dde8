/*
 * Holds the state the game screens share through one lazily created instance: the full kanji
 * table, the player's selected kanji, and the chosen game type, method, level and speed.
 * getInstance runs init on every call, so the full list and an empty selection are loaded whenever
 * either is missing, and releaseAllData drops both. Selection helpers shuffle or filter copies of
 * these lists into card sets, question sets and lists of wrong answers, while getVocaKanjiData
 * also prunes the stored selection in place. Sound methods play one-shot effects on throwaway
 * players, and keep one looping background player and one reusable move sound: playSoundCatchBgm
 * prepares it, restartBgmPlayer starts it and stopBgmPlayer releases it.
 */
package jp.jalvodor.KanjiApp.game;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.jalvodor.KanjiApp.AppApplication;
import jp.jalvodor.KanjiApp.db.T_kanji;
import jp.jalvodor.KanjiApp.db.T_vocabulary;
import jp.jalvodor.KanjiApp.util.AssetsUtil;

public class GameManager {
    
    public static final String CORRECT_TAG = "correct";
    
    // カードタイプ
    public static final String CARD_TYPE_KEY = "card_type_key";
    /**
     * getConcentlationData turns each of its kanji into one CARD_TYPE_SINGLE card and one
     * CARD_TYPE_OTHER card, with the type stored under CARD_TYPE_KEY.
     */
    public static final String CARD_TYPE_SINGLE = "single";
    public static final String CARD_TYPE_OTHER = "other";
    
    // カードデータ
    public static final String CARD_DATA_KEY = "card_data_key";
    
    // ゲ－ムタイプ
    public static final int GAMETYPE_CONCENTRATION = 1; // カード探し
    public static final int GAMETYPE_KANJICATCH = 2;    // キャッチ
    
    // 漢字キャッチ
    public static final int CATCH_CORRECT_RIGHT = 0; // 右
    public static final int CATCH_CORRECT_LEFT = 1;  // 左
    public static final int GAME_SPEED_SLOW = 0;     // ゲーム速度／おそい
    public static final int GAME_SPEED_NORMAL = 1;   // ゲーム速度／ふつう
    public static final int GAME_SPEED_HIGH = 2;     // ゲーム速度／はやい

    /**
     * Indexes into bgmName; playSoundCatchBgm uses the second track at GAME_SPEED_HIGH and the
     * first at any other speed.
     */
    public static final int BGM_GAME_CENTER = 0;
    public static final int BGM_TENGOKU_TO_JIGOKU = 1;

    private ArrayList<T_kanji.T_Kanji_Data> mAllKanjiDataList = null;
    /**
     * Unlike the full list, the selection is static, but both are only reached through the single
     * instance; it can be null between releaseAllData and the next init.
     */
    private static ArrayList<T_kanji.T_Kanji_Data> mSelectKanjiDataList = null;

    // ゲ－ムタイプ（カード探し、キャッチ）
    private int mGameType = 0;
    
    private int mGameLevel = 0;
    /**
     * The levels reuse the values 1001 and 1002 of GAME_METHOD_MEANING and GAME_METHOD_READING, so
     * a level and a method are told apart only by which field holds them.
     */
    public static final int GAME_LEVEL_NORMAL = 1001;
    public static final int GAME_LEVEL_CHALLENGE = 1002;

    // 四択ゲームの方法
    public static final int GAME_METHOD_MEANING = 1001;    // 意味
    public static final int GAME_METHOD_READING = 1002;   // 読み
    public static final int GAME_METHOD_SHAPE = 1003;    // 形
    
    private int mGameMethod = 0;
    
    // ゲーム速度
    private int mGameSpeed = GAME_SPEED_NORMAL;

    private static GameManager instance = null;

    // カードゲームのカードをめくった回数（二回以下しかめくれない）
    int cardGameOpenCount = 0;
    
    // 不正解サウンドプレーヤー
    MediaPlayer missPlayer = null;
    
    // 正解
    MediaPlayer correctPlayer = null;
    
    // カードをひっくり返す音
    MediaPlayer cardOpenPlayer = null;
    
    // Miss
    MediaPlayer catchMissPlayer = null;
    
    // キャッチゲームのBGMプレイヤー
    MediaPlayer catchBgmPlayer = null;
    
    // 移動音
    MediaPlayer moveSound = null;
    
    // ゲームの BGM リスト
    static final String bgmName[] = {
            "game/bgm/retrogamecenter.zip",
            "game/bgm/bgm_tengoku_to_jigoku.zip",
    };

    /**
     * Every call runs init, not just the first one, so a call made after releaseAllData reloads
     * the full table and starts a new empty selection.
     */
    public static GameManager getInstance() {
        if (instance == null) {
            instance = new GameManager();
        }
        instance.init();
        return instance;
    }

    public void init() {
        // The full table is read only when the field is null, so repeated getInstance calls load
        // it once until releaseAllData clears it.
        if (mAllKanjiDataList == null) {
            T_kanji kanjiTableManager = T_kanji.getInstance();
            mAllKanjiDataList = kanjiTableManager
                    .getAll_T_Kanji(AppApplication.sharedApplication());
        }

        if (mSelectKanjiDataList == null) {
            mSelectKanjiDataList = new ArrayList<T_kanji.T_Kanji_Data>();
        }

    }

    // GameType -------------------------------------------------
    public void setGameType(int type) {
        mGameType = type;
    }
    
    public int getGameType() {
        return mGameType;
    }
    
    // GameMethod -----------------------------------------------
    public void setGameMethod(int type) {
        mGameMethod = type;
    }
    
    public int getGameMethod() {
        // Writes the current method to the error log on every call.
        Log.e("mGameMethod", "" + mGameMethod);
        return mGameMethod;
    }
    
    // Game Speed -----------------------------------------------
    public int getGameSpeed() {
        return mGameSpeed;
    }
    
    public void setGameSpeed(int mGameSpeed) {
        this.mGameSpeed = mGameSpeed;
    }
    
    // カードゲームのカードをめくった回数---------------------------------
    public void addOpenCount() {
        this.cardGameOpenCount++;
    }
    
    public void resetOpenCount() {
        this.cardGameOpenCount = 0;
    }
    
    // めくれるか？
    public boolean canCardOpen() {
        // With counts 0 and 1 a card may be turned; after the second addOpenCount the count is 2
        // and turning is refused until resetOpenCount sets it back to 0.
        return (this.cardGameOpenCount < 2);
    }
    
    // 選ばれた漢字リスト-----------------------------------------------
    public void setSelectKanjiData(ArrayList<T_kanji.T_Kanji_Data> kanjiDataList) {
        // The caller's list is stored as given, so getVocaKanjiData's removals later change the
        // caller's list too, and passing null makes checkGameData return false.
        mSelectKanjiDataList = kanjiDataList;
    }

    public ArrayList<T_kanji.T_Kanji_Data> getVocaKanjiData(final Context context) {

        // This is the stored selection itself, not a copy, so the duplicate removal below also
        // shortens what getSelectKanjiData returns afterwards.
        final ArrayList<T_kanji.T_Kanji_Data> arrayList = mSelectKanjiDataList;

        //同じ単一漢字を持つデータは一つだけ残す
        for (int i = arrayList.size() - 1; i >= 0; i--) {
            T_kanji.T_Kanji_Data data1 = arrayList.get(i);
            for (int j = 0; j < arrayList.size(); j++) {
                T_kanji.T_Kanji_Data data2 = arrayList.get(j);
                if (!data1.equals(data2) && data1.single_kanji.equals(data2.single_kanji)) {
                    //例えば、圄:御,禦の data1=圄をarrayListから削除する。
                    arrayList.remove(data1);
                    break;
                }
            }
        }

        //1, 選ばれたすべての漢字の熟語を抽出する
        final ArrayList<T_vocabulary.T_Vocabulary_Data> vocaList = new ArrayList<T_vocabulary.T_Vocabulary_Data>();

        for (int i = 0; i < arrayList.size(); i++) {
            final T_kanji.T_Kanji_Data kanji = arrayList.get(i);
            // Each kanji contributes at most one vocabulary entry, the one returned for its
            // kanji_no.
            final T_vocabulary.T_Vocabulary_Data voca = T_vocabulary.getInstance().getVocabularyAtKanjiNo(context, kanji.kanji_no);

            boolean canAdd = true;
            for (T_vocabulary.T_Vocabulary_Data vaca2 : vocaList) {
                // A null lookup or a vocabulary whose kanji text matches one already kept,
                // ignoring case, is skipped. When vocaList is still empty the loop body never
                // runs, so the first non-null entry is always added.
                if (voca == null || voca.vocabulary_kanji.equalsIgnoreCase(vaca2.vocabulary_kanji)) {
                    canAdd = false;
                    break;
                } else {
                    canAdd = true;
                }
            }
            if (canAdd && voca != null) {
                vocaList.add(voca);
            }
        }

        //2, 熟語から漢字データに戻す
        final ArrayList<T_kanji.T_Kanji_Data> vocaKanjiList = new ArrayList<T_kanji.T_Kanji_Data>();
        for (T_vocabulary.T_Vocabulary_Data vocabulary : vocaList) {
            // Each kept vocabulary is mapped back to a kanji through its own kanji_no, which may
            // differ from the kanji that found it; lookups that return null are dropped.
            T_kanji.T_Kanji_Data kanji = T_kanji.getInstance().getKanjiDataAtKanjiNo(context, vocabulary.kanji_no);
            if (kanji != null) {
                vocaKanjiList.add(kanji);
            }
        }


        // A new list is returned; it can be shorter than the selection, and is empty when nothing
        // yields a vocabulary entry.
        return vocaKanjiList;
    }

    public ArrayList<T_kanji.T_Kanji_Data> getSelectKanjiData() {
        return mSelectKanjiDataList;
    }
    
    // 選ばれた漢字リストをシャッフルしたコピーを返す
    private ArrayList<T_kanji.T_Kanji_Data> getShuffleSelectData() {       
        // Copying first leaves the stored selection in its original order; a null selection makes
        // this constructor throw NullPointerException.
        ArrayList<T_kanji.T_Kanji_Data> dataList = new ArrayList<T_kanji.T_Kanji_Data>(mSelectKanjiDataList);
        java.util.Collections.shuffle(dataList); //混ぜる
        return dataList;
    }
    
    // カードゲームの二種の問題を揃える---------------------------------
    public ArrayList<HashMap<String, Object>> getConcentlationData() {
        
        ArrayList<T_kanji.T_Kanji_Data> dataList = getShuffleSelectData();
        
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        
        // Exactly six pairs are built from the first six shuffled kanji, so the selection needs at
        // least six entries or dataList.get throws IndexOutOfBoundsException. Both cards of a pair
        // hold the same data object.
        for (int i = 0; i < 6; i++) {
            HashMap<String, Object> tmp = new HashMap<String, Object>();
            tmp.put(GameManager.CARD_TYPE_KEY, GameManager.CARD_TYPE_SINGLE);
            tmp.put(GameManager.CARD_DATA_KEY, dataList.get(i));
            list.add(tmp);
            
            HashMap<String, Object> tmp2 = new HashMap<String, Object>();
            tmp2.put(GameManager.CARD_TYPE_KEY, GameManager.CARD_TYPE_OTHER);
            tmp2.put(GameManager.CARD_DATA_KEY, dataList.get(i));
            list.add(tmp2);
        }
        
        // 最後のシャッフル
        java.util.Collections.shuffle(list);
        
        return list;
    }

    // 選ばれていない漢字のリストを返す
    public ArrayList<T_kanji.T_Kanji_Data> getOtherWord(ArrayList<T_kanji.T_Kanji_Data> hasSelectedDatas) {

        ArrayList<T_kanji.T_Kanji_Data> tempList = new ArrayList<T_kanji.T_Kanji_Data>();
        // A copy is filtered so mAllKanjiDataList keeps every entry; this throws
        // NullPointerException if the full list was released and init has not run since.
        tempList.addAll(mAllKanjiDataList);

        // Removes at most one duplicate per i, taking the highest-placed match from the end. For
        // two entries sharing single_kanji at positions 0 and 1, i=0 finds position 1 and removes
        // it, so the earlier one stays.
        for (int i = 0; i < tempList.size(); i++) {
            T_kanji.T_Kanji_Data data1 = tempList.get(i);
            for (int j = tempList.size() - 1; j >= 0; j--) {
                T_kanji.T_Kanji_Data data2 = tempList.get(j);
                if (!data1.equals(data2) && data1.single_kanji.equals(data2.single_kanji)) {

                    //同じ単一漢字を持つ data2 をtempListから削除する。
                    tempList.remove(data2);
                    break;
                }
            }
        }

        // Only the first entry with a matching kanji_no is removed for each selected item, so the
        // result holds kanji not in hasSelectedDatas, for use as other choices.
        for (T_kanji.T_Kanji_Data hasSelected : hasSelectedDatas) {
            for (int i = 0; i < tempList.size(); i++) {
                T_kanji.T_Kanji_Data tempItem = tempList.get(i);
                if (hasSelected.kanji_no.equals(tempItem.kanji_no)) {
                    tempList.remove(i);
                    break;
                }
            }
        }

        return tempList;
    }
    
    // 選ばれたn個問題をとる
    public ArrayList<T_kanji.T_Kanji_Data> getSelectWord(int questionCount) {
        
        ArrayList<T_kanji.T_Kanji_Data> tmpList = getShuffleSelectData();

        ArrayList<T_kanji.T_Kanji_Data> dataList = new ArrayList<T_kanji.T_Kanji_Data>();

        // Also throws NullPointerException when fewer than questionCount kanji are selected.
        // Because the list is shuffled, the first questionCount entries are a random pick with no
        // position repeated.
        if (tmpList == null || tmpList.size() < questionCount) {
            throw new NullPointerException("select data list is null");
        }

        // The first questionCount entries of the shuffled copy are taken; a questionCount of zero
        // or less returns an empty list.
        for (int i = 0; i < questionCount; i++) {
            T_kanji.T_Kanji_Data data = tmpList.get(i);
            dataList.add(data);
        }
        
        return dataList;
    }
    
    /**
     * 正解のサウンドを再生
     */
    public void playSoundCorrect() {
        // Each call builds its own player and releases it when playback completes, so rapid calls
        // overlap instead of cutting each other off, and no field keeps a reference. The other
        // one-shot effects below follow the same pattern.
        MediaPlayer player = AssetsUtil.getInstance().getAssetsMediaFile(
               AppApplication.sharedApplication().getResources(), "game/se/crrect.mp3");
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer arg0) {
                arg0.release();
                
            }
        });
        player.start();
    }
    
    /**
     *  不正解のサウンドを再生
     */
    public void playSoundMiss() {
        
        MediaPlayer player = AssetsUtil.getInstance().getAssetsMediaFile(
                AppApplication.sharedApplication().getResources(), "game/se/miss.mp3");
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer arg0) {
                arg0.release();
                
            }
        });
        player.start();
    }
    
    /**
     * カードをひっくり返す音を再生
     */
    public void playSoundCardOpen() {
        
        MediaPlayer player = AssetsUtil.getInstance().getAssetsMediaFile(
                AppApplication.sharedApplication().getResources(), "game/se/concentration/card_turn_over.mp3");
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                arg0.release();
                
            }
        });
        player.start();

    }
    
    /**
     * キャッチゲームに間違った場合の音を再生
     */
    public void playSoudCatchMiss() {
        
        MediaPlayer player = AssetsUtil.getInstance().getAssetsMediaFile(
                AppApplication.sharedApplication().getResources(), "game/se/kanjicatch/se_maoudamashii_magical28.mp3");
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer arg0) {
                arg0.release();
                
            }
        });
        player.start();
        
    }
    
    /**
     * キャッチゲームに成功した際の音を再生
     */
    public void playSoundCatchSuccess() {
        
        MediaPlayer player = AssetsUtil.getInstance().getAssetsMediaFile(
                AppApplication.sharedApplication().getResources(), "game/se/kanjicatch/se_maoudamashii_system46.mp3");
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer arg0) {
                arg0.release();
                
            }
        });
        player.start();
        
    }
    
    /**
     * キャッチゲーム用のBGM音を準備する(リピート再生する)
     */
    public void playSoundCatchBgm() {

        // Picks the track by the current speed, so setGameSpeed must be called before this method
        // for the choice to apply.
        String fileName = bgmName[GameManager.BGM_GAME_CENTER];
        
        if (getGameSpeed() == GameManager.GAME_SPEED_HIGH) {
            fileName = bgmName[GameManager.BGM_TENGOKU_TO_JIGOKU];
        }
        
        String filePath = AssetsUtil.getInstance().getZipFilePath(AppApplication.sharedApplication(), fileName);

        // The player of an earlier game is released before it is replaced.
        if (catchBgmPlayer != null) {
            catchBgmPlayer.release();
        }
        catchBgmPlayer = new MediaPlayer();
        
        // Looping makes the track repeat until pauseBgmPlayer or stopBgmPlayer is called.
        catchBgmPlayer.setLooping(true);
        
        catchBgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer arg0) {
                arg0.release();
                
            }
        });
        
        // Setup failures are only printed; the player is still kept in the field, and prepare
        // below then fails in the same way.
        try {
            catchBgmPlayer.setDataSource(filePath);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        try {
            // prepare runs synchronously and leaves the player ready but silent; restartBgmPlayer
            // is what starts playback.
            catchBgmPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
    
    public void restartBgmPlayer() {
        
        if (catchBgmPlayer == null) {
            // Builds the player on first use or after a stop, so a call before playSoundCatchBgm
            // still plays.
            playSoundCatchBgm();
        }
        if (catchBgmPlayer != null) {
            // On a paused player, start resumes from the paused position rather than from the
            // beginning.
            catchBgmPlayer.start();
        }
    }
    
    public void pauseBgmPlayer() {

        // Only a playing player is paused, so calling this twice, or before playback, does
        // nothing.
        if (catchBgmPlayer != null && catchBgmPlayer.isPlaying()) {
            try {
                catchBgmPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    // BGMを停止し、さらに移動音も停止する
    public void stopBgmPlayer() {
        // A stopped player can't start again, so it is released and cleared: the next
        // restartBgmPlayer builds a fresh one.
        if (catchBgmPlayer != null) {
            catchBgmPlayer.stop();
            catchBgmPlayer.release();
            catchBgmPlayer = null;
        }
        // The move sound is dropped together with the music, so the next playSoundMove builds a
        // new player.
        if (moveSound != null) {
            moveSound.release();
            moveSound = null;
        }
    }
    
    /**
     * 漢字キャッチゲームの移動音を再生
     */
    public void playSoundMove() {
        
        // リリースしたら頭からリスタートする
        if (moveSound == null) {
            moveSound = AssetsUtil.getInstance().getAssetsMediaFile(
                    AppApplication.sharedApplication().getResources(), "game/se/kanjicatch/se_move.mp3");
        }
        
        if (moveSound != null) {
            // While the move sound is still playing, further calls are ignored, so at most one
            // move sound plays at a time; after it finishes, start plays it again from the
            // beginning.
            if (moveSound.isPlaying()) {
                return;
            } else {
                moveSound.start();
            }
        }
        
    }
    
    /**
     * 笛の音を再生
     */
    public void playSoundWhistle() {
        
        MediaPlayer whistle = AssetsUtil.getInstance().getAssetsMediaFile(
                AppApplication.sharedApplication().getResources(), "game/se/kanjicatch/whistle.mp3");
        whistle.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer arg0) {
                arg0.release();
                
            }
        });
        whistle.start();
    }
    
    public void releaseAllData() {

        // Only the two kanji lists are cleared; type, method, level, speed, open count and players
        // keep their values.
        mSelectKanjiDataList = null;
        mAllKanjiDataList = null;

        System.gc();
    }

    public int getGameLevel() {
        return mGameLevel;
    }

    public void setGameLevel(int mGameLevel) {
        this.mGameLevel = mGameLevel;
    }

    public boolean checkGameData() {

        // Both lists are present after any getInstance call; false means releaseAllData or
        // setSelectKanjiData(null) ran after the last init.
        if ((mAllKanjiDataList == null) || mSelectKanjiDataList == null) {
            return false;
        }

        return true;
    }
}
