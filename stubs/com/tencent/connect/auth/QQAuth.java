// Stand-in for the QQ open SDK (a sign-in service that no registry serves): holds the AuthAgent in its
// field a, the name that MainActivity.fixWebAuth swaps it by, and starts QQ's auth with its parameters.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Intent;

public class QQAuth {
    public static final String ACTION_LOGIN = "com.tencent.open.action.LOGIN";

    private AuthAgent a;

    public QQAuth(QQToken token) {
        a = new AuthAgent(token);
    }

    public void login(Activity activity, String scope, int requestCode) {
        Intent intent = new Intent(ACTION_LOGIN).putExtras(a.a()).putExtra("scope", scope);
        activity.startActivityForResult(intent, requestCode);
    }
}
