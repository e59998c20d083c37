/*
 * Shared constants: the network-failure code and toast text, the log tag, and the app ids passed
 * to the WeChat, QQ and payment SDKs.
 */
package com.norbero.xiuzhen;

public class GlobalData {

    public static final Integer NET_FAIL_CODE = 0;
    public static final String NET_FAIL_MSG = "网络请求出错";

    public static final String TAG = "xiuzhen";

    public final static String wx_app_id = "YOUR_WX_APP_ID";
    public static final String qq_app_id = "YOUR_QQ_APP_ID";
    public static final String ipay_app_id = "YOUR_IPAY_APP_ID";  //应用标识
}
