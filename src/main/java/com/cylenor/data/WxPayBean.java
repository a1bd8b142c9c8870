package com.cylenor.data;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat pay parameters carried in an order's PayInfo string. The keys are WeChat's lower-case
 * ones; the camel-case forms are accepted too.
 */
public class WxPayBean {
    @SerializedName(value = "appid", alternate = {"appId"})
    private String appId;
    @SerializedName(value = "partnerid", alternate = {"partnerId"})
    private String partnerId;
    @SerializedName(value = "prepayid", alternate = {"prepayId"})
    private String prepayId;
    @SerializedName(value = "noncestr", alternate = {"nonceStr"})
    private String nonceStr;
    @SerializedName(value = "timestamp", alternate = {"timeStamp"})
    private String timeStamp;
    /**
     * package is a Java keyword, so the field is named packageValue and the JSON key is mapped to
     * it explicitly.
     */
    @SerializedName(value = "package", alternate = {"packageValue"})
    private String packageValue;
    /**
     * sign has no annotation, so Gson matches only the exact key sign.
     */
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
