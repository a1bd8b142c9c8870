/*
 * Receives WeChat SDK callbacks through the IWXAPI held by BaseApplication. Both a fresh start and
 * a reuse through onNewIntent hand the intent to handleIntent, which answers by calling onReq or
 * onResp on this activity. A pay response shows its error code on screen and is broadcast to the
 * order screens; every callback ends the activity.
 */
package com.velvolix.wangzuwang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.velvolix.wangzuwang.R;
import com.cylenor.application.BaseApplication;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Started by WeChat with the result of a WeChat Pay request. The result code goes out as the
 * broadcast com.velvolix.banantree.WXPAYOK (extra "CODE", "0" = paid), which SureOrderActivity
 * and WaitOrderActivity receive.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        BaseApplication.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest launch when the activity is reused.
        setIntent(intent);
        BaseApplication.getWxApi().handleIntent(intent, this);
    }

    public void onReq(BaseReq req) {
        finish();
    }

    public void onResp(BaseResp resp) {
        Log.v("resTra", "pay errCode = " + resp.errCode + " resType = " + resp.getType());
        // Responses of any other type are neither shown nor broadcast, but the activity still
        // finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The code is sent as a string, so receivers compare it with text such as "0".
            String code = String.valueOf(resp.errCode);
            ((TextView) findViewById(R.id.pay_result_text)).setText(
                    getString(R.string.pay_result_callback_msg, code));
            Intent intent = new Intent("com.velvolix.banantree.WXPAYOK");
            intent.putExtra("CODE", code);
            sendBroadcast(intent);
        }
        finish();
    }
}
