// Stand-in for the Sina Weibo SDK 3.x (not served by any registry): share request with one medium.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
    public WeiboMessage message;
}
