/*
 * A read-only pair of an ID and a BlessData string, with getters only.
 */
package com.cylenor.data;

public class BlessData {
    private String ID;
    private String BlessData;

    public String getID() {
        return ID;
    }

    public String getBlessData() {
        return BlessData;
    }
}
