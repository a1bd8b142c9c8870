// Stand-in for the Sina Weibo SDK 3.x (not served by any registry): receives what Weibo sends back.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
