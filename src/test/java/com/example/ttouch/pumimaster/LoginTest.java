/*
 * Drives the login screen through its checks in order: empty fields, an invalid mobile, then a
 * wrong password that the server refuses. A good login then stores the user's details and token
 * and opens MainActivity.
 */
package com.example.ttouch.pumimaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;

public class LoginTest extends AppTestBase {
    @Test
    public void refusesBadInputAndWrongPasswordThenKeepsTheLoginAndOpensHome() {
        Activity login = launch();
        click(login, R.id.btn_login);
        assertEquals("手机号码或密码不能为空", toast());
        // A second digit of 2 makes the number invalid, and the toast is there without waiting.
        type(login, R.id.et_tel, "12800138000");
        type(login, R.id.et_psw, "123456");
        click(login, R.id.btn_login);
        assertEquals("手机号码不合法", toast());
        type(login, R.id.et_tel, "13800138000");
        type(login, R.id.et_psw, "wrong");
        click(login, R.id.btn_login);
        awaitToast("手机号码或密码错误");
        // A refused login keeps the screen open for another try.
        assertFalse(login.isFinishing());

        type(login, R.id.et_psw, "123456");
        click(login, R.id.btn_login);
        await(login::isFinishing);
        assertEquals("登录成功", toast());
        SharedPreferences sp = prefs();
        assertEquals("张师傅", sp.getString("name", null));
        assertEquals("13800138000", sp.getString("mobile", null));
        // The avatar key is stored as an empty string, not left out.
        assertEquals("", sp.getString("avatar", null));
        assertFalse(sp.getString("authToken", "").isEmpty());
        assertTrue(next() instanceof MainActivity);
    }
}
