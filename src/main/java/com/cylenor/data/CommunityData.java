/*
 * A read-only record of a community: its ID and name, the region name and the detailed address,
 * all kept as strings with getters only.
 */
package com.cylenor.data;

public class CommunityData {
    private String CommunityID;
    private String CommunityName;
    private String RegionName;
    private String DetailAddress;

    public String getCommunityID() {
        return CommunityID;
    }

    public String getCommunityName() {
        return CommunityName;
    }

    public String getRegionName() {
        return RegionName;
    }

    public String getDetailAddress() {
        return DetailAddress;
    }
}
