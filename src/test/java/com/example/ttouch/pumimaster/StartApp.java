package com.example.ttouch.pumimaster;

import android.app.Activity;

import com.example.ttouch.pumimaster.utils.HttpUtil;

import org.junit.Test;

/**
 * The app's start: Android starts MyApplication and the manifest's launcher, and this prints the
 * texts of the screen that it lands on. Run it as README says; it is not part of the test run.
 */
public class StartApp extends AppTestBase {
    @Override
    public void startServer() {
    }

    @Test
    public void start() {
        Activity screen = launch();
        System.out.println("Server: " + HttpUtil.IMAGELODER_HTTP + "\nScreen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen)) {
            if (!text.isEmpty()) System.out.println("  " + text);
        }
    }
}
