// Stand-in for the pay SDK's entry (a billing service that no registry serves). init starts the SDK's
// statistics upload as the SDK does; startPay takes no payment and answers unpaid. Only a test's own
// call to setPaidForTest makes it answer paid.
package com.fentenix.sdk.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fentenix.interfaces.callback.IPayResultCallback;

public class FenteNix {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_UNPAID = 2;

    private static final String TAG = "FenteNix";
    private static String appId;
    private static boolean paid;

    public static void init(Activity activity, int screenType, String appId) {
        FenteNix.appId = appId;
        com.fentenix.e.a.d.a(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1028) {
                    com.fentenix.e.a.b.b(msg.getData().getString("what_data_success"));
                }
            }
        });
    }

    public static void startPay(Activity activity, final String transdata, final IPayResultCallback callback) {
        Log.i(TAG, "startPay " + appId + " " + transdata);
        final String transid = Uri.parse("?" + transdata).getQueryParameter("transid");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onPayResult(PAY_SUCCESS, null, transid);
                } else {
                    callback.onPayResult(PAY_UNPAID, null, "订单" + transid + "未支付");
                }
            }
        });
    }

    public static void setPaidForTest(boolean paid) {
        FenteNix.paid = paid;
    }
}
