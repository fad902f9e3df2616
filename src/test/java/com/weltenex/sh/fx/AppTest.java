/*
 * Robolectric tests that drive the app from its launcher activity, with HTTP going to a local
 * RegisterServer. The HttpUtilsNew singleton is pointed at that server through the api.base
 * property. Helpers find dialogs through ShadowDialog and click views by id. They advance
 * main-looper time to check delayed navigation, and poll with short sleeps until a toast or
 * callback arrives from OkHttp's threads. Accounts live in the server's memory and the tests use
 * different addresses, so test order doesn't matter.
 */
package com.weltenex.sh.fx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.weltenex.sh.fx.base.BaseCallback;
import com.weltenex.sh.fx.bean.ResultBean;
import com.weltenex.sh.fx.mvp.view.activity.MainActivity;
import com.weltenex.sh.fx.mvp.view.activity.RegisterActivity;
import com.weltenex.sh.fx.mvp.view.activity.WelcomeActivity;
import com.weltenex.sh.fx.utils.HttpUtilsNew;
import com.weltenex.sh.fx.utils.SpUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import stubs.RegisterServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app from its launcher activity, with stubs/RegisterServer as the backend. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the port actually bound is then read from the
        // server's address.
        server = RegisterServer.start(0);
        // HttpUtilsNew reads this property on every post, so setting it once redirects all later
        // requests.
        System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Test
    public void agreeingOpensHomeAndIsRemembered() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof WelcomeActivity);
        Dialog prompt = dialogWith(R.id.sa_agree);
        // The agreement prompt must survive Back, so the app can't be entered without a choice.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());

        click(R.id.sa_agree);
        assertEquals(0, showingDialogs());
        // Agreeing must persist the flag under the key agreement.
        assertTrue(SpUtils.getInstance().getBoolean("agreement"));
        assertOpensHomeAfterOneSecond(splash);

        // A second launch in the same test finds the saved flag, so no prompt appears and home
        // still opens after one second.
        splash = launch();
        assertEquals(0, showingDialogs());
        assertOpensHomeAfterOneSecond(splash);
    }

    @Test
    public void disagreeingShowsSecondDialog() throws Exception {
        Activity splash = launch();
        click(R.id.sa_disagree);
        // Declining must leave exactly one dialog showing, the second one.
        assertEquals(1, showingDialogs());
        Dialog second = dialogWith(R.id.dialog_tv_agree);
        second.onBackPressed();
        assertTrue(second.isShowing());

        // Agreeing in the second dialog only closes it. The next click needs sa_disagree on
        // screen, so the first prompt must be showing again.
        click(R.id.dialog_tv_agree);
        assertFalse(second.isShowing());
        click(R.id.sa_disagree);
        // Backing out from the second dialog ends the app: nothing stays showing, the splash
        // finishes and nothing is started.
        click(R.id.dialog_tv_back);
        assertEquals(0, showingDialogs());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void tappedTitleOpensItsPage() throws Exception {
        Activity splash = launch();
        TextView content = dialogWith(R.id.sa_content).findViewById(R.id.sa_content);
        Spanned text = (Spanned) content.getText();
        // 《隐私政策》 is six characters including both brackets, so the range start to start + 6 covers
        // exactly the linked title.
        int start = text.toString().indexOf("《隐私政策》");
        // The title must carry a ForegroundColorSpan of exactly this colour; getSpans returns the
        // spans overlapping the range, and the first one is checked.
        assertEquals(0xffff6222, text.getSpans(start, start + 6, ForegroundColorSpan.class)[0].getForegroundColor());
        // Calling the ClickableSpan's onClick directly runs the same handler a tap on the link
        // would.
        text.getSpans(start, start + 6, ClickableSpan.class)[0].onClick(content);
        // getNextStartedActivity removes the intent from the shadow's queue, and start builds the
        // activity it names, with its title and URL extras.
        Activity web = start(shadowOf(splash).getNextStartedActivity());
        assertEquals("隐私政策", ((TextView) web.findViewById(R.id.tv_title_text)).getText().toString());
        assertEquals("https://docs.example/privacy_policy.html",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void registersFromHome() throws Exception {
        Activity splash = launch();
        click(R.id.sa_agree);
        // One second of main-looper time lets the splash's delayed start of home fire.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Activity home = start(shadowOf(splash).getNextStartedActivity());
        home.findViewById(R.id.bt_register).performClick();
        Activity register = start(shadowOf(home).getNextStartedActivity());
        assertEquals("注册", ((TextView) register.findViewById(R.id.tv_title_text)).getText().toString());
        // The first registration of this address must succeed and close the register screen.
        assertEquals("注册成功", submit(register, "a@example.com", "secret", "secret"));
        assertTrue(register.isFinishing());

        // A RegisterActivity built directly still talks to the same server, so the same address is
        // refused and the screen stays open.
        register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("该用户名已被注册", submit(register, "a@example.com", "other", "other"));
        assertFalse(register.isFinishing());
        register.findViewById(R.id.iv_title_left).performClick();
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerShowsFirstFailingCheckOnly() throws Exception {
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each call fills one more field, so the toasts follow the check order: email, password,
        // confirmation, match, and finally a successful register of a fresh address.
        assertEquals("请输入邮箱号", submit(register, "", "", ""));
        assertEquals("请输入密码", submit(register, "b@example.com", "", ""));
        assertEquals("请输入确认密码", submit(register, "b@example.com", "secret", ""));
        // The passwords differ only in the case of the last letter, so the comparison must be case
        // sensitive.
        assertEquals("两次密码输入不一致", submit(register, "b@example.com", "secret", "secreT"));
        assertEquals("注册成功", submit(register, "b@example.com", "secret", "secret"));
    }

    @Test
    public void postReportsHttpErrorsAndNoConnection() throws Exception {
        // The server has no context for /missing.do, so the JDK server answers 404 and post must
        // report onError with that code.
        assertEquals("onError 404", new Outcome().post());
        // With the server stopped the connection is refused, which OkHttp reports through
        // onFailure; RegisterActivity must then show 网络错误.
        server.stop(0);
        try {
            assertEquals("onFailure", new Outcome().post());
            Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            assertEquals("网络错误", submit(register, "c@example.com", "x", "x"));
        } finally {
            // The restart gets a new free port and resets api.base, so later tests still reach a
            // server, whose account map starts empty again.
            startServer();
        }
    }

    /** Starts the activity that the manifest names for MAIN/LAUNCHER, as a launcher would. */
    private static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.weltenex.sh.fx");
        // Resolves MAIN/LAUNCHER against the manifest Robolectric loaded, then makes the intent
        // explicit, because start needs a component class name.
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        return start(intent.setClassName(launcher.packageName, launcher.name));
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        // An intent without a component throws NullPointerException here.
        Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so dialogs the activity shows
        // during those steps already exist on return.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static Dialog dialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ShadowDialog keeps dismissed dialogs in its list, so only showing ones are searched;
            // the first showing dialog that holds the view wins.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows that view");
    }

    private static void click(int id) {
        // Throws AssertionError when no showing dialog holds the view, so each click also asserts
        // that the view is on screen.
        dialogWith(id).findViewById(id).performClick();
    }

    /**
     * Counts only dialogs still showing, because the shown list also keeps dismissed ones.
     */
    private static int showingDialogs() {
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        return showing;
    }

    private static void assertOpensHomeAfterOneSecond(Activity splash) {
        // Nothing may start after 900 ms, but after 100 ms more MainActivity must have started,
        // which pins the splash delay to between 900 and 1000 ms of looper time.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Fills the form, taps 注册 and returns the toast that follows. */
    private static String submit(Activity register, String email, String pwd, String confirm) throws InterruptedException {
        ((EditText) register.findViewById(R.id.et_phone)).setText(email);
        ((EditText) register.findViewById(R.id.et_verification_code)).setText(pwd);
        ((EditText) register.findViewById(R.id.et_pwd2)).setText(confirm);
        // Counting first makes the loop wait for a new toast rather than an earlier one.
        int toasts = ShadowToast.shownToastCount();
        register.findViewById(R.id.bt_login).performClick();
        // Polls up to 250 times at about 20 ms, roughly 5 s, for a reply from OkHttp's thread; a
        // validation toast shown during the click ends the loop before any wait.
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == toasts; i++) {
            idle();
        }
        // If no new toast came in time, this returns an earlier toast's text, and the caller's
        // assertion fails on it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets replies from OkHttp's threads reach the main looper. */
    private static void idle() throws InterruptedException {
        // The sleep lets OkHttp's thread finish and post to mHandler; idleMainLooper then runs
        // what was posted.
        Thread.sleep(20);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Records which callback fired as a string. It is a direct subclass naming ResultBean, so
     * BaseCallback's constructor can capture the type.
     */
    static class Outcome extends BaseCallback<ResultBean> {
        String seen;

        @Override
        public void onRequestBefore() {
        }

        @Override
        public void onFailure(Request request, Exception e) {
            seen = "onFailure";
        }

        @Override
        public void onSuccess(Response response, ResultBean result) {
            // Reached only for a 2xx reply that parses, which records the reply's code.
            seen = result.getCode();
        }

        @Override
        public void onError(Response response, int code, Exception e) {
            seen = "onError " + code;
        }

        String post() throws InterruptedException {
            // api.base replaces this host, so the request reaches the local server at /missing.do;
            // the empty token means no header is sent.
            HttpUtilsNew.getInstance().post("https://api.example/missing.do", new HashMap<String, String>(), this, "");
            // seen stays null until a callback runs on the main looper, so after about 5 s without
            // one post returns null.
            for (int i = 0; i < 250 && seen == null; i++) {
                idle();
            }
            return seen;
        }
    }
}
