/*
 * Robolectric tests of MainActivity, driven the way the game's JS drives it. Each test gets a
 * freshly started activity and calls an external interface by name through Js.call. It then checks
 * what native logged through Js.received, the toasts through ShadowToast, or the requests that
 * reached a MockWebServer. Replies arrive on network threads, so tests that wait on them poll with
 * Js.await, which idles the main looper.
 */
package com.norbero.xiuzhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentenix.sdk.main.FenteNix;
import com.norbero.xiuzhen.utils.OkHttpUtils;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * JUnit builds a new instance per test, so each test gets its own activity, which setup() has
     * already created, started, resumed and made visible.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    private int count(String message) {
        int count = 0;
        for (String received : Js.received()) {
            count += received.equals(message) ? 1 : 0;
        }
        return count;
    }

    /**
     * Only the latest toast is compared, so the wait ends at once if that text is already on top.
     */
    private boolean awaitToast(final String text) throws Exception {
        return Js.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void startShowsGuideRegistersInterfacesAndRunsRuntime() throws Exception {
        FrameLayout root = activity.findViewById(R.id.rootLayout);
        assertTrue(root.getChildAt(0) instanceof ImageView);
        assertEquals(new HashSet<>(Arrays.asList("callNative", "wxLogin", "qqLogin", "qqLogout", "ipay")),
                Js.launcher(activity).externalInterfaces.keySet());
        assertNotNull(MyApplication.wxApi);
        assertEquals(Arrays.asList("loadRuntime", "startRuntime"), Js.received());

        // The progress callback is private in NativeActivity, so reflection fetches it to report a
        // runtime retry.
        Field callback = NativeActivity.class.getDeclaredField("progressCallback");
        callback.setAccessible(true);
        ((NativeCallback) callback.get(activity)).onCallback("retryRequestingRuntime", 0);
        // Idling 999 ms leaves loadRuntime logged once, and one more millisecond brings the
        // reload, so the retry waits 1000 ms (999 + 1) before loading and starting the runtime
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(1, count("loadRuntime"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("loadRuntime", "startRuntime", "loadRuntime", "startRuntime"), Js.received());
    }

    @Test
    public void callNativeReachesRuntime() throws Exception {
        Js.call(activity, "callNative", "level:3");
        assertEquals(1, count("a level: 3"));
    }

    @Test
    public void backgroundAndBackTellJs() {
        controller.pause().stop();
        assertEquals(1, count("toJS appStop: "));
        controller.restart();
        assertEquals(1, count("toJS appRestart: "));
    }

    @Test
    public void backKeyAsksBeforeExit() {
        // Returning true consumes the back key, so the activity stays open while the dialog asks.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping negtive closes the dialog and keeps the activity running.
        dialog.findViewById(R.id.negtive).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wxLoginWithoutWeChat() throws Exception {
        // Robolectric's package manager has no WeChat installed, so wxLogin only shows a toast.
        Js.call(activity, "wxLogin", "");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqLoginFetchesUnionIdSavesTokenUntilLogout() throws Exception {
        final HttpUrl qq = server.url("/");
        // The interceptor sends graph.qq.com calls to the mock server over plain http, keeping
        // their path and query.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor((Interceptor.Chain chain) -> {
            HttpUrl url = chain.request().url();
            if (url.host().equals("graph.qq.com")) {
                url = url.newBuilder().scheme("http").host(qq.host()).port(qq.port()).build();
            }
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
        // The client field is private, so reflection puts the intercepting client into the
        // OkHttpUtils singleton.
        Field field = OkHttpUtils.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(OkHttpUtils.getInstance(), client);
        // The reply wraps its JSON in callback( ... ), and its unionid U is the value JS is
        // expected to receive.
        server.enqueue(new MockResponse().setBody("callback( {\"client_id\":\"1\",\"openid\":\"O\",\"unionid\":\"U\"} );"));
        ShadowActivity shadow = shadowOf(activity);

        Js.call(activity, "qqLogin", "");
        // The sdkv extra is 1.4.0, not the value AuthAgent sets, so the activity has replaced the
        // auth parameters.
        Intent auth = shadow.getNextStartedActivityForResult().intent;
        assertEquals("1.4.0", auth.getStringExtra("sdkv"));
        // expires_in 7776000 s is 90 days, since 7776000 / 86400 = 90.
        shadow.receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("openid", "O")
                .putExtra("access_token", "A").putExtra("expires_in", "7776000"));
        assertTrue(Js.await(() -> count("toJS qqLogin: U") == 1));
        // The unionid lookup is a GET to /oauth2.0/me carrying access token A and unionid=1.
        assertEquals("/oauth2.0/me?access_token=A&unionid=1", server.takeRequest().getPath());

        // With the token saved, a second login answers U at once, with no new auth activity and no
        // new request.
        Js.call(activity, "qqLogin", "");
        assertEquals(2, count("toJS qqLogin: U"));
        assertNull(shadow.getNextStartedActivityForResult());

        // After logout the token is gone, so login starts auth again; a cancel then only shows a
        // toast, and only one request reached the server in all.
        Js.call(activity, "qqLogout", "");
        Js.call(activity, "qqLogin", "");
        auth = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(auth, Activity.RESULT_CANCELED, null);
        assertEquals("取消QQ登录", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void payStartsPaySdkWithOrderAndShowsItsAnswer() throws Exception {
        // The order reply carries code 0 and transid T1; FenteNix here answers it as unpaid, and
        // the activity shows that text.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"transid\":\"T1\"}"));
        Js.call(activity, "ipay", server.url("/order").toString());
        assertTrue(awaitToast("订单T1未支付"));
        assertEquals("startPay " + GlobalData.ipay_app_id + " transid=T1&appid=" + GlobalData.ipay_app_id,
                ShadowLog.getLogsForTag("FenteNix").get(0).msg);

        server.enqueue(new MockResponse().setBody("{\"code\":0,\"transid\":\"T2\"}"));
        // paid is static in FenteNix, so the finally block resets it to keep later tests on
        // unpaid.
        FenteNix.setPaidForTest(true);
        try {
            Js.call(activity, "ipay", server.url("/order").toString());
            assertTrue(awaitToast("支付成功"));
        } finally {
            FenteNix.setPaidForTest(false);
        }
    }

    @Test
    public void payErrors() throws Exception {
        // Code 1 means the order was not created, a non-JSON body is a bad reply, and a shut-down
        // server is a network failure, each with its own toast.
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
        Js.call(activity, "ipay", server.url("/order").toString());
        assertTrue(awaitToast("创建订单失败"));

        server.enqueue(new MockResponse().setBody("<html>"));
        Js.call(activity, "ipay", server.url("/order").toString());
        assertTrue(awaitToast("请求订单数据异常"));

        String down = server.url("/order").toString();
        server.shutdown();
        Js.call(activity, "ipay", down);
        assertTrue(awaitToast(GlobalData.NET_FAIL_MSG));
    }
}
