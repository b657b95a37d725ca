/*
 * Runs speech evaluation for the page. The constructor creates one SpeechEvaluator for
 * MainActivity, and startIse sets language and category and then starts it. Only the last result
 * reaches the page's evaluationResult handler, and errors are only logged. stopIse ends the
 * current evaluation.
 */
package com.kt.mobile.utils;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.kt.mobile.activity.MainActivity;
import com.orhanobut.logger.Logger;

/**
 * @package: com.kt.mobile.utils
 * @Description: 讯飞语音评测
 */
public class IseUtil {

    /**
     * Indexed by category % 4, so the English and Chinese halves share the same four kinds.
     */
    private static final String[] CATEGORIES = {"read_syllable", "read_word", "read_sentence", "read_chapter"};
    private MainActivity mainActivity;
    private SpeechEvaluator evaluator;

    public IseUtil(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        evaluator = SpeechEvaluator.createEvaluator(mainActivity);
    }

    /**
     * 开始评测
     * @param text 评测文本
     * @param category 0~3 英文 音节/单词/句子/篇章，4~7 中文 音节/单词/句子/篇章
     */
    public void startIse(String text, int category) {
        // category must be 0–7: 1 gives en_us and read_word, and 6 gives zh_cn and CATEGORIES[2],
        // read_sentence.
        evaluator.setParameter(SpeechConstant.LANGUAGE, category < 4 ? "en_us" : "zh_cn");
        evaluator.setParameter(SpeechConstant.ISE_CATEGORY, CATEGORIES[category % 4]);
        evaluator.startEvaluating(text, null, new EvaluatorListener() {
            @Override
            public void onResult(EvaluatorResult result, boolean isLast) {
                // Partial results are ignored; the final one carries the whole result string.
                if (isLast) {
                    //评测完成，回调前端
                    JSONObject object = new JSONObject();
                    object.put("result", result.getResultString());
                    mainActivity.getmWebView().callHandler("evaluationResult", new Object[]{object});
                }
            }

            @Override
            public void onError(SpeechError error) {
                Logger.e("评测失败" + error.getErrorDescription());
            }
        });
    }

    public void stopIse() {
        // The result still arrives through the listener given to startIse, which BridgeTest waits
        // for after stopEvaluation.
        evaluator.stopEvaluating();
    }
}
