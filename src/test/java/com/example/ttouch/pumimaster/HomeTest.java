/*
 * Checks the home screen after login. It shows the technician, the pending, completed and
 * complaint counts and the default head picture, and each row opens the right screen. When home
 * returns to the front after an order is finished elsewhere, it reloads its counts.
 */
package com.example.ttouch.pumimaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.example.ttouch.pumimaster.ui.CenterActivity;
import com.example.ttouch.pumimaster.ui.ComplainActivity;
import com.example.ttouch.pumimaster.ui.CompleteActivity;
import com.example.ttouch.pumimaster.ui.UncompleteOrderActivity;

import org.junit.Test;

public class HomeTest extends AppTestBase {
    @Test
    public void showsTheTechnicianAndCountsOpensEachScreenAndRefreshesOnReturn() {
        Activity home = logIn("13800138000", "123456");
        // The counts come from the server, so the test waits for the pending count before reading
        // the rest.
        await(() -> text(home, R.id.tv_wait).equals("12"));
        assertEquals("2", text(home, R.id.tv_complete));
        assertEquals("2", text(home, R.id.tv_complain));
        assertEquals("张师傅", text(home, R.id.tv_name));
        assertEquals("13800138000", text(home, R.id.tv_mobile));
        // mine_user_1x is the head shown when the kept avatar is empty.
        assertEquals(R.mipmap.mine_user_1x,
                shadowOf(((ImageView) home.findViewById(R.id.civ_head)).getDrawable()).getCreatedFromResId());

        int[] taps = {R.id.rl_master_info, R.id.rl_uncomplete, R.id.rl_complete, R.id.rl_complain};
        Class<?>[] screens = {CenterActivity.class, UncompleteOrderActivity.class, CompleteActivity.class, ComplainActivity.class};
        for (int i = 0; i < taps.length; i++) {
            click(home, taps[i]);
            // getNextStartedActivity takes the intent without opening the screen, so home stays
            // the live screen for the next tap.
            assertEquals(screens[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }

        // order 5 is paid and received: finishing it elsewhere moves it from pending to completed
        controllers.get(home).pause();
        Activity detail = detail("5");
        // isShown also requires every parent view to be visible.
        assertTrue(detail.findViewById(R.id.btn_finish).isShown());
        click(detail, R.id.btn_finish);
        controllers.get(home).resume();
        // On resuming, home reloads: one fewer pending order and one more completed.
        await(() -> text(home, R.id.tv_wait).equals("11"));
        assertEquals("3", text(home, R.id.tv_complete));
        assertTrue(detail.isFinishing());
    }
}
