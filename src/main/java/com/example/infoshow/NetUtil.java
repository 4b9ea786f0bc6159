package com.example.infoshow;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class NetUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The device URL from the address dialog's "ip" and "port".
     */
    public static String GetAddress(Context context) {
        SharedPreferences setPre = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return "http://" + setPre.getString("ip", "") + ":" + setPre.getInt("port", 55000) + "/";
    }

    /**
     * GET url when body is null, else POST body as JSON; the reply goes to callback off the main
     * thread. An address that isn't a URL fails like any request.
     */
    public static void TransDatas(String url, String body, Callback callback) {
        Request.Builder builder = new Request.Builder();
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            callback.onFailure(null, new IOException(e));
            return;
        }
        if (body != null) {
            builder.post(RequestBody.create(MediaType.parse("application/json"), body));
        }
        client.newCall(builder.build()).enqueue(callback);
    }
}
