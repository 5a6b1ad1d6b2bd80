/*
 * Covers the three order lists and the order detail screen through the UI. list() logs in, opens a
 * list from home and waits for its first page. pull() calls the list Activity's own
 * OnRefreshListener2 callbacks to load the next page (up) or reload (down), and rows() counts data
 * rows without the ListView's header and footer views. The detail tests open OrderDetailActivity
 * by order id and check which action button each status pair shows and what confirming and
 * finishing do.
 */
package com.example.ttouch.pumimaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ttouch.pumimaster.ui.OrderDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class OrdersTest extends AppTestBase {
    /**
     * The toast shown when a pull finds nothing more to add.
     */
    static final String NO_MORE = "没有更多的记录了";

    /** The list screen that the home screen's tap opens, once its first page has come. */
    static Activity list(int tap, int rows) {
        Activity home = logIn("13800138000", "123456");
        click(home, tap);
        Activity list = next();
        // Waits for the first page's row count, which the server decides.
        await(() -> rows(list) == rows);
        return list;
    }

    static ListView listView(Activity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.plv)).getRefreshableView();
    }

    static int rows(Activity list) {
        ListView lv = listView(list);
        // The adapter also counts the header and footer views, so both are taken off.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static View row(Activity list, int index) {
        return row(listView(list), index);
    }

    static void pull(Activity list, boolean up) {
        // The list Activity is itself the refresh listener, and calling it directly skips the
        // gesture.
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) list;
        if (up) listener.onPullUpToRefresh(list.findViewById(R.id.plv));
        else listener.onPullDownToRefresh(list.findViewById(R.id.plv));
    }

    static void assertCalls(Activity list, int index, String mobile) {
        // The row's phone icon must start a call intent to that order's number.
        row(list, index).findViewById(R.id.iv_phone).performClick();
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + mobile, call.getDataString());
    }

    @Test
    public void pendingListPagesReloadsCallsAndOpensTheTappedOrder() {
        Activity list = list(R.id.rl_uncomplete, 10);
        // Pulling up adds page two: 10 rows become 12.
        pull(list, true);
        await(() -> rows(list) == 12);
        pull(list, true);
        // A third page brings nothing, so the list says there is no more.
        awaitToast(NO_MORE);
        pull(list, false);
        // Pulling down reloads from page one and drops page two.
        await(() -> rows(list) == 10);
        pull(list, true);
        // Paging starts again from page two after the reload.
        await(() -> rows(list) == 12);
        // The isUrge broadcast makes the list reload its first page.
        app().sendBroadcast(new Intent("isUrge"));
        await(() -> rows(list) == 10);

        // The urge mark is visible on the second row.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_urge).getVisibility());
        assertCalls(list, 0, "13700000001");
        ListView lv = listView(list);
        // List positions count the header views, so header count + 1 taps the second order.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("order_id"));
        assertEquals("PM20260002", open.getStringExtra("order_sn"));
    }

    @Test
    public void pendingListComingBackToTheFrontPagesOnFromItsFirstPage() {
        Activity list = list(R.id.rl_uncomplete, 10);
        pull(list, true);
        await(() -> rows(list) == 12);
        // Pausing then resuming brings the list back to the front and reloads page one; the next
        // pull-up must fetch page two again, giving 12.
        controllers.get(list).pause().resume();
        await(() -> rows(list) == 10);
        pull(list, true);
        await(() -> rows(list) == 12);
    }

    @Test
    public void eachListRefusedItsFirstPageSaysNoMoreOnPullingUp() {
        Activity home = logIn("13800138000", "123456");
        // An expired token makes every list's first request fail.
        prefs().edit().putString("authToken", "expired").commit();
        for (int tap : new int[]{R.id.rl_uncomplete, R.id.rl_complete, R.id.rl_complain}) {
            click(home, tap);
            Activity list = next();
            awaitToast("请重新登录");
            // Even with no page loaded, pulling up ends with the no-more toast.
            pull(list, true);
            awaitToast(NO_MORE);
        }
    }

    @Test
    public void pendingListShowsTheEmptyImageWhenThereAreNone() {
        // This account has no pending orders.
        Activity home = logIn("13900139000", "654321");
        click(home, R.id.rl_uncomplete);
        Activity list = next();
        await(() -> list.findViewById(R.id.iv_wudindan).getVisibility() == View.VISIBLE);
        // The empty image replaces the list, which is GONE rather than only hidden.
        assertEquals(View.GONE, list.findViewById(R.id.plv).getVisibility());
    }

    @Test
    public void completedListShowsItsPageHidesComplaintMarksAndSaysNoMore() {
        Activity list = list(R.id.rl_complete, 2);
        assertEquals("订单已完成", ((TextView) row(list, 0).findViewById(R.id.tv_order_progress)).getText().toString());
        // Completed rows keep the complaint icon's space but hide it with INVISIBLE.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.iv_complain).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tv_order_price).getVisibility());
        pull(list, true);
        awaitToast(NO_MORE);
        // Pulling on a list with nothing more to load adds no rows.
        assertEquals(2, rows(list));
    }

    @Test
    public void complaintListShowsItsPageSaysNoMoreAndCalls() {
        Activity list = list(R.id.rl_complain, 2);
        // Complaint rows show the complaint icon that completed rows hide.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_complain).getVisibility());
        pull(list, true);
        awaitToast(NO_MORE);
        // The call goes to the second row's own number.
        assertCalls(list, 1, "13700000013");
    }

    @Test
    public void detailShowsTheOrderAndItsLogNewestFirst() {
        Activity list = list(R.id.rl_uncomplete, 10);
        ListView lv = listView(list);
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
        Activity detail = next();
        // Waiting for order 2's number proves that the tapped row's order is the one loaded.
        await(() -> text(detail, R.id.tv_order_number).equals("订单号：PM20260002"));
        assertEquals("上门时间：2026-12-17 10:00", text(detail, R.id.tv_order_time));
        assertEquals("服务项目：鞋靴护理", text(detail, R.id.tv_order_type));
        assertEquals("联系人：客户2", text(detail, R.id.tv_order_contant_name));
        assertEquals("联系方式：13700000002", text(detail, R.id.tv_order_contant_tel));
        assertEquals("地址：幸福路2号", text(detail, R.id.tv_order_contant_address));
        assertEquals(R.mipmap.xiangqin_002_1x, shadowOf(((ImageView) detail.findViewById(R.id.iv_order_progress)).getDrawable()).getCreatedFromResId());
        LinearLayout log = detail.findViewById(R.id.ll_order_status);
        // Two log entries, the newest first.
        assertEquals(2, log.getChildCount());
        TextView newest = log.getChildAt(0).findViewById(R.id.tv_msg);
        assertEquals("订单状态更新", newest.getText().toString());
        // The newest entry uses a different text colour from the older ones.
        assertEquals(Color.parseColor("#E44235"), newest.getCurrentTextColor());
        assertEquals(Color.parseColor("#95a5a6"), ((TextView) log.getChildAt(1).findViewById(R.id.tv_msg)).getCurrentTextColor());
        // Log times show the date and the time to the minute.
        assertTrue(((TextView) log.getChildAt(0).findViewById(R.id.tv_time)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
    }

    @Test
    public void detailButtonsFollowStatusAndTechStatus() {
        logIn("13800138000", "123456");
        // order: status, tech_status -> the one button shown (0 for none)
        String[][] cases = {{"1", "0/0"}, {"6", "4/0"}, {"3", "2/0"}, {"5", "2/1"}, {"13", "3/1"}, {"14", "5/0"}};
        // shown[i] is the one button that cases[i] must show, and 0 means none of the four.
        int[] shown = {R.id.btn_sum, R.id.btn_sum, R.id.btn_sure, R.id.btn_finish, 0, 0};
        int[] buttons = {R.id.btn_sum, R.id.btn_modify_price, R.id.btn_sure, R.id.btn_finish};
        for (int i = 0; i < cases.length; i++) {
            // Each order is opened fresh, and its data has arrived before its buttons are read.
            Activity detail = detail(cases[i][0]);
            for (int button : buttons) {
                // Each of the four buttons must be visible exactly when it is the expected one;
                // the message names the status pair and the button id.
                assertEquals(cases[i][1] + " button " + button, button == shown[i], detail.findViewById(button).getVisibility() == View.VISIBLE);
            }
        }
    }

    @Test
    public void confirmReceiptIsRefusedWhileUnpaidElseConfirmedAndFinishShows() {
        logIn("13800138000", "123456");
        Activity unpaid = detail("4");
        click(unpaid, R.id.btn_sure);
        // The toast for the unpaid order is already there after the click, with no waiting, and
        // its button stays.
        assertEquals("用户还未支付，不能确认收件哦~", toast());
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btn_sure).getVisibility());

        Activity paid = detail("3");
        click(paid, R.id.btn_sure);
        // Success shows up as a new newest entry in the log.
        await(() -> text((View) ((LinearLayout) paid.findViewById(R.id.ll_order_status)).getChildAt(0), R.id.tv_msg).equals("技师已确认收件"));
        assertEquals("确认收件成功", toast());
        assertEquals(View.VISIBLE, paid.findViewById(R.id.btn_finish).getVisibility());
        // The confirm button is hidden with INVISIBLE, keeping its space, and the finish button
        // takes over.
        assertEquals(View.INVISIBLE, paid.findViewById(R.id.btn_sure).getVisibility());
    }

    @Test
    public void completeOrderCompletesItAndOpensHome() {
        logIn("13800138000", "123456");
        Activity detail = detail("5");
        click(detail, R.id.btn_finish);
        // Finishing closes the detail screen at once and opens home.
        assertTrue(detail.isFinishing());
        Activity home = next();
        assertTrue(home instanceof MainActivity);
        // Home reloads its counts: completed goes up to 3 and pending goes down to 11.
        await(() -> text(home, R.id.tv_complete).equals("3"));
        assertEquals("11", text(home, R.id.tv_wait));
    }
}
