/*
 * Runs once per process before any screen opens: it caches the screen's pixel size in static
 * fields for other code to read, and it sets up the shared ImageLoader with its default
 * configuration.
 */
package com.example.ttouch.pumimaster.application;

import android.app.Application;

import com.example.ttouch.pumimaster.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：记录屏幕尺寸并初始化图片加载器
 */
public class MyApplication extends Application {
    /**
     * Read only once at start-up, so both fields keep the orientation the process began in.
     */
    public static int screenWidth;
    public static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        int[] size = Tools.ScreenSize(this);
        screenWidth = size[0];
        screenHeight = size[1];
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
