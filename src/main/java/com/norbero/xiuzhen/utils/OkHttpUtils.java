/*
 * Lazily created singleton around one OkHttpClient, so every request shares its connection pool.
 * getRequestAsync builds the URL with query parameters, enqueues the call and returns at once.
 * OkHttp then calls back on its own thread, passing a response to the caller's MyOkHttpCall or
 * turning a failure into a NET_FAIL_CODE message for MyApplication.handler.
 */
package com.norbero.xiuzhen.utils;

import android.util.Log;

import com.norbero.xiuzhen.GlobalData;
import com.norbero.xiuzhen.MyApplication;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static OkHttpUtils instance;
    /**
     * The field is not final, so the client can be replaced, as MainActivityTest does by
     * reflection.
     */
    private OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    /**
     * 异步GET请求，params作为查询参数（可为null），请求失败时通知MyApplication.handler
     */
    public void getRequestAsync(String url, Map<String, String> params, final MyOkHttpCall myOkHttpCall) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, on the calling thread
        // and before anything is enqueued.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(GlobalData.TAG, "getRequestAsync_onFailure: " + e);
                MyApplication.handler.sendEmptyMessage(GlobalData.NET_FAIL_CODE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every HTTP status, errors included, arrives here; only transport failures reach
                // onFailure.
                myOkHttpCall.success(call, response);
            }
        });
    }

    public interface MyOkHttpCall {
        void success(Call call, Response response) throws IOException;
    }
}
