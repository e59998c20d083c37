// Stand-in for the QQ open SDK (a sign-in service that no registry serves): builds QQ's auth request.
package com.tencent.connect.auth;

import android.os.Bundle;

public class AuthAgent {
    private final QQToken token;

    public AuthAgent(QQToken token) {
        this.token = token;
    }

    /**
     * The parameters of the auth request.
     */
    protected Bundle a() {
        Bundle bundle = new Bundle();
        bundle.putString("client_id", token.getAppId());
        bundle.putString("response_type", "token");
        bundle.putString("sdkv", "stand-in");
        return bundle;
    }
}
