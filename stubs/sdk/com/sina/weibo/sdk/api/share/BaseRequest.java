// Stand-in for the Sina Weibo SDK 3.x (not served by any registry): base of the requests sent to Weibo.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
