// Stand-in for xUtils 2 (not served by any registry): sends a request with HttpURLConnection on a background thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final int TIMEOUT = 15 * 1000; // xUtils 2 default
    private long currentRequestExpiry;

    /**
     * The expiry is stored but never read, so nothing is cached; xUtils 2 serves repeated GETs
     * from its cache within it.
     */
    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        currentRequestExpiry = currRequestExpiry;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callBack::onStart);
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.setRequestMethod(method.name());
                if (method != HttpRequest.HttpMethod.GET) {
                    conn.setDoOutput(true);
                    conn.getOutputStream().close();
                }
                int code = conn.getResponseCode();
                if (code / 100 == 2) {
                    ResponseInfo<T> info = new ResponseInfo<T>((T) read(conn.getInputStream()));
                    main.post(() -> callBack.onSuccess(info));
                } else {
                    HttpException error = new HttpException(code + " " + conn.getResponseMessage());
                    main.post(() -> callBack.onFailure(error, error.getMessage()));
                }
                conn.disconnect();
            } catch (IOException e) {
                HttpException error = new HttpException(e);
                main.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
