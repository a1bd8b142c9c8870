/*
 * Holds static server settings, derived when the class loads from system properties and
 * HttpGetBack.farmurl, plus helpers that turn dp into pixels and read the app's version name.
 */
package com.cylenor.http;

import android.content.Context;

/**
 * Dimension and version helpers, plus the server settings for images, FTP uploads and HttpUtil.
 */
public class DensityUtil {
    /**
     * Read from system properties once, when the class loads; the defaults apply when a property
     * is unset.
     */
    public static String FTP_Host = System.getProperty("wangzuwang.ftp.host", "localhost");
    public static int FTP_Port = Integer.getInteger("wangzuwang.ftp.port", 2121);
    public static String FTP_IMAGE_User = "farmftp";
    public static String FTP_IMAGE_Pwd = "farmftp";

    /** Goods pictures. */
    public static String IMAGEPUBLIC_URL = "http://" + HttpGetBack.farmurl + "/upload/goods/";
    /** Pictures uploaded over FTP (comments, avatars). */
    public static String IMAGE_URL = "http://" + HttpGetBack.farmurl + "/farmftp/";

    /** HttpUtil.post_http builds SOCKET_Host + ":" + SOCKET_Port + "/App?...". */
    public static String SOCKET_Host = "http://" + HttpGetBack.farmurl.split(":")[0];
    public static String SOCKET_Port = HttpGetBack.farmurl.contains(":")
            ? HttpGetBack.farmurl.split(":")[1] : "80";

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
