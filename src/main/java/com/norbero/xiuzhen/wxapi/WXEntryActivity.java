/*
 * Receives WeChat SDK results. Each entry point hands the incoming Intent to the shared
 * MyApplication.wxApi, which calls back onReq or onResp on this activity. onResp serialises the
 * response with Gson, reads its code field and posts it on the default EventBus as a MessageEvent.
 * A denied authorisation shows a toast instead.
 */
package com.norbero.xiuzhen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.norbero.xiuzhen.MyApplication;
import com.norbero.xiuzhen.utils.MessageEvent;
import com.norbero.xiuzhen.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//微信登录回调
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When handleIntent returns false, the SDK has not accepted the intent, so the
            // activity closes here rather than waiting for onResp to finish it.
            if (!MyApplication.wxApi.handleIntent(getIntent(), this)) {
                Log.d("xiuzhen","参数不合法，未被SDK处理，退出");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyApplication.wxApi.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent. The activity then finishes
        // whether or not the SDK dispatched anything.
        setIntent(intent);
        MyApplication.wxApi.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("wx_onReq",baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Gson writes the response's fields by name, which lets the code field of a successful
        // response be read back from this JSON below.
        String resp = new Gson().toJson(baseResp);
        Log.d("xiuzhen","wx_onResp:" + resp);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtils.showShortToast("取消微信登录");
                break;
            // Communication errors, unsupported requests and user cancellation do nothing here;
            // only the finish below runs.
            case BaseResp.ErrCode.ERR_COMM:

                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:

                break;
            case BaseResp.ErrCode.ERR_OK:
                try {
                    JSONObject json = new JSONObject(resp);
                    // getString throws JSONException when there is no code field, which shows the
                    // error toast instead of posting an event.
                    String code = json.getString("code");
                    EventBus.getDefault().post(new MessageEvent(code));
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast("微信授权错误");
                }
                break;
            default:

        }
        // Every error code, including unlisted ones, reaches this finish.
        finish();
    }
}
