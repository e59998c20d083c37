/*
 * Keeps the application context and the WeChat API object as statics, both set in onCreate before
 * any activity uses them, plus a shared handler that shows NET_FAIL_MSG.
 */
package com.norbero.xiuzhen;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application{

    private static Context mAppContext;

    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        initWeiXin();
    }

    private void initWeiXin() {
        wxApi = WXAPIFactory.createWXAPI(getAppContext(), GlobalData.wx_app_id, true);
        wxApi.registerApp(GlobalData.wx_app_id);
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what equals NET_FAIL_CODE (0) show the toast; all other codes
            // are ignored.
            if(msg.what == GlobalData.NET_FAIL_CODE){
                Toast.makeText(getAppContext(), GlobalData.NET_FAIL_MSG, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
