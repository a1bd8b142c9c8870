package com.cylenor.data;

/**
 * 地址
 */

public class AreaData {

    /**
     * There are no accessors, so only classes in com.cylenor.data can read these two fields.
     */
    String AreaCode;
    String AreaName;
}
