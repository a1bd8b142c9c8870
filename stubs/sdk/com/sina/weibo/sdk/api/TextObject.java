// Stand-in for the Sina Weibo SDK 3.x (not served by any registry): shared text.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
