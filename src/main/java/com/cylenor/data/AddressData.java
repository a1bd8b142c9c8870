/*
 * Holds one delivery address: recipient name and mobile, a region given both as a code and as a
 * name, a detail line, and an int default-address flag. Each field has a plain getter and setter
 * with no validation.
 */
package com.cylenor.data;

import java.io.Serializable;

/**
 * Implements Serializable without declaring serialVersionUID, so Java derives one from the class
 * shape. Adding, removing or retyping a field makes instances serialized before the change fail to
 * deserialize.
 */
public class AddressData implements Serializable {
    String ID;
    String ReceiveName;
    String ReceiveMobile;
    /**
     * ReceiveRegionCode and ReceiveRegionName are set independently, and nothing here keeps them
     * matching.
     */
    String ReceiveRegionCode;
    String ReceiveRegionName;
    String ReceiveDetailAddress;
    int IsDefaultAddress;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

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

    public int getIsDefaultAddress() {
        return IsDefaultAddress;
    }

    public void setIsDefaultAddress(int isDefaultAddress) {
        IsDefaultAddress = isDefaultAddress;
    }
}
