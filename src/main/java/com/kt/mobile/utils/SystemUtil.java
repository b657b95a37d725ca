/*
 * Small device helpers: model name, status bar height, hiding the keyboard, random file names, and
 * starting the package installer for an apk.
 */
package com.kt.mobile.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.UUID;

/**
 * @package: com.kt.mobile.utils
 * @Description: 系统相关工具类
 */
public class SystemUtil {

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looks up the framework's status_bar_height dimension by name in the system resources and
        // returns it in pixels.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }

    public static void closeKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 随机文件名
     */
    public static String getRandomStr() {
        // A UUID with its four hyphens removed leaves 32 hex digits, the name pattern that
        // UploadTest checks for recordings.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 打开安装器安装apk
     */
    public static void installApp(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, Constant.FILEPROVIDER_AUTHORITY, new File(path)), "application/vnd.android.package-archive");
        // The read grant lets the installer open the FileProvider URI; NEW_TASK allows starting
        // from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
