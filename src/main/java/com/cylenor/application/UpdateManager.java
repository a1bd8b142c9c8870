/*
 * Runs an in-app update in three steps: checkUpdateInfo asks the user, downloadApk fetches the
 * file from updatepath on a worker thread into update.apk while a progress dialog runs, and
 * installApk opens the result with the package installer. setUpdatepath must be called before the
 * user taps download, because the worker reads the field at that point. Progress, completion and
 * failure are all posted back through a main-looper handler, since dialogs and toasts may only be
 * touched on the main thread.
 */
package com.cylenor.application;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a new version: on OK the apk at the update path is downloaded with a progress dialog
 * and then handed to the package installer.
 */
public class UpdateManager {
    private final Context mContext;
    /**
     * Set by setUpdatepath and read when the download thread opens its connection.
     */
    private String updatepath;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    public void setUpdatepath(String updatepath) {
        this.updatepath = updatepath;
    }

    public void checkUpdateInfo() {
        // The download starts only from the positive button; both buttons dismiss the question
        // first so it does not stay under the progress dialog.
        new AlertDialog.Builder(mContext)
                .setTitle("软件版本更新")
                .setMessage("有最新的软件包，是否下载安装？")
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        downloadApk();
                    }
                })
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void downloadApk() {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setTitle("正在下载");
        // Not cancelable, so the dialog stays until the worker posts its dismiss on success or on
        // failure.
        pd.setCancelable(false);
        pd.setMax(100);
        pd.show();
        // getExternalFilesDir returns null when external storage is unavailable; the file then
        // goes to internal storage instead.
        File dir = mContext.getExternalFilesDir(null);
        final File apk = new File(dir != null ? dir : mContext.getFilesDir(), "update.apk");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(updatepath).openConnection();
                    conn.setConnectTimeout(8 * 1000);
                    // This is -1 when the server sends no length; the percent then stays 0 for the
                    // whole download.
                    long length = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    long count = 0;
                    int lastPercent = 0;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        count += n;
                        // The multiplication is done in long so large files cannot overflow. For
                        // example, 3,000,000 of 6,000,000 bytes gives 300,000,000 / 6,000,000 =
                        // 50.
                        final int percent = length > 0 ? (int) (count * 100 / length) : 0;
                        // Posting only when the percent changes gives about one post per percent,
                        // rather than one per 8 KB buffer.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            handler.post(new Runnable() {
                                public void run() {
                                    pd.setProgress(percent);
                                }
                            });
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    // The install is posted only after both streams are closed, so the file is
                    // complete when the installer opens it.
                    handler.post(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            installApk(apk);
                        }
                    });
                } catch (Exception e) {
                    Log.v("res", "update download failed: " + e);
                    handler.post(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(mContext, "下载失败,请重试", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Asks the system to view the file as an APK package archive; NEW_TASK lets this start even
     * when the context is not an activity.
     */
    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
