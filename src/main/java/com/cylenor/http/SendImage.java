/*
 * Shrinks a local picture to a JPEG copy, posts its bytes to the upload handler, and then reports
 * success to a Handler. Compression, upload and reply check run in one try, so a failure at any
 * step ends in a single log line.
 */
package com.cylenor.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one picture for a bbs post. Called on a worker thread; returns when the upload is done.
 */
public class SendImage {
    /**
     * The longest side allowed after decoding; decoding halves the size until the image fits.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Compresses localPath into the folder pressPath as remoteName, posts it to the server and,
     * when stored, sends h a message what=2 with obj=remoteName. Nothing is sent on failure.
     */
    public static void SendImageHttp(String localPath, String remoteName, Handler h, String pressPath) {
        try {
            // The compressed copy stays in pressPath after the upload; remoteName is both its
            // local file name and its name on the server.
            File out = compress(localPath, new File(pressPath, remoteName));
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + HttpGetBack.farmurl
                    + "/Handle/api/upload.ashx?name=" + remoteName).openConnection();
            conn.setConnectTimeout(8 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "image/jpeg");
            // Fixed-length streaming sends the exact byte count without buffering the whole body
            // in memory.
            conn.setFixedLengthStreamingMode((int) out.length());
            OutputStream os = conn.getOutputStream();
            copy(new FileInputStream(out), os);
            os.close();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            copy(conn.getInputStream(), reply);
            conn.disconnect();
            // The reply must be JSON whose code field reads as "0"; a missing code throws
            // JSONException and is logged below like a network error.
            if (new JSONObject(reply.toString("UTF-8")).getString("code").equals("0")) {
                // what is 2 and obj is the name; the message runs on h's looper thread, not on
                // this worker.
                Message msg = h.obtainMessage(2, remoteName);
                h.sendMessage(msg);
            } else {
                Log.v("res", "upload refused: " + remoteName + " " + reply.toString("UTF-8"));
            }
        } catch (Exception e) {
            Log.v("res", "upload failed: " + localPath + " " + e);
        }
    }

    /** Writes the image as JPEG into target, scaled down so that its longer side is at most MAX_SIDE. */
    private static File compress(String localPath, File target) throws Exception {
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, opts);
        int sample = 1;
        // sample doubles until the longer side fits: 4000×3000 gives 4000, then 2000, then 1000,
        // which is within 1280, so sample is 4 and the result is 1000×750. If the bounds could not
        // be read, the sizes are -1 and sample stays 1.
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // New options are needed, because the old ones still have inJustDecodeBounds set and would
        // return no bitmap.
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, opts);
        // Null means a missing or undecodable file; throwing sends it to the caller's catch, so no
        // upload is attempted.
        if (bitmap == null) {
            throw new Exception("cannot decode " + localPath);
        }
        target.getParentFile().mkdirs();
        FileOutputStream fos = new FileOutputStream(target);
        // JPEG quality 80 out of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
        fos.close();
        // Frees the pixel memory at once, since the bitmap is not used after it is written.
        bitmap.recycle();
        return target;
    }

    /**
     * Closes only the input; the caller handles the output, as SendImageHttp does with the request
     * stream and the reply buffer.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
    }
}
