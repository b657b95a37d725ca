package com.kt.mobile.utils;

import java.io.File;

/**
 * @package: com.kt.mobile.utils
 * @Description: 文件操作工具类
 */
public class FileUtil {
    /**
     * 重命名
     * @param pathFileName 路径
     * @param name 名
     */
    public static boolean renameFile(String pathFileName, String name){
        File f = new File(pathFileName);
        String filePath = f.getParent();
        File f2 = new File(filePath + "//" + name);
        return f.renameTo(f2);
    }
}
