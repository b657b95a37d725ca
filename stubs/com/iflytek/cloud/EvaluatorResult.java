/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: an evaluation result. */
package com.iflytek.cloud;

public class EvaluatorResult {

    private final String resultString;

    EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
