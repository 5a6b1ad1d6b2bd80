package com.example.ttouch.pumimaster;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.ttouch.pumimaster.ui.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void withNoSavedLoginTheAppOpensTheLoginScreenAndWithOneTheHomeScreen() {
        Activity screen = launch();
        assertTrue(screen instanceof LoginActivity);
        assertTrue(texts(screen).contains("登录"));

        logIn("13800138000", "123456");
        assertTrue(launch() instanceof MainActivity);
    }
}
