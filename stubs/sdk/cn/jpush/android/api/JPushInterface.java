// Stand-in for the JPush Android SDK 2.x (not served by any registry): there is no push service here; setAlias only keeps the alias (standInAlias) and reports success.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** No push service, so no push notification was shown that could be cleared. */
    public static void clearAllNotifications(Context context) {
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        JPushInterface.alias = alias;
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, null));
    }

    /** Test hook: the alias last set. */
    public static String standInAlias() {
        return alias;
    }
}
