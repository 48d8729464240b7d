// Stands in for OkGo 3.x GetRequest (not served by Maven Central): a GET with OkGo's common
// parameters, run on OkGo's OkHttp client; results reach the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest<T> {
    private final String url;
    private Object tag;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Only convertResponse and then onSuccess or onError reach the callback; the library's execute
     * also calls onStart before the request goes out and onFinish after the result.
     */
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            main.post(() -> callback.onError(new Response<T>(null, new IllegalArgumentException("bad url " + url))));
            return;
        }
        HttpUrl.Builder b = parsed.newBuilder();
        for (Map.Entry<String, String> e : OkGo.getInstance().getCommonParams().entrySet()) {
            b.addQueryParameter(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(b.build()).tag(tag).get().build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(new Response<T>(null, e)));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    final T body = callback.convertResponse(response);
                    main.post(() -> callback.onSuccess(new Response<>(body, null)));
                } catch (Throwable t) {
                    main.post(() -> callback.onError(new Response<T>(null, t)));
                } finally {
                    response.close();
                }
            }
        });
    }
}
