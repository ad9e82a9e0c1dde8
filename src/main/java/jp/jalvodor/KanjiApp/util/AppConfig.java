/*
 * Holds the fixed string keys that screens share for intent extras and for entries in one
 * SharedPreferences file, plus the two game-type flag values. Code that sends a value and code
 * that reads it back must use the same constant; any renamed string breaks that pairing and
 * orphans data already stored under the old key.
 */
package jp.jalvodor.KanjiApp.util;

public class AppConfig {
    /**
     * Same string as AppUtils.PREF_NAME, so both classes reach one preference file; changing only
     * one of them splits saved scores and reward data across two files.
     */
    public static final String PREF_NAME = "jp.jalvodor.kanjiapp.util";

    public static final String INTENT_KANJI_NO = "intent_vocabulary_view_kanji_no";
    // ゲーム種別フラグ 1:神経衰弱 2:漢字キャッチ
    public static final String INTENT_GAMETYPE = "intent_game_type";

    // ゲーム種別 神経衰弱フラグ
    public static final int GAMETYPE_CONCENTRATION = 1;
    // ゲーム種別 漢字キャッチフラグ
    public static final int GAMETYPE_KANJICATCH = 2;

    public static final int CODE_REWORD = 15558;

    //  リワード獲得用プリファレンスキー
    public static final String PREF_REWARD_NOW_POINT = "intent_reward_now_point";
    //  リワーダブルステータス制御用インテント
    public static final String INTENT_REWARD_STATE_FLAG = "intent_reward_state_flag";

    //  サイコロ制御用インテント
    // インテント：現在サイコロを振れるか？ 可変
    public static final String INTENT_CAN_SHAKE_DICE_COUNT = "intent_can_shake_dice_count";
    // インテント：現在のサイコロの出目 可変
    public static final String INTENT_USE_DICE_COUNT = "intent_use_dice_count";

    //  スタンプ保存設定の制御用プリファレンスキー
    public static final String PREF_REWARD_STAMP_DATA_LIST = "reward_stamp_data_list";

    //  神経衰弱
    // プリファレンスキー：ハイスコア
    public static final String PREF_CONCENTRATION_BESTSOCRE = "concentration_bestscore";
    // クリア結果 インテント キー1：取得枚数
    public static final String INTENT_RESULT_CATCH_COUNT = "intent_result_catch_count";
    // クリア結果 インテント キー2：獲得ポイント
    public static final String INTENT_RESULT_CARDOPEN = "intent_result_cardopen";

    //  漢字キャッチ
    // プリファレンスキー：ハイスコア
    public static final String PREF_KANJICATCH_BESTSCORE = "kanjicatch_bestscore";
    // トピックNo.
    public static final String INTENT_TOPIC_NUMBER = "topic_number";
    /**
     * A key distinct from INTENT_TOPIC_NUMBER and from INTENT_TOPIC_NUM below; the three must stay
     * different strings or extras put under one would overwrite another in the same intent.
     */
    public static final String INTENT_TOPIC_INDEX = "topic_index";

    // トライアゲインフラグ
    public static final String INTENT_TRYAGAIN_FLAG = "tryagain_flag";

    // 単漢字
    public static final String INTENT_SINGLE_KANJI = "intent_text_pop_single_kanji";
    // 読み
    public static final String INTENT_MEANING = "intent_text_pop_meaning";
    // 画像名
    public static final String INTENT_IMAGENAME = "intent_text_pop_imagename";
    // トピック番号
    public static final String INTENT_TOPIC_NUM = "intent_text_pop_topic_num";

}
