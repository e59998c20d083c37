/*
 * Robolectric tests of WXEntryActivity fed with WeChat auth replies. After MainActivity has
 * started, each test starts the entry activity with a reply intent, then checks that it finishes,
 * what reached JS and which toast showed.
 */
package com.norbero.xiuzhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.norbero.xiuzhen.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * MainActivity is built first in every test, so its two start messages, loadRuntime and
     * startRuntime, are already logged.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * WeChat's reply as WeChat sends it, its checksum made by the SDK's own classes.
     */
    private static Intent reply(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "C1";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The extras carry the token key, SDK version and WeChat package that the checksum is
        // computed from, so the reply passes the SDK's check.
        return new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, sdkVersion, "com.tencent.mm"));
    }

    private static WXEntryActivity start(Intent intent) {
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    @Test
    public void authCodeGoesToJs() {
        assertTrue(start(reply(BaseResp.ErrCode.ERR_OK)).isFinishing());
        assertTrue(Js.received().contains("toJS wxLogin: C1"));
    }

    @Test
    public void deniedShowsToastOthersClose() {
        assertTrue(start(reply(BaseResp.ErrCode.ERR_AUTH_DENIED)).isFinishing());
        assertEquals("取消微信登录", ShadowToast.getTextOfLatestToast());
        assertTrue(start(reply(BaseResp.ErrCode.ERR_USER_CANCEL)).isFinishing());
        // An intent with no WeChat extras also just finishes.
        assertTrue(start(new Intent()).isFinishing());
        // Only the denied reply shows a toast, and the 2 messages are MainActivity's own, so none
        // of these replies reached JS.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(2, Js.received().size());
    }
}
