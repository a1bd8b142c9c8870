/*
 * Holds one delivery address as plain fields with getters and setters: recipient name, mobile,
 * region code, region name, detail address and an int default flag.
 */
package com.cylenor.data;

import java.io.Serializable;

/**
 * Serializable, so an instance can go into a Bundle or stream as is. There is no validation, so
 * any value, null included, is stored as given.
 */
public class addAddressData implements Serializable {
    String ReceiveName;
    String ReceiveMobile;
    String ReceiveRegionCode;
    String ReceiveRegionName;
    String ReceiveDetailAddress;
    /**
     * The default flag is an int, not a boolean, and this class puts no limit on its value.
     */
    int IsDefaultAdress;

    public String getReceiveName() {
        return ReceiveName;
    }

    public void setReceiveName(String receiveName) {
        ReceiveName = receiveName;
    }

    public String getReceiveMobile() {
        return ReceiveMobile;
    }

    public void setReceiveMobile(String receiveMobile) {
        ReceiveMobile = receiveMobile;
    }

    public String getReceiveRegionCode() {
        return ReceiveRegionCode;
    }

    public void setReceiveRegionCode(String receiveRegionCode) {
        ReceiveRegionCode = receiveRegionCode;
    }

    public String getReceiveRegionName() {
        return ReceiveRegionName;
    }

    public void setReceiveRegionName(String receiveRegionName) {
        ReceiveRegionName = receiveRegionName;
    }

    public String getReceiveDetailAddress() {
        return ReceiveDetailAddress;
    }

    public void setReceiveDetailAddress(String receiveDetailAddress) {
        ReceiveDetailAddress = receiveDetailAddress;
    }

    public int getIsDefaultAdress() {
        return IsDefaultAdress;
    }

    public void setIsDefaultAdress(int isDefaultAdress) {
        IsDefaultAdress = isDefaultAdress;
    }
}
