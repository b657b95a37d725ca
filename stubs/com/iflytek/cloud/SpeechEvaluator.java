/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: a plain stand-in for the cloud
 * evaluation service. Like the SDK it makes no evaluator before SpeechUtility.createUtility; when stopped it
 * answers with a result built from the text, language and category it was given (it scores nothing).
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;

public class SpeechEvaluator {

    private final HashMap<String, String> params = new HashMap<>();
    private String text;
    private EvaluatorListener listener;

    private SpeechEvaluator() {
    }

    public static SpeechEvaluator createEvaluator(Context context) {
        return SpeechUtility.getUtility() == null ? null : new SpeechEvaluator();
    }

    public void setParameter(String key, String value) {
        params.put(key, value);
    }

    public int startEvaluating(String text, String grammar, EvaluatorListener listener) {
        this.text = text;
        this.listener = listener;
        return 0;
    }

    public void stopEvaluating() {
        if (listener == null) {
            return;
        }
        if (text == null || text.isEmpty()) {
            listener.onError(new SpeechError("no text to evaluate"));
        } else {
            String category = params.get(SpeechConstant.ISE_CATEGORY);
            listener.onResult(new EvaluatorResult("<?xml version=\"1.0\" ?><xml_result><" + category + " lan=\""
                    + params.get(SpeechConstant.LANGUAGE) + "\" content=\"" + text + "\"/></xml_result>"), true);
        }
        listener = null;
    }
}
