// Stand-in for the Sina Weibo SDK 3.x (not served by any registry): there is no Weibo app here, so nothing can be sent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return true;
            }

            public boolean isWeiboAppInstalled() {
                return false;
            }

            public int getWeiboAppSupportAPI() {
                return 0;
            }

            public boolean sendRequest(Activity activity, BaseRequest request) {
                return false;
            }
        };
    }
}
