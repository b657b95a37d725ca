/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: the evaluation listener. */
package com.iflytek.cloud;

public interface EvaluatorListener {

    void onResult(EvaluatorResult result, boolean isLast);

    void onError(SpeechError error);
}
