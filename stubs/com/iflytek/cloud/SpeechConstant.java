/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: parameter names. */
package com.iflytek.cloud;

public class SpeechConstant {

    public static final String LANGUAGE = "language";
    public static final String ISE_CATEGORY = "category";
}
