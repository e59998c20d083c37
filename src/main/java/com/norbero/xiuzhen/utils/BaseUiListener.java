/*
 * Receives QQ SDK login callbacks and logs each outcome under the QQLogin tag. onComplete casts
 * the response to a JSONObject and hands it to doComplete, and it catches and prints any
 * JSONException that doComplete throws.
 */
package com.norbero.xiuzhen.utils;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义监听器实现IUiListener接口后，需要实现的3个方法
 * <p>
 * onComplete完成 onError错误 onCancel取消
 */
public class BaseUiListener implements IUiListener {

    private static final String TAG = "QQLogin";

    @Override
    public void onComplete(Object response) {
        Log.e(TAG, "onComplete: " + response.toString());
        try {
            doComplete((JSONObject) response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses override this hook to read the login result. The default only logs it, and a
     * JSONException thrown here never leaves onComplete.
     */
    protected void doComplete(JSONObject values) throws JSONException {
        Log.e(TAG, "doComplete: " + values);
    }

    @Override
    public void onError(UiError e) {
        Log.e(TAG, "onCancel: " + e.errorDetail);
    }

    @Override
    public void onCancel() {
        Log.e(TAG, "onCancel: ");
    }
}
