// Stand-in for the Sina Weibo SDK 3.x (not served by any registry): base of the shared media objects.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
