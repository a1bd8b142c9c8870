/*
 * A read-only pair of an ID and a type name, with getters only.
 */
package com.cylenor.data;

public class BlessTypeData {
    private String ID;
    private String TypeName;

    public String getID() {
        return ID;
    }

    public String getTypeName() {
        return TypeName;
    }
}
