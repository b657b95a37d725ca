/*
 * Provides one shared instance through getInstance, for use as the easyphotos album's image
 * engine.
 */
package com.kt.mobile.utils;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * @package: com.kt.mobile.utils
 * @Description: 相册的图片加载引擎
 */
public class GlideEngine implements ImageEngine {

    private static final GlideEngine instance = new GlideEngine();

    public static GlideEngine getInstance() {
        return instance;
    }
}
