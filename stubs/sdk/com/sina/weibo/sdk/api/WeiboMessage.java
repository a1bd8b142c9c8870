// Stand-in for the Sina Weibo SDK 3.x (not served by any registry): a message of one media object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
