/*
 * Makes signed GET requests to the server's api handlers. getCataJson runs one on a worker thread,
 * optionally behind a progress dialog, and on the main thread hands the reply and the
 * constructor's flag to the context, which must implement TaskProcessor. getPostResult makes the
 * same kind of request to bbs synchronously. Both go through request, which appends an MD5 sign of
 * the params plus the key.
 */
package com.cylenor.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cylenor.pd.Dialog_Go;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Requests one api module of the server and hands the reply to the context's
 * TaskProcessor.getResult together with the flag given here. The reply is "" when there is no
 * network and "-1" when the request fails.
 */
public class HttpGetBack {
    /** Server address as "host:port", without scheme. */
    public static String farmurl = System.getProperty("wangzuwang.host", "localhost:8090");

    private static final String KEY = "SIGN_KEY_PLACEHOLDER";

    private final Context ctx;
    /**
     * Returned unchanged with each reply, so the receiving context can tell which request is
     * answering.
     */
    private final int flag;
    private final boolean showDialog;

    public HttpGetBack(Context ctx, int flag, boolean showDialog) {
        this.ctx = ctx;
        this.flag = flag;
        this.showDialog = showDialog;
    }

    /** Requests module.ashx with params off the main thread; the reply arrives on the main thread. */
    public void getCataJson(final String module, final String params) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Even with no network, the empty reply is posted rather than delivered at once, so
        // getResult always runs after getCataJson has returned.
        if (!isNetworkConnected(ctx)) {
            handler.post(new Runnable() {
                public void run() {
                    ((TaskProcessor) ctx).getResult("", flag);
                }
            });
            return;
        }
        // The dialog is made on the calling thread; the reply runnable dismisses it only if it is
        // still showing.
        final ProgressDialog pd = showDialog ? Dialog_Go.getProgressDialog(ctx) : null;
        new Thread(new Runnable() {
            public void run() {
                // The blocking request stays on the worker, and only its result string crosses to
                // the main thread.
                final String result = request(module, params);
                handler.post(new Runnable() {
                    public void run() {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        ((TaskProcessor) ctx).getResult(result, flag);
                    }
                });
            }
        }).start();
    }

    /** The same request for the bbs module, made on the calling thread. */
    public static String getPostResult(Context ctx, String params) {
        // This blocks for up to the connect and read timeouts, so it has to run off the main
        // thread, where Android forbids network calls.
        if (!isNetworkConnected(ctx)) {
            return "";
        }
        return request("bbs", params);
    }

    /**
     * A missing connectivity service or no active network both count as offline.
     */
    public static boolean isNetworkConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static String request(String module, String params) {
        String url = "http://" + farmurl + "/Handle/api/" + module + ".ashx?" + params
                + "&sign=" + MD5Util.MD5(params + KEY);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(8 * 1000);
            conn.setReadTimeout(8 * 1000);
            // Any status other than 200, including redirects, is reported as "-1".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "-1";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.v("res", "request failed: " + url + " " + e);
            return "-1";
        } finally {
            // The finally block disconnects on every path, including the early "-1" return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Shared hashing helper, also used by Md5Cipher.
     */
    public static class MD5Util {
        /** Lower-case hex MD5 of the UTF-8 bytes of s. */
        public static String MD5(String s) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // & 0xff turns the signed byte into 0..255, so -1 prints as ff rather than
                    // ffffffff, and %02x pads 0x0a to 0a.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            } catch (Exception e) {
                // The Java platform requires both MD5 and UTF-8, so this is wrapped as unchecked
                // rather than declared.
                throw new RuntimeException(e);
            }
        }
    }
}
