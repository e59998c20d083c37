/*
 * Hosts an Egret-launcher game and links its script to native login and payment. onCreate
 * configures the launcher, registers the named interfaces the script calls, sets up QQ, the
 * payment SDK and EventBus, and only then loads the runtime. Login results go back to the script
 * through callExternalInterface under the same names. WeChat codes arrive as an EventBus
 * MessageEvent, and QQ results reach loginListener through onActivityResult, followed by an HTTP
 * union id lookup. QQ credentials are kept in the "xiuzhen" SharedPreferences so that a later
 * login inside the expiry time skips the SDK. Payment fetches an order from a URL given by the
 * script, then starts the SDK with its transid.
 */
package com.norbero.xiuzhen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.tencent.connect.auth.AuthAgent;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.norbero.xiuzhen.utils.BaseUiListener;
import com.norbero.xiuzhen.utils.ExitDialog;
import com.norbero.xiuzhen.utils.MessageEvent;
import com.norbero.xiuzhen.utils.OkHttpUtils;
import com.norbero.xiuzhen.utils.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.egret.launcher.egret_android_launcher.NativeActivity;
import org.egret.launcher.egret_android_launcher.NativeCallback;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends NativeActivity{

    /**
     * Passed to loadRuntime both at startup and on every retry.
     */
    private final String token = "YOUR_EGRET_TOKEN";
    private final boolean showFPS = false;
    private FrameLayout rootLayout = null;
    private Handler handler = new Handler();
    /**
     * Static and replaced by initQQ on each onCreate; loginListener and checkQQTokenValid both act
     * on it.
     */
    public static Tencent mTencent;
    public IUiListener loginListener;
    private ExitDialog dialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootLayout = findViewById(R.id.rootLayout);
        launcher.initViews(rootLayout, R.drawable.guide, 0);

        setExternalInterfaces();
        launcher.disableNativeRender();// 关闭渲染

        // Runs before loadRuntime, so mTencent and loginListener exist before the game script can
        // call qqLogin.
        initQQ();
        //支付初始化操作
        FenteNix.init(this, 1, GlobalData.ipay_app_id);
        //注册事件监听
        EventBus.getDefault().register(this);

        launcher.closeLoadingViewAutomatically = 0;
        launcher.clearGameCache = 0;
        launcher.logLevel = 2;
        launcher.homePageTimeout = 15L;
        // Set before loadRuntime so that the launcher's progress messages reach it.
        // "retryRequestingRuntime" schedules another loadRuntime after 1000 ms, with no limit on
        // repeats, and "loadingGame" starts the runtime.
        progressCallback = new NativeCallback() {
            @Override
            public void onCallback(String message, int value) {
                switch (message) {
                    case "retryRequestingRuntime":
                        // 1秒后重新请求运行时
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launcher.loadRuntime(token);
                            }
                        }, 1000L);
                        break;
                    case "loadingGame":
                        launcher.startRuntime(false);
                        break;
                    default:
                        break;
                }
            }
        };
        launcher.loadRuntime(token);
    }

    /**
     * 设置提供给JS调原生的接口
     */
    private void setExternalInterfaces() {
        this.launcher.setExternalInterface("callNative", new INativePlayer.INativeInterface() {

            @Override
            public void callback(String message) {
                // Expects "name:number": for example, "foo:3" becomes launcher.a("foo", 3). Text
                // without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric second
                // part throws NumberFormatException.
                String[] strs = message.split(":");
                launcher.a(strs[0], Integer.parseInt(strs[1]));
            }
        });
        this.launcher.setExternalInterface("wxLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                wxLogin();
            }
        });
        this.launcher.setExternalInterface("qqLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                qqLogin();
            }
        });
        launcher.setExternalInterface("qqLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                qqLogout();
            }
        });
        this.launcher.setExternalInterface("ipay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.d(GlobalData.TAG, "ipay: "+message);
                // The message is the URL of the order request.
                MainActivity.this.applyIpayOrder(message);
            }
        });
    }


    /**
     * 微信回调事件交给Native处理
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // ThreadMode.MAIN makes the script callback run on the main thread, whatever thread posted
        // the event.
        wxLoginCallBack(event.getMessage());
    }

    /**
     * 支付选择订单,
     *
     * @param url
     */
    private void applyIpayOrder(String url) {
        // No query parameters are added, so the script must put everything in the URL; the reply
        // is handled inside runOnUiThread so the toast and startPay run on the main thread.
        OkHttpUtils.getInstance().getRequestAsync(url, null, new OkHttpUtils.MyOkHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String resultString = response.body().string();
                Log.d(GlobalData.TAG, "ipay_applyOrder_res: " + resultString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(resultString);
                            // Only code 0 counts as a created order; a reply without "code", or
                            // with code 0 but no "transid", throws JSONException and shows the
                            // data-error toast.
                            if (null != json && json.getInt("code") == 0) {
                                startPay(json.getString("transid"));
                            } else {
                                ToastUtils.showShortToast("创建订单失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast("请求订单数据异常");
                        }
                    }
                });
            }
        });
    }

    private void startPay(String transid) {
        // For example, transid "T1" gives "transid=T1&appid=" followed by GlobalData.ipay_app_id.
        String transdata = "transid="+transid +"&appid="+GlobalData.ipay_app_id;
        FenteNix.startPay(this, transdata, iPayResultCallback);
    }

    /**
     * 支付回调
     */
    IPayResultCallback iPayResultCallback = new IPayResultCallback() {
        @Override
        public void onPayResult(int resultCode, String signValue, String resultInfo) {
            // Only code 0 shows the fixed success text; every other code shows the SDK's
            // resultInfo.
            switch (resultCode) {
                case 0:
                    ToastUtils.showShortToast("支付成功");
                    break;
                case 1:
                    ToastUtils.showShortToast(resultInfo);
                    break;
                default:
                    ToastUtils.showShortToast(resultInfo);
                    break;
            }
        }
    };

    /**
     * 微信登陆逻辑
     */
    private void wxLogin() {
        // WeChat must be installed and its supported API level must be at least MIN_SDK_INT;
        // otherwise only a toast is shown, and the script gets no callback.
        if (MyApplication.wxApi.isWXAppInstalled()
                && MyApplication.wxApi.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_xiuzhen";
            MyApplication.wxApi.sendReq(req);
        } else {
            ToastUtils.showShortToast("未安装微信");
        }
    }

    public void wxLoginCallBack(String code) {
        // Hands the WeChat auth code to the script under the same "wxLogin" name the script used
        // to start the login.
        launcher.callExternalInterface("wxLogin", code);
    }

    /**
     * 初始化qq...
     */
    private void initQQ() {
        mTencent = Tencent.createInstance(GlobalData.qq_app_id, MyApplication.getAppContext());
        // Called right after createInstance so the patch is in place before any login; its result
        // is ignored.
        fixWebAuth(this, mTencent);
        loginListener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) throws JSONException {
                // The token and openid are set on mTencent at once, but they are saved only after
                // the union id request succeeds.
                mTencent.setOpenId(values.getString("openid"));
                mTencent.setAccessToken(values.getString("access_token"),
                        values.getString("expires_in"));
                getQQUnionId(values);
            }

            @Override
            public void onCancel() {
                ToastUtils.showShortToast("取消QQ登录");
            }
        };
    }

    /**
     * 点击QQ登陆
     */
    private void qqLogin() {
        // A stored, unexpired token reuses the saved union id without contacting QQ; otherwise a
        // full login starts with an empty scope string.
        if (!checkQQTokenValid()) {
            mTencent.login(this, "", loginListener);
        } else {
            //登录处理逻辑
            SharedPreferences sharedPreferences = getSharedPreferences("xiuzhen", Context.MODE_PRIVATE);
            String unionId = sharedPreferences.getString("qq_unionid", "");
            launcher.callExternalInterface("qqLogin", unionId);
        }
    }

    private void qqLogout() {
        // Only qq_expires_time is removed; the other keys stay, but checkQQTokenValid then reads
        // the default "0" and treats the token as expired.
        mTencent.logout(MyApplication.getAppContext());
        SharedPreferences sharedPreferences = getSharedPreferences("xiuzhen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("qq_expires_time");//清除保存的token有效期
        editor.commit();
    }

    private void getQQUnionId(final JSONObject qqLoginValues) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mTencent.getAccessToken());
        params.put("unionid", "1");
        // Sends the current access token with unionid=1 to ask for the union id in the reply.
        OkHttpUtils.getInstance().getRequestAsync("https://graph.qq.com/oauth2.0/me", params, new OkHttpUtils.MyOkHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String resultString = response.body().string();
                Log.d(GlobalData.TAG, "getQQUnionId_onResponse: " + resultString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Takes the text after the last colon, then the part between the first
                        // pair of double quotes: for `{"openid":"B","unionid":"C"}` the last piece
                        // is `"C"}`, which splits into "", "C" and "}", giving "C". A reply
                        // without a quote there throws ArrayIndexOutOfBoundsException, which is
                        // not caught here.
                        String[] strs = resultString.split(":");
                        String unionid = strs[strs.length - 1].split("\"")[1];
                        Log.d(GlobalData.TAG, "getQQUnionId_unionid: " + unionid);
                        try {
                            // Saved before the script is told, so a repeat qqLogin within the
                            // expiry time finds the union id.
                            saveQQToken(qqLoginValues, unionid);
                            launcher.callExternalInterface("qqLogin", unionid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShortToast("QQ登录数据异常");
                        }
                    }
                });
            }
        });
    }

    private void saveQQToken(JSONObject qqLoginValues, String unionid) throws JSONException {
        SharedPreferences sharedPreferences = getSharedPreferences("xiuzhen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // expires_time must be a millisecond count as text, since checkQQTokenValid parses it as a
        // long; if any key is missing, getString throws before commit and nothing is stored.
        editor.putString("qq_expires_time", qqLoginValues.getString("expires_time"));
        editor.putString("qq_access_token", qqLoginValues.getString("access_token"));
        editor.putString("qq_expires_in", qqLoginValues.getString("expires_in"));
        editor.putString("qq_openid", qqLoginValues.getString("openid"));
        editor.putString("qq_unionid", unionid);
        editor.commit();
    }

    /**
     * 验证本地存储的qq token是否有效 token在有效期内免重复登陆
     */
    private boolean checkQQTokenValid() {
        SharedPreferences sharedPreferences = getSharedPreferences("xiuzhen", Context.MODE_PRIVATE);
        // The default "0" makes a missing entry count as expired; a non-numeric stored value
        // throws NumberFormatException.
        long expires_time = Long.parseLong(sharedPreferences.getString("qq_expires_time", "0"));
        if (System.currentTimeMillis() < expires_time) {
            String token = sharedPreferences.getString("qq_access_token", null);
            String expires = sharedPreferences.getString("qq_expires_in", null);
            String openId = sharedPreferences.getString("qq_openid", null);
            // Restores the saved credentials into mTencent so SDK calls made after this login use
            // them.
            mTencent.setOpenId(openId);
            mTencent.setAccessToken(token, expires);
            return true;
        }
        return false;
    }

    /**
     * 未安装QQ时，替换Tencent内部网页授权使用的AuthAgent
     *
     * @param applicationContext 应用上下文
     * @param tencent            Tencent实例
     */
    private boolean fixWebAuth(Context applicationContext, Tencent tencent) {
        // Returns true without patching when QQ is installed. Otherwise it reads the private field
        // "a" of the Tencent object, then the field "a" inside that object, and replaces the
        // second with a FixWebAuthAgent. Any reflection failure is swallowed and returns false.
        boolean tencentWebAuthFixed = false;

        if (mTencent.isQQInstalled(applicationContext)) {
            return true;
        }

        if (tencent == null) {
            return tencentWebAuthFixed;
        }

        try {
            Field webAuthAgentField = tencent.getClass().getDeclaredField("a");
            webAuthAgentField.setAccessible(true);
            Object webAuthAgent = webAuthAgentField.get(tencent);

            // 包装AuthAgent
            Field authAgentField = webAuthAgent.getClass().getDeclaredField("a");
            authAgentField.setAccessible(true);
            authAgentField.set(webAuthAgent, new FixWebAuthAgent(tencent.getQQToken()));
            tencentWebAuthFixed = true;
        } catch (Throwable t) {

        }

        return tencentWebAuthFixed;
    }

    /**
     * Adds "sdkv" = "1.4.0" to the bundle built by AuthAgent.a(), and passes a null bundle through
     * unchanged.
     */
    private static class FixWebAuthAgent extends AuthAgent {

        FixWebAuthAgent(QQToken token) {
            super(token);
        }

        @Override
        protected Bundle a() {
            Bundle bundle = super.a();
            if (bundle != null) {
                bundle.putString("sdkv", "1.4.0");
            }

            return bundle;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(GlobalData.TAG, "onActivityResult: " + requestCode + "//" + requestCode);
        // Forwards every activity result to Tencent so that loginListener receives QQ login
        // results.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Tells the script about lifecycle changes, as "appRestart" here and "appStop" in onStop,
        // each with an empty payload.
        launcher.callExternalInterface("appRestart", "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        launcher.callExternalInterface("appStop", "");

    }

    /**
     * 解绑事件监听
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call in onCreate, so this activity no longer receives
        // MessageEvent after it is destroyed.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        // Back opens a new ExitDialog on each press and returns true, so the launcher never sees
        // the key; confirming ends the whole process with System.exit(0).
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog = new ExitDialog(this);
            dialog.setOnClickBottomListener(new ExitDialog.OnClickBottomListener() {
                @Override
                public void onPositiveClick() {
                    dialog.dismiss();
                    System.exit(0);
                }

                @Override
                public void onNegtiveClick() {
                    dialog.dismiss();
                }
            }).show();
            return true;
        }
        return super.onKeyDown(keyCode, ev);
    }
}
