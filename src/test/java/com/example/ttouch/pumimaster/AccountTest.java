/*
 * Walks the account flows from end to end through real screens: resetting the password from login,
 * the profile photo, changing the password, changing the mobile number and logging out. Each test
 * starts from launch or logIn, drives views with click and type, and waits for server answers with
 * await or awaitToast. Replies go back to the calling screen through receiveResult, using an
 * Intent that was peeked at before next() opened the child screen.
 */
package com.example.ttouch.pumimaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ttouch.pumimaster.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestBase {
    /** The request that the activity last made with startActivityForResult, left for next() to open. */
    static Intent requested() {
        // receiveResult later looks up the request code by this same Intent, so the caller takes
        // the reply as the answer to its own request.
        return shadowOf(app()).peekNextStartedActivity();
    }

    static Activity profile(Activity home) {
        // Taps the home screen's info row and opens the profile screen that the tap starts.
        click(home, R.id.rl_master_info);
        return next();
    }

    static boolean logsIn(String mobile, String password) {
        // Stored login data is wiped first, so the launch starts from an empty store; success
        // means the screen after login is MainActivity.
        prefs().edit().clear().commit();
        return logIn(mobile, password) instanceof MainActivity;
    }

    @Test
    public void forgotPasswordSendsACodeCountsDownResetsAndHandsTheMobileBack() {
        Activity login = launch();
        click(login, R.id.tv_forget_psw);
        Intent request = requested();
        Activity forget = next();
        // The empty field, then ten digits, then a valid number follow the local checks in order;
        // the first two toasts are already there after the click.
        click(forget, R.id.btn_send_code);
        assertEquals("请输入手机号码", toast());
        type(forget, R.id.et_tel, "1380013800");
        click(forget, R.id.btn_send_code);
        assertEquals("请输入正确的手机号码", toast());
        type(forget, R.id.et_tel, "13800138000");
        click(forget, R.id.btn_send_code);
        Button send = view(forget, R.id.btn_send_code);
        // A button label ending in 秒 shows that the countdown started after the code request.
        await(() -> send.getText().toString().endsWith("秒"));
        assertEquals("验证码已发送", toast());
        // The button stays disabled during the countdown, so a second code can't be asked for.
        assertFalse(send.isEnabled());

        // A commit with empty fields is refused before any server call.
        click(forget, R.id.btn_commit);
        assertEquals("尚有信息为空", toast());
        // Picks whichever of the two codes differs from the one the server holds, so the typed
        // code is always wrong.
        type(forget, R.id.et_code, "000000".equals(server.codeFor("13800138000")) ? "111111" : "000000");
        type(forget, R.id.et_psw, "abc123");
        type(forget, R.id.et_psw_again, "abc124");
        click(forget, R.id.btn_commit);
        // The mismatched passwords are caught here, ahead of the code check.
        assertEquals("新密码与确认密码不一致", toast());
        type(forget, R.id.et_psw_again, "abc123");
        click(forget, R.id.btn_commit);
        // Only now does the request reach the server, which refuses the code.
        awaitToast("验证码错误");
        type(forget, R.id.et_code, server.codeFor("13800138000"));
        click(forget, R.id.btn_commit);
        // On success the reset screen finishes and leaves a result intent.
        await(forget::isFinishing);

        // Delivers that result to login as Android would, and login then fills its mobile field
        // from it.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(forget).getResultIntent());
        assertEquals("13800138000", text(login, R.id.et_tel));
        assertTrue(logsIn("13800138000", "abc123"));
    }

    @Test
    public void profilePicksAPhotoCropsItUploadsItAndKeepsIt() {
        Activity home = logIn("13800138000", "123456");
        Activity center = profile(home);
        assertEquals("13800138000", text(center, R.id.tv_tel));
        // Home is paused now so that the resume below is a real return to the front.
        controllers.get(home).pause();

        click(center, R.id.rl_head);
        // The head row opens a popup, and its photo item asks for a pick from the gallery.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent gallery = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Answering the pick makes the screen ask for a crop of the same Uri.
        shadowOf(center).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3498DB);
        // The crop answer carries the bitmap in the data extra, which the screen then uploads.
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        awaitToast("头像上传成功");
        String avatar = prefs().getString("avatar", "");
        // The kept avatar is the server's path under uploads/avatar/.
        assertTrue(avatar.startsWith("uploads/avatar/"));
        ImageView head = view(center, R.id.civ_head);
        // assertSame checks that the screen shows the very bitmap it received.
        assertSame(photo, ((BitmapDrawable) head.getDrawable()).getBitmap());

        controllers.get(home).resume();
        ImageView homeHead = view(home, R.id.civ_head);
        // Home must swap its home_defa drawable for a loaded one and not fall back to
        // mine_user_1x.
        await(() -> homeHead.getDrawable() != null && shadowOf(homeHead.getDrawable()).getCreatedFromResId() != R.mipmap.home_defa);
        assertNotEquals(R.mipmap.mine_user_1x, shadowOf(homeHead.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void changePasswordRefusesBadInputAndAWrongOldOneThenTheNewOneLogsIn() {
        Activity center = profile(logIn("13800138000", "123456"));
        click(center, R.id.rl_update_psw);
        Activity update = next();
        type(update, R.id.et_old_psw, "123456");
        // With only the old password filled in, the change is refused as incomplete.
        click(update, R.id.btn_update);
        assertEquals("尚有信息为空", toast());
        type(update, R.id.et_new_psw, "123456");
        type(update, R.id.et_new_psw_again, "1234567");
        click(update, R.id.btn_update);
        assertEquals("新密码与确认密码不一致", toast());
        type(update, R.id.et_new_psw_again, "123456");
        click(update, R.id.btn_update);
        // A new password equal to the old one is refused at once, before any server call.
        assertEquals("新密码与原密码不能相同", toast());
        type(update, R.id.et_old_psw, "000000");
        click(update, R.id.btn_update);
        // A wrong old password is caught by the server, so the test waits for its toast.
        awaitToast("原密码错误");
        type(update, R.id.et_old_psw, "123456");
        type(update, R.id.et_new_psw, "new789");
        type(update, R.id.et_new_psw_again, "new789");
        click(update, R.id.btn_update);
        await(update::isFinishing);
        // The success toast is shown once the screen is finishing.
        assertEquals("密码修改成功", toast());
        assertTrue(logsIn("13800138000", "new789"));
    }

    @Test
    public void changeMobileWithACodeUpdatesTheKeptMobileAndTheProfile() {
        Activity center = profile(logIn("13800138000", "123456"));
        click(center, R.id.rl_update_number);
        Intent request = requested();
        Activity update = next();
        type(update, R.id.et_tel, "13900139000");
        // A number already held by an account is refused when a code is asked for.
        click(update, R.id.btn_send_code);
        awaitToast("该手机号码已被使用");
        type(update, R.id.et_tel, "13600136000");
        click(update, R.id.btn_send_code);
        awaitToast("验证码已发送");
        type(update, R.id.et_code, server.codeFor("13600136000"));
        click(update, R.id.btn_commit);
        await(update::isFinishing);

        // The kept mobile changes before the profile screen hears about it.
        assertEquals("13600136000", prefs().getString("mobile", ""));
        shadowOf(center).receiveResult(request, Activity.RESULT_OK, shadowOf(update).getResultIntent());
        // The profile shows the new number only after the result arrives.
        assertEquals("13600136000", text(center, R.id.tv_tel));
        // Login now works with the new number and the unchanged password.
        assertTrue(logsIn("13600136000", "123456"));
    }

    @Test
    public void logOutAsksFirstThenClearsTheLoginAndClosesTheScreens() {
        Activity home = logIn("13800138000", "123456");
        Activity center = profile(home);
        click(center, R.id.btn_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出应用吗？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Cancel closes the dialog and leaves the login and the screen as they were.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs().getString("authToken", "").isEmpty());
        assertFalse(center.isFinishing());

        click(center, R.id.btn_logout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
        // Confirm empties every stored preference, finishes both profile and home, and opens
        // LoginActivity.
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(center.isFinishing());
        assertTrue(home.isFinishing());
        assertTrue(next() instanceof LoginActivity);
    }
}
