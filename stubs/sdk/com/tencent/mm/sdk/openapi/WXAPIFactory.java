// Stand-in for the old WeChat SDK (libammsdk.jar, not served by any registry): WeChat is not installed here; only a test may pretend it is (standInInstall), and then it answers payment, sign-in and share requests by starting the app's wxapi screens.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static boolean installed;
    private static int supportApi;
    private static int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    /**
     * appId is ignored and registerApp always answers true; the real SDK registers that app id
     * with WeChat.
     */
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

            // Unlike the real sendReq, no checkArgs test runs here, so a request is sent whatever
            // its fields hold.
            public boolean sendReq(BaseReq req) {
                int type = req instanceof PayReq ? ConstantsAPI.COMMAND_PAY_BY_WX
                        : req instanceof SendAuth.Req ? ConstantsAPI.COMMAND_SENDAUTH
                        : req instanceof SendMessageToWX.Req ? ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX : 0;
                if (!installed || type == 0) {
                    return false;
                }
                String screen = type == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + screen));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_TYPE, type);
                intent.putExtra(EXTRA_ERR_CODE, errCode);
                if (type == ConstantsAPI.COMMAND_SENDAUTH && errCode == BaseResp.ErrCode.ERR_OK) {
                    intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
                }
                context.startActivity(intent);
                return true;
            }

            // onReq is never called here; the real handleIntent also passes requests coming from
            // WeChat to onReq.
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp;
                if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                    resp = new PayResp();
                } else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_CODE);
                    resp = auth;
                } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    resp = new SendMessageToWX.Resp();
                } else {
                    return false;
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Test hook: from now on WeChat counts as installed, and each request it is sent ends with errCode. */
    public static void standInInstall(int supportApi, int errCode) {
        installed = true;
        WXAPIFactory.supportApi = supportApi;
        WXAPIFactory.errCode = errCode;
    }

    /** Test hook: WeChat counts as not installed again, and answers user-cancelled (the default). */
    public static void standInUninstall() {
        installed = false;
        errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    }
}
