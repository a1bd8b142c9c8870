// Stand-in for the Sina Weibo SDK 3.x (not served by any registry): there is no Weibo app here, so nothing can be sent;
// only a test may pretend it is installed (standInInstall), and then it answers a share with an intent back to the
// screen that sent it.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_PACKAGE = "_weibo_appPackage";
    private static final int ERR_CANCEL = 1;
    private static boolean installed;
    private static int supportApi;
    private static int errCode = ERR_CANCEL;

    /**
     * appKey is ignored here; the real handle ties every share to that app key.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return true;
            }

            public boolean isWeiboAppInstalled() {
                return installed;
            }

            public int getWeiboAppSupportAPI() {
                return installed ? supportApi : 0;
            }

            public boolean sendRequest(Activity activity, BaseRequest request) {
                if (!installed) {
                    return false;
                }
                Intent intent = new Intent(activity, activity.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(EXTRA_ERR_CODE, errCode);
                intent.putExtra(EXTRA_PACKAGE, activity.getPackageName());
                activity.startActivity(intent);
                return true;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse resp = new BaseResponse();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.reqPackageName = intent.getStringExtra(EXTRA_PACKAGE);
                handler.onResponse(resp);
                return true;
            }
        };
    }

    /** Test hook: from now on Weibo counts as installed, at that support level, and each share ends with errCode (0 sent, 1 cancelled, 2 failed). */
    public static void standInInstall(int supportApi, int errCode) {
        installed = true;
        WeiboShareSDK.supportApi = supportApi;
        WeiboShareSDK.errCode = errCode;
    }

    /** Test hook: Weibo counts as not installed again, and answers cancelled (the default). */
    public static void standInUninstall() {
        installed = false;
        errCode = ERR_CANCEL;
    }
}
