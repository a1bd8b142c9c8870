/*
 * Small device checks: network availability is delegated to HttpGetBack, and an app counts as
 * installed when the package manager finds its package.
 */
package com.cylenor.http;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtils {

    public static boolean isNetWorkConnected(Context context) {
        return HttpGetBack.isNetworkConnected(context);
    }

    /** True when the package (e.g. "com.tencent.mm") is installed on the device. */
    public static boolean isInstallApplication(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
