/*
 * Builds styled text for kanji study strings in which square brackets mark special parts, removing
 * the brackets from the displayed text. spanString bolds the contents of up to two bracket pairs
 * on black text. setSpanVocaWord greys a sentence, shrinks bracketed readings to half size and
 * colours the first occurrence of the target word black. setSpanVocaKanji splits a term around one
 * bracketed reading and passes the text on each side to makeAttrKanji, which colours the answer
 * kanji black and the rest dark gray.
 */
package jp.jalvodor.KanjiApp.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import jp.jalvodor.KanjiMemoryHintApp.En2.R;

public class AttributedUtil {

    /**
     * Two separate span objects are needed because setting an already attached span on the same
     * Spannable moves it instead of adding a second range; this lets both bracket pairs be bold in
     * one builder.
     */
    protected static StyleSpan sBoldStyleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
    protected static StyleSpan sBoldStyleSpanNext = new StyleSpan(android.graphics.Typeface.BOLD);

    //テキスト(123[4567]8)の[]のところだけ太字にしてSpannableStringBuilderで返す(Attribute処理)
    public static SpannableStringBuilder spanString(String sourceString) {
        return spanString(sourceString, false);
    }

    /**
     * Example: "ab[cd]ef" → "abcdef", with "cd" (offsets 2–4) bold and the rest black. With two
     * pairs, "a[b]c[d]e" → "abcde", with "b" at 1–2 and "d" at 3–4 bold.
     */
    public static SpannableStringBuilder spanString(String sourceString, boolean isMinFont) {
        int start = sourceString.indexOf("[");
        int end = sourceString.indexOf("]");
        String s1 = "";
        String s2 = "";
        String s3 = "";
        SpannableStringBuilder block = new SpannableStringBuilder();
        int cl = Color.parseColor("#000000");

        // Without a full bracket pair, the whole string is returned in black. A ']' placed before
        // the first '[' makes the substring call below throw.
        if (start < 0 || end < 0) {
            block.append(sourceString);
            ForegroundColorSpan span = new ForegroundColorSpan(cl);
            block.setSpan(span, 0, sourceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            s1 = sourceString.substring(0, start);
            s2 = sourceString.substring(start + 1, end);
            s3 = sourceString.substring(end + 1, sourceString.length());
            // 普通の色指定Span 3個
            ForegroundColorSpan span1 = new ForegroundColorSpan(cl);
            ForegroundColorSpan span2 = new ForegroundColorSpan(cl);
            ForegroundColorSpan span3 = new ForegroundColorSpan(cl);
            block.append(s1);
            block.append(s2);
            // 後ろに2つめのカッコがある場合
            if (0 < s3.indexOf("[") && 0 < s3.indexOf("]")) {
                int start2 = s3.indexOf("[");
                int end2 = s3.indexOf("]");
                Log.e("start", "" + start2);
                Log.e("end", "" + end2);
                String s11 = s3.substring(0, start2);
                String s22 = s3.substring(start2 + 1, end2);
                String s33 = s3.substring(end2 + 1, s3.length());

                block.append(s11);
                block.append(s22);
                block.append(s33);

                if (0 < s1.length()) {
                    block.setSpan(span1, 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                block.setSpan(sBoldStyleSpan, s1.length(), s1.length() + s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                block.setSpan(span2, s1.length() + s2.length(), s1.length() + s2.length() + s11.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                block.setSpan(sBoldStyleSpanNext, s1.length() + s2.length() + s11.length(), s1.length() + s2.length() + s11.length() + s22.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The last plain span runs to the builder's full length, which covers the text
                // after the second bracket.
                block.setSpan(span3, s1.length() + s2.length() + s11.length() + s22.length(), block.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 文字サイズ縮小指定
                if (isMinFont) {
                    // Only the second bracketed part is shrunk, to 0.2 of normal size; strings
                    // with a single pair ignore isMinFont.
                    block.setSpan(new RelativeSizeSpan(0.2f), s1.length() + s2.length() + s11.length(), s1.length() + s2.length() + s11.length() + s22.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else {
                block.append(s3);
                if (0 < s1.length()) {
                    block.setSpan(span1, 0, s1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                block.setSpan(sBoldStyleSpan, s1.length(), s1.length() + s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                block.setSpan(span2, s1.length() + s2.length(), block.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        return block;
    }

    /**
     * Example: sentence "AB[c]D", target "B" → "ABcD", all dark gray, with "c" at half size and
     * "B" black. Brackets are removed before the target is searched for, so the match is found in
     * the visible text. A target that does not occur in it gives indexOf -1, and replace then
     * throws.
     */
    public static SpannableStringBuilder setSpanVocaWord(String target, String sentence, Context context) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        SpannableString sent = new SpannableString(sentence);
        ForegroundColorSpan darkgray = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.darkgray));
        sent.setSpan(darkgray, 0, sent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.append(sent);
        String[] kakkoString = sentence.split("\\[");
        for (String k : kakkoString) {
            // A piece needs a ']' to be a reading. Pieces of one character or less are skipped,
            // such as the "]" left by an empty "[]", so those brackets stay in the text.
            if (k.length() > 1 && k.indexOf("]") >= 0) {
                String small = k.split("\\]")[0];
                SpannableString smallString = new SpannableString(small);
                RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.5f); //0.5倍
                smallString.setSpan(darkgray, 0, small.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                smallString.setSpan(relativeSizeSpan, 0, small.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The replaced range is small.length() + 2 long so that both brackets go along
                // with the reading; the first matching "[small]" is replaced each time.
                spannableString.replace(spannableString.toString().indexOf("[" + small + "]"), spannableString.toString().indexOf("[" + small + "]") + small.length() + 2, smallString);
            }
        }
        SpannableString targetString = new SpannableString(target);
        ForegroundColorSpan black = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black));
        targetString.setSpan(black, 0, target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first occurrence of target becomes a black copy of target.
        spannableString.replace(spannableString.toString().indexOf(target), spannableString.toString().indexOf(target) + target.length(), targetString);

        return spannableString;
    }

    // 1 この熟語は[この]絵を[指]す。 2 この絵は[この]熟語を[指]す。
    public static SpannableStringBuilder setSpanVocaKanji(String target, Context context, String target2) {
        // 表示用語にカッコ 2ケ以上は不可
        String target3 = String.format("%s", target);
        // Example: target "日[にち]本", target2 "本" → "日にち本". In the output, "にち" is dark gray at half
        // size, "日" is dark gray and "本" is black. Only the first bracket pair is split out; a
        // term without a full pair is passed whole to makeAttrKanji.
        String editTarget = "";
        SpannableString spannableStringMain = new SpannableString(target3);
        if (target3.indexOf("[") > -1 && target3.indexOf("]") > -1) {
            String[] targetKana = target3.split("\\["); //[]からはじめる
            String targetStart = targetKana[0];
            String[] lastTarget = targetKana[1].split("\\]");
            String targetLast = "";
            if (lastTarget.length > 1) {
                targetLast = lastTarget[1];
            }
            editTarget = lastTarget[0];
            SpannableString targetStartString = new SpannableString(editTarget);
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.5f); //0.5倍
            targetStartString.setSpan(relativeSizeSpan, 0, targetStartString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //darkgray
            ForegroundColorSpan darkgray = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.darkgray));
            targetStartString.setSpan(darkgray, 0, targetStartString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString before = makeAttrKanji(targetStart, target2, context);
            SpannableString after = makeAttrKanji(targetLast, target2, context);
            SpannableStringBuilder spannableStringOut = new SpannableStringBuilder(before);
            spannableStringOut.append(targetStartString);
            spannableStringOut.append(after);
            return spannableStringOut;
        } else {
            spannableStringMain = makeAttrKanji(target3, target2, context);
            return new SpannableStringBuilder(spannableStringMain);
        }
    }

    // 解答漢字を黒に、それ以外をdarkgrayに
    private static SpannableString makeAttrKanji(String target, String target2, Context context) {
        // Empty text gives an empty string. Text equal to target2 is entirely black. Text
        // containing target2 is dark gray with its first occurrence black, for example "日本語" with
        // "本" makes offsets 1–2 black. Anything else is all dark gray.
        if (TextUtils.isEmpty(target)) {
            return new SpannableString("");
        } else {
            SpannableString spannableString = new SpannableString(target);
            if (target.equals(target2)) {
                ForegroundColorSpan black = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black));
                spannableString.setSpan(black, 0, target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString;
            } else {
                int start = target.indexOf(target2);
                int end = start + target2.length();
                if (-1 < start) {
                    ForegroundColorSpan darkgray = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.darkgray));
                    ForegroundColorSpan black = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.black));
                    spannableString.setSpan(darkgray, 0, target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(black, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ForegroundColorSpan darkgray = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.darkgray));
                    spannableString.setSpan(darkgray, 0, target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return spannableString;
            }
        }
    }
}
