// Stand-in for the JPush Android SDK 2.x (not served by any registry): there is no push service here; setAlias only keeps the alias (standInAlias) and reports success; a test hands a pushed message to standInDeliver.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing here; the real init starts the JPush push service for the app.
     */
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

    /** Test hook: delivers a pushed custom message to the app's declared receiver, as the push service does. */
    public static void standInDeliver(Context context, String message, String extras) {
        context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).addCategory(context.getPackageName())
                .setPackage(context.getPackageName()).putExtra(EXTRA_MESSAGE, message).putExtra(EXTRA_EXTRA, extras));
    }
}
