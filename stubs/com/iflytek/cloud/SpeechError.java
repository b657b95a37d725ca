/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: an evaluation error. */
package com.iflytek.cloud;

public class SpeechError {

    private final String errorDescription;

    SpeechError(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
