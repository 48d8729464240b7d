package com.solrenor.lib.fim;

import com.lzy.okgo.OkGo;
import com.velvera.net.retrofit.RetrofitManager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts IM envelopes to the IM API on the app's host, through the app's signed client.
 */
public class FIMTransport {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The reply body of one envelope; blocks.
     */
    public static String post(String body) throws IOException {
        Request request = new Request.Builder()
                .url(RetrofitManager.getHOST() + "im/api")
                .post(RequestBody.create(JSON, body))
                .build();
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (response.body() == null) {
                throw new IOException("empty reply " + response.code());
            }
            return response.body().string();
        }
    }
}
