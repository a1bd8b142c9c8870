// Stand-in for the old WeChat SDK (libammsdk.jar, not served by any registry): WeChat is not installed here; only a test may pretend it is (standInInstall), and then only payment is answered.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static boolean installed;
    private static int supportApi;
    private static int payErrCode;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean isWXAppInstalled() {
                return installed;
            }

            public int getWXAppSupportAPI() {
                return installed ? supportApi : 0;
            }

            public boolean sendReq(BaseReq req) {
                if (!installed || !(req instanceof PayReq)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXPayEntryActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
                intent.putExtra(EXTRA_ERR_CODE, payErrCode);
                context.startActivity(intent);
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Test hook: from now on WeChat counts as installed, and a payment ends with payErrCode. */
    public static void standInInstall(int supportApi, int payErrCode) {
        installed = true;
        WXAPIFactory.supportApi = supportApi;
        WXAPIFactory.payErrCode = payErrCode;
    }

    /** Test hook: WeChat counts as not installed again (the default). */
    public static void standInUninstall() {
        installed = false;
    }
}
