// Stand-in for the Sina Weibo SDK 3.x (not served by any registry): the answer Weibo sends back.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String reqPackageName;
}
