/*
 * A service provider's name, its detailed address and the principal's mobile number, all strings
 * with getters and setters.
 */
package com.cylenor.data;

public class ServerData {
    private String ServiceName;
    private String DetailAddress;
    private String PrincipalMobile;

    public String getServiceName() {
        return ServiceName;
    }

    public void setServiceName(String serviceName) {
        this.ServiceName = serviceName;
    }

    public String getDetailAddress() {
        return DetailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.DetailAddress = detailAddress;
    }

    public String getPrincipalMobile() {
        return PrincipalMobile;
    }

    public void setPrincipalMobile(String principalMobile) {
        this.PrincipalMobile = principalMobile;
    }
}
