/*
 * A shared harness for the app's Robolectric tests. It points the app at StandInServer through the
 * pumi.server property, opens screens from the intents the app starts, keeps each screen's
 * ActivityController, and offers helpers to wait, read views and drive them. Screens open only
 * when a test asks: launch or next takes an Intent from Robolectric's started-activity queue, and
 * open runs that Activity through its lifecycle. A test must therefore call next once for every
 * screen it wants running.
 */
package com.example.ttouch.pumimaster;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.ttouch.pumimaster.ui.OrderDetailActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.StandInServer;

/**
 * Starts the app as Android does (the manifest's application, then its launcher activity), against
 * the stand-in server on a loopback port, and follows the screens that it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Started by the first test and reused after that; reset is called on it before every test.
     */
    static StandInServer server;
    /**
     * Maps each opened Activity to its controller so tests can pause and resume it later.
     */
    static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            // Started with start(0), and the property is then set from the port the server
            // reports.
            server = StandInServer.start(0);
            System.setProperty("pumi.server", "http://127.0.0.1:" + server.port() + "/");
        }
        server.reset();
        // Cleared so that lookups only find screens this test opened.
        controllers.clear();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The launcher activity, and then whatever screen it hands on to. */
    static Activity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = open(launcher);
        // A launcher that finishes during create hands on to the screen it started, which is then
        // opened in its place.
        return activity.isFinishing() ? next() : activity;
    }

    static Activity open(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
            // An Activity that finished in onCreate must not be started or resumed.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            // Runs whatever the lifecycle posted to the main looper before the test looks at the
            // screen.
            idle();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that the app last asked for. */
    static Activity next() {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // opened at most once.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        return open(intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the condition holds, as server answers come in. */
    static void await(BooleanSupplier condition) {
        // At most 1000 rounds with a 10 ms sleep each, about ten seconds, before failing with the
        // latest toast to help explain the failure.
        for (int i = 0; i < 1000; i++) {
            // Idling first lets answers that came in during the sleep reach their handlers on the
            // main thread.
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting; last toast: " + toast());
    }

    static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text shown on the activity's screen, in layout order. */
    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty field reports its hint, or "" when it has none; buttons and edit fields
            // count, since they are TextViews.
            texts.add(tv.getText().length() > 0 ? tv.getText().toString() : tv.getHint() == null ? "" : tv.getHint().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Logs in from the app's start and returns the home screen that opens. */
    static Activity logIn(String mobile, String password) {
        Activity login = launch();
        type(login, R.id.et_tel, mobile);
        type(login, R.id.et_psw, password);
        click(login, R.id.btn_login);
        // The login screen finishes once the server accepts, and the next started screen is home.
        await(login::isFinishing);
        return next();
    }

    /** An order's detail screen, opened as its list opens it, once the order has come. */
    static Activity detail(String orderId) {
        return loaded(open(new Intent(app(), OrderDetailActivity.class).putExtra("order_id", orderId)));
    }

    /** A detail screen, however it was opened, once its order has come. */
    static Activity loaded(Activity detail) {
        // A label starting with 订单号 is taken as the sign that the order has arrived.
        await(() -> text(detail, R.id.tv_order_number).startsWith("订单号"));
        return detail;
    }

    /** The view of a list's row, counted after the list's header views. */
    static View row(ListView lv, int index) {
        // A null convertView makes the adapter build a new row view.
        return lv.getAdapter().getView(index + lv.getHeaderViewsCount(), null, lv);
    }

    static SharedPreferences prefs() {
        // The private preference file named pumi, which the tests read for the kept login.
        return app().getSharedPreferences("pumi", Context.MODE_PRIVATE);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets work that the click posted finish before the checks.
        idle();
    }
}
