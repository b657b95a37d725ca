/*
 * Decodes base64 image text into a new file under FILE_PATH with a random name; the extension
 * comes from a data URL prefix, or is png when there is none.
 */
package com.kt.mobile.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.kt.mobile.utils.Constant.FILE_PATH;

/**
 * @package: com.kt.mobile.utils
 * @Description: 图片工具类
 */
public class ImageUtil {

    /**
     * base64(可带 data:image/...;base64, 前缀)转成图片文件
     */
    public static File convertString64ToImage(String base64) {
        String type = "png";
        if (base64.startsWith("data:image/")) {
            // For "data:image/jpeg;base64,AAA", index 11 is just past "data:image/", so type is
            // "jpeg" and the payload after the comma is "AAA".
            type = base64.substring(11, base64.indexOf(';'));
            base64 = base64.substring(base64.indexOf(',') + 1);
        }
        // The directory is made first so the stream can create the file; a write failure surfaces
        // as a RuntimeException.
        new File(FILE_PATH).mkdirs();
        File file = new File(FILE_PATH + SystemUtil.getRandomStr() + "." + type);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }
}
