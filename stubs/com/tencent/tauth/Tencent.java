// Stand-in for the QQ open SDK's entry (a sign-in service that no registry serves). login starts QQ's
// auth for a result; onActivityResultData reads QQ's reply to it: RESULT_OK with openid, access_token and
// expires_in completes, anything else is a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final int REQUEST_LOGIN = 11101;

    private final QQToken token;
    private final QQAuth a;

    private Tencent(String appId) {
        token = new QQToken(appId);
        a = new QQAuth(token);
    }

    /**
     * Each call builds a new instance in this stub, unlike the real SDK, which keeps one shared
     * instance.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /**
     * expiresIn is ignored in this stub, while the real SDK stores the expiry with the token.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        a.login(activity, scope, REQUEST_LOGIN);
        return 0;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
            return true;
        }
        try {
            String expiresIn = data.getStringExtra("expires_in");
            JSONObject values = new JSONObject();
            values.put("openid", data.getStringExtra("openid"));
            values.put("access_token", data.getStringExtra("access_token"));
            values.put("expires_in", expiresIn);
            values.put("expires_time", System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
            listener.onComplete(values);
        } catch (JSONException | NumberFormatException e) {
            listener.onError(new UiError(e.toString()));
        }
        return true;
    }
}
