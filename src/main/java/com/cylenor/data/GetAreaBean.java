/*
 * An area's code and name; CityAdapter shows only the name.
 */
package com.cylenor.data;

public class GetAreaBean {
    private String AreaCode;
    private String AreaName;

    public String getAreaCode() {
        return AreaCode;
    }

    public String getAreaName() {
        return AreaName;
    }
}
