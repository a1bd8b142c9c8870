/*
 * A service type with an ID, a name, an image and an int Sort value, all read-only.
 */
package com.cylenor.data;

public class ServerTypeData {
    private String ID;
    private String Name;
    private String Image;
    private int Sort;

    public String getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getImage() {
        return Image;
    }

    public int getSort() {
        return Sort;
    }
}
