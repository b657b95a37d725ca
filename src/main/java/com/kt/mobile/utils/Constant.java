/*
 * Shared constants: message codes 100 to 110 that BaseHandler switches on, activity request codes
 * 201 to 203 for scan and crop results, preference keys, and the storage paths for compressed,
 * cropped, recorded and downloaded files.
 */
package com.kt.mobile.utils;

import android.os.Environment;

/**
 * @package: com.kt.mobile.utils
 * @Description: 项目常用常量
 */
public class Constant {

    /********************************APP自定义handler值**************************************/
    //关闭欢迎图handler
    public static final int HANDLER_CLOSEWEL = 100;
    //扫码
    public static final int HANDLER_SCAN_CODE = 101;
    //开始录音
    public static final int HANDLER_RECORD_START = 102;
    //录音结束
    public static final int HANDLER_RECORD_STOP = 103;
    //开始测评
    public static final int HANDLER_EVALUATION_START = 104;
    //结束测评
    public static final int HANDLER_EVALUATION_STOP = 105;
    //拍照
    public static final int HANDLER_TAKE_PICTURE = 106;
    //相册
    public static final int HANDLER_OPEN_ALBUM = 107;
    //Base64生成图片
    public static final int HANDLER_BASE64 = 108;
    /**
     * Download-and-install and dial codes; all message codes must stay distinct, since duplicate
     * constants in one switch fail to compile.
     */
    public static final int HANDLER_DOWNAPK = 109;
    public static final int HANDLER_TEL = 110;

    /********************************Activity回调值**************************************/
    public static final int ACTIVITY_REQUEST_CODE_SCAN = 201;
    /**
     * Separate request codes keep album and camera crop results apart.
     */
    public static final int ACTIVITY_REQUEST_ALBUM_CROP = 202;
    public static final int ACTIVITY_REQUEST_TAKE_PICTURE_CROP = 203;


    public static final String SP_CROP_IMAGE_PATH = "SP_CROP_IMAGE_PATH";
    public static final String SP_TAKE_VUE_URL = "SP_TAKE_VUE_URL";
    public static final String H5_LOCAL = "H5_LOCAL";
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();//SD卡路径
    /**
     * Ends with a slash so names append directly, e.g. FILE_PATH + "x.png"; the storage root is
     * read once when the class initialises.
     */
    public static final String FILE_PATH = SD_PATH +"/kt_mobile/file/";//存放文件路径
    public static final String APP_MARK = "kt_mobile";//OSS目录唯一
    public static final String FILEPROVIDER_AUTHORITY = "com.kt.mobile.fileprovider";

}
