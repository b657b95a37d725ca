package com.kt.mobile.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * @package: com.kt.mobile.activity
 * @Description: 扫码页面，扫到的内容以 Intents.Scan.RESULT 返回
 */
public class ScanCodeActivity extends CaptureActivity {
}
