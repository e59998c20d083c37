/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.norbero.xiuzhen.utils;

import android.widget.Toast;

import com.norbero.xiuzhen.MyApplication;

public class ToastUtils {

    public static void showShortToast(String message) {
        Toast.makeText(MyApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }
}
